package com.minovo.nicecam.util.old;

import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Calls that changed name between Android versions.
 */
public class OSVersionException {

    /**
     * Removes a global layout listener from the view's tree observer (the old name of the call
     * was removeGlobalOnLayoutListener).
     */
    public static void removeOnGlobalLayoutListener(View view, ViewTreeObserver.OnGlobalLayoutListener listener) {
        view.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
    }
}
