/*
 * Turns raw touch events into drag, fling and pinch callbacks on one OnGestureListener. Each event
 * goes first to the platform ScaleGestureDetector, which reports pinches. It then goes through a
 * switch that tracks one active pointer for drags. A drag starts once the finger has moved at
 * least the touch slop, and it is held back while a pinch is in progress. On lift, a drag becomes
 * a fling if the tracked velocity reaches the system minimum. The listener is used without a null
 * check, so setOnGestureListener must be called before events arrive.
 */
package com.minovo.nicecam.ui.photoview.gestures;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

/**
 * A GestureDetector that reports one-finger drags and flings and two-finger pinches.
 */
public class ScaleDragDetector implements GestureDetector {

    private final ScaleGestureDetector scaleDetector;

    private final float touchSlop;

    private final float minimumVelocity;

    private OnGestureListener listener;

    private VelocityTracker velocityTracker;

    private boolean isDragging;

    private float lastTouchX;

    private float lastTouchY;

    private int activePointerId = -1;

    public ScaleDragDetector(Context context) {
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minimumVelocity = configuration.getScaledMinimumFlingVelocity();
        // A NaN or infinite factor is skipped by returning false. The detector then keeps its
        // span, so the next pinch step is measured from it.
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scaleFactor = detector.getScaleFactor();
                if (Float.isNaN(scaleFactor) || Float.isInfinite(scaleFactor)) {
                    return false;
                }
                listener.onScale(scaleFactor, detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
    }

    @Override
    public void setOnGestureListener(OnGestureListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean isScaling() {
        return scaleDetector.isInProgress();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        scaleDetector.onTouchEvent(ev);

        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                activePointerId = ev.getPointerId(0);
                velocityTracker = VelocityTracker.obtain();
                velocityTracker.addMovement(ev);
                lastTouchX = ev.getX();
                lastTouchY = ev.getY();
                isDragging = false;
                break;
            case MotionEvent.ACTION_MOVE: {
                // findPointerIndex gives -1 when the active pointer is not in this event, and the
                // first pointer is used then.
                int index = Math.max(0, ev.findPointerIndex(activePointerId));
                float x = ev.getX(index);
                float y = ev.getY(index);
                float dx = x - lastTouchX;
                float dy = y - lastTouchY;
                // Until dragging starts, the distance is measured from the down point. For
                // example, with a slop of 8, dx 6 and dy 6 give about 8.49 and start the drag, and
                // the first onDrag then carries that whole 6,6 step.
                if (!isDragging) {
                    isDragging = Math.sqrt(dx * dx + dy * dy) >= touchSlop;
                }
                // While pinching, neither the last position nor the velocity tracker moves, so the
                // next drag step is measured from the position before the pinch.
                if (isDragging && !isScaling()) {
                    listener.onDrag(dx, dy);
                    lastTouchX = x;
                    lastTouchY = y;
                    if (velocityTracker != null) {
                        velocityTracker.addMovement(ev);
                    }
                }
                break;
            }
            case MotionEvent.ACTION_POINTER_UP: {
                // When the tracked finger lifts, another one takes over without a jump.
                int index = ev.getActionIndex();
                if (ev.getPointerId(index) == activePointerId) {
                    // With two fingers down, the finger that stays is at the other index.
                    int newIndex = index == 0 ? 1 : 0;
                    activePointerId = ev.getPointerId(newIndex);
                    lastTouchX = ev.getX(newIndex);
                    lastTouchY = ev.getY(newIndex);
                }
                break;
            }
            case MotionEvent.ACTION_UP:
                if (isDragging && velocityTracker != null) {
                    lastTouchX = ev.getX();
                    lastTouchY = ev.getY();
                    velocityTracker.addMovement(ev);
                    // Units of 1000 give pixels per second. The fling fires when either axis
                    // reaches the minimum, and the velocity is passed negated; for example, vX
                    // -1200 and vY 300 become 1200 and -300.
                    velocityTracker.computeCurrentVelocity(1000);
                    float vX = velocityTracker.getXVelocity();
                    float vY = velocityTracker.getYVelocity();
                    if (Math.max(Math.abs(vX), Math.abs(vY)) >= minimumVelocity) {
                        listener.onFling(lastTouchX, lastTouchY, -vX, -vY);
                    }
                }
                // fall through
            case MotionEvent.ACTION_CANCEL:
                // Up falls through to here, so both end paths clear the pointer and hand the
                // tracker back to the pool. The next down obtains a new one.
                activePointerId = -1;
                if (velocityTracker != null) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                break;
            default:
        }
        // Returning true for every event keeps the rest of the gesture coming to this detector.
        return true;
    }
}
