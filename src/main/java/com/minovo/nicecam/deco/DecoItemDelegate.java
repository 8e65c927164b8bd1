/*
 * Callbacks through which a decoration item tells its owner about taps, long presses, finished
 * removal, text-cursor moves, keyboard show or hide requests, and text apply or cancel actions.
 */
package com.minovo.nicecam.deco;

import com.minovo.nicecam.deco.text.TextCursorInfo;

public interface DecoItemDelegate {

    public void onSingleTapListener();

    public void onDoubleTapListener(boolean isEditble, boolean isActive);

    public void onLongPressListener();

    public void onRemoveFinishListener();

    public void onChangeCursorPositionToEditText(int startPos, int touchedPos, boolean isEnd);

    public void onChangeCursorPositionToCursorManager(TextCursorInfo cursorIndo, TextCursorInfo touchCursorInfo,
                                                      boolean isEnd, boolean isAutomaticScroll);

    public void onToggleKeyboardListener(boolean show);

    public void onTextApplyClickListener();

    public void onTextCancelClickListener();
}
