/*
 * Shows blend mode names as a horizontal list of text items. The action type given to the
 * constructor picks either the double-exposure or the texture blend mode enumeration. The
 * constructor reads spacing dimensions, then setInfo measures each upper-cased mode name once.
 * getView sizes each item to that width plus spacing, and first and last items take startSpacing
 * on their outer side. Selection lives in selectItemPosition and beforeItem: setSelectedItemKeep
 * re-applies it as recycled views are rebound, and setSelectedItemSwitch moves the highlight from
 * the last selected view to a new one.
 */
package com.minovo.nicecam.action.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privodex.lib.engine.JBImage;
import com.minovo.nicecam.R;
import com.minovo.nicecam.root.RookieType;
import com.minovo.nicecam.ui.texture.JBBlendModeItemLayout;
import com.minovo.nicecam.util.old.Utils;

import java.util.ArrayList;

/**
 * 블렌드 모드 리스트 어댑터 클래스
 */
public class BlendModeListAdapter extends BaseAdapter{

    private final int DOUBLEEXPOSURE = 2;
    private final int FX = 1;
    /**
     * Stays -1 for action types other than the three handled in the constructor; every branch that
     * tests it then falls through to the texture blend mode enumeration.
     */
    private int blendType = -1;

    // 리스트 아이템 넓이 저장
    private ArrayList<Float> itemWidth = new ArrayList<>();

    /**
     * -1 means no item is selected; getCurrentBlendMode passes this index straight to the
     * enumeration lookup.
     */
    private int selectItemPosition = -1;
    private int startSpacing;
    private int defaultLeftSpacing;
    private int defaultRightSpacing;

    private int ON_COLOR;

    private Context context;
    private RookieType.ActionType type;
    /**
     * The view most recently bound by getView; it is overwritten on every call.
     */
    private JBBlendModeItemLayout blendItemLayout;
    /**
     * The view currently drawn as selected, so setSelectedItemSwitch can unselect it before
     * highlighting another.
     */
    private JBBlendModeItemLayout beforeItem;

    public BlendModeListAdapter(Context c, RookieType.ActionType type){

        context = c;

        this.type = type;

        ON_COLOR = Utils.getColor(context, R.color.adjust_blend_item_on);

        // 아이템 사이 간격 설정
        defaultLeftSpacing = (int) context.getResources().getDimension(R.dimen.adjust_blend_item_default_left_spacing);
        defaultRightSpacing = (int) context.getResources().getDimension(R.dimen.adjust_blend_item_default_right_spacing);

        // Adjust blend uses double-exposure modes; light leak and texture use texture modes with
        // their own start spacing; any other type gets zero start spacing and keeps blendType at
        // -1.
        if (type.compareTo(RookieType.ActionType.ACTION_ADJUST_BLEND) == 0) {

            startSpacing = (int) context.getResources().getDimension(R.dimen.adjust_blend_item_start_spacing);
            blendType = DOUBLEEXPOSURE;

        } else if(type.compareTo(RookieType.ActionType.ACTION_FX_LIGHT_LEAK) == 0
                || type.compareTo(RookieType.ActionType.ACTION_FX_TEXTURE) == 0) {

            startSpacing = (int) context.getResources().getDimension(R.dimen.fx_blend_list_text_item_start_spacing);
            blendType = FX;

        } else {

            startSpacing = 0;

        }

        // Must run after blendType is set, because it measures names from the enumeration
        // blendType selects; getView and getItemWidth index into the widths it fills.
        setInfo();
    }

    @Override
    public int getCount() {

        if(blendType == DOUBLEEXPOSURE) {

            return JBImage.JBImageDoubleExposureBlendMode.getCount();

        } else {

            return JBImage.JBImageTextureBlendMode.getCount();

        }
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A new view is built with the measured width of the position it is first created for; a
        // reused view keeps that width, but its layout width is reset below for the new position.
        if(convertView == null) {

            // 블렌드 모드 아이템
            blendItemLayout = new JBBlendModeItemLayout(context, type, (int) getItemWidth(position));
            convertView = blendItemLayout;

        } else {

            blendItemLayout = (JBBlendModeItemLayout) convertView;

        }

        // 블렌드 모드 이름 설정
        if(blendType == DOUBLEEXPOSURE) {

            // The upper-cased enum name is the same string setInfo measured, so the stored width
            // matches this label.
            blendItemLayout.text.setText(JBImage.JBImageDoubleExposureBlendMode.getValue(position).toString().toUpperCase());

        } else {

            blendItemLayout.text.setText(JBImage.JBImageTextureBlendMode.getValue(position).toString().toUpperCase());

        }

        // 해당 아이템의 LayoutParams
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) blendItemLayout.getLayoutParams();

        // Example: text width 40, startSpacing 20, defaultRightSpacing 8 gives a first item 68
        // wide with 20 inner left padding. With a single item only this branch runs, so the
        // last-item rule never applies.
        if(position == 0) {

            // 첫번째 아이템의 넓이 + 왼쪽 spacing + 오른쪽 spacing
            params.width = (int)getItemWidth(position) + startSpacing + defaultRightSpacing;
            blendItemLayout.setInnerPaddingLeft(startSpacing);

        } else if(position == getCount()-1) {
            // 마지막 아이템의 넓이 + 왼쪽 spacing + 시작 spacing
            params.width = (int)getItemWidth(position) + defaultLeftSpacing + startSpacing;
            blendItemLayout.setInnerPaddingLeft(defaultLeftSpacing);
        } else {
            // 넓이 + 최소 간격
            params.width = (int)getItemWidth(position) + defaultLeftSpacing + defaultRightSpacing;
            blendItemLayout.setInnerPaddingLeft(defaultLeftSpacing);

        }

        // Written back so the parent picks up the new width for this position.
        blendItemLayout.setLayoutParams(params);

        // 선택된 아이템 설정 위치 위함
        setSelectedItemKeep(blendItemLayout, position);

        return convertView;
    }

    public void setSelectItemPosition(int pos) {

        this.selectItemPosition = pos;

    }

    /**
     * 블렌드 모드 이름별 텍스트 넓이 계산
     */
    private void setInfo() {

        // Used only for its Paint, which has a 12dip text size; the view is never attached.
        TextView textView = new TextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        textView.setGravity(Gravity.CENTER_VERTICAL);

        // 블렌드 모드의 갯수
        int count = blendType == DOUBLEEXPOSURE ? JBImage.JBImageDoubleExposureBlendMode.getCount() : JBImage.JBImageTextureBlendMode.getCount();

        for(int i = 0; i < count; i++) {

            String str;

            if(blendType == DOUBLEEXPOSURE) {

                str = JBImage.JBImageDoubleExposureBlendMode.getValue(i).toString().toUpperCase();

            } else {

                str = JBImage.JBImageTextureBlendMode.getValue(i).toString().toUpperCase();

            }

            Rect bounds = new Rect();
            Paint textPaint = textView.getPaint();
            // getTextBounds gives the tight ink bounds of the string, which can be narrower than
            // its advance width.
            textPaint.getTextBounds(str, 0, str.length(), bounds);

            // Widths are appended in enumeration order, so list index equals adapter position.
            itemWidth.add((float)bounds.width());
        }
    }

    /**
     * 텍스트 넓이 얻기
     */
    public float getItemWidth(int position) {

        // ArrayList.get throws for a position outside 0..count-1.
        return itemWidth.get(position);

    }

    /**
     * 현재 적용된 블렌드 모드 이름 얻기
     */
    public String getCurrentBlendMode() {

        if(blendType == DOUBLEEXPOSURE) {

            // Returns the plain enum name, not the upper-cased label shown in the list.
            return JBImage.JBImageDoubleExposureBlendMode.getValue(selectItemPosition).toString();

        } else {

            return JBImage.JBImageTextureBlendMode.getValue(selectItemPosition).toString();

        }

    }

    /**
     * 선택된 아이템 설정 ( 위치 이동 리프레시 위함 )
     */
    public void setSelectedItemKeep(JBBlendModeItemLayout itemView, int position) {

        // Recycled views can carry a stale highlight, so each bind sets the selected state both
        // ways and records the view showing the selected position.
        if(selectItemPosition == position) {

            itemView.text.setSelected(true);
            beforeItem = itemView;

        } else {

            itemView.text.setSelected(false);

        }
    }

    /**
     * BlendModeList 선택된 아이템 설정 ( 번갈아 가면서 아이템 ON / OFF 컬러 설정시 )
     */
    public void setSelectedItemSwitch(JBBlendModeItemLayout itemView) {

        // Leaves selectItemPosition unchanged, but getView relies on that field when it rebinds
        // views.
        if(beforeItem != null) {
            // 마지막 선택 아이템 해제
            beforeItem.text.setSelected(false);

        }
        itemView.text.setSelected(true);
        beforeItem = itemView;

    }

}
