/*
 * Builds a horizontal strip of white-balance icons over a translucent dark background, with one
 * icon per white-balance mode except UNKNOWN, and reports taps to a single listener. The
 * constructor reads sizes from dimension resources, creates the background and the icon row, and
 * spreads the row's leftover width across the icons. It then adds both views and hides the strip.
 * A tap finds the icon's position in whiteBalanceViewList, turns it into a mode with fromInt,
 * calls the listener and then moves the selection. setCurrentType updates currentType and the
 * selected flag of every icon together.
 */
package com.privodex.lib.gl.capture.ui.whitebalance;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.privodex.lib.gl.camera.JBGLCameraApiFeature;
import com.privodex.lib.others.JBDevice;
import com.privodex.lib.others.JBResource;
import com.privodex.lib.others.geometry.JBSize;
import com.privodex.lib.ui.JBStateImageView;

import java.util.ArrayList;

public class JBGLCaptureWhiteBalanceLayout extends RelativeLayout {

    public interface OnWhiteBalanceClickListener {
        public void onWhiteBalanceClick(View whiteBalanceView, JBGLCameraApiFeature.WhiteBalanceMode type);
    }

    /** 화면 사이즈 */
    private JBSize<Integer> wbLayoutSize;
    /**
     * Width and height of each icon, both read from the same icon-length dimension, so every icon
     * is square.
     */
    private JBSize<Integer> wbSize;

    /**
     * Six base spacings. The icon at mode-array index i takes entry i as its left margin, and the
     * icon at index length - 2 also takes entry i + 1 as its right margin.
     */
    private ArrayList<Integer> iconSpacingList;
    private ImageView bgView;
    private LinearLayout wbListLayout;
    /**
     * Icons in the order they were added, which is mode-array order with UNKNOWN left out. Click
     * handling and setCurrentType both treat a position in this list as a mode index.
     */
    public ArrayList<ImageView> whiteBalanceViewList = new ArrayList<ImageView>();

    public OnWhiteBalanceClickListener whiteBalanceListener;

    /**
     * Changed by setCurrentType, which each icon tap calls after notifying the listener.
     */
    public JBGLCameraApiFeature.WhiteBalanceMode currentType = JBGLCameraApiFeature.WhiteBalanceMode.AUTO;

//배경색, 투명도
    private final String BG_COLOR= "#0a0a0a";
    private final float BG_OPACITY = 0.65f;
    private final float INACTIVATE_OPACITY = 0.3f;

    private final String TAG = JBGLCaptureWhiteBalanceLayout.class.getSimpleName();

    /**
     * Consumes every touch that reaches the strip itself by returning true, so touches on the
     * background or on gaps between icons do not fall through to views behind it.
     */
    private View.OnTouchListener noneLinstener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return true;
        }
    };

    public boolean shown = false;

    public JBGLCaptureWhiteBalanceLayout(Context context) {
        super(context);
        // Sizes must be read first because both view builders take their layout params from
        // wbLayoutSize and wbSize.
        initViewSize();

        initBgView(context);
        initWbView(context);

        // The background is added before the icon row so that the row is drawn on top of it.
        addView(bgView);
        addView(wbListLayout);

        // Starts hidden, and INVISIBLE still keeps the strip's space in layout.
        setVisibility(View.INVISIBLE);
        setOnTouchListener(this.noneLinstener);
    }

    private void initViewSize() {
        wbLayoutSize = new JBSize<Integer>(JBDevice.getDisplaySize().width,
                (int) JBResource.getDimension("capture_sub_wb_view_height"));
        wbSize = new JBSize<Integer>((int) JBResource.getDimension("capture_sub_wb_icon_length"),
                (int) JBResource.getDimension("capture_sub_wb_icon_length"));

        iconSpacingList = new ArrayList<Integer>();
        iconSpacingList.add((int) JBResource.getDimension("capture_sub_wb_icon_spacing_1"));
        iconSpacingList.add((int) JBResource.getDimension("capture_sub_wb_icon_spacing_2"));
        iconSpacingList.add((int) JBResource.getDimension("capture_sub_wb_icon_spacing_3"));
        iconSpacingList.add((int) JBResource.getDimension("capture_sub_wb_icon_spacing_4"));
        iconSpacingList.add((int) JBResource.getDimension("capture_sub_wb_icon_spacing_5"));
        iconSpacingList.add((int) JBResource.getDimension("capture_sub_wb_icon_spacing_6"));
    }

    private void initBgView(Context context) {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(wbLayoutSize.width , wbLayoutSize.height);

        //배경 설정
        bgView = new ImageView(context);
        bgView.setBackgroundColor(Color.parseColor(BG_COLOR));
        // Alpha is set on the background view only, so the icons are affected only by their own
        // state alpha.
        bgView.setAlpha(BG_OPACITY);
        bgView.setLayoutParams(layoutParams);
    }

    private void initWbView(Context context) {
        RelativeLayout.LayoutParams listLayoutParam = new RelativeLayout.LayoutParams(wbLayoutSize.width, wbLayoutSize.height);
        wbListLayout = new LinearLayout(context);
        wbListLayout.setOrientation(LinearLayout.HORIZONTAL);
        wbListLayout.setGravity(Gravity.CENTER);
        wbListLayout.setLayoutParams(listLayoutParam);

        //화이트 밸런스 항목들 설정 및 등록
        JBGLCameraApiFeature.WhiteBalanceMode[] wbModeList = JBGLCameraApiFeature.WhiteBalanceMode.values();
        for(int i=0; i< wbModeList.length; i++) {
            if (wbModeList[i] == JBGLCameraApiFeature.WhiteBalanceMode.UNKNOWN)
                continue;
            LinearLayout.LayoutParams iconLayoutParams = new LinearLayout.LayoutParams(wbSize.width, wbSize.height);
            JBStateImageView wbView = new JBStateImageView(context);

            // State alpha gives idle icons 0.5, the selected icon 1.0 and a pressed icon
            // INACTIVATE_OPACITY (0.3).
            wbView.setUseAlphaValue(true);
            wbView.setStateNormalAlpha(0.5f);
            wbView.setStateSelectedAlpha(1.0f);
            wbView.setStatePressedAlpha(INACTIVATE_OPACITY);

            // Margins are indexed by the mode-array index i, not the icon count. For example, i =
            // 2 gets spacing entry 2 on its left, and i = length - 2 also gets entry length - 1 on
            // its right.
            if (i == 0)
                iconLayoutParams.leftMargin = iconSpacingList.get(i);
            else if (i == wbModeList.length - 2) {
                iconLayoutParams.leftMargin = iconSpacingList.get(i);
                iconLayoutParams.rightMargin = iconSpacingList.get(i+1);
            } else {
                iconLayoutParams.leftMargin = iconSpacingList.get(i);
            }

            // The initial selection compares the array index with the default mode's asInt value.
            // setCurrentType is not called here, so currentType stays AUTO whatever the default
            // mode is.
            if (i == JBGLCameraApiFeature.getDefaultWhiteBalanceMode().asInt())
                wbView.setSelected(true);
            else
                wbView.setSelected(false);

            wbView.setStatePressedAlpha(INACTIVATE_OPACITY);
            wbView.setImageDrawable(wbModeList[i].asDrawable());

            wbView.setLayoutParams(iconLayoutParams);
            // whiteBalanceClickListener is already assigned at this point, because field
            // initializers run before the constructor body that calls this method.
            wbView.setOnClickListener(whiteBalanceClickListener);
            whiteBalanceViewList.add(wbView);
            wbListLayout.addView(wbView);
        }
        // Runs after every icon is added, so the leftover-space calculation sees each icon's final
        // base margins.
        setChildExtraSpacing(wbListLayout);
    }

    public JBGLCameraApiFeature.WhiteBalanceMode getCurrentType() {
        return currentType;
    }

    public void setOnWhiteBalanceClickListener(OnWhiteBalanceClickListener listener) {
        whiteBalanceListener = listener;
    }

    /**
     * Notifies the listener before updating the selection, so getCurrentType still returns the
     * previous mode while the callback runs.
     */
    private View.OnClickListener whiteBalanceClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            int index = whiteBalanceViewList.indexOf(v);
            JBGLCameraApiFeature.WhiteBalanceMode type = JBGLCameraApiFeature.WhiteBalanceMode.fromInt(index);

            whiteBalanceListener.onWhiteBalanceClick(v, type);
            setCurrentType(type);
        }
    };

    /**
     * Adds the row's unused width to the icon margins, using layout-param widths rather than
     * measured sizes so it works before layout. The spare width is divided by childCount + 1, and
     * half of that share is added on each side of every icon. Example: a 1080-pixel row with no
     * padding and five icons taking 800 pixels gives remainSpacing = 280 / 6 = 46, so each icon
     * gains 23 on both sides. Integer division drops remainders, and a negative remainSpacing,
     * when the icons exceed the row, shrinks the margins.
     */
    private void setChildExtraSpacing(LinearLayout layout) {
        int leftSpacing = 0;
        int childCount = layout.getChildCount();
        int childTotalLength = 0;
        for (int i=0; i<childCount; i++) {
            View child = layout.getChildAt(i);
            leftSpacing = ((LinearLayout.LayoutParams) child.getLayoutParams()).leftMargin;
            childTotalLength += leftSpacing + child.getLayoutParams().width
                    + ((LinearLayout.LayoutParams) child.getLayoutParams()).rightMargin;
        }

        // Reads the fixed width given to the row in initWbView, which is the display width from
        // wbLayoutSize.
        int layoutWidth = layout.getLayoutParams().width;
        int paddingWidth = layout.getPaddingLeft() + layout.getPaddingRight();
        int remainSpacing = (layoutWidth - paddingWidth -childTotalLength) / (childCount+1);

        // 남은 공간을 각 항목의 좌우 여백에 반씩 나눠 더함
        if (remainSpacing != 0)
            for (int i=0; i<childCount; i++) {
                View child = layout.getChildAt(i);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) child.getLayoutParams();
                params.leftMargin += remainSpacing/2;
                params.rightMargin += remainSpacing/2;
                child.setLayoutParams(params);
            }

    }

    /**
     * Selects the icon whose list position equals the type's position in the mode array and
     * deselects all others. The loop stops at the icon count, so mode-array entries past that
     * count are never compared.
     */
    public void setCurrentType(JBGLCameraApiFeature.WhiteBalanceMode type) {
        currentType = type;

        JBGLCameraApiFeature.WhiteBalanceMode[] typeList = JBGLCameraApiFeature.WhiteBalanceMode.values();
        for (int i=0; i< whiteBalanceViewList.size(); i++) {
            View view = whiteBalanceViewList.get(i);
            if (type == typeList[i])
                view.setSelected(true);
            else
                view.setSelected(false);
        }
    }

    public void release() {

    }

    /**
     * Returns the same JBSize instance used to size the background and icon row: display width by
     * the wb view height dimension.
     */
    public JBSize<Integer> getWbLayoutSize() {
        return wbLayoutSize;
    }

}
