/*
 * Builds the capture screen's bottom option bar: a white main row with gallery, frames, shutter,
 * settings and filter controls at the bottom, and a light grey sub row with blur, timer and
 * white-balance buttons placed above it. The constructor must compute sizes and spacing lists
 * before building rows, because the row builders read them. The main row must exist before the sub
 * row, which anchors itself to the main row's generated id. Later calls expose the child views,
 * swap the white-balance icon, compute the bar's show or hide rectangle, collect rotation
 * animations on orientation change, and tear the views down in release.
 */
package com.privodex.lib.gl.capture.ui.option;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.privodex.lib.gl.camera.JBGLCameraApiFeature;
import com.privodex.lib.gl.capture.manager.JBGLCaptureStoreManager;
import com.privodex.lib.others.JBAnimator;
import com.privodex.lib.others.JBDevice;
import com.privodex.lib.others.JBFeature;
import com.privodex.lib.others.JBOrientation;
import com.privodex.lib.others.JBResource;
import com.privodex.lib.others.JBStateList;
import com.privodex.lib.others.geometry.JBSize;

import java.util.ArrayList;

public class JBGLCaptureOptionLayout extends RelativeLayout {

    private final String TAG = JBGLCaptureOptionLayout.class.getSimpleName();

    /**
     * Main row background; the sub row uses the slightly grey tone on the next line so the two
     * rows read as separate bands.
     */
    private final int SHUTTER_BG_COLOR = Color.parseColor("#FFFFFF");
    private final int SUB_BG_COLOR = Color.parseColor("#F7F7F7");

    private LinearLayout mainMenuLayout;
    private LinearLayout subMenuLayout;

    /**
     * Each control is both a public field and returned by a getter; all are created inside the
     * constructor, so they are set once construction returns.
     */
    public JBGLCaptureButomViewNew galleryView;
    public JBGLCaptureButomViewNew layoutView;
    public JBGLCaptureShutterButtonView shutterView;
    public JBGLCaptureButomViewNew settingView;
    public JBGLCaptureButomViewNew themeView;
    public JBGLCaptureButtonView blurView;
    public JBGLCaptureButtonView timerView;
    public JBGLCaptureButtonView wbView;

    /**
     * Caller-supplied sizes: menuSize sizes this whole layout, while mainMenuSize and subMenuSize
     * size the two rows and feed the shutter and placement math.
     */
    private JBSize<Integer> menuSize;
    private JBSize<Integer> mainMenuSize;
    private JBSize<Integer> subMenuSize;
    private JBSize<Integer> gallerySize;
    private JBSize<Integer> layoutSize;
    private JBSize<Integer> shutterSize;
    private JBSize<Integer> settingSize;
    private JBSize<Integer> themeSize;
    private JBSize<Integer> blurSize;
    private JBSize<Integer> timerSize;
    private JBSize<Integer> wbSize;

    /**
     * Vertical padding applied above and below the shutter; it is subtracted twice from the main
     * row height when sizing the shutter.
     */
    private int shutterViewPaddingLength;

    /**
     * Main spacing is mirrored: index 0 is the outer margin of gallery and filter, index 1 the
     * inner margin of frames and settings. Sub spacing: indices 0 to 2 are left margins of blur,
     * timer and white balance, index 3 the right margin of white balance.
     */
    private ArrayList<Integer> mainIconSpacingList;
    private ArrayList<Integer> subIconSpacing;

    public boolean shown;

    /**
     * The call order below matters: the padding is read first, then sizes, then this view's own
     * params, then the main row, then the sub row, which refers to the main row's id.
     */
    public JBGLCaptureOptionLayout(Context context, JBSize<Integer> menuSize, JBSize<Integer> mainMenuSize, JBSize<Integer> subMenuSize) {

        super(context);

        this.menuSize = menuSize;
        this.mainMenuSize = mainMenuSize;
        this.subMenuSize = subMenuSize;

        // Must be read before initMainViewSize, which uses it to derive the shutter size.
        shutterViewPaddingLength = (int) JBResource.getDimension("capture_shutter_view_padding");

        initMainViewSize();
        initSubViewSize();
        initMenuLayout();
        initMainMenuLayout(context);
        initSubMenuLayout(context);

        // Main row is added before the sub row; the sub row's ABOVE rule points at the main row's
        // id.
        addView(mainMenuLayout);
        addView(subMenuLayout);

    }

    /**
     * Fills the main row button sizes from dimension resources; every button is square, with width
     * and height read from the same key.
     */
    private void initMainViewSize() {

        gallerySize = new JBSize<Integer>((int) JBResource.getDimension("capture_min_main_gallery_length"), (int) JBResource.getDimension("capture_min_main_gallery_length"));
        layoutSize = new JBSize<Integer>((int) JBResource.getDimension("capture_min_main_frame_length"), (int) JBResource.getDimension("capture_min_main_frame_length"));
        // Shutter size is the row height minus top and bottom padding, capped at the resource
        // size. Example: height 200 and padding 20 give 160; with a resource value of 140, 160 >
        // 140 picks 140x140, and with 180 the else branch keeps 160x160.
        int tmpShutterWidth = mainMenuSize.height - shutterViewPaddingLength * 2;

        int shutterWidth = (int) JBResource.getDimension("capture_min_main_shutter_length");

        if (tmpShutterWidth > shutterWidth) {
            shutterSize = new JBSize<Integer>(shutterWidth, shutterWidth);
        } else {
            shutterSize = new JBSize<Integer>(tmpShutterWidth, tmpShutterWidth);
        }

        settingSize = new JBSize<Integer>((int) JBResource.getDimension("capture_min_main_setting_length"), (int) JBResource.getDimension("capture_min_main_setting_length"));
        themeSize = new JBSize<Integer>((int) JBResource.getDimension("capture_min_main_theme_length"), (int) JBResource.getDimension("capture_min_main_theme_length"));

        mainIconSpacingList = new ArrayList<Integer>();
        mainIconSpacingList.add((int) JBResource.getDimension("capture_min_main_icon_spacing_1"));
        mainIconSpacingList.add((int) JBResource.getDimension("capture_min_main_icon_spacing_2"));
        mainIconSpacingList.add((int) JBResource.getDimension("capture_min_main_icon_spacing_3"));
        mainIconSpacingList.add((int) JBResource.getDimension("capture_min_main_icon_spacing_4"));
        mainIconSpacingList.add((int) JBResource.getDimension("capture_min_main_icon_spacing_5"));
        mainIconSpacingList.add((int) JBResource.getDimension("capture_min_main_icon_spacing_6"));

    }

    /**
     * Same pattern for the sub row: square button sizes plus four spacing values, all from
     * dimension resources.
     */
    private void initSubViewSize() {

        blurSize = new JBSize<Integer>((int) JBResource.getDimension("capture_min_sub_blur_length"), (int) JBResource.getDimension("capture_min_sub_blur_length"));
        timerSize = new JBSize<Integer>((int) JBResource.getDimension("capture_min_sub_timer_length"), (int) JBResource.getDimension("capture_min_sub_timer_length"));
        wbSize = new JBSize<Integer>((int) JBResource.getDimension("capture_min_sub_wb_length"), (int) JBResource.getDimension("capture_min_sub_wb_length"));

        subIconSpacing = new ArrayList<Integer>();
        subIconSpacing.add((int) JBResource.getDimension("capture_min_sub_icon_spacing_1"));
        subIconSpacing.add((int) JBResource.getDimension("capture_min_sub_icon_spacing_2"));
        subIconSpacing.add((int) JBResource.getDimension("capture_min_sub_icon_spacing_3"));
        subIconSpacing.add((int) JBResource.getDimension("capture_min_sub_icon_spacing_4"));

    }

    /**
     * Sizes this layout to menuSize and pins it to the bottom centre; the RelativeLayout rules
     * only apply when the parent is a RelativeLayout.
     */
    private void initMenuLayout() {

        LayoutParams menuParams = new LayoutParams(menuSize.width, menuSize.height);
        menuParams.addRule(ALIGN_PARENT_BOTTOM);
        menuParams.addRule(CENTER_HORIZONTAL);

        setLayoutParams(menuParams);

    }

    /**
     * Builds the horizontal main row; the order of the addView calls at the end sets the
     * left-to-right order of gallery, frames, shutter, settings and filter.
     */
    private void initMainMenuLayout(Context context) {

        LayoutParams mainMenuParams = new LayoutParams(mainMenuSize.width, mainMenuSize.height);
        mainMenuParams.addRule(ALIGN_PARENT_BOTTOM);
        mainMenuParams.addRule(CENTER_HORIZONTAL);

        mainMenuLayout = new LinearLayout(context);
        // A generated id is required so the sub row's ABOVE rule can reference this row.
        mainMenuLayout.setId(JBFeature.generateViewId());
        mainMenuLayout.setGravity(Gravity.CENTER);
        mainMenuLayout.setOrientation(LinearLayout.HORIZONTAL);
        mainMenuLayout.setBackgroundColor(SHUTTER_BG_COLOR);
        mainMenuLayout.setLayoutParams(mainMenuParams);

        {
            // The side buttons use weight 0 and wrap their content, so only the shutter, with
            // weight 1 and zero width, takes the leftover width and pushes the side buttons
            // outward.
            LinearLayout.LayoutParams galleryParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0);
            galleryParams.leftMargin = mainIconSpacingList.get(0);
            galleryView = new JBGLCaptureButomViewNew(context, gallerySize, "Gallery", 45);
            galleryView.imageView.setImageDrawable(JBResource.getDrawable("camera_gallery"));
            galleryView.setLayoutParams(galleryParams);
        }

        {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0);
            layoutParams.leftMargin = mainIconSpacingList.get(1);
            layoutView = new JBGLCaptureButomViewNew(context, layoutSize, " Frames ", 45);
            layoutView.setLayoutParams(layoutParams);
        }

        {
            // Height equals the row height minus twice the padding, the same value that capped
            // shutterSize, so the shutter view matches the computed button.
            LinearLayout.LayoutParams shutterParams = new LinearLayout.LayoutParams(0, mainMenuSize.height - (shutterViewPaddingLength * 2), 1);
            shutterView = new JBGLCaptureShutterButtonView(context, shutterSize);
            shutterView.setLayoutParams(shutterParams);
            // Lets the shutter draw pressed or other states taken from the main row's drawable
            // state.
            shutterView.setDuplicateParentStateEnabled(true);
            shutterView.setPadding(0, shutterViewPaddingLength, 0, shutterViewPaddingLength);
        }

        {
            LinearLayout.LayoutParams settingParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0);
            // Uses index 1 as a right margin to mirror the frames button's left margin, keeping
            // the row symmetric around the shutter.
            settingParams.rightMargin = mainIconSpacingList.get(1);
            settingView = new JBGLCaptureButomViewNew(context, settingSize, "Settings", 45);
            settingView.imageView.setImageDrawable(JBResource.getDrawable("camera_setting"));
            settingView.setLayoutParams(settingParams);
        }

        {
            LinearLayout.LayoutParams themeParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0);
            themeParams.rightMargin = mainIconSpacingList.get(0);
            themeView = new JBGLCaptureButomViewNew(context, themeSize, "  Filter", 45);
            themeView.imageView.setImageDrawable(JBResource.getDrawable("camera_filter"));
            themeView.setLayoutParams(themeParams);
        }

        mainMenuLayout.addView(galleryView);
        mainMenuLayout.addView(layoutView);
        mainMenuLayout.addView(shutterView);
        mainMenuLayout.addView(settingView);
        mainMenuLayout.addView(themeView);

    }

    /**
     * Builds the sub row; unlike the main row, its buttons get fixed pixel widths, which
     * setChildExtraSpacing needs because it sums LayoutParams.width directly.
     */
    private void initSubMenuLayout(Context context) {

        LayoutParams subMenuParams = new LayoutParams(subMenuSize.width, subMenuSize.height);
        // Depends on mainMenuLayout already having its generated id, so this method has to run
        // after initMainMenuLayout.
        subMenuParams.addRule(ABOVE, mainMenuLayout.getId());
        subMenuParams.addRule(CENTER_HORIZONTAL);

        subMenuLayout = new LinearLayout(context);
        subMenuLayout.setId(JBFeature.generateViewId());
        subMenuLayout.setGravity(Gravity.CENTER);
        subMenuLayout.setOrientation(LinearLayout.HORIZONTAL);
        subMenuLayout.setBackgroundColor(SUB_BG_COLOR);
        subMenuLayout.setLayoutParams(subMenuParams);

        {
            LinearLayout.LayoutParams blurParams = new LinearLayout.LayoutParams(blurSize.width, blurSize.height, 0);
            blurParams.leftMargin = subIconSpacing.get(0);
            blurView = new JBGLCaptureButtonView(context, blurSize);
            blurView.setLayoutParams(blurParams);


            // State list built from the off image twice and the on image once; the selected flag
            // set below chooses which image shows.
            StateListDrawable blurDrawables = JBStateList.getStateListDrawable("camera_sub_blur_off", "camera_sub_blur_off", "camera_sub_blur_on");

            blurView.imageView.setUseAlphaValue(false);
            blurView.imageView.setImageDrawable(blurDrawables);

            // The initial selected state mirrors the stored BLUR flag, so the button shows the
            // persisted setting when the bar is built.
            if (JBGLCaptureStoreManager.getManager().getBoolean(JBGLCaptureStoreManager.Key.BLUR)) {
                blurView.imageView.setSelected(true);
            } else {
                blurView.imageView.setSelected(false);
            }
        }

        {
            LinearLayout.LayoutParams timerParams = new LinearLayout.LayoutParams(timerSize.width, timerSize.height, 0);
            timerParams.leftMargin = subIconSpacing.get(1);
            timerView = new JBGLCaptureButtonView(context, timerSize);
            timerView.setLayoutParams(timerParams);
            timerView.imageView.setImageDrawable(JBResource.getDrawable("camera_sub_timer_off"));

        }

        {
            LinearLayout.LayoutParams wbParams = new LinearLayout.LayoutParams(wbSize.width, wbSize.height, 0);
            // White balance is the only sub button with a right margin, closing the row with index
            // 3 of the spacing list.
            wbParams.leftMargin = subIconSpacing.get(2);
            wbParams.rightMargin = subIconSpacing.get(3);
            wbView = new JBGLCaptureButtonView(context, wbSize);
            wbView.setLayoutParams(wbParams);
            wbView.imageView.setImageDrawable(JBResource.getDrawable("camera_sub_wb"));
        }

        subMenuLayout.addView(blurView);
        subMenuLayout.addView(timerView);
        subMenuLayout.addView(wbView);

        // Runs after all three buttons are added with final margins and widths, since it sums them
        // to share out the leftover width.
        setChildExtraSpacing(subMenuLayout);

    }

    /**
     * Detaches every view from both rows and this layout, then calls each control's own release.
     */
    public void release() {

        removeAllViews();
        mainMenuLayout.removeAllViews();
        subMenuLayout.removeAllViews();
        galleryView.release();
        layoutView.release();
        shutterView.release();
        settingView.release();
        themeView.release();
        blurView.release();
        timerView.release();
        wbView.release();

    }

    public LinearLayout getMainMenuLayout() {
        return mainMenuLayout;
    }

    public LinearLayout getSubMenuLayout() {
        return subMenuLayout;
    }

    public JBGLCaptureButomViewNew getGalleryView() {
        return galleryView;
    }

    public JBGLCaptureButomViewNew getLayoutView() {
        return layoutView;
    }

    public JBGLCaptureButtonView getShutterView() {
        return shutterView;
    }

    public JBGLCaptureButomViewNew getSettingView() {
        return settingView;
    }

    public JBGLCaptureButomViewNew getThemeView() {
        return themeView;
    }

    public JBGLCaptureButtonView getBlurView() {
        return blurView;
    }

    public JBGLCaptureButtonView getTimerView() {
        return timerView;
    }

    public JBGLCaptureButtonView getWbView() {
        return wbView;
    }

    /**
     * Shares the row's unused width evenly as extra margins. It reads the width from LayoutParams,
     * not a measured size, so it works before layout. If a child width were WRAP_CONTENT, its
     * negative constant would skew the sum.
     */
    private void setChildExtraSpacing(LinearLayout layout) {

        int childCount = layout.getChildCount();

        // 부모 view의 남은 너비를 계산
        // 전체 너비 - 패딩 - 모든 childView가 가지고 있는 margin
        int paddingLength = layout.getPaddingLeft() + layout.getPaddingRight();
        int sumOfMargin = 0;

        for(int index = 0; index < childCount; index++) {
            View child = layout.getChildAt(index);
            sumOfMargin = sumOfMargin
                    + ((LinearLayout.LayoutParams) child.getLayoutParams()).leftMargin
                    + child.getLayoutParams().width
                    + ((LinearLayout.LayoutParams) child.getLayoutParams()).rightMargin;
        }

        // Example: row width 720, no padding, three 100-wide buttons and margins totalling 80 give
        // a sum of 380; (720 - 380) / 4 = 85, and each button then gains 42 on each side after
        // integer halving. With no children the divisor is 1 and the loop does nothing.
        int spacing = ( layout.getLayoutParams().width - paddingLength - sumOfMargin ) / ( childCount + 1 );

        // A zero result leaves margins untouched. A negative result, when the children overflow
        // the row, shrinks every margin.
        if (spacing != 0) {

            for(int index = 0; index < childCount; index++) {
                View view = layout.getChildAt(index);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)view.getLayoutParams();
                params.leftMargin = params.leftMargin + ( spacing / 2 );
                params.rightMargin = params.rightMargin + ( spacing / 2 );
                view.setLayoutParams(params);
            }

        }

    }

    /**
     * The icon comes from the mode itself, so each white-balance mode supplies its own sub-row
     * drawable.
     */
    public void setWhiteBalanceButtonImageWithType(JBGLCameraApiFeature.WhiteBalanceMode mode) {
        wbView.imageView.setImageDrawable(mode.asSubDrawable());
    }

    /**
     * Passes 1 when enabled and 0.5 otherwise as the disabled-state alpha of the white-balance
     * image.
     */
    public void setWhiteBalanceButtonImageEnable(boolean enable) {

        if (enable) {
            wbView.imageView.setStateDisabledAlpha(1f);
        } else {
            wbView.imageView.setStateDisabledAlpha(0.5f);
        }

    }

    /**
     * Picks a rectangle for the bar from the screen type and the willShown flag. Its third and
     * fourth arguments are the main row's width and height, placed in Rect's right and bottom
     * slots.
     */
    public Rect optionLayoutWithRootLayout(Rect rootRect, boolean willShown) {

        // 테블릿 또는 폰 일 때,
        if (JBDevice.getScreenType() == JBDevice.getScreenType().PHABLET || JBDevice.getScreenType() == JBDevice.getScreenType().MINI_TABLET || JBDevice.getScreenType() == JBDevice.getScreenType().TABLET || JBDevice.getScreenType() == JBDevice.getScreenType().BIG_TABLET) {

            // Tablet-class screens move along x: with willShown false, left is rootWidth -
            // mainWidth; with willShown true, left is rootWidth, just past the right edge.
            if (!willShown) {
                return new Rect(rootRect.width() - mainMenuSize.width, 0, mainMenuSize.width, mainMenuSize.height);
            } else {
                return new Rect(rootRect.width(), 0, mainMenuSize.width, mainMenuSize.height);
            }

        } else {

            // Other screens keep top at rootHeight - mainHeight. Example: a 1080x1920 root with a
            // 300-high row gives top 1620, with left 0 when willShown is false and -1080 when
            // true.
            if (!willShown) {
                return new Rect(0, rootRect.height() - mainMenuSize.height, mainMenuSize.width, mainMenuSize.height);
            } else {
                return new Rect(-rootRect.width(), rootRect.height() - mainMenuSize.height, mainMenuSize.width, mainMenuSize.height);
            }

        }

    }

    /**
     * Collects one rotation holder per control, each turning from the view's current rotation to
     * the next orientation's angle by the shorter direction. Nothing is started here; the list is
     * only returned.
     */
    public ArrayList<JBAnimator.ViewValuesHolder> getOrientationViewValueHolder(JBOrientation nextOrientation) {

        ArrayList<JBAnimator.ViewValuesHolder> viewvalueHolders = new ArrayList<JBAnimator.ViewValuesHolder>();

        // The frames button is animated only when useButtonTransform is set; otherwise it is
        // switched to the new orientation immediately and is left out of the returned list.
        if (layoutView.useButtonTransform) {
            viewvalueHolders.add(JBAnimator.ViewValuesHolder.get(layoutView, JBAnimator.getRotationHolderShortWay(layoutView.getRotation(), nextOrientation.asInt())));
        } else {
            layoutView.setButtonOrientation(nextOrientation);
        }

        // Sub-row buttons come first, then the main-row buttons; shutter, gallery, settings and
        // filter are always included.
        viewvalueHolders.add(JBAnimator.ViewValuesHolder.get(blurView, JBAnimator.getRotationHolderShortWay(blurView.getRotation(), nextOrientation.asInt())));
        viewvalueHolders.add(JBAnimator.ViewValuesHolder.get(timerView, JBAnimator.getRotationHolderShortWay(timerView.getRotation(), nextOrientation.asInt())));
        viewvalueHolders.add(JBAnimator.ViewValuesHolder.get(wbView, JBAnimator.getRotationHolderShortWay(wbView.getRotation(), nextOrientation.asInt())));

        viewvalueHolders.add(JBAnimator.ViewValuesHolder.get(galleryView, JBAnimator.getRotationHolderShortWay(galleryView.getRotation(), nextOrientation.asInt())));
        viewvalueHolders.add(JBAnimator.ViewValuesHolder.get(shutterView, JBAnimator.getRotationHolderShortWay(shutterView.getRotation(), nextOrientation.asInt())));
        viewvalueHolders.add(JBAnimator.ViewValuesHolder.get(settingView, JBAnimator.getRotationHolderShortWay(settingView.getRotation(), nextOrientation.asInt())));
        viewvalueHolders.add(JBAnimator.ViewValuesHolder.get(themeView, JBAnimator.getRotationHolderShortWay(themeView.getRotation(), nextOrientation.asInt())));

        return viewvalueHolders;

    }


}
