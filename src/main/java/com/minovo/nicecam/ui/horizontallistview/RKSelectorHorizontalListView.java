/*
 * Marks the row under a touch down as pressed and clears it on lift, on cancel, or once the finger
 * has moved sideways more than the system touch slop, so a drag that scrolls the list does not
 * leave a row lit. The press state is set before the event reaches the list, and the base class
 * still scrolls and reports taps.
 */
package com.minovo.nicecam.ui.horizontallistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * A HorizontalListView that shows the row under the finger as pressed until the finger lifts or
 * the list starts to scroll.
 */
public class RKSelectorHorizontalListView extends HorizontalListView {

    private View pressedChild;

    private float downX;

    public RKSelectorHorizontalListView(Context context) {
        super(context);
    }

    public RKSelectorHorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                int index = childIndexAt(ev.getX(), ev.getY());
                setPressedChild(index >= 0 ? getChildAt(index) : null);
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(ev.getX() - downX) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    setPressedChild(null);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setPressedChild(null);
                break;
            default:
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Only one row is pressed at a time: the old one is released before the new one, or none, is
     * marked.
     */
    private void setPressedChild(View child) {
        if (pressedChild != null) {
            pressedChild.setPressed(false);
        }
        pressedChild = child;
        if (child != null) {
            child.setPressed(true);
        }
    }
}
