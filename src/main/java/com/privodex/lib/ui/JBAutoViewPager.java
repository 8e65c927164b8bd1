/*
 * A ViewPager that advances to the next page on a timer and lets the caller set how long automatic
 * page moves animate. Each call to doAutoPageScrolling bumps totalEventCount and posts a delayed
 * task that acts only if the counter still holds the value it captured. A touch, a stop call or a
 * newer schedule therefore voids older pending advances. While an automatic move runs,
 * userInteractionEnabled is false and touches are ignored; when the pager returns to idle, the
 * page-change listener re-enables touch, reports pageChanged and schedules the next advance. Two
 * scrollers are swapped into ViewPager's private scroller by reflection: the auto one forces a
 * fixed duration, and the touch one keeps the duration ViewPager passes.
 */
package com.privodex.lib.ui;

import android.content.Context;
import android.view.MotionEvent;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import androidx.viewpager.widget.ViewPager;

import com.privodex.lib.others.JBAnimator;
import com.privodex.lib.others.JBThread;

import java.lang.reflect.Field;

public class JBAutoViewPager extends ViewPager {

    private static final String TAG = "JBAutoViewPager";

    /**
     * Every callback position is the page index modulo realItemCount, so a pager with repeated
     * pages reports the underlying item; with realItemCount 3, page 7 is reported as 1.
     */
    public static interface Callback {

        public void pageWillChange(int position);
        public void pageWillAutoChange(int position);
        public void pageChanged(int position);
    }

    // PageScroller
    private SpeedControlableScroller autoScroller = null;
    private SpeedControlableScroller touchScroller = null;
    private float pageScrollingDuration;
    private float firstPageScrollingDuration;
    private int pageScrollingAnimationDuration;

    // Page Change Listener
    private ViewPager.OnPageChangeListener pageChangeListener;

    /**
     * Used as the divisor for each callback position, so it must stay nonzero.
     */
    public int realItemCount = 1;
    /**
     * Page jumped to when the next index would run past the adapter's count.
     */
    public int startPageIndex;
    public boolean userInteractionEnabled = true;
    public boolean release = false;

    /**
     * Generation counter for scheduled advances; only its equality with a task's captured value
     * matters, and 0 means nothing has been scheduled yet.
     */
    public int totalEventCount = 0;

    public Callback callback = null;

    private void init() {
        this.autoScroller = null;
        this.touchScroller = null;

        this.callback = null;

        this.pageChangeListener = new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float offset, int offsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // State 0 is idle, reached after user drags and automatic moves alike. Here the
                // next advance is scheduled and touch is re-enabled, undoing the flag the timed
                // task cleared.
                if (state == 0) {
                    JBAutoViewPager.this.doAutoPageScrolling();

                    JBAutoViewPager.this.userInteractionEnabled = true;

                    if(JBAutoViewPager.this.callback != null) {
                        JBAutoViewPager.this.callback.pageChanged(JBAutoViewPager.this.getCurrentItem() % JBAutoViewPager.this.realItemCount);
                    }
                }
            }

            @Override
            public void onPageSelected(int position) {
                // During an automatic move the flag is false, so only pageWillAutoChange fires for
                // that move, not pageWillChange.
                if(JBAutoViewPager.this.callback != null && JBAutoViewPager.this.userInteractionEnabled == true) {
                    JBAutoViewPager.this.callback.pageWillChange(position % JBAutoViewPager.this.realItemCount);
                }
            }
        };

        this.pageScrollingDuration = 3.0f;
        this.firstPageScrollingDuration = 3.0f;

        this.pageScrollingAnimationDuration = 450;
        // The auto scroller keeps the interpolator JBAnimator returns at construction; later
        // changes there are not picked up.
        this.autoScroller = new SpeedControlableScroller(getContext(), JBAnimator.getCurrentInterpolator(), true);
        this.touchScroller = new SpeedControlableScroller(this, getContext(), false);

        this.addOnPageChangeListener(pageChangeListener);
    }

    public void release() {
        // The flag makes repeated calls do nothing. Pending advances also check it and stop moving
        // pages once it is set.
        if(this.release == false) {
            this.release = true;

            this.clearOnPageChangeListeners();
        }
    }

    @Override
    public void finalize() throws Throwable {

        this.release();

        super.finalize();
    }

    /*************************************************************************************************
     *
     * Constructor, Initialize
     *
     * ***********************************************************************************************/

    public JBAutoViewPager(Context context) {
        super(context);
        init();
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void setAdapterItemCount(int realItemCount) {
        this.realItemCount = realItemCount;
    }

    public void setScroller(boolean isAutoScroll) {
        try {
            // mScroller is ViewPager's private scroller field; replacing it changes which Scroller
            // drives later page moves. Any reflection failure is printed and the scroller already
            // in place stays.
            Field scrollerField = ViewPager.class.getDeclaredField("mScroller");
            scrollerField.setAccessible(true);

            Field interpolatorField = ViewPager.class
                    .getDeclaredField("sInterpolator");
            interpolatorField.setAccessible(true);

            if (isAutoScroll) {
                scrollerField.set(this, autoScroller);
            }
            else {
                scrollerField.set(this, touchScroller);
            }
            return;
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setStartPageIndex(int startPageIndex) {
        this.startPageIndex = startPageIndex;
        // Also moves to that page at once.
        setCurrentItem(this.startPageIndex);
    }

    public void setFirstPageScrollingDuration(float firstPageScrollingDuration) {
        this.firstPageScrollingDuration = firstPageScrollingDuration;
    }

    public void setPageScrollingDuration(float pageScrollingDuration) {
        this.pageScrollingDuration = pageScrollingDuration;
    }

    public void setPageScrollingAnimationDuration(int animationDuration) {
        this.pageScrollingAnimationDuration = animationDuration;
        // Only the auto scroller gets the new duration; user-driven moves keep ViewPager's own
        // timing.
        this.autoScroller.setPageScrollingAnimationDuration(this.pageScrollingAnimationDuration);
    }

    /*************************************************************************************************
     *
     * Override
     *
     * ***********************************************************************************************/

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Returning false while an automatic move runs keeps the pager from taking gestures away
        // from its children.
        if(userInteractionEnabled) {
            return super.onInterceptTouchEvent(event);
        }

        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        if(userInteractionEnabled) {
            switch (event.getAction()) {
                // ACTION_DOWN switches to the touch scroller and cancels any pending auto advance;
                // ACTION_UP (1) or ACTION_CANCEL (3) schedules a new one.
                case 0: {
                    this.setScroller(false);
                    this.stopAutoPageScroll();
                    break;
                }
                case 1:
                case 3: {
                    this.doAutoPageScrolling();
                    break;
                }
            }

            // The event still reaches ViewPager so dragging works. ACTION_UP schedules an advance
            // and the later idle state schedules another, and the counter leaves only the newest
            // one in effect.
            return super.onTouchEvent(event);
        }

        return false;
    }

    /*************************************************************************************************
     *
     * Delegate Method
     *
     * ***********************************************************************************************/

    public void startAutoPageScroll() {
        this.doAutoPageScrolling();
    }

    public void stopAutoPageScroll() {
        // Bumping the counter without scheduling makes every pending task find a newer value and
        // exit. For example, a task captures 1, a touch sets 2, and the task does nothing.
        this.totalEventCount += 1;
    }

    public void doAutoPageScrolling() {
        float delay;
        // The counter is 0 only before the first schedule, so the first-page delay applies once
        // per pager.
        if(this.totalEventCount == 0) {
            delay = this.firstPageScrollingDuration;
        }
        else {
            delay = this.pageScrollingDuration;
        }

        this.totalEventCount += 1;
        final int eventCount = this.totalEventCount;
        // The task runs on JBThread's MAIN type after delay, in whatever unit JBThread uses. It
        // rechecks the adapter and the release flag at run time, since either may change while it
        // waits.
        JBThread.runAsync(new Runnable() {
            public void run() {
                if(eventCount == JBAutoViewPager.this.totalEventCount) {
                    if (JBAutoViewPager.this.getAdapter() != null && JBAutoViewPager.this.release == false) {
                        JBAutoViewPager.this.userInteractionEnabled = false;

                        // With 5 adapter pages and the current page at 4, next is 5, which is out
                        // of range and becomes startPageIndex.
                        int nextPageIndex = JBAutoViewPager.this.getCurrentItem() + 1;
                        if(nextPageIndex >= JBAutoViewPager.this.getAdapter().getCount() || nextPageIndex < 0) {
                            nextPageIndex = JBAutoViewPager.this.startPageIndex;
                        }

                        // When the wrap target is the current page, for example a single page with
                        // start 0, there is no move to reach idle. So touch is re-enabled here and
                        // another advance is scheduled directly.
                        if(nextPageIndex == JBAutoViewPager.this.getCurrentItem()) {
                            JBAutoViewPager.this.userInteractionEnabled = true;
                            JBAutoViewPager.this.doAutoPageScrolling();
                            return;
                        }

                        if(JBAutoViewPager.this.callback != null) {
                            JBAutoViewPager.this.callback.pageWillAutoChange(nextPageIndex % JBAutoViewPager.this.realItemCount);
                        }

                        // Swapping in the auto scroller right before setCurrentItem makes this
                        // move use the fixed duration; ACTION_DOWN swaps the touch scroller back.
                        JBAutoViewPager.this.setScroller(true);
                        JBAutoViewPager.this.setCurrentItem(nextPageIndex, true);
                    }
                }
            }
        }, JBThread.Type.MAIN, delay);
    }

    /*************************************************************************************************
     *
     * Scroller
     *
     * ***********************************************************************************************/

    public class SpeedControlableScroller extends Scroller {

        private boolean isAutoScroll;
        private int scrollDuration;

        public SpeedControlableScroller(JBAutoViewPager jbAutoViewPager, Context context, boolean isAutoScroll) {
            // Passes a null interpolator, leaving the choice to Scroller.
            this(context,  null, isAutoScroll);
        }

        public SpeedControlableScroller(Context wrappedContext, Interpolator interpolator, boolean isAutoScroll) {
            super(wrappedContext, interpolator);

            this.isAutoScroll = false;

            // 450 matches the pager's default animation duration, so both start with the same auto
            // timing.
            this.scrollDuration = 450;
            this.isAutoScroll = isAutoScroll;
        }

        public void setPageScrollingAnimationDuration(int animationDuration) {
            this.scrollDuration = animationDuration;
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            // In auto mode the duration ViewPager passes is replaced by scrollDuration, so every
            // automatic page move takes the same time whatever its distance.
            if(this.isAutoScroll) {
                super.startScroll(startX, startY, dx, dy, this.scrollDuration);
            }
            else {
                super.startScroll(startX, startY, dx, dy, duration);
            }
        }
    }
}
