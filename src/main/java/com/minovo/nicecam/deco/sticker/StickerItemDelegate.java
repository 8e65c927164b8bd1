/*
 * Declares callbacks for double-tap, single-tap and long-press gestures on a sticker.
 */
package com.minovo.nicecam.deco.sticker;

public interface StickerItemDelegate {

    void onDoubleTapListener(boolean isFreePosition, boolean isCompleteTouch);
    void onSingleTapListener();
    void onLongPressListener();
}
