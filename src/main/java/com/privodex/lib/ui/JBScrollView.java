/*
 * Turns ScrollView's offset callbacks into start, change and end events. The first offset change
 * sets the scrolling flag and reports the start. Once the finger is up, each change reposts a
 * delayed check. That check keeps re-arming while the offset still moves, as during a fling. It
 * reports the end when two readings a delay apart match. The touching and scrolling flags are
 * shared between the touch path and the checker.
 */
package com.privodex.lib.ui;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * A vertical ScrollView that reports when scrolling starts, changes and ends. Scrolling ends
 * once the finger is up and the offset has not changed for SCROLL_END_DELAY ms.
 */
public class JBScrollView extends ScrollView {

    private static final long SCROLL_END_DELAY = 100;

    public interface OnScrollListener {
        void onScrollStarted();

        void onScrollEnded();

        void onScrollChanged(JBScrollView scrollView, int x, int y, int oldX, int oldY);
    }

    private OnScrollListener onScrollListener;

    private boolean scrolling;
    private boolean touching;
    private int lastCheckedY;

    private final Runnable scrollEndChecker = new Runnable() {
        @Override
        public void run() {
            // While a finger is down the checker stops without rescheduling. The next UP or CANCEL
            // starts a fresh check if scrolling is still set.
            if (touching) {
                return;
            }
            // Example: the offset was 300 when the check was posted and is 340 now, so the check
            // stores 340 and waits another 100 ms.
            if (lastCheckedY != getScrollY()) {
                lastCheckedY = getScrollY();
                postDelayed(this, SCROLL_END_DELAY);
                return;
            }
            scrolling = false;
            if (onScrollListener != null) {
                onScrollListener.onScrollEnded();
            }
        }
    };

    public JBScrollView(Context context) {
        super(context);
    }

    public void setOnScrollListener(OnScrollListener onScrollListener) {
        this.onScrollListener = onScrollListener;
    }

    // Tracked on dispatch, so the finger counts as down even when a child takes the touch.
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            touching = true;
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            touching = false;
            if (scrolling) {
                checkScrollEnd();
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldX, int oldY) {
        super.onScrollChanged(x, y, oldX, oldY);

        if (!scrolling) {
            scrolling = true;
            if (onScrollListener != null) {
                onScrollListener.onScrollStarted();
            }
        }
        if (onScrollListener != null) {
            onScrollListener.onScrollChanged(this, x, y, oldX, oldY);
        }
        if (!touching) {
            checkScrollEnd();
        }
    }

    private void checkScrollEnd() {
        // Removing first leaves at most one pending checker, so a stream of offset changes keeps
        // pushing the end event back.
        removeCallbacks(scrollEndChecker);
        lastCheckedY = getScrollY();
        postDelayed(scrollEndChecker, SCROLL_END_DELAY);
    }
}
