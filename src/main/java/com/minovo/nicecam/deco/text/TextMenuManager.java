/*
 * Builds and runs the text-editing overlay: a bottom panel with tab icons and a flipper holding
 * font, color and style menus, top cancel and align buttons, a color indicator and an info label.
 * createLayout must run after construction, since it creates every view the other methods and
 * listeners use. User input flows through the click, seekbar, touch and list listeners, which
 * update local toggle state and the info label and forward values to the TextMenuManagerDelegate.
 * The static textTabMenu, selectedView and the flipper's displayed child together track which tab
 * is active. The seekbar fields touchMillis, singleTap, singleTapTouchMillis and
 * progressChangeStep are shared state for detecting a quick repeat tap that resets a slider.
 */
package com.minovo.nicecam.deco.text;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.privodex.lib.others.JBAnimator;
import com.privodex.lib.others.JBDevice;
import com.privodex.lib.others.JBFeature;
import com.privodex.lib.others.JBResource;
import com.privodex.lib.ui.JBSeekBar;
import com.privodex.lib.ui.text.JBTextLabel;
import com.minovo.nicecam.R;
import com.minovo.nicecam.action.ActionTextController;
import com.minovo.nicecam.deco.KeyboardManager;
import com.minovo.nicecam.ui.colorspoid.ColorSpoidView;
import com.minovo.nicecam.ui.colorspoid.ColorSpoidView_Indicator;
import com.minovo.nicecam.util.animation.AnimationCommon;
import com.minovo.nicecam.util.animation.AnimatorCreator;
import com.minovo.nicecam.util.old.Executor;
import com.minovo.nicecam.util.old.Utils;

import java.util.ArrayList;
import java.util.List;

public class TextMenuManager extends RelativeLayout {

    /**
     * The first four ordinals (0 to 3) match the flipper children added in createLayout, so
     * setDisplayedChild(ordinal) and getCurrentCustomMode rely on this order; TAB_APPLY has no
     * flipper child.
     */
    public enum TEXT_TAB {
        TAB_KEYBOARD,
        TAB_FONT,
        TAB_COLOR,
        TAB_STYLE,
        TAB_APPLY
    }

    /**
     * Identifies which slider a value belongs to when values are sent to
     * delegate.onTextSeekBarListener and when setSeekBarProgress picks a seekbar.
     */
    public enum TEXT_SEEKBAR {
        FONT_LETTER_SPACING,
        FONT_LINE_SPACING,
        FONT_OPACITY,
        STYLE_SHADOW,
        STYLE_STROKE
    }

    /**
     * Static, so the last chosen tab is shared by every instance and outlives dismiss; the tab
     * click listener compares against it to ignore repeated taps on the same tab.
     */
    public static TEXT_TAB textTabMenu = TEXT_TAB.TAB_KEYBOARD;

    /**
     * Default slider values, used when each JBSeekBar is built, when setDefaultSeekBarProgress
     * restores a slider, and when setSeekBarProgress receives -1.
     */
    private final int DEFAULT_LETTER_SPACING = 0;
    private final int DEFAULT_LINE_SPACING = 0;
    private final int DEFAULT_OPACITY = 100;
    private final int DEFAULT_SHADOW_DISTANCE = 20;
    private final int DEFAULT_STROKE_THICKNESS = 20;

    /**
     * Upper bounds of the slider ranges; with the matching minimums below, letter and line spacing
     * run from -50 to 50, shadow distance from -100 to 100, and opacity and stroke from 0 to 100.
     */
    private final int MAX_LETTER_SPACING = 50;
    private final int MAX_LINE_SPACING = 50;
    private final int MAX_OPACITY = 100;
    private final int MAX_SHADOW_DISTANCE = 100;
    private final int MAX_STROKE_THICKNESS = 100;

    private final int MIN_LETTER_SPACING = -50;
    private final int MIN_LINE_SPACING = -50;

    private final int MIN_SHADOW_DISTANCE = -100;

    /**
     * Most user progress callbacks a touch may produce and still count as a tap:
     * progressChangeStep starts at this value on touch and drops by one per user change.
     */
    private final int PROGRESS_VALIDATION = 5;

    /**
     * Milliseconds within which a second touch must follow a counted tap for the pair to be taken
     * as a double tap.
     */
    private final long TAP_VALIDATION = 300;

    /**
     * Colors for the Soft and Solid shadow options, read from resources when the instance is
     * built; toggleShadowOption swaps the ON and OFF pairs between the two options.
     */
    private final int STYLE_OPTION_BACKGROUNDCOLOR_OFF = JBResource.getColor("text_tab_style_option_off");
    private final int STYLE_OPTION_BACKGROUNDCOLOR_ON = JBResource.getColor("text_tab_style_option_on");
    private final int STYLE_OPTION_TEXT_OFF = JBResource.getColor("text_tab_style_options_text_off");
    private final int STYLE_OPTION_TEXT_ON = JBResource.getColor("text_tab_style_options_text_on");


    /**
     * Created in createCursorView and used by the cursor control methods; these calls need
     * createLayout to have run first.
     */
    private TextCursorViewManager cursorManager;
    private LinearLayout textBottomLayout;

    /**
     * The row of tab icons, laid out as a RelativeLayout so icons can be chained by view id.
     */
    private ViewGroup textTabLayout;
    private ImageView tabEmptyView;

    private LinearLayout textFontLayout;
    private LinearLayout textColorLayout;
    private LinearLayout textStyleLayout;

    /**
     * Holds the empty keyboard placeholder, font, color and style menus in TEXT_TAB ordinal order.
     */
    public ViewFlipper textTabMenuFlipper;

    public ImageView textTabKeyboard;
    public ImageView textTabFont;
    public ImageView textTabColor;
    public ImageView textTabStyle;
    public ImageView textTabOk;


    /**
     * Backgrounds behind the Soft and Solid labels; their color shows which shadow option is
     * selected.
     */
    LinearLayout styleOptionSoftLayout;
    LinearLayout styleOptionSolidLayout;

    /**
     * Horizontal row with the letter spacing, line spacing and opacity seekbars at the top of the
     * font menu; non-null also marks that row as already built.
     */
    private LinearLayout textSeekBarLayout;
    public JBSeekBar textSeekBarLetterSpacing;
    public JBSeekBar textSeekBarLineSpacing;
    public JBSeekBar textSeekBarOpacity;
    public JBSeekBar textSeekBarStyleShadow;
    public JBSeekBar textSeekBarStyleStroke;



    /**
     * Centered label near the top that shows slider names and values, color codes and toggle
     * states; the seekbar listener swaps it for a new label on each drag.
     */
    public JBTextLabel infoTextLabel;

    private ListView textFontList;

    public TextFontListAdapter textFontListAdapter;

    private LinearLayout textStyleLayout_Shadow1;
    private LinearLayout textStyleLayout_Shadow2;

    private LinearLayout textStyleLayout_Stroke1;
    private LinearLayout textStyleLayout_Stroke2;

    private JBTextLabel textStyleTitleShadow;
    public JBTextLabel textStyleOptionSoft;
    public JBTextLabel textStyleOptionSolid;
    public ImageView textStyleToggleShadow;
    public ColorSpoidView textSpoidViewShadow;

    private JBTextLabel textStyleTitleStroke;
    public ImageView textStyleToggleStroke;
    public ColorSpoidView textSpoidViewStroke;


    public ImageView textTop_Cancel;
    public ImageView textTop_Align;

    /**
     * The tab icon currently drawn as selected; the tab click listener and
     * setCustomLayoutVisiblity clear its selected state before selecting another.
     */
    public View selectedView;

    public ColorSpoidView_Indicator textSpoidIndicator;
    private ColorSpoidView textSpoidViewColorSeekBar;
    private ColorSpoidView textSpoidViewColorPalette;

    /**
     * Fades the info label out after a slider reset; kept so cancelResetAnimator can stop it.
     */
    protected AnimatorSet resetAnimatorSet;

    private TextView infoTextView;
    /**
     * Mirrors the shadow and stroke toggle icons; toggleShadowFlag and toggleStrokeFlag also
     * report changes to the delegate, setShadowStrokeFlagState does not.
     */
    public boolean isShadowOn = false;
    public boolean isStrokeOn = false;
    /**
     * When false, the tab click listener only responds to the keyboard tab.
     */
    public boolean isTabActivity = true;
    /**
     * True between the end of createLayout and dismiss; refreshKeyboardMenu does nothing while it
     * is false.
     */
    private boolean isViewSet = false;

    public TextMenuManagerDelegate delegate;

    /**
     * Countdown of user progress changes within one touch; a value still between 0 and
     * PROGRESS_VALIDATION at release means the touch was short enough to count as a tap.
     */
    public int progressChangeStep = PROGRESS_VALIDATION;

    /**
     * One-shot flag set by setSeekBarProgress and cleared by the next progress callback that reads
     * it, so only the first update after a programmatic set is forced through to the delegate and
     * label.
     */
    public boolean refreshWithUI = false;



    // 더블탭 되었을 경우 defaultvalue로 리셋하기 위해 사용
    public boolean singleTap = false;
    /**
     * Time of the release that set singleTap; a new touch more than TAP_VALIDATION milliseconds
     * later, or earlier than it, clears singleTap.
     */
    public long singleTapTouchMillis = 0;


    /**
     * Only stores the delegate; no child views exist until createLayout is called.
     */
    public TextMenuManager(Context context, TextMenuManagerDelegate delegate) {
        super(context);

        Log.i("TextMenuManager", "생성자 호출");

        this.delegate = delegate;
    }

    public boolean isViewSet() {
        return isViewSet;
    }

    /**
     * Builds every child view and assembles the hierarchy, leaving the overlay invisible until
     * setTextMenuLayoutVisibility or setCustomLayoutVisiblity shows it. The create methods must
     * run before the flipper and bottom layout are filled, since those steps add views the create
     * methods assign.
     */
    public void createLayout(Context context) {
        this.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        createBottomLayout(context);
        createTabIconLayout(context);
        createTabMenuLayout(context);

        createFontMenuLayout(context);
        createColorMenuLayout(context);
        createStyleMenuLayout(context);

        textSpoidIndicator = new ColorSpoidView_Indicator(context, false);

        // 상단 돋보기 indicator를 통해 컬러 피커가 올바르게 작동하는지 확인하기 위한 텍스트 label
        float size = JBDevice.getDisplaySize().getLongLength() * 0.1f;

        // The info label sits below the top edge by 10% of the display's long side; on a 1920
        // pixel long side that is a 192 pixel margin, and the label is twice the label size tall.
        int labelSize = (int)JBResource.getDimension("text_top_text_label_size");
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, labelSize * 2);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params.setMargins(0, (int)size, 0, 0);

        infoTextLabel = new JBTextLabel(context);
        infoTextLabel.setLayoutParams(params);
        infoTextLabel.setTextColor(Color.WHITE);
        infoTextLabel.setTextSize(labelSize);

        createTopButtons(context);

        createCursorView(context);

        // Adding in this order makes child index equal TEXT_TAB ordinal: 0 empty (keyboard), 1
        // font, 2 color, 3 style.
        textTabMenuFlipper.addView(tabEmptyView);
        textTabMenuFlipper.addView(textFontLayout);
        textTabMenuFlipper.addView(textColorLayout);
        textTabMenuFlipper.addView(textStyleLayout);

        // The vertical bottom layout stacks the tab row above the flipper.
        textBottomLayout.addView(textTabLayout);
        textBottomLayout.addView(textTabMenuFlipper);

        // Later children draw over earlier ones, so the indicator, info label and top buttons all
        // render above the bottom panel.
        addView(textBottomLayout);

        // ! : 스포이드 바는 항상 텍스트 메뉴 바텀 조절 레이아웃 위에 특정 레이아웃 하위에 위치해야 함.
        addView(textSpoidIndicator);
        addView(infoTextLabel);
        addView(textTop_Cancel);
        addView(textTop_Align);

        // Stays hidden after building; showing is left to setTextMenuLayoutVisibility or
        // setCustomLayoutVisiblity.
        setVisibility(INVISIBLE);

        isViewSet = true;
    }


    /**
     * Creates the vertical container pinned to the bottom of this layout, full width and as tall
     * as its contents, and attaches Utils.noneListener as its touch listener.
     */
    public void createBottomLayout(Context context) {
        LayoutParams textBottomLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        textBottomLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        textBottomLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

        textBottomLayout = new LinearLayout(context);

        textBottomLayout.setLayoutParams(textBottomLayoutParams);
        textBottomLayout.setOrientation(LinearLayout.VERTICAL);
        textBottomLayout.setOnTouchListener(Utils.noneListener);
    }

    /**
     * Builds the tab row: keyboard anchored left with a side margin, font, color and style each
     * placed right of the previous icon with the same spacing, and the apply icon right-aligned
     * with its own width. All five share tabIconClickListener.
     */
    public void createTabIconLayout(Context context) {
        int tabIconWidth = (int)JBResource.getDimension("text_tab_icon_width");
        int tabIconHeight = (int)JBResource.getDimension("text_tab_icon_height");
        int tabIconLeftSpacing = (int)JBResource.getDimension("text_tab_icon_left_spacing");
        int tabIconLeftSideMargin = (int)JBResource.getDimension("text_tab_left_side_margin");

        int tabApplyIconWidth = (int)JBResource.getDimension("text_tab_apply_icon_width");

        textTabKeyboard = new ImageView(context);
        // Generated ids are needed because the RIGHT_OF rules below refer to sibling ids; without
        // them the chain would collapse onto the left edge.
        textTabKeyboard.setId(JBFeature.generateViewId());
        textTabKeyboard.setImageResource( JBResource.getId("drawable", "text_tab_keyboard_switch") );
        textTabKeyboard.setOnClickListener(tabIconClickListener);

        textTabFont = new ImageView(context);
        textTabFont.setId(JBFeature.generateViewId());
        textTabFont.setImageResource( JBResource.getId("drawable", "text_tab_font_switch") );
        textTabFont.setOnClickListener(tabIconClickListener);

        textTabColor = new ImageView(context);
        textTabColor.setId(JBFeature.generateViewId());
        textTabColor.setImageResource( JBResource.getId("drawable", "text_tab_color_switch") );
        textTabColor.setOnClickListener(tabIconClickListener);

        textTabStyle = new ImageView(context);
        textTabStyle.setId(JBFeature.generateViewId());
        textTabStyle.setImageResource( JBResource.getId("drawable", "text_tab_style_switch") );
        textTabStyle.setOnClickListener(tabIconClickListener);

        textTabOk = new ImageView(context);
        textTabOk.setId(JBFeature.generateViewId());
        textTabOk.setImageResource( JBResource.getId("drawable", "text_tab_ok_switch") );
        textTabOk.setOnClickListener(tabIconClickListener);

        // Fixed to the icon height with zero weight so the flipper below keeps its own height.
        LinearLayout.LayoutParams textTabLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, tabIconHeight, 0.0f);

        textTabLayout = new RelativeLayout(context);
        textTabLayout.setLayoutParams(textTabLayoutParams);
        textTabLayout.setBackgroundColor(0xCC1A1A1A);


        LayoutParams tabKeyboardParams = new LayoutParams(tabIconWidth, tabIconHeight);
        tabKeyboardParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        tabKeyboardParams.setMargins(tabIconLeftSideMargin, 0, 0, 0);

        LayoutParams tabFontParams = new LayoutParams(tabIconWidth, tabIconHeight);
        tabFontParams.addRule(RelativeLayout.RIGHT_OF, textTabKeyboard.getId());
        tabFontParams.setMargins(tabIconLeftSpacing, 0, 0, 0);

        LayoutParams tabColorParams = new LayoutParams(tabIconWidth, tabIconHeight);
        tabColorParams.addRule(RelativeLayout.RIGHT_OF, textTabFont.getId());
        tabColorParams.setMargins(tabIconLeftSpacing, 0, 0, 0);

        LayoutParams tabStyleParams = new LayoutParams(tabIconWidth, tabIconHeight);
        tabStyleParams.addRule(RelativeLayout.RIGHT_OF, textTabColor.getId());
        tabStyleParams.setMargins(tabIconLeftSpacing, 0, 0, 0);

        LayoutParams tabOkParams = new LayoutParams(tabApplyIconWidth, tabIconHeight);
        tabOkParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        textTabKeyboard.setLayoutParams(tabKeyboardParams);
        textTabFont.setLayoutParams(tabFontParams);
        textTabColor.setLayoutParams(tabColorParams);
        textTabStyle.setLayoutParams(tabStyleParams);
        textTabOk.setLayoutParams(tabOkParams);

        textTabLayout.addView(textTabKeyboard);
        textTabLayout.addView(textTabFont);
        textTabLayout.addView(textTabColor);
        textTabLayout.addView(textTabStyle);
        textTabLayout.addView(textTabOk);

    }

    /**
     * Sizes the flipper to the current keyboard height so any menu takes exactly the space the
     * soft keyboard would, and creates the empty placeholder and the three menu containers.
     */
    public void createTabMenuLayout(Context context) {
        int keyboardHeight = (int)KeyboardManager.getKeyboardHeight();

        textTabMenuFlipper = new ViewFlipper(context);
        textTabMenuFlipper.setBackgroundColor(0xFF1A1A1A);
        textTabMenuFlipper.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, keyboardHeight));

        Log.i("text", "keyboardHeight : "+keyboardHeight);

        // Null animations make tab switches instant.
        textTabMenuFlipper.setOutAnimation(null);
        textTabMenuFlipper.setInAnimation(null);

        LinearLayout.LayoutParams emptyViewParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        tabEmptyView = new ImageView(context);
        tabEmptyView.setLayoutParams(emptyViewParams);

        // One LayoutParams instance is shared by the font, color and style containers, so a change
        // to it affects all three.
        LinearLayout.LayoutParams menuLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        textFontLayout = new LinearLayout(context);
        textFontLayout.setLayoutParams(menuLayoutParams);
        textFontLayout.setOrientation(LinearLayout.VERTICAL);

        textColorLayout = new LinearLayout(context);
        textColorLayout.setLayoutParams(menuLayoutParams);
        textColorLayout.setOrientation(LinearLayout.VERTICAL);

        textStyleLayout = new LinearLayout(context);
        textStyleLayout.setLayoutParams(menuLayoutParams);
        textStyleLayout.setOrientation(LinearLayout.VERTICAL);
    }

    /**
     * Builds the font menu: a one-time row of three seekbars with a divider line, then a font list
     * that is removed and recreated on each call. Calling it again therefore keeps the sliders but
     * replaces the list and its adapter.
     */
    public void createFontMenuLayout(Context context)
    {
        int seekBarLayoutHeight = (int)JBResource.getDimension("text_tab_font_seekbar_height");
        int seekBarLayoutPadding = (int)JBResource.getDimension("text_tab_font_seekbar_padding");
        int seekBarLayoutMargin = seekBarLayoutPadding / 2;
        // Three equal slider widths after reserving the padding; for a 1080 short side and 30
        // padding each is 350, and the 15 left margin on the first plus 15 right margin on the
        // last fill the remaining 30.
        int seekBarWidth = ((int)JBDevice.getDisplaySize().getShortLength() - seekBarLayoutPadding) / 3;


        // font tab layout seekbar 추가
        if(textSeekBarLayout == null)
        {
            // Everything in this block runs only on the first call, when textSeekBarLayout is
            // still null.
            LinearLayout.LayoutParams textSeekbarLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, seekBarLayoutHeight);

            textSeekBarLayout = new LinearLayout(context);
            textSeekBarLayout.setLayoutParams(textSeekbarLayoutParams);
            textSeekBarLayout.setOrientation(LinearLayout.HORIZONTAL);

            // The same two drawables are passed to all three seekbars below, with bounds height
            // matching the row height.
            Drawable seekBarOn = JBResource.getDrawable("bar_on");
            Drawable seekBarOff = JBResource.getDrawable("bar_off");

            seekBarOn.setBounds(0, 0, seekBarOn.getIntrinsicWidth(), seekBarLayoutHeight);
            seekBarOff.setBounds(0, 0, seekBarOff.getIntrinsicWidth(), seekBarLayoutHeight);


            // 마진대신 패딩을 사용해야한다.
            // 앞쪽 자식들은 우측마진, 뒷쪽 자식들은 좌측마진줘야하는데, 그럼 무조건 0번은 우측 마진허용, 2번은 좌측마진만 허용 뭐 이런게된다.
            // 이걸 해결위해 패딩이 필요 (맨 앞 자식만 좌측마진 , 맨 뒤 자식만 우측 마진 부여하면됨.)
            LinearLayout.LayoutParams seekBarLetterSpacingParams = new LinearLayout.LayoutParams(seekBarWidth, LayoutParams.WRAP_CONTENT);
            // Only the first slider gets a left margin and only the last a right margin, so the
            // outer gaps equal half the padding each.
            seekBarLetterSpacingParams.setMargins(seekBarLayoutMargin, 0, 0, 0);
            seekBarLetterSpacingParams.gravity = Gravity.CENTER_VERTICAL;

            // Range -50 to 50 starting at 0.
            textSeekBarLetterSpacing = new JBSeekBar(context, MIN_LETTER_SPACING, MAX_LETTER_SPACING, DEFAULT_LETTER_SPACING);
            textSeekBarLetterSpacing.setLayoutParams(seekBarLetterSpacingParams);

            // Posts the default value; false means the change is not forced into the info label
            // through refreshWithUI.
            setDefaultSeekBarProgress(textSeekBarLetterSpacing, false);
            textSeekBarLetterSpacing.setThumb( JBResource.getDrawable("bar_but_spacing") );
            textSeekBarLetterSpacing.setOnEventListener(textEventListener);

            Rect SeekBarRect = new Rect();
            SeekBarRect.set(
                    (int) (textSeekBarLetterSpacing.getLeft() + textSeekBarLetterSpacing.getWidth() * 0.1f),
                    (int) (textSeekBarLetterSpacing.getTop() + textSeekBarLetterSpacing.getHeight() * 0.1f),
                    (int) (textSeekBarLetterSpacing.getRight() + textSeekBarLetterSpacing.getWidth() * 0.1f),
                    (int) (textSeekBarLetterSpacing.getBottom() + textSeekBarLetterSpacing.getHeight() * 0.1f)
            );

            textSeekBarLetterSpacing.getHitRect(SeekBarRect);

            textSeekBarLetterSpacing.setProgressDrawable(seekBarOn, seekBarOff);

            // Equal left and right padding on each slider keeps the track inset the same inside
            // every third.
            textSeekBarLetterSpacing.setPadding(seekBarLayoutMargin, 0, seekBarLayoutMargin, 0);
            // 통일이되면 PADDING 값만 수정하면 된다.



            LinearLayout.LayoutParams seekBarLineSpacingParams = new LinearLayout.LayoutParams(seekBarWidth, LayoutParams.WRAP_CONTENT);
            seekBarLineSpacingParams.gravity = Gravity.CENTER_VERTICAL;

            textSeekBarLineSpacing = new JBSeekBar(context, MIN_LINE_SPACING, MAX_LINE_SPACING, DEFAULT_LINE_SPACING);
            textSeekBarLineSpacing.setLayoutParams(seekBarLineSpacingParams);

            setDefaultSeekBarProgress(textSeekBarLineSpacing, false);
            textSeekBarLineSpacing.setThumb( JBResource.getDrawable("bar_but_spacing_line") );
            textSeekBarLineSpacing.setOnEventListener(textEventListener);

            Rect hitRect = new Rect();
            hitRect.set(
                    (int) (textSeekBarLineSpacing.getLeft() + textSeekBarLineSpacing.getWidth() * 0.1f),
                    (int) (textSeekBarLineSpacing.getTop() + textSeekBarLineSpacing.getHeight() * 0.1f),
                    (int) (textSeekBarLineSpacing.getRight() + textSeekBarLineSpacing.getWidth() * 0.1f),
                    (int) (textSeekBarLineSpacing.getBottom() + textSeekBarLineSpacing.getHeight() * 0.1f)
            );

            textSeekBarLineSpacing.getHitRect(hitRect);
            textSeekBarLineSpacing.setProgressDrawable(seekBarOn, seekBarOff);
            textSeekBarLineSpacing.setPadding(seekBarLayoutMargin, 0, seekBarLayoutMargin, 0);



            LinearLayout.LayoutParams seekBarOpacityParams = new LinearLayout.LayoutParams(seekBarWidth, LayoutParams.WRAP_CONTENT);
            // Right margin on the last slider mirrors the left margin on the first.
            seekBarOpacityParams.setMargins(0, 0, seekBarLayoutMargin, 0);
            seekBarOpacityParams.gravity = Gravity.CENTER_VERTICAL;


            // Range 0 to 100 starting at 100.
            textSeekBarOpacity = new JBSeekBar(context, 0, MAX_OPACITY, DEFAULT_OPACITY);
            textSeekBarOpacity.setLayoutParams(seekBarOpacityParams);

            setDefaultSeekBarProgress(textSeekBarOpacity, false);
            textSeekBarOpacity.setThumb( JBResource.getDrawable("bar_but_off") );
            textSeekBarOpacity.setOnEventListener(textEventListener);

            Rect SeekBarRect3 = new Rect();
            SeekBarRect3.set(
                    (int) (textSeekBarOpacity.getLeft() + textSeekBarOpacity.getWidth() * 0.1f),
                    (int) (textSeekBarOpacity.getTop() + textSeekBarOpacity.getHeight() * 0.1f),
                    (int) (textSeekBarOpacity.getRight() + textSeekBarOpacity.getWidth() * 0.1f),
                    (int) (textSeekBarOpacity.getBottom() + textSeekBarOpacity.getHeight() * 0.1f)
            );

            textSeekBarOpacity.getHitRect(SeekBarRect3);
            textSeekBarOpacity.setProgressDrawable(seekBarOn, seekBarOff);

            textSeekBarOpacity.setPadding(seekBarLayoutMargin, 0, seekBarLayoutMargin, 0);




            textSeekBarLayout.addView(textSeekBarLetterSpacing);
            textSeekBarLayout.addView(textSeekBarLineSpacing);
            textSeekBarLayout.addView(textSeekBarOpacity);


            // Thin full-width divider between the slider row and the font list, its height read
            // from R.dimen.
            LayoutParams lineParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int)context.getResources().getDimension(R.dimen.action_sub_bar_line_height));

            ImageView lineView = new ImageView(context);
            lineView.setBackgroundColor( JBResource.getColor("text_tab_font_line") );
            lineView.setLayoutParams(lineParams);

            textFontLayout.addView(textSeekBarLayout);
            textFontLayout.addView(lineView);
        }


        // font tab layout list 추가
            if (textFontList != null) {
                // Drops the previous list so repeated calls leave exactly one list under the
                // slider row.
                textFontLayout.removeView(textFontList);
            }

            // Minimum list height is the keyboard height minus the slider row, so the list fills
            // the rest of the flipper; e.g. 800 minus 120 gives 680.
            int listViewHeight = (int)KeyboardManager.getKeyboardHeight() - seekBarLayoutHeight;
            int topPadding = (int)JBResource.getDimension("text_tab_font_top_listview_padding");
            int bottomPadding = (int)JBResource.getDimension("text_tab_font_bottom_listview_padding");


            // Zero weight and MATCH_PARENT height in the vertical container let the list take the
            // space under the slider row.
            textFontList = new ListView(context);
            textFontList.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 0.0f));
            textFontList.setDivider(null);

            // divider heigth를 이용해 패딩 추가
            int dividerHeight = (int)JBResource.getDimension("text_tab_font_list_spacing");
            // With the divider drawable cleared, the divider height only adds blank space between
            // font rows.
            textFontList.setDividerHeight(dividerHeight);

            textFontList.setSelector( JBResource.getDrawable("text_font_list_selector") );

            textFontListAdapter = new TextFontListAdapter(context);
            textFontList.setAdapter(textFontListAdapter);

            textFontList.setMinimumHeight(listViewHeight);
            textFontList.setPadding(0, topPadding, 0, bottomPadding);
            textFontList.setOnItemClickListener(fontItemListener);
            // Turning off clipping lets rows scroll through the top and bottom padding instead of
            // being cut at its edge.
            textFontList.setClipToPadding(false);

            textFontLayout.addView(textFontList);

    }

    /**
     * Builds the color menu: a hue bar above a larger palette, both ColorSpoidView instances using
     * colorSpoidListener, with vertical spacing derived from the keyboard height and a narrower
     * size on small screens.
     */
    public void createColorMenuLayout(Context context)
    {
        int colorPaletteBarWidth = (int)JBResource.getDimension("text_tab_color_palette_bar_width");
        int colorPaletteBarHeight = (int)JBResource.getDimension("text_tab_color_palette_bar_height");
        int colorPaletteWidth = (int)JBResource.getDimension("text_tab_color_palette_width");
        int colorPaletteHeight = (int)JBResource.getDimension("text_tab_color_palette_height");
        int colorPaletteTopMargin = (int)JBResource.getDimension("text_tab_color_palette_top_margin");
        int keyboardHeight = (int)KeyboardManager.getKeyboardHeight();
        // Spare height is split in half above the bar. E.g. keyboard 800, bar 60, palette 500,
        // margin 40: total 600, spare 200, extraSpacing 100, which is at least 40 so the values
        // stand.
        int colorItemTotalHeight = colorPaletteBarHeight + colorPaletteHeight + colorPaletteTopMargin;
        int extraTotalSapcing = keyboardHeight - (colorItemTotalHeight);
        int extraSpacing = extraTotalSapcing / 2;

        Log.i("TextMenuManager", "keyboardHeight : " + keyboardHeight);
        Log.i("TextMenuManager", "colorItemTotalHeight : " + colorItemTotalHeight);
        Log.i("TextMenuManager", "extraTotalSapcing : " + extraTotalSapcing);
        Log.i("TextMenuManager", "colorPaletteTopMargin : " + colorPaletteTopMargin);
        Log.i("TextMenuManager", "extraSpacing : " + extraSpacing);


        // When half the spare height is less than the margin the spare is shared in thirds. E.g.
        // keyboard 660 with the same items: spare 60, half 30 is below 40, so spacing becomes (60
        // + 40) / 3 = 33, used both above the bar and between bar and palette.
        if(extraSpacing < colorPaletteTopMargin) {
            int spacing = ((extraTotalSapcing + colorPaletteTopMargin)/3);
            Log.i("TextMenuManager", "spacing : " + spacing);
            extraSpacing = spacing;
            Log.i("TextMenuManager", "extraSpacing : " + extraSpacing);

            // 공간이 부족해 마진을 조정
            // spacing이 좌우 패딩이 아닌, 팔레트와 팔레트간 마진으로 사용되어 아래와 같이 재조정 한다.
            colorPaletteTopMargin = spacing;
            Log.i("TextMenuManager", "colorPaletteTopMargin : " + colorPaletteTopMargin);
        }


        int colorPaddingValue ;
        // On screens no wider than the bar, both images are narrowed by twice the palette padding;
        // otherwise no padding is applied.
        if(JBDevice.getDisplaySize().getShortLength() <= colorPaletteBarWidth) {
            colorPaddingValue = (int) JBResource.getDimension("text_tab_color_palette_padding");
        }
        else {
            colorPaddingValue = 0;
        }

        // Bar width shrinks by padding on both sides; e.g. bar 1080 with padding 20 becomes 1040.
        LinearLayout.LayoutParams colorSeekBarParams = new LinearLayout.LayoutParams(colorPaletteBarWidth - (colorPaddingValue*2), colorPaletteBarHeight);
        colorSeekBarParams.setMargins(0, extraSpacing, 0, 0);
        colorSeekBarParams.gravity = Gravity.CENTER_HORIZONTAL;


        textSpoidViewColorSeekBar = new ColorSpoidView(context, true);
        textSpoidViewColorSeekBar.setLayoutParams(colorSeekBarParams);

        BitmapDrawable colorSeekBarBitmap = (BitmapDrawable) JBResource.getDrawable("text_color_palette_bar");

        // When narrowed, the bitmap is scaled to the exact new size so the image matches the
        // view's pixels; otherwise the resource is used as is.
        if(colorPaddingValue > 0) {
            Bitmap newbm = Bitmap.createScaledBitmap(colorSeekBarBitmap.getBitmap(), colorSeekBarParams.width, colorSeekBarParams.height, true);
            textSpoidViewColorSeekBar.setImageBitmap(newbm);
        }
        else{
            textSpoidViewColorSeekBar.setImageResource( JBResource.getId("drawable", "text_color_palette_bar") );
        }


        // Touches on the bar update the indicator and forward the picked color through
        // setSelectedColor.
        textSpoidViewColorSeekBar.setOnTouchListener(colorSpoidListener);

        textSpoidViewColorSeekBar.setBackgroundColor(Color.RED);



        // The palette uses the possibly reduced top margin as the gap below the bar.
        LinearLayout.LayoutParams colorPaletteParams = new LinearLayout.LayoutParams(colorPaletteWidth - (colorPaddingValue*2), colorPaletteHeight);
        colorPaletteParams.setMargins(0, colorPaletteTopMargin, 0, 0);

        colorPaletteParams.gravity = Gravity.CENTER_HORIZONTAL;

        textSpoidViewColorPalette = new ColorSpoidView(context, false);
        textSpoidViewColorPalette.setLayoutParams(colorPaletteParams);

        BitmapDrawable colorPaletteBitmap = (BitmapDrawable) JBResource.getDrawable("text_color_palette");

        if(colorPaddingValue > 0) {
            Bitmap newbm = Bitmap.createScaledBitmap(colorPaletteBitmap.getBitmap(), colorPaletteParams.width, colorPaletteParams.height, true);
            textSpoidViewColorPalette.setImageBitmap(newbm);
        }
        else{
            textSpoidViewColorPalette.setImageResource( JBResource.getId("drawable", "text_color_palette") );
        }

        textSpoidViewColorPalette.setOnTouchListener(colorSpoidListener);

        textSpoidViewColorPalette.setBackgroundColor(Color.BLUE);

        // Bar first, palette second, stacked vertically in the color menu.
        textColorLayout.addView(textSpoidViewColorSeekBar);
        textColorLayout.addView(textSpoidViewColorPalette);     // 컬러 팔레트
    }


    /**
     * Builds the style menu as two side-by-side halves split by a center line: shadow on the left
     * (title, toggle, color bar, then Soft/Solid options and a distance slider) and stroke on the
     * right (title, toggle, color bar, then a thickness slider aligned under the bar by a spacer).
     */
    public void createStyleMenuLayout(Context context)
    {
        int styleTextSize = (int)JBResource.getDimension("text_tab_style_text_size");
        int styleShadowTextWidth = (int)JBResource.getDimension("text_tab_style_shadow_text_width");
        int styleShadowTextHeight = (int)JBResource.getDimension("text_tab_style_shadow_text_height");
        int styleSideMargin = (int)JBResource.getDimension("text_tab_style_side_margin");
        int styleToggleWidth = (int)JBResource.getDimension("text_tab_style_shadow_toggle_width");
        int styleToggleHeight = (int)JBResource.getDimension("text_tab_style_shadow_toggle_height");
        int styleToggleLeftSpacing = (int)JBResource.getDimension("text_tab_style_shadow_toggle_left_spacing");
        int styleColorPaletteWidth = (int)JBResource.getDimension("text_tab_style_shadow_palette_bar_width");
        int styleColorPaletteHeight = (int)JBResource.getDimension("text_tab_style_shadow_palette_bar_height");
        int styleColorPaletteTopLeftSpacing = (int)JBResource.getDimension("text_tab_style_shadow_palette_bar_left_spacing");
        int styleOptionTextWidth = (int)JBResource.getDimension("text_tab_style_shadow_option_text_width");
        int styleOptionTextHeight = (int)JBResource.getDimension("text_tab_style_shadow_option_text_height");
        int styleSeekBarWidth = (int)JBResource.getDimension("text_tab_style_seekbar_width");
        int styleSeekBarThumbSize = (int)JBResource.getDimension("text_tab_style_seekbar_thumb_size");
        int styleSeekBarLeftSpacing = (int)JBResource.getDimension("text_tab_style_seekbar_left_spacing");
        int styleCenterLineWidth = (int)JBResource.getDimension("text_tab_style_center_line_width");
        int styleCenterLineHeight = (int)JBResource.getDimension("text_tab_style_center_line_height");

        int styleLineSpacing = (int)JBResource.getDimension("text_tab_style_line_spacing");
        int styleLineMinimumTopMargin = (int)JBResource.getDimension("text_tab_style_line_minimun_top_margin");
        int styleLineMinimumBottomMargin = (int)JBResource.getDimension("text_tab_style_line_minimun_bottom_margin");

        // Width of one style row: side margin, title, toggle spacing and width, bar spacing and
        // width, side margin.
        int styleItemTotalWidth = styleSideMargin + styleShadowTextWidth + styleToggleLeftSpacing + styleToggleWidth + styleColorPaletteTopLeftSpacing + styleColorPaletteWidth + styleSideMargin;
        // Half of what remains of the short display side is added to each side margin. E.g. 1080
        // short side and 900 row width gives 180 spare and 90 per side; on narrower screens the
        // value is negative and pulls the margins in.
        int extraTotalSapcing = (int)JBDevice.getDisplaySize().getShortLength() - styleItemTotalWidth;
        int extraSpacing = extraTotalSapcing / 2;

        int colorPaddingValue = 0;
        int fontPaddingValue = 0;

        // Only when the row is wider than the screen, an extra padding is added to the title
        // margins and to the right padding of the color bars and shadow and stroke sliders.
        if(JBDevice.getDisplaySize().getShortLength() < styleItemTotalWidth) {
            fontPaddingValue = (int) JBResource.getDimension("text_tab_style_exception_padding");
            colorPaddingValue = fontPaddingValue;
        }



        Log.i("createStyleMenuLayout", "JBDevice.getDisplaySize().getShortLength() : " + JBDevice.getDisplaySize().getShortLength());
        Log.i("createStyleMenuLayout", "styleItemTotalWidth : " + styleItemTotalWidth);
        Log.i("createStyleMenuLayout", "extraTotalSpace : " + extraTotalSapcing);
        Log.i("createStyleMenuLayout", "extraSpace : " + extraSpacing);





        // Both halves use weight 1 with MATCH_PARENT, so the style menu splits its width evenly
        // between shadow and stroke.
        LinearLayout.LayoutParams layoutRootParams1 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1.0f);

        LinearLayout textStyleLayoutRoot1 = new LinearLayout(context);     // ! (*) 좌측 쉐도우섹션전체
        textStyleLayoutRoot1.setLayoutParams(layoutRootParams1);

        LinearLayout.LayoutParams layoutRootParams2 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1.0f);
        LinearLayout textStyleLayoutRoot2 = new LinearLayout(context);     // ! (*) 우측 스트로크 섹션전체
        textStyleLayoutRoot2.setLayoutParams(layoutRootParams2);


        // WRAP_CONTENT with CENTER gravity centers each section's two rows inside its half.
        LinearLayout.LayoutParams layoutRootShadowParams1 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutRootShadowParams1.gravity = Gravity.CENTER;

        LinearLayout textStyleLayoutRootShadow1 = new LinearLayout(context);     // ! (*) 좌측 쉐도우섹션전체
        textStyleLayoutRootShadow1.setLayoutParams(layoutRootShadowParams1);
        textStyleLayoutRootShadow1.setOrientation(LinearLayout.VERTICAL);




        LinearLayout.LayoutParams layoutRootStrokeParams2 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutRootStrokeParams2.gravity = Gravity.CENTER;

        LinearLayout textStyleLayoutRootStroke2 = new LinearLayout(context);     // ! (*) 우측 스트로크 섹션전체
        textStyleLayoutRootStroke2.setLayoutParams(layoutRootStrokeParams2);
        textStyleLayoutRootStroke2.setOrientation(LinearLayout.VERTICAL);




        // (*) 쉐도우 설명, 썹, 색상 아이콘
        LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        // The first row of each section gets the minimum top margin; the second row gets the line
        // spacing above and the minimum bottom margin below.
        layoutParams1.setMargins(0, styleLineMinimumTopMargin, 0, 0);

        textStyleLayout_Shadow1 = new LinearLayout(context);
        textStyleLayout_Shadow1.setLayoutParams(layoutParams1);
        textStyleLayout_Shadow1.setOrientation(LinearLayout.HORIZONTAL);

        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        layoutParams2.setMargins(0, styleLineSpacing, 0, styleLineMinimumBottomMargin);


        textStyleLayout_Shadow2 = new LinearLayout(context);
        textStyleLayout_Shadow2.setLayoutParams(layoutParams2);
        textStyleLayout_Shadow2.setOrientation(LinearLayout.HORIZONTAL);

        LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        layoutParams3.setMargins(0, styleLineMinimumTopMargin, 0, 0);

        textStyleLayout_Stroke1 = new LinearLayout(context);
        textStyleLayout_Stroke1.setLayoutParams(layoutParams3);
        textStyleLayout_Stroke1.setOrientation(LinearLayout.HORIZONTAL);

        LinearLayout.LayoutParams layoutParams4 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        layoutParams4.setMargins(0, styleLineSpacing, 0, styleLineMinimumBottomMargin);

        textStyleLayout_Stroke2 = new LinearLayout(context);
        textStyleLayout_Stroke2.setLayoutParams(layoutParams4);
        textStyleLayout_Stroke2.setOrientation(LinearLayout.HORIZONTAL);




        // 일반적인 라인
        LinearLayout.LayoutParams textStyleLayoutParams_Shadow1 = new LinearLayout.LayoutParams(styleShadowTextWidth, styleShadowTextHeight);
        textStyleLayoutParams_Shadow1.gravity = Gravity.CENTER_VERTICAL;
        // Left margin of each row's first item combines the side margin, half the spare width and
        // the narrow-screen padding, so both rows of a section start at the same x.
        textStyleLayoutParams_Shadow1.setMargins(styleSideMargin + extraSpacing + fontPaddingValue , 0, 0, 0);

        textStyleTitleShadow = new JBTextLabel(context);
        textStyleTitleShadow.setLayoutParams(textStyleLayoutParams_Shadow1);
        textStyleTitleShadow.setText( JBResource.getString("text_shadow") );
        textStyleTitleShadow.setTextSize( styleTextSize );
        textStyleTitleShadow.setTextColor(Color.WHITE);
        textStyleTitleShadow.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);



        LinearLayout.LayoutParams textStyleLayoutParams_Shadow2 = new LinearLayout.LayoutParams(styleToggleWidth, styleToggleHeight);
        textStyleLayoutParams_Shadow2.setMargins(styleToggleLeftSpacing, 0, 0, 0);
        textStyleLayoutParams_Shadow2.gravity = Gravity.CENTER_VERTICAL;

        textStyleToggleShadow = new ImageView(context);
        textStyleToggleShadow.setLayoutParams(textStyleLayoutParams_Shadow2);
        textStyleToggleShadow.setImageResource(R.drawable.text_style_switch);
        // Initial toggle state comes from isShadowOn, which is false unless set before
        // createLayout.
        textStyleToggleShadow.setSelected(isShadowOn);
        textStyleToggleShadow.setOnClickListener(styleClickListener);




        LinearLayout.LayoutParams textStyleLayoutParams_Shadow3 = new LinearLayout.LayoutParams(styleColorPaletteWidth, styleColorPaletteHeight);
        // Right margin matches the left side so each row is centered within its section.
        textStyleLayoutParams_Shadow3.setMargins(styleColorPaletteTopLeftSpacing, 0, styleSideMargin + extraSpacing, 0);
        textStyleLayoutParams_Shadow3.gravity = Gravity.CENTER_VERTICAL;


        textSpoidViewShadow = new ColorSpoidView(context, true);
        textSpoidViewShadow.setLayoutParams(textStyleLayoutParams_Shadow3);
        textSpoidViewShadow.setImageResource( JBResource.getId("drawable", "text_color_palette_bar_style") );
        // Right padding of twice the narrow-screen value shrinks the drawn bar, and is zero on
        // wider screens.
        textSpoidViewShadow.setPadding(0, 0, colorPaddingValue*2, 0);
        textSpoidViewShadow.setOnTouchListener(colorSpoidListener);

        Rect ShadowColorRect = new Rect();
        ShadowColorRect.set(
                (int) (textSpoidViewShadow.getLeft() + textSpoidViewShadow.getWidth() * 0.1f),
                (int) (textSpoidViewShadow.getTop() + textSpoidViewShadow.getHeight() * 0.1f),
                (int) (textSpoidViewShadow.getRight() + textSpoidViewShadow.getWidth() * 0.1f),
                (int) (textSpoidViewShadow.getBottom() + textSpoidViewShadow.getHeight() * 0.1f)
        );
        textSpoidViewShadow.getHitRect(ShadowColorRect);

        textStyleLayout_Shadow1.addView(textStyleTitleShadow);
        textStyleLayout_Shadow1.addView(textStyleToggleShadow);
        textStyleLayout_Shadow1.addView(textSpoidViewShadow);





        // 1행의 2라인
        LinearLayout.LayoutParams textStyleLayoutParams_Shadow4 = new LinearLayout.LayoutParams(styleOptionTextWidth, styleOptionTextHeight);
        textStyleLayoutParams_Shadow4.gravity = Gravity.CENTER_VERTICAL;
        textStyleLayoutParams_Shadow4.setMargins(styleSideMargin + extraSpacing + fontPaddingValue , 0, 0, 0);



        styleOptionSoftLayout = new LinearLayout(context);
        styleOptionSoftLayout.setLayoutParams(textStyleLayoutParams_Shadow4);
        styleOptionSoftLayout.setGravity(Gravity.CENTER);
        styleOptionSoftLayout.setBackgroundColor(STYLE_OPTION_BACKGROUNDCOLOR_OFF);

        // Each option label is 85% of its background box, leaving a visible border of the
        // background color that marks selection.
        LinearLayout.LayoutParams textStyleLayoutParams_Shadow5 = new LinearLayout.LayoutParams((int)(styleOptionTextWidth*0.85f), (int)(styleOptionTextHeight*0.85f));

        textStyleOptionSoft = new JBTextLabel(context);
        textStyleOptionSoft.setLayoutParams(textStyleLayoutParams_Shadow5);
        textStyleOptionSoft.setGravity(Gravity.CENTER);
        textStyleOptionSoft.setText( JBResource.getString("text_soft") );
        textStyleOptionSoft.setTextSize( styleTextSize );
        textStyleOptionSoft.setTextColor(STYLE_OPTION_TEXT_OFF);
        textStyleOptionSoft.setOnClickListener(styleClickListener);






        LinearLayout.LayoutParams textStyleLayoutParams6 = new LinearLayout.LayoutParams(styleOptionTextWidth, styleOptionTextHeight);
        textStyleLayoutParams6.gravity = Gravity.CENTER_VERTICAL;

        styleOptionSolidLayout = new LinearLayout(context);
        styleOptionSolidLayout.setLayoutParams(textStyleLayoutParams6);
        styleOptionSolidLayout.setGravity(Gravity.CENTER);
        // Solid starts with the ON colors and Soft with OFF, so Solid appears selected until
        // toggleShadowOption is called.
        styleOptionSolidLayout.setBackgroundColor(STYLE_OPTION_BACKGROUNDCOLOR_ON);

        LinearLayout.LayoutParams textStyleLayoutParams7 = new LinearLayout.LayoutParams((int)(styleOptionTextWidth*0.85f), (int)(styleOptionTextHeight*0.85f));

        textStyleOptionSolid = new JBTextLabel(context);
        textStyleOptionSolid.setLayoutParams(textStyleLayoutParams7);
        textStyleOptionSolid.setText( JBResource.getString("text_solid") );
        textStyleOptionSolid.setTextSize( styleTextSize );
        textStyleOptionSolid.setGravity(Gravity.CENTER);
        textStyleOptionSolid.setTextColor(STYLE_OPTION_TEXT_ON);
        textStyleOptionSolid.setOnClickListener(styleClickListener);




        Drawable seekBarOn = JBResource.getDrawable("bar_on");
        Drawable seekBarOff = JBResource.getDrawable("bar_off");

        // The style sliders use the toggle height for their track drawables and view height.
        seekBarOn.setBounds(0, 0, seekBarOn.getIntrinsicWidth(), styleToggleHeight);
        seekBarOff.setBounds(0, 0, seekBarOff.getIntrinsicWidth(), styleToggleHeight);

        LinearLayout.LayoutParams textStyleLayoutParams_Shadow6 = new LinearLayout.LayoutParams(styleSeekBarWidth, styleToggleHeight);
        // Sits after the Soft and Solid boxes with the same right margin as the color bar above
        // it.
        textStyleLayoutParams_Shadow6.setMargins(styleSeekBarLeftSpacing, 0, styleSideMargin + extraSpacing, 0);
        textStyleLayoutParams_Shadow6.gravity = Gravity.CENTER;

        // Range -100..100, default DEFAULT_SHADOW_DISTANCE.
        textSeekBarStyleShadow = new JBSeekBar(context, MIN_SHADOW_DISTANCE, MAX_SHADOW_DISTANCE, DEFAULT_SHADOW_DISTANCE);
        textSeekBarStyleShadow.setLayoutParams(textStyleLayoutParams_Shadow6);

        setDefaultSeekBarProgress(textSeekBarStyleShadow, false);
        textSeekBarStyleShadow.setThumb( JBResource.getDrawable("bar_but_shadow") );
        // Thumb offset values differ between the shadow and stroke sliders; the stroke slider
        // derives its offset from the thumb size.
        textSeekBarStyleShadow.setThumbOffset(1);
        textSeekBarStyleShadow.setOnEventListener(textEventListener);



        Rect SeekBarRect = new Rect();
        SeekBarRect.set(
                (int) (textSeekBarStyleShadow.getLeft() + textSeekBarStyleShadow.getWidth() * 0.1f),
                (int) (textSeekBarStyleShadow.getTop() + textSeekBarStyleShadow.getHeight() * 0.1f),
                (int) (textSeekBarStyleShadow.getRight() + textSeekBarStyleShadow.getWidth() * 0.1f),
                (int) (textSeekBarStyleShadow.getBottom() + textSeekBarStyleShadow.getHeight() * 0.1f)
        );

        textSeekBarStyleShadow.getHitRect(SeekBarRect);
        textSeekBarStyleShadow.setProgressDrawable(seekBarOn, seekBarOff);

        textSeekBarStyleShadow.setPadding(0, 0, colorPaddingValue*2, 0);




        styleOptionSoftLayout.addView(textStyleOptionSoft);
        styleOptionSolidLayout.addView(textStyleOptionSolid);




        textStyleLayout_Shadow2.addView(styleOptionSoftLayout);
        textStyleLayout_Shadow2.addView(styleOptionSolidLayout);
        textStyleLayout_Shadow2.addView(textSeekBarStyleShadow);





        // Vertical divider drawn between the shadow and stroke halves.
        LinearLayout.LayoutParams textStyleLayoutParams = new LinearLayout.LayoutParams(styleCenterLineWidth, styleCenterLineHeight);
        textStyleLayoutParams.gravity = Gravity.CENTER;

        ImageView textStyleCenterLine = new ImageView(context);
        textStyleCenterLine.setLayoutParams(textStyleLayoutParams);
        textStyleCenterLine.setBackgroundColor( JBResource.getColor("text_tab_style_line") );


        LinearLayout.LayoutParams textStyleLayoutParams2 = new LinearLayout.LayoutParams(styleShadowTextWidth, styleShadowTextHeight);
        textStyleLayoutParams2.setMargins(styleSideMargin + extraSpacing + fontPaddingValue, 0, 0, 0);
        textStyleLayoutParams2.gravity = Gravity.CENTER_VERTICAL;

        textStyleTitleStroke = new JBTextLabel(context);
        textStyleTitleStroke.setLayoutParams(textStyleLayoutParams2);
        textStyleTitleStroke.setText( JBResource.getString("text_stroke") );
        textStyleTitleStroke.setTextSize( styleTextSize );
        textStyleTitleStroke.setTextColor(Color.WHITE);
        textStyleTitleStroke.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);


        LinearLayout.LayoutParams textStyleLayoutParams3 = new LinearLayout.LayoutParams(styleToggleWidth, styleToggleHeight);
        textStyleLayoutParams3.setMargins(styleToggleLeftSpacing, 0, 0, 0);
        textStyleLayoutParams3.gravity = Gravity.CENTER_VERTICAL;

        textStyleToggleStroke = new ImageView(context);
        textStyleToggleStroke.setLayoutParams(textStyleLayoutParams3);
        textStyleToggleStroke.setImageResource(R.drawable.text_style_switch);
        textStyleToggleStroke.setSelected(isStrokeOn);
        textStyleToggleStroke.setOnClickListener(styleClickListener);


        LinearLayout.LayoutParams textStyleLayoutParams4 = new LinearLayout.LayoutParams(styleColorPaletteWidth, styleColorPaletteHeight);
        textStyleLayoutParams4.setMargins(styleColorPaletteTopLeftSpacing, 0,  styleSideMargin + extraSpacing, 0);
        textStyleLayoutParams4.gravity = Gravity.CENTER_VERTICAL;

        textSpoidViewStroke = new ColorSpoidView(context, true);
        textSpoidViewStroke.setLayoutParams(textStyleLayoutParams4);
        textSpoidViewStroke.setImageResource( JBResource.getId("drawable", "text_color_palette_bar_style") );
        textSpoidViewStroke.setPadding(0, 0, colorPaddingValue*2, 0);
        textSpoidViewStroke.setOnTouchListener(colorSpoidListener);

        Rect StrokeColorRect = new Rect();
        StrokeColorRect.set(
                (int) (textSpoidViewShadow.getLeft() + textSpoidViewShadow.getWidth() * 0.1f),
                (int) (textSpoidViewShadow.getTop() + textSpoidViewShadow.getHeight() * 0.1f),
                (int) (textSpoidViewShadow.getRight() + textSpoidViewShadow.getWidth() * 0.1f),
                (int) (textSpoidViewShadow.getBottom() + textSpoidViewShadow.getHeight() * 0.1f)
        );
        textSpoidViewStroke.getHitRect(StrokeColorRect);

        textStyleLayout_Stroke1.addView(textStyleTitleStroke);
        textStyleLayout_Stroke1.addView(textStyleToggleStroke);
        textStyleLayout_Stroke1.addView(textSpoidViewStroke);


        View backgroundView = new View(context);
        // Zero-height spacer whose width equals the title plus toggle plus spacings before the
        // bar, pushing the stroke slider to start under the stroke color bar.
        LinearLayout.LayoutParams backgroundParams = new LinearLayout.LayoutParams(styleShadowTextWidth + extraSpacing + fontPaddingValue + styleSideMargin + styleToggleLeftSpacing + styleToggleWidth + styleColorPaletteTopLeftSpacing, 0);

        backgroundView.setLayoutParams(backgroundParams);


        LinearLayout.LayoutParams textStyleLayoutParams6_Stroke = new LinearLayout.LayoutParams(styleSeekBarWidth, styleToggleHeight);
        textStyleLayoutParams6_Stroke.setMargins(0, 0,  styleSideMargin + extraSpacing, 0);
        textStyleLayoutParams6_Stroke.gravity = Gravity.CENTER;

        // Range 0 to 100 starting at DEFAULT_STROKE_THICKNESS.
        textSeekBarStyleStroke = new JBSeekBar(context, 0, MAX_STROKE_THICKNESS, DEFAULT_STROKE_THICKNESS);
        textSeekBarStyleStroke.setLayoutParams(textStyleLayoutParams6_Stroke);

        setDefaultSeekBarProgress(textSeekBarStyleStroke, false);
        textSeekBarStyleStroke.setThumb( JBResource.getDrawable("bar_but_stroke") );
        textSeekBarStyleStroke.setThumbOffset(styleSeekBarThumbSize/8);
        textSeekBarStyleStroke.setOnEventListener(textEventListener);

        Rect hitRect = new Rect();
        hitRect.set(
                (int) (textSeekBarStyleStroke.getLeft() + textSeekBarStyleStroke.getWidth() * 0.1f),
                (int) (textSeekBarStyleStroke.getTop() + textSeekBarStyleStroke.getHeight() * 0.1f),
                (int) (textSeekBarStyleStroke.getRight() + textSeekBarStyleStroke.getWidth() * 0.1f),
                (int) (textSeekBarStyleStroke.getBottom() + textSeekBarStyleStroke.getHeight() * 0.1f)
        );
        textSeekBarStyleStroke.getHitRect(hitRect);
        textSeekBarStyleStroke.setProgressDrawable(seekBarOn, seekBarOff);
        textSeekBarStyleStroke.setPadding(0, 0, colorPaddingValue*2, 0);

        // The spacer and slider form the second stroke row.
        textStyleLayout_Stroke2.addView(backgroundView);
        textStyleLayout_Stroke2.addView(textSeekBarStyleStroke);



        textStyleLayoutRootShadow1.addView(textStyleLayout_Shadow1);
        textStyleLayoutRootShadow1.addView(textStyleLayout_Shadow2);

        textStyleLayoutRootStroke2.addView(textStyleLayout_Stroke1);
        textStyleLayoutRootStroke2.addView(textStyleLayout_Stroke2);



        textStyleLayoutRoot1.addView(textStyleLayoutRootShadow1);
        textStyleLayoutRoot2.addView(textStyleLayoutRootStroke2);

        // Order gives shadow left, divider, stroke right.
        textStyleLayout.addView(textStyleLayoutRoot1);
        textStyleLayout.addView(textStyleCenterLine);
        textStyleLayout.addView(textStyleLayoutRoot2);

    }


    /**
     * Creates the cancel button at the top left and the align button at the top right, same size
     * and margin, both handled by topButtonListener so they react to presses and releases.
     */
    public void createTopButtons(Context context)
    {
        int topIconWidth = (int)JBResource.getDimension("text_top_icon_width");
        int topIconHeight = (int)JBResource.getDimension("text_top_icon_height");
        int topIconMargin = (int)JBResource.getDimension("text_top_icon_margin");

        LayoutParams textTopCancelParams = new LayoutParams(topIconWidth, topIconHeight);
        textTopCancelParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        textTopCancelParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        textTopCancelParams.setMargins(topIconMargin, topIconMargin, 0, 0);

        textTop_Cancel = new ImageView(context);
        textTop_Cancel.setLayoutParams(textTopCancelParams);
        textTop_Cancel.setImageResource(R.drawable.top_back_default);
        textTop_Cancel.setBackgroundResource(R.drawable.top_but_bg_switch);
        textTop_Cancel.setOnTouchListener(topButtonListener);

        LayoutParams textTopAlignParams = new LayoutParams(topIconWidth, topIconHeight);
        textTopAlignParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        textTopAlignParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        textTopAlignParams.setMargins(0, topIconMargin, topIconMargin, 0);

        textTop_Align = new ImageView(context);
        textTop_Align.setLayoutParams(textTopAlignParams);
        textTop_Align.setImageResource(R.drawable.top_align_center_default);
        textTop_Align.setBackgroundResource(R.drawable.top_but_bg_switch);
        textTop_Align.setOnTouchListener(topButtonListener);
    }

    /**
     * Builds the TextCursorViewManager with the same delegate and passes this layout to its
     * addViews; this happens before the bottom panel and overlays are added in createLayout.
     */
    private void createCursorView(Context context)
    {
        cursorManager = new TextCursorViewManager(context, delegate);
        cursorManager.addViews(this);
    }













    /**
     * Removing first means calling this twice with the same parent does not add the view to a
     * parent it already has, which ViewGroup rejects with an exception.
     */
    public void addMenuLayout(ViewGroup parentView) {
        removeMenu(parentView);
        parentView.addView(this);
    }

    public void removeMenu(ViewGroup parentView) {
        parentView.removeView(this);
    }

    /**
     * Clears isViewSet so refreshKeyboardMenu stops touching the layout, detaches from the parent
     * and drops every child; createLayout must run again before the menu can be shown.
     */
    public void dismiss(ViewGroup parentView) {
        isViewSet = false;

        removeMenu(parentView);
        removeAllViews();
    }

    /**
     * True shows the overlay and both top buttons; false hides them with INVISIBLE, which keeps
     * their layout space.
     */
    public void setTextMenuLayoutVisibility(boolean isoff){

        if(isoff == true){
            textTop_Align.setVisibility(View.VISIBLE);
            textTop_Cancel.setVisibility(View.VISIBLE);
            this.setVisibility(View.VISIBLE);

        }
        else{
            textTop_Align.setVisibility(View.INVISIBLE);
            textTop_Cancel.setVisibility(View.INVISIBLE);
            this.setVisibility(View.INVISIBLE);
        }
    }


    /**
     * Animates the panel in or out over 400 ms. Opening shows views first, resets to the keyboard
     * tab and slides the bottom panel up from the keyboard height; closing slides it down by its
     * own height and hides everything after the animation. AnimationCommon.isAnimationWorking is
     * true while it runs, and complition, if not null, runs when it ends.
     */
    public void setCustomLayoutVisiblity(boolean open, final Executor complition) {

        List<Animator> animatorList = new ArrayList<Animator>();
        AnimatorSet animationSet = new AnimatorSet();

        if(open == true) {

            setTextMenuLayoutVisibility(true);

            // Opening always returns the flipper to the empty keyboard placeholder, index 0.
            textTabMenuFlipper.setDisplayedChild(TextMenuManager.TEXT_TAB.TAB_KEYBOARD.ordinal());

            // Moves the selected look from any earlier tab to the keyboard icon so icon state
            // matches the flipper.
            if(textTabKeyboard!=null) {
                if(selectedView!=null){
                    selectedView.setSelected(false);
                }
                textTabKeyboard.setSelected(true);
                selectedView = textTabKeyboard;
            }

            // Start offset equals the keyboard height, so the panel rises from where the
            // keyboard's space begins; the top buttons fade in together.
            animatorList.add(AnimatorCreator.createTranslateYAnimator(textBottomLayout, (int)KeyboardManager.getKeyboardHeight(), 0, null));
            animatorList.add(AnimatorCreator.createAlphaAnimator(textTop_Align, 0.0f, 1.0f, null));
            animatorList.add(AnimatorCreator.createAlphaAnimator(textTop_Cancel, 0.0f, 1.0f, null));

            animationSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // Set on start and cleared on end so other code can check whether a transition
                    // is running.
                    AnimationCommon.isAnimationWorking = true;

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    AnimationCommon.isAnimationWorking = false;


                    if(complition != null) {
                        complition.execute();
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        }
        else {

            // remove text tool bar with animation and blocks
            animatorList.add(AnimatorCreator.createTranslateYAnimator(textBottomLayout, 0, textBottomLayout.getHeight(), null));
            // Top buttons fade out at the same time as the panel slides down.
            animatorList.add(AnimatorCreator.createAlphaAnimator(textTop_Align, 1.0f, 0.0f, null));
            animatorList.add(AnimatorCreator.createAlphaAnimator(textTop_Cancel, 1.0f, 0.0f, null));

            animationSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    AnimationCommon.isAnimationWorking = true;

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // The completion runs before the views are hidden.
                    AnimationCommon.isAnimationWorking = false;

                    if(complition != null) {
                        complition.execute();
                    }

                    // Hiding only after the slide keeps the panel visible for the whole exit
                    // animation.
                    setTextMenuLayoutVisibility(false);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        }

        // Duration is set on the set, so it applies to all three child animators.
        animationSet.setDuration(400);
        animationSet.playTogether(animatorList);
        animationSet.start();
    }


    /**
     * Fades both top buttons in (true) or out (false) over 400 ms. isShown on the align button
     * decides whether the request changes anything; it also depends on every ancestor being
     * visible.
     */
    public void toggleTopButton(boolean flag) {

        // Already shown and asked to show, or hidden and asked to hide: nothing to animate.
        if(flag && textTop_Align.isShown()) {
            return;
        }

        if(!flag && !textTop_Align.isShown()) {
            return;
        }

        List<Animator> animatorList = new ArrayList<Animator>();
        AnimatorSet animationSet = new AnimatorSet();

        // Buttons are made visible before fading in so the alpha change is seen.
        if(flag) {

            textTop_Align.setVisibility(View.VISIBLE);
            textTop_Cancel.setVisibility(View.VISIBLE);

            animatorList.add(AnimatorCreator.createAlphaAnimator(textTop_Align, 0.0f, 1.0f, null));
            animatorList.add(AnimatorCreator.createAlphaAnimator(textTop_Cancel, 0.0f, 1.0f, null));
        }
        else {

            animatorList.add(AnimatorCreator.createAlphaAnimator(textTop_Align, 1.0f, 0.0f, null));
            animatorList.add(AnimatorCreator.createAlphaAnimator(textTop_Cancel, 1.0f, 0.0f, null));

            animationSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // After fading out the buttons become INVISIBLE so they stop taking touches.
                    textTop_Align.setVisibility(View.INVISIBLE);
                    textTop_Cancel.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        }

        animationSet.playTogether(animatorList);
        animationSet.setDuration(400);
        animationSet.start();
    }


    // getter & setter
    public View getTextInfomationView() {
        return infoTextView;
        //이놈은 열린적이 없다 즉 null임.
    }


    /**
     * Lowest child index in parentView among the bottom layout, the color indicator and
     * infoTextView; indexOfChild returns -1 for a view that is not a child, so the result is -1
     * whenever any of them is absent.
     */
    public int getStartIndex(ViewGroup parentView) {

        return Math.min(
                Math.min(parentView.indexOfChild(textBottomLayout), parentView.indexOfChild(textSpoidIndicator)),
                parentView.indexOfChild(infoTextView)
        );
    }



    /**
     * Maps the flipper's child index back to a tab through the enum order; the apply tab never
     * appears here because it has no child.
     */
    public TEXT_TAB getCurrentCustomMode() {
        return TEXT_TAB.values()[textTabMenuFlipper.getDisplayedChild()];
    }

    public ImageView getTextTabKeyboard() {
        return textTabKeyboard;
    }

    public ImageView getTextTabFont() {
        return textTabFont;
    }

    public ImageView getTextTabColor() {
        return textTabColor;
    }

    public ImageView getTextStyle() {
        return textTabStyle;
    }

    public View getSelectedView() {
        return selectedView;
    }

    public void setSelectedView(View _selectedView) {
        selectedView = _selectedView;
    }

    public TextFontListAdapter getTextFontListAdapter() {
        return textFontListAdapter;
    }



    // enable / disable
    public void setDisableTabIcon() {
        // The keyboard tab is left active; the other four icons are dimmed to half alpha and stop
        // being clickable.
        textTabFont.setAlpha(0.5f);
        textTabFont.setClickable(false);
        textTabColor.setAlpha(0.5f);
        textTabColor.setClickable(false);
        textTabStyle.setAlpha(0.5f);
        textTabStyle.setClickable(false);
        textTabOk.setAlpha(0.5f);
        textTabOk.setClickable(false);
    }

    /**
     * Restores full alpha and clicks on the four icons that setDisableTabIcon turned off.
     */
    public void setAbleTabIcon() {
        textTabFont.setAlpha(1.0f);
        textTabFont.setClickable(true);
        textTabColor.setAlpha(1.0f);
        textTabColor.setClickable(true);
        textTabStyle.setAlpha(1.0f);
        textTabStyle.setClickable(true);
        textTabOk.setAlpha(1.0f);
        textTabOk.setClickable(true);
    }













    // tab icon
    private View.OnClickListener tabIconClickListener = new View.OnClickListener() {

        // Handles every tab icon: updates the static textTabMenu, switches the flipper and
        // selected icon for menu tabs, and notifies the delegate.
        @Override
        public void onClick(View v) {

            // While tabs are inactive, only the keyboard tab is handled.
            if(!isTabActivity && v != textTabKeyboard) return;

            // Previous tab kept so a tap on the tab already active can be ignored.
            TextMenuManager.TEXT_TAB beforeTap = TextMenuManager.textTabMenu;

            if(v == textTabKeyboard) {
                TextMenuManager.textTabMenu = TextMenuManager.TEXT_TAB.TAB_KEYBOARD;
            }
            else if(v == textTabFont) {
                TextMenuManager.textTabMenu = TextMenuManager.TEXT_TAB.TAB_FONT;
            }
            else if(v == textTabColor) {
                TextMenuManager.textTabMenu = TextMenuManager.TEXT_TAB.TAB_COLOR;
            }
            else if(v == textTabStyle) {
                TextMenuManager.textTabMenu = TextMenuManager.TEXT_TAB.TAB_STYLE;
            }
            else if(v == textTabOk)
            {
                // Apply also clears ActionTextController.isFirstAddTextItem, before the repeat
                // check below.
                TextMenuManager.textTabMenu = TEXT_TAB.TAB_APPLY;
                ActionTextController.isFirstAddTextItem = false;
            }

            // A repeated tap returns without switching or notifying the delegate; e.g. tapping
            // Font twice sends one callback.
            if(beforeTap == TextMenuManager.textTabMenu) {
                TextMenuManager.textTabMenu = beforeTap;
                return;
            }


            // The apply tab has no flipper child, so only menu tabs switch the page and move the
            // selected icon look.
            if(v != textTabOk) {
                textTabMenuFlipper.setDisplayedChild(TextMenuManager.textTabMenu.ordinal());

                if(selectedView != v) {

                    if(selectedView != null) {
                        selectedView.setSelected(false);
                    }

                    selectedView = v;
                    selectedView.setSelected(true);
                }
            }

            // The delegate is told about every tab change, including apply.
            delegate.onTextTabListener(TextMenuManager.textTabMenu);
        }

    };


    // text seekbar listener
    private JBSeekBar.OnEventListener textEventListener = new JBSeekBar.OnEventListener() {
        // On each new drag the previous info label is removed and a new one added with the same
        // placement as in createLayout; adding last puts it above the other children. Also records
        // the touch time, restarts the progress countdown and drops a stale single tap.
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

            if(infoTextLabel != null) {
                removeView(infoTextLabel);
                infoTextLabel = null;
            }

            // 텍스트 뷰의 top margin만 추출.
            LayoutParams textViewParams;
            // Top margin is 10% of the display's long side, matching createLayout.
            float topMargin = JBDevice.getDisplaySize().getLongLength() * 0.1f;
            int labelSize = (int)JBResource.getDimension("text_top_text_label_size");

            textViewParams = new LayoutParams(LayoutParams.WRAP_CONTENT, labelSize * 2);
            textViewParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            textViewParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            textViewParams.setMargins(0, (int)topMargin, 0, 0);

            JBTextLabel textView = new JBTextLabel(getContext());
            textView.setLayoutParams(textViewParams);
            textView.setTextColor(Color.WHITE);
            textView.setTextSize(labelSize);

            infoTextLabel = textView;
            addView(infoTextLabel);


            // Start time of this touch, read on release by the SeekBar.OnSeekBarChangeListener to
            // measure tap length.
            touchMillis = System.currentTimeMillis();

            progressChangeStep = PROGRESS_VALIDATION;

            // A single tap older than TAP_VALIDATION, or with a time before it, no longer counts;
            // e.g. a touch 450 ms after the last tap clears singleTap.
            if(singleTap)
            {
                long disMillis = touchMillis - singleTapTouchMillis;

                if(disMillis < 0 || disMillis > TAP_VALIDATION)
                {
                    singleTap = false;
                    Log.i("onStartTrackingTouch", "singleTap false");
                }
            }
            infoTextLabel.setAlpha(1.0f);
        }

        // Only hides the info label by alpha; the label stays attached.
        @Override
        public void onStopTrackingTouch(SeekBar seekBar, boolean isByUser) {
            infoTextLabel.setAlpha(0.0f);
        }


        // Turns a slider's float value into a delegate callback and an info label line such as a
        // slider name followed by the integer value. The update block runs for changes not flagged
        // as from the user or when refreshWithUI is set, and each user change counts down
        // progressChangeStep.
        @Override
        public void onProgressChanged(SeekBar seekBar, float progressFloat, int progress, boolean fromUser) {
            Log.i("onProgressChanged", "progressFloat : " + progressFloat);
            Log.i("onProgressChanged", "progress : " + progress);


            // refreshWithUI is cleared here, so a forced refresh affects only one callback.
            if(!fromUser || refreshWithUI)
            {
                StringBuilder builder = new StringBuilder();
                refreshWithUI = false;

                // 해당하는 SeekBar가 없으면 0을 표시
                progress = 0;


                if(seekBar == textSeekBarLetterSpacing) {
                    builder.append( JBResource.getString("text_character_spacing") + "  ");

                    // Integer value for the label truncates toward zero, e.g. -12.7 shows -12.
                    // Negative spacing is scaled by 0.3: -30 gives -0.3 then -0.09.
                    progress = (int)progressFloat;
                    progressFloat = progressFloat / 100.0f;

                    if(progressFloat < 0.0f) {
                        progressFloat *= 0.3f;
                    }
                    // 최대치 위로 발생하는 공간 제거
                    else if(progressFloat > 1.0f) {
                        progressFloat *= 1.5f;
                    }

                    delegate.onTextSeekBarListener(TEXT_SEEKBAR.FONT_LETTER_SPACING, progress, progressFloat);

                }
                else if(seekBar == textSeekBarLineSpacing) {
                    builder.append( JBResource.getString("text_line_spacing") + "  ");


                    // Negative line spacing is scaled by 1.9, e.g. -20 gives -0.2 then -0.38; a
                    // ratio between 0 and 1 passes unchanged, e.g. 10 gives 0.1.
                    progress = (int)progressFloat;
                    progressFloat = progressFloat/100.0f;

                    if(progressFloat < 0.0f) {
                        progressFloat *= 1.9f;
                    } else if (progressFloat > 1.0f) {
                        progressFloat *= 0.3f;
                    }
                    delegate.onTextSeekBarListener(TEXT_SEEKBAR.FONT_LINE_SPACING, progress, progressFloat);


                }
                else if(seekBar == textSeekBarOpacity) {
                    builder.append( JBResource.getString("text_opacity") + "  ");


                    // Opacity percent is turned into a 0 to 255 alpha, e.g. 50 gives 127.5 and 100
                    // gives 255.
                    progress = (int)progressFloat;
                    delegate.onTextSeekBarListener(TEXT_SEEKBAR.FONT_OPACITY, progress, (progressFloat/100.0f)*255.0f );
                }
                else if(seekBar == textSeekBarStyleShadow) {
                    builder.append( JBResource.getString("text_shadow") + "  ");

                    // Shadow distance is sent as a ratio, e.g. 20 gives 0.2; moving the slider
                    // also turns the shadow on.
                    progress = (int)progressFloat;
                    delegate.onTextSeekBarListener(TEXT_SEEKBAR.STYLE_SHADOW, progress, progressFloat/100.0f);
                    toggleShadowFlag(true);
                }
                else if(seekBar == textSeekBarStyleStroke) {
                    builder.append( JBResource.getString("text_stroke") + "  ");


                    // Stroke thickness is sent as a ratio, e.g. 20 gives 0.2, and turns the stroke
                    // on.
                    progress = (int)progressFloat;
                    delegate.onTextSeekBarListener(TEXT_SEEKBAR.STYLE_STROKE, progress, progressFloat/100.0f);
                    toggleStrokeFlag(true);
                }
                // For a seekbar that matches none of the five, the label shows 0.
                builder.append(progress);

                setInfoTextString(builder.toString());
            }

            // Counting only user changes lets a short touch with few moves still count as a tap.
            if(fromUser)
            {
                progressChangeStep--;
            }

        }


        // Called when a slider is reset: restores its default, passes the default to
        // onProgressChanged with fromUser true, shows the reset string in upper case and fades the
        // label out after 400 ms.
        @Override
        public void onSeekBarReset(SeekBar seekbar) {
            JBSeekBar jbseekbar = (JBSeekBar)seekbar;
            jbseekbar.resetSeekBarValue();

            // Because fromUser is true, the update block runs only when refreshWithUI is set, and
            // progressChangeStep is decremented either way.
            onProgressChanged(seekbar, jbseekbar.getDefaultValue(), (int)jbseekbar.getDefaultValue(), true);
            infoTextLabel.setText( JBResource.getString("reset").toUpperCase() );

            // A new set replaces the field each time; cancelResetAnimator stops the latest one.
            resetAnimatorSet = new AnimatorSet();
            resetAnimatorSet.setStartDelay(400);
            resetAnimatorSet.play( JBAnimator.getObjectAnimator(infoTextLabel, JBAnimator.Property.ALPHA, 0.0f) );
            resetAnimatorSet.start();
        }
    };

    // text seekbar listener
    private SeekBar.OnSeekBarChangeListener textSeekBarListener = new SeekBar.OnSeekBarChangeListener() {
        // On release, a second short touch soon after a counted tap resets the slider to its
        // default with a UI refresh; a short touch otherwise becomes a new pending tap; anything
        // longer clears the tap.
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

            long stopTouchmillis = System.currentTimeMillis();
            long disMillis = stopTouchmillis - touchMillis;


            // Both the touch length and the time since the earlier tap must stay under
            // TAP_VALIDATION; e.g. a 120 ms press 200 ms after a tap resets the slider.
            if(singleTap && disMillis > 0 && disMillis < TAP_VALIDATION)
            {
                singleTap = false;
                setDefaultSeekBarProgress(seekBar, true);
            }
            else if(progressChangeStep>=0 && progressChangeStep<= PROGRESS_VALIDATION)
            {
                // progressChangeStep between 0 and 5 means at most five user changes happened, so
                // the touch is recorded as a tap with its release time.
                singleTap = true;
                singleTapTouchMillis = stopTouchmillis;
            }
            else
            {
                singleTap = false;
            }
        }

        // Same touch bookkeeping as the JBSeekBar listener: start time, countdown reset and expiry
        // of an old tap.
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            touchMillis = System.currentTimeMillis();
            progressChangeStep = PROGRESS_VALIDATION;


            if(singleTap)
            {
                long disMillis = touchMillis - singleTapTouchMillis;

                if(disMillis < 0 || disMillis > TAP_VALIDATION)
                {
                    singleTap = false;
                }
            }
        }

        // 여기는 MIN, MAX, 변화율만 처리. value는 생성자, 기본설정할때 제시됨.
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            // Integer version of the mapping: runs for user changes or a forced refresh, clears
            // refreshWithUI and writes a fixed English label with the shown value.
            if(fromUser || refreshWithUI)
            {
                StringBuilder builder = new StringBuilder();
                refreshWithUI = false;

                if(seekBar == textSeekBarLetterSpacing)
                {
                    builder.append("CHARACTER SPACING ");

                    // Same scaling as the float listener: negative ratios times 0.3, ratios above
                    // 1 times 1.5.
                    float endValue = progress / 100.0f;
                    if(endValue < 0.0f)
                    {
                        endValue *= 0.3f;    // *= 0.3f to remove letter spacing space
                    }
                    else if(endValue > 1.0f)
                    {
                        // *= 1.5f to remove correct letter spacing space
                        endValue *= 1.5f;
                    }

                    delegate.onTextSeekBarListener(TEXT_SEEKBAR.FONT_LETTER_SPACING, progress, endValue);
                }
                else if(seekBar == textSeekBarLineSpacing)
                {
                    builder.append("LINE SPACING ");

                    float endValue = progress/100.0f;
                    if(endValue < 0.0f)
                    {
                        endValue *= 1.9f;
                    }
                    else if(endValue > 1.0f)
                    {
                        endValue *= 0.3f;
                    }

                    // Only the shown number is shifted; the delegate already received the raw
                    // progress, e.g. raw 40 is sent as 40 but shown as 15.
                    delegate.onTextSeekBarListener(TEXT_SEEKBAR.FONT_LINE_SPACING, progress, endValue);

                    // 표시되는 값만 25 차감
                    progress = progress - 25;
                }
                else if(seekBar == textSeekBarOpacity)
                {
                    builder.append("OPACITY ");

                    delegate.onTextSeekBarListener(TEXT_SEEKBAR.FONT_OPACITY, progress, (progress/100.0f)*255.0f );
                }
                else if(seekBar == textSeekBarStyleShadow)
                {
                    builder.append("DISTANCE ");

                    // Shadow distance is the progress less 50, e.g. progress 70 gives distance 20,
                    // sent as 0.2 and shown as 20.
                    int distance = progress - 50;

                    delegate.onTextSeekBarListener(TEXT_SEEKBAR.STYLE_SHADOW, progress, distance/100.0f);
                    toggleShadowFlag(true);

                    progress = distance;
                }
                else if(seekBar == textSeekBarStyleStroke)
                {
                    builder.append("THICKNESS ");

                    delegate.onTextSeekBarListener(TEXT_SEEKBAR.STYLE_STROKE, progress, progress/100.0f);
                    toggleStrokeFlag(true);
                }
                else
                {
                    progress = 0;
                }
                // Seekbars matching none of the five show 0.
                builder.append(progress);

                setInfoTextString(builder.toString());
            }

            if(fromUser)
            {
                progressChangeStep--;
            }

        }
    };



    /**
     * Sends the tapped font's name and typeface to the delegate, then marks that row as selected
     * in the adapter.
     */
    private AdapterView.OnItemClickListener fontItemListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

            delegate.onTextFontListener( textFontListAdapter.getFontName(position), textFontListAdapter.getFontTypefaceAt(position) );

            // The row view is cast to TextView, so the adapter's rows must be TextViews.
            textFontListAdapter.setSelectedTextView((TextView)v);
        }
    };

    /**
     * Routes a picked color by which picker produced it: the hue bar and palette set the text
     * color, the shadow bar the shadow color, the stroke bar the stroke color; other views are
     * ignored.
     */
    public void setSelectedColor(ColorSpoidView spoidView)
    {
        if(spoidView == textSpoidViewColorSeekBar || spoidView == textSpoidViewColorPalette)
        {
            delegate.onTextColorListener(spoidView.getSelectedColor());
        }
        else if(spoidView == textSpoidViewShadow)
        {
            delegate.onTextStyleShadowColorListener(spoidView.getSelectedColor());
        }
        else if(spoidView == textSpoidViewStroke)
        {
            delegate.onTextStyleStrokeColorListener(spoidView.getSelectedColor());
        }
    }

    private View.OnClickListener styleClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // Handles the two toggles and the two shadow options, each writing a status to the
            // info label and then flashing it with startTextLabelAnimate.
            if(v == textStyleToggleShadow)
            {
                // The label text is chosen before the flag flips, so it names the new state: off
                // becomes "ON".
                if(isShadowOn==false) setInfoTextString( JBResource.getString("text_shadow") + " ON");
                else setInfoTextString( JBResource.getString("text_shadow") + " OFF");

                toggleShadowFlag(!isShadowOn);
                startTextLabelAnimate();
            }
            else if(v == textStyleOptionSoft)
            {
                // 좌우 모두 Shadow를 키고나서 선택이 되므로 toggleShadowFlag(true); 추가

                setInfoTextString( JBResource.getString("text_soft") );
                // Choosing Soft or Solid also turns the shadow on if it was off, inside
                // toggleShadowOption.
                toggleShadowOption(true);

                startTextLabelAnimate();
            }
            else if(v == textStyleOptionSolid)
            {
                setInfoTextString( JBResource.getString("text_solid") );
                toggleShadowOption(false);

                startTextLabelAnimate();
            }
            else if(v == textStyleToggleStroke)
            {
                if(isStrokeOn==false) setInfoTextString( JBResource.getString("text_stroke") + " ON");
                else setInfoTextString( JBResource.getString("text_stroke") + " OFF");

                toggleStrokeFlag(!isStrokeOn);

                startTextLabelAnimate();
            }
        }
    };

    /**
     * Sets the flag and icon and reports it to the delegate; the slider and color listeners also
     * call it with true whenever shadow values change.
     */
    public void toggleShadowFlag(boolean isOn)
    {
        isShadowOn = isOn;
        textStyleToggleShadow.setSelected(isOn);
        delegate.onTextStyleShadowToggleListener(isOn);
    }

    /**
     * Selecting a shadow option requires the shadow on, so it is enabled first, then the ON colors
     * go to the chosen option and OFF to the other before the delegate is told.
     */
    public void toggleShadowOption(boolean isSoftSelected)
    {
        if(isShadowOn==false) {
            toggleShadowFlag(true);
        }



        if(isSoftSelected == true)
        {
            styleOptionSoftLayout.setBackgroundColor(STYLE_OPTION_BACKGROUNDCOLOR_ON);
            styleOptionSolidLayout.setBackgroundColor(STYLE_OPTION_BACKGROUNDCOLOR_OFF);

            textStyleOptionSoft.setTextColor(STYLE_OPTION_TEXT_ON);
            textStyleOptionSolid.setTextColor(STYLE_OPTION_TEXT_OFF);
        }
        else
        {
            styleOptionSoftLayout.setBackgroundColor(STYLE_OPTION_BACKGROUNDCOLOR_OFF);
            styleOptionSolidLayout.setBackgroundColor(STYLE_OPTION_BACKGROUNDCOLOR_ON);

            textStyleOptionSoft.setTextColor(STYLE_OPTION_TEXT_OFF);
            textStyleOptionSolid.setTextColor(STYLE_OPTION_TEXT_ON);
        }

        delegate.onTextStyleShadowOptionListener(isSoftSelected);
    }

    /**
     * Same as toggleShadowFlag for the stroke: flag, icon state and delegate callback.
     */
    public void toggleStrokeFlag(boolean isOn)
    {
        this.isStrokeOn = isOn;
        textStyleToggleStroke.setSelected(isOn);
        delegate.onTextStyleStrokeToggleListener(isOn);
    }

    /**
     * Brings the label to the front of its parent so it draws over later siblings, and prefixes a
     * space to the text.
     */
    public void setInfoTextString(String text) {
        infoTextLabel.getParent().bringChildToFront(infoTextLabel);
        infoTextLabel.setText(" "+text);
    }

    /**
     * Passes three alpha animators on the info label to JBAnimator.animateViewsSequentially (to 1,
     * to 1 again, then to 0) with an empty completion, then starts the result.
     */
    public void startTextLabelAnimate() {

        JBAnimator.animateViewsSequentially(
                new JBAnimator.AnimatorsCallback() {

                    @Override
                    public void animatorsAnimateView(List<JBAnimator.ViewValuesHolder> viewValues, List<Animator> animators) {

                        animators.add( JBAnimator.getObjectAnimator(infoTextLabel, JBAnimator.Property.ALPHA, 1.0f) );
                        animators.add( JBAnimator.getObjectAnimator(infoTextLabel, JBAnimator.Property.ALPHA, 1.0f) );
                        animators.add( JBAnimator.getObjectAnimator(infoTextLabel, JBAnimator.Property.ALPHA, 0.0f) );
                    }
                },

                new Runnable() {

                    @Override
                    public void run() {
                    }
                }
        ).start();
    }

    /**
     * Restores a slider's default on the seekbar's message queue instead of immediately;
     * withUIupdate decides whether the next progress callback is forced to update the label and
     * delegate.
     */
    public void setDefaultSeekBarProgress(final SeekBar seekBar, final boolean withUIupdate)
    {
        // 텍스트 프리로드가 진행되면서 Activity에서 생성하는 뷰에 무리가 생기므로 아래처럼 실제로 seekbar가 작동될 스레드를 post
        seekBar.post(new Runnable()
        {
            @Override
            public void run()
            {
                // The match is by identity against the five fields, so a seekbar not among them
                // gets no change.
                if(seekBar == textSeekBarLetterSpacing)
                {
                    setSeekBarProgress(TEXT_SEEKBAR.FONT_LETTER_SPACING, DEFAULT_LETTER_SPACING, withUIupdate);
                }
                else if(seekBar == textSeekBarLineSpacing)
                {
                    setSeekBarProgress(TEXT_SEEKBAR.FONT_LINE_SPACING, DEFAULT_LINE_SPACING, withUIupdate);
                }
                else if(seekBar == textSeekBarOpacity)
                {
                    setSeekBarProgress(TEXT_SEEKBAR.FONT_OPACITY, DEFAULT_OPACITY, withUIupdate);
                }
                else if(seekBar == textSeekBarStyleShadow)
                {
                    setSeekBarProgress(TEXT_SEEKBAR.STYLE_SHADOW, DEFAULT_SHADOW_DISTANCE, withUIupdate);
                }
                else if(seekBar == textSeekBarStyleStroke)
                {
                    setSeekBarProgress(TEXT_SEEKBAR.STYLE_STROKE, DEFAULT_STROKE_THICKNESS, withUIupdate);
                }
            }
        });
    }

    /**
     * Sends each slider's default straight to the delegate without moving the slider: 0.0 for both
     * spacings, 255 for opacity and 0.2 for shadow and stroke, the same values the progress
     * listener computes at the defaults.
     */
    public void resetSeeBarProgress(SeekBar seekBar)
    {
        if(seekBar == textSeekBarLetterSpacing)
        {
            delegate.onTextSeekBarListener(TEXT_SEEKBAR.FONT_LETTER_SPACING, DEFAULT_LETTER_SPACING, 0.0f);
        }
        else if(seekBar == textSeekBarLineSpacing)
        {
            delegate.onTextSeekBarListener(TEXT_SEEKBAR.FONT_LINE_SPACING, DEFAULT_LINE_SPACING, 0.0f);
        }
        else if(seekBar == textSeekBarOpacity)
        {
            delegate.onTextSeekBarListener(TEXT_SEEKBAR.FONT_OPACITY, DEFAULT_OPACITY, 255.0f);
        }
        else if(seekBar == textSeekBarStyleShadow)
        {
            delegate.onTextSeekBarListener(TEXT_SEEKBAR.STYLE_SHADOW, DEFAULT_SHADOW_DISTANCE, DEFAULT_SHADOW_DISTANCE/100.0f);
        }
        else if(seekBar == textSeekBarStyleStroke)
        {
            delegate.onTextSeekBarListener(TEXT_SEEKBAR.STYLE_STROKE, DEFAULT_STROKE_THICKNESS, 0.2f);
        }
    }

    // setProgress의 리스너 동작 여부. if(progress == 1) return; 를 강제로 적용시키려면 이렇게 해야만 한다.
    public void setSeekBarProgress(TEXT_SEEKBAR seekBar, int value, boolean withUIUpdate)
    {
        // Set before setValue so the progress callback it triggers sees the flag and runs its
        // update block.
        refreshWithUI = withUIUpdate;

        if(seekBar == TEXT_SEEKBAR.FONT_LETTER_SPACING)
        {
            textSeekBarLetterSpacing.setValue(value);
        }
        else if(seekBar == TEXT_SEEKBAR.FONT_LINE_SPACING)
        {
            textSeekBarLineSpacing.setValue(value);
        }
        else if(seekBar == TEXT_SEEKBAR.FONT_OPACITY)
        {
            textSeekBarOpacity.setValue(value);
        }
        else if(seekBar == TEXT_SEEKBAR.STYLE_SHADOW)
        {
            textSeekBarStyleShadow.setValue(value);
        }
        else if(seekBar == TEXT_SEEKBAR.STYLE_STROKE)
        {
            textSeekBarStyleStroke.setValue(value);
        }
    }

    // setProgress의 리스너 동작 여부. if(progress == 1) return; 를 강제로 적용시키려면 이렇게 해야만 한다.
    public void setSeekBarProgress(TEXT_SEEKBAR seekBar, int value)
    {
        // -1 means use the slider's default without a forced refresh; any other value is applied
        // with a refresh.
        if(value != -1)
        {
            setSeekBarProgress(seekBar, value, true);
        }
        else
        {
            if(seekBar == TEXT_SEEKBAR.FONT_LETTER_SPACING)
            {
                setSeekBarProgress(seekBar, DEFAULT_LETTER_SPACING, false);
            }
            else if(seekBar == TEXT_SEEKBAR.FONT_LINE_SPACING)
            {
                setSeekBarProgress(seekBar, DEFAULT_LINE_SPACING, false);
            }
            else if(seekBar == TEXT_SEEKBAR.FONT_OPACITY)
            {
                setSeekBarProgress(seekBar, DEFAULT_OPACITY, false);
            }
            else if(seekBar == TEXT_SEEKBAR.STYLE_SHADOW)
            {
                setSeekBarProgress(seekBar, DEFAULT_SHADOW_DISTANCE, false);
            }
            else if(seekBar == TEXT_SEEKBAR.STYLE_STROKE)
            {
                setSeekBarProgress(seekBar, DEFAULT_STROKE_THICKNESS, false);
            }
        }
    }

    /**
     * Updates flags and icons without calling the delegate, so it can sync the menu to an existing
     * text's state without sending it back.
     */
    public void setShadowStrokeFlagState(boolean shadowToggle, boolean strokeToggle)
    {
        isShadowOn = shadowToggle;
        textStyleToggleShadow.setSelected(isShadowOn);

        isStrokeOn = strokeToggle;
        textStyleToggleStroke.setSelected(isStrokeOn);
    }

    /**
     * Any alignment other than LEFT or RIGHT, null included, shows the center icon.
     */
    public void setAlignResource(TextDecoView.TEXT_ALIGN align)
    {
        if(align == TextDecoView.TEXT_ALIGN.LEFT)
        {
            textTop_Align.setImageResource(R.drawable.top_align_left_default);
        }
        else if(align == TextDecoView.TEXT_ALIGN.RIGHT)
        {
            textTop_Align.setImageResource(R.drawable.top_align_right_default);
        }
        else
        {
            textTop_Align.setImageResource(R.drawable.top_align_center_default);
        }
    }



    // ------------TEXT CURSOR CONTROL-----------------
    public void onTextCursorListener(TextCursorInfo textStartInfo, TextCursorInfo textEndInfo, boolean touchBegin, boolean touchMove)
    {
        // Forwards cursor start and end info and touch phase to the cursor manager, which exists
        // only after createLayout.
        cursorManager.setCursorPosition(textStartInfo, textEndInfo, touchBegin, touchMove);
    }

    public void toggleCursorView(boolean isPopUpToggle)
    {
        cursorManager.toggleCursorViewVisibility(isPopUpToggle);
    }

    public void togglePopUpLayout(boolean isPopUpToggle)
    {
        cursorManager.togglePopUpLayout(isPopUpToggle);
    }


    /**
     * Resizes the flipper to the current keyboard height so the menus keep matching the keyboard
     * space after it changes.
     */
    public void refreshKeyboardMenu()
    {
        if(isViewSet)
        {
            LinearLayout.LayoutParams param = (LinearLayout.LayoutParams)textTabMenuFlipper.getLayoutParams();
            param.height = (int)KeyboardManager.getKeyboardHeight();
            textTabMenuFlipper.setLayoutParams(param);
        }
    }

    /**
     * Stops the pending reset fade: listeners are removed first so ending it triggers no
     * callbacks, then end and cancel run and the field is cleared so a second call does nothing.
     */
    public void cancelResetAnimator()
    {
        if(resetAnimatorSet != null)
        {
            resetAnimatorSet.removeAllListeners();
            resetAnimatorSet.end();
            resetAnimatorSet.cancel();
            resetAnimatorSet = null;
        }
    }


    /**
     * Press feedback for the top buttons: dims on down, restores on up, and fires the button's
     * delegate action only if the release is inside the button.
     */
    private View.OnTouchListener topButtonListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            // Raw screen coordinates are used because they are compared with getGlobalVisibleRect,
            // which is in screen space.
            final float x = event.getRawX();
            final float y = event.getRawY();

            int action = event.getAction();

            switch(action) {
                case MotionEvent.ACTION_DOWN: {
                    v.setAlpha(0.5f);
                    break;
                }
                case MotionEvent.ACTION_UP: {

                    if(v == textTop_Cancel) {

                        final Rect rect = new Rect();
                        v.getGlobalVisibleRect(rect);

                        // Sliding off the button before release cancels the action, since the
                        // release point falls outside its visible rectangle.
                        if(rect.contains((int)x, (int)y)) delegate.onTextCancelClickListener();

                    }
                    else if(v == textTop_Align) {
                        final Rect rect = new Rect();
                        v.getGlobalVisibleRect(rect);

                        if(rect.contains((int)x, (int)y)) delegate.onTextAlignClickListener();

                    }

                    v.setAlpha(1.0f);

                    break;
                }
            }

            // Returning true consumes the whole gesture so the up event reaches this listener.
            return true;
        }
    };

    /**
     * Drives all four color pickers: each down or move picks the color under the finger, moves and
     * recolors the indicator, routes the color through setSelectedColor and shows it as a hex
     * code; release hides the indicator and label.
     */
    private View.OnTouchListener colorSpoidListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            ColorSpoidView ssv = (ColorSpoidView)v;

            switch (event.getAction()){
                case MotionEvent.ACTION_DOWN:
                    // The picker updates its own selected color from the touch before the
                    // indicator reads it.
                    ssv.onTouchEventAction(event);
                    textSpoidIndicator.setCurrentColor(ssv.getSelectedColor());
                    textSpoidIndicator.setIndicatorPosition(ssv);
                    textSpoidIndicator.invalidate();
                    // Only down turns the indicator's touch flag on; move keeps it and up turns it
                    // off.
                    textSpoidIndicator.toggleTouchFlag(true);
                    setSelectedColor(ssv);

                    infoTextLabel.setAlpha(1.0f);
                    // Keeps the low 24 bits and drops alpha, e.g. 0xFF336699 shows as #336699.
                    setInfoTextString(String.format("#%06X", (0xFFFFFF & ssv.getSelectedColor())));

                    // Picking a shadow or stroke color also switches that effect on and notifies
                    // the delegate.
                    if(v == textSpoidViewShadow) {
                        toggleShadowFlag(true);
                    }
                    else if(v == textSpoidViewStroke) {
                        toggleStrokeFlag(true);
                    }

                    break;
                case MotionEvent.ACTION_MOVE:
                    ssv.onTouchEventAction(event);
                    textSpoidIndicator.setCurrentColor(ssv.getSelectedColor());
                    textSpoidIndicator.setIndicatorPosition(ssv);
                    textSpoidIndicator.invalidate();
                    setSelectedColor(ssv);

                    infoTextLabel.setAlpha(1.0f);
                    setInfoTextString(String.format("#%06X", (0xFFFFFF & ssv.getSelectedColor())));

                    break;
                // Release hides the label by alpha and leaves the last color applied.
                case MotionEvent.ACTION_UP:
                    textSpoidIndicator.toggleTouchFlag(false);
                    infoTextLabel.setAlpha(0.0f);
                    break;
            }

            // Returning true keeps move and up events coming to this listener for the rest of the
            // touch.
            return true;
        }
    };




    // * 더블탭을 체크하기 위한 변수 및 상수들
    public long touchMillis = 0;

}
