package com.privodex.lib.others;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;

/**
 * Builds state-list drawables: an image or colour for the normal, pressed and selected states.
 * Pressed wins over selected, selected over normal.
 */
public class JBStateList {

    private static final int[] STATE_DISABLED = {-android.R.attr.state_enabled};
    private static final int[] STATE_PRESSED = {android.R.attr.state_pressed};
    private static final int[] STATE_SELECTED = {android.R.attr.state_selected};
    private static final int[] STATE_NORMAL = {};

    /**
     * The drawables are looked up by resource name through JBResource.
     */
    public static StateListDrawable getStateListDrawable(String normal, String pressed, String selected) {
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(STATE_PRESSED, JBResource.getDrawable(pressed));
        drawable.addState(STATE_SELECTED, JBResource.getDrawable(selected));
        drawable.addState(STATE_NORMAL, JBResource.getDrawable(normal));
        return drawable;
    }

    /**
     * Plain colours for a view's background: disabledColor while the view is disabled, otherwise
     * pressedColor while pressed, selectedColor while selected and normalColor else.
     */
    public static StateListDrawable getColorStateList(int disabledColor, int normalColor, int selectedColor, int pressedColor) {
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(STATE_DISABLED, new ColorDrawable(disabledColor));
        drawable.addState(STATE_PRESSED, new ColorDrawable(pressedColor));
        drawable.addState(STATE_SELECTED, new ColorDrawable(selectedColor));
        drawable.addState(STATE_NORMAL, new ColorDrawable(normalColor));
        return drawable;
    }
}
