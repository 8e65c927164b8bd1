/*
 * Measures the soft-keyboard height from layout passes and shows or hides the keyboard. The height
 * is estimated as a view height minus the height of the window's visible display frame. It is
 * stored in static fields that every caller shares. getKeyboardHeight takes the first measurement
 * and runs a completion. On a later layout pass its listener removes itself and hands over to
 * detectKeyboardHeight, which keeps listening, updates both heights and refreshes the control
 * view's keyboard menu.
 */
package com.minovo.nicecam.deco;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.minovo.nicecam.deco.text.TextControlView;
import com.minovo.nicecam.util.old.Executor;
import com.minovo.nicecam.util.old.OSVersionException;

import java.lang.ref.WeakReference;

public class KeyboardManager {

    public static final int TOGGLE_CUSTOM_MODE_DELAY = 250;
    private static final int LIMIT_GET_KEYBOARD_SIZE_COUNT = 5;
    /**
     * Differences smaller than this many pixels are ignored, so only a larger covered area counts
     * as a keyboard.
     */
    private static final float MINIMUM_KEYBOARD_HEIGHT = 100.0f;
    public static float keyboardHeight;
    public static float changedKeyboardHeight;
    // 키패드 크기 구하는 과정에서 일부 경우에 대해서 보정 해야 할 때가 있음.
    public static int chanceGetKeyboardH = 0;
    // Weak, so the static field does not keep the listener's layout and control view alive.
    private static WeakReference<ViewTreeObserver.OnGlobalLayoutListener> keyboardDetectListener;

    public static void getKeyboardHeight(final Context context, final View mainLayout,
                                         final TextControlView decoControlView, final Executor complition) {
        chanceGetKeyboardH = 0;

        // Once a height is known, the completion runs at once and no listener is added.
        if (keyboardHeight == 0) {
            mainLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {

                    // The pass that stores the height returns without handing over, so the switch
                    // to continuous detection happens on the next layout pass.
                    if (keyboardHeight != 0) {
                        OSVersionException.removeOnGlobalLayoutListener(mainLayout, this);
                        detectKeyboardHeight(mainLayout, decoControlView);
                        return;
                    }

                    Rect r = new Rect();
                    mainLayout.getRootView().getWindowVisibleDisplayFrame(r);

                    int screenHeight = mainLayout.getRootView().getHeight();

                    // Example: a root height of 2000 and a visible frame of 1200 give 800, which
                    // is accepted at once. A frame of 500 gives 1500, which is at least 1400
                    // (70%), so it is counted and skipped until the fifth time.
                    int heightDifference = screenHeight - (r.height());

                    // Skipping a repeated value keeps the completion from running again for the
                    // same height.
                    if (keyboardHeight != heightDifference && heightDifference >= MINIMUM_KEYBOARD_HEIGHT) {
                        if (heightDifference >= screenHeight * 0.7f) {
                            chanceGetKeyboardH += 1;
                            if (chanceGetKeyboardH < LIMIT_GET_KEYBOARD_SIZE_COUNT) {
                                return;
                            }
                        }

                        keyboardHeight = heightDifference;

                        if (complition != null) {
                            complition.execute();
                        }
                    }
                }

            });
        } else if (complition != null) {
            complition.execute();
        }

    }

    public static void detectKeyboardHeight(final View mainLayout, final TextControlView decoControlView) {
        chanceGetKeyboardH = 0;

        // Removing the previous listener first keeps only one detector registered on mainLayout
        // per call.
        ViewTreeObserver.OnGlobalLayoutListener previous =
                keyboardDetectListener != null ? keyboardDetectListener.get() : null;
        if (previous != null) {
            OSVersionException.removeOnGlobalLayoutListener(mainLayout, previous);
        }
        ViewTreeObserver.OnGlobalLayoutListener listener = new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {

                Rect r = new Rect();
                mainLayout.getRootView().getWindowVisibleDisplayFrame(r);

                // Unlike the first measurement, this uses mainLayout's own height rather than the
                // root view's height.
                int screenHeight = mainLayout.getHeight();

                int heightDifference = screenHeight - (r.height());

                if (changedKeyboardHeight != heightDifference && heightDifference >= MINIMUM_KEYBOARD_HEIGHT) {
                    if (heightDifference >= screenHeight * 0.7f) {
                        chanceGetKeyboardH += 1;
                        if (chanceGetKeyboardH < LIMIT_GET_KEYBOARD_SIZE_COUNT) {
                            return;
                        }
                    }

                    changedKeyboardHeight = heightDifference;

                    // changedKeyboardHeight always follows the latest accepted reading, but
                    // keyboardHeight and the menu are updated only when a control view was given.
                    if (decoControlView != null) {
                        keyboardHeight = changedKeyboardHeight;

                        decoControlView.refreshKeyboardMenu();
                    }
                }

            }
        };
        keyboardDetectListener = new WeakReference<>(listener);
        mainLayout.getViewTreeObserver().addOnGlobalLayoutListener(listener);

    }

    public static float getKeyboardHeight() {
        return keyboardHeight;
    }

    /**
     * Showing the keyboard requests focus first so that the input method targets this EditText.
     * Hiding it uses the field's window token.
     */
    public static void toggleKeyboard(Context context, EditText editText, boolean on) {
        if (on) {
            if (editText.hasFocus() == false) {
                editText.requestFocus();
            }

            ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(editText,
                    0);
        } else {
            ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
                    editText.getWindowToken(), 0);
        }
    }

}
