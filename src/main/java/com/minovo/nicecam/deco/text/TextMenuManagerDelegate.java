/*
 * Callbacks for text menu events: tab changes, seek bar values, color, font, shadow and stroke
 * choices, and edit actions such as cancel, alignment and the shadow and stroke toggles.
 */
package com.minovo.nicecam.deco.text;

import android.graphics.Typeface;

public interface TextMenuManagerDelegate {
    // pop up
    void onTextPopUpClickListener();
    void onTextTabListener(TextMenuManager.TEXT_TAB textTab);

    /**
     * Carries the slider progress and its ratio together, the same pair TextLineManager's spacing,
     * shadow distance and stroke thickness setters take.
     */
    void onTextSeekBarListener(TextMenuManager.TEXT_SEEKBAR textSeekbar, int progress, float ratio);
    void onTextColorListener(int color);
    void onTextFontListener(String fontName, Typeface typeFace);
    void onTextStyleShadowOptionListener(boolean isShadowSoft);
    void onTextStyleShadowColorListener(int color);
    void onTextStyleStrokeColorListener(int color);

    // edit
    void onTextCancelClickListener();
    void onTextAlignClickListener();
    void onTextStyleStrokeToggleListener(boolean isStroke);
    void onTextStyleShadowToggleListener(boolean isShadow);
}
