/*
 * Contract for a touch-gesture detector that consumes motion events and reports gestures to a
 * listener.
 */
package com.minovo.nicecam.ui.gestures;

import android.view.MotionEvent;

public interface GestureDetector {
    boolean onTouchEvent(MotionEvent event);
    void setOnGestureListener(OnGestureListener listener);
    boolean isScaling();
}
