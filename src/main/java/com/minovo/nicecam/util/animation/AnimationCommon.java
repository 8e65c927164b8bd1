/*
 * Holds constants shared by the animation code: five ids for named transitions, a table of integer
 * durations grouped by screen area, and one global flag.
 */
package com.minovo.nicecam.util.animation;

import com.minovo.nicecam.R;

public class AnimationCommon {
    /**
     * These ids reuse generated R.color resource ids only as integer keys. The colors themselves
     * are not used here, and the keys stay distinct only while those resources are distinct.
     */
    public static final int TOP_TO_BOTTOM_ID = R.color.abc_primary_text_material_dark;
    public static final int BOTOOM_TO_TOP_ID = R.color.abc_primary_text_disable_only_material_dark;
    public static final int FADE_OUT_ID = R.color.abc_search_url_text_selected;
    public static final int FADE_IN_ID = R.color.abc_search_url_text_pressed;
    public static final int HOLD_ID = R.color.abc_primary_text_disable_only_material_light;
    /**
     * These are compile-time constants, so Java inlines them into the classes that use them. After
     * a change, those classes must be rebuilt too.
     */
    public static final int BOTTOM_MENU_CHANGE_DURATION = 250;
    public static final int BOTTOM_ROTATE_MENU_CHANGE_DURATION = 300;
    public static final int BOTTOM_FILTER_GROUP_TITLE_COLOR_CHANGE = 1000;
    public static final int BOTTOM_MENU_TITLE_COLOR_CHANGE = 800;
    public static final int BOTTOM_EMPTY_MENU_DURATION = 600;
    public static final int TOP_FILTER_GROUP_DURATION = 400;
    public static final int TOP_FILTER_LIST_UP_DURATION = 300;
    public static final int TOP_FILTER_LIST_DOWN_DURATION = 500;
    public static final int TOP_FILTER_FOCUS_FADE_DURATION = 300;
    public static final int TOP_DECO_CATEGORY_DUTATION = 250;
    public static final int TOP_ICON_FADE_DURATION = 300;
    public static final int TOP_FILTER_SEEKBAR_FADE_DURATION = 300;
    public static final int TOP_PICTURE_FADE_DURATION = 500;
    public static final int TOP_PICTURE_LOAD_DURATION = 500;
    public static final int TOP_DECO_CUSTOM_MODE_FADE_DUTATION = 400;
    public static final int PICTURE_TRANSITION_DURATION = 500;
    public static final int PICTURE_TRANSITION_DELAY_DURATION = 100;
    public static final int ROOT_BOTTOM_ACTION_CHANGE_DURATION = 300;
    public static final int ROOT_BOTTOM_MENU_CHANGE_DURATION = 300;
    public static final int ROOT_PROGRESS_CHANGE_DURATION = 500;
    public static final int HISTORY_BG_DURATION = 300;
    public static final int ACTION_FILTER_ITEM_DURATION = 170;
    public static final int ACTION_ROTATE_ZOOM_DURATION = 200;
    public static final int ACTION_SHAPE_RESIZE_DURATION = 300;
    public static final int ACTION_SHAPE_RETURN_DURATION = 300;
    public static final int ACTION_TEXT_CURSOR_BLINK_DURATION = 900;
    public static final int ACTION_STICKER_GROUP_DUTATION = 350;
    public static final int ACTION_STICKER_GROUP_BG_DUTATION = 300;
    public static final int TEXT_POPUP_FADE_DURATION = 400;
    public static final int TEXT_POPUP_FLOATING_DURATION = 3000;
    /**
     * Mutable process-wide flag that starts false; as a plain static field, every class sees and
     * may change the same value.
     */
    public static boolean isAnimationWorking = false;
}
