/*
 * Contract for a touch handler that consumes motion events, reports scaling and notifies a
 * listener.
 */
package com.minovo.nicecam.ui.photoview.gestures;

import android.view.MotionEvent;

public interface GestureDetector {

    boolean onTouchEvent(MotionEvent event);

    boolean isScaling();

    void setOnGestureListener(OnGestureListener listener);

}
