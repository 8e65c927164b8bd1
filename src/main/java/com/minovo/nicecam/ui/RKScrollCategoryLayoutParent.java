/*
 * Lets the user drag the category panel in from the left edge and handles touches only on tablets.
 * A drag changes moveX, which resizeLayoutWidth clamps between 0 and the panel width, subtracts
 * from this view's width, and mirrors onto RKScrollCategoryLayout through setTranslateSubLayout.
 * On release, endDrag chooses open or closed, and toggleHandler steps moveX by the panel's scroll
 * velocity every 10 ms until it reaches a bound. setFilterGroupLayoutWidth must run before any
 * touch or toggle, because those paths read the stored panel.
 */
package com.minovo.nicecam.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.privodex.lib.others.JBAnimator;
import com.minovo.nicecam.ui.photoview.Compat;
import com.minovo.nicecam.util.animation.AnimationCommon;
import com.minovo.nicecam.util.old.Common;

public class RKScrollCategoryLayoutParent extends RelativeLayout {

    private final float SCROLL_DURATION = 650f;

    /**
     * Drag distance in pixels that decides the release outcome in onTouchEvent.
     */
    private final float TOLERANCE = 120f;

    private Handler animatedHandler = new Handler();
    private Runnable animatedRunnable;

    /**
     * Touches are ignored until setGroupListScrollTouchEnable enables them.
     */
    private boolean isTouchEnable = false;

    public float mVelocity = 1f;

    /**
     * moveX at the end of the last step animation; each new drag continues from it.
     */
    public float endX;

    private float startX;

    public float moveX;

    public int fullW;

    /**
     * Set when resizeLayoutWidth clamped moveX to a bound; it stops toggleHandler.
     */
    public boolean isFit;

    public boolean isWillOpen = true;

    /**
     * True while toggleHandler is stepping; onTouchEvent ignores touches meanwhile.
     */
    public boolean isSubToggleWorking;

    private RKScrollCategoryLayout scrollCategoryLayout;

    public void setFilterGroupLayoutWidth(
            RKScrollCategoryLayout scrollCategoryLayout) {

        this.scrollCategoryLayout = scrollCategoryLayout;

        fullW = getContext().getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * When ignore is true the touch setting stays unchanged, but the panel still animates open or
     * closed according to isEnable.
     */
    public void setGroupListScrollTouchEnable(boolean ignore, boolean isEnable) {

        if (Common.isTablet) {

            if (!ignore) {
                isTouchEnable = isEnable;
            }

            this.endDrag(isEnable);
        }
    }

    public RKScrollCategoryLayoutParent(Context context) {
        super(context);

        fullW = getContext().getResources().getDisplayMetrics().widthPixels;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (!isTouchEnable || !Common.isTablet || isSubToggleWorking) {
            return false;
        }

        float RawX = event.getRawX();

        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:

                // A new touch stops any step animation that is still running.
                if (toggleHandler.hasMessages(0)) {
                    toggleHandler.removeMessages(0);
                }

                // Storing this offset makes moveX equal endX plus the finger's travel. Example:
                // endX 100, down at 300, move to 350 gives moveX 150.
                startX = RawX - endX;

                break;
            case MotionEvent.ACTION_MOVE:
                moveX = RawX - startX;

                resizeLayoutWidth();

                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:

                // Both tests reduce to d, the travel since the down event. A rightward d over 120
                // opens and a shorter rightward d closes. A leftward d under 120 in size opens and
                // a longer one closes. Example: 200 opens, 50 closes, -50 opens, -200 closes.
                if (RawX - endX > startX) {

                    if (Math.abs((RawX - endX) - startX) > TOLERANCE) {
                        endDrag(true);
                    } else {
                        endDrag(false);
                    }
                } else {
                    if (Math.abs((RawX - endX) - startX) < TOLERANCE) {
                        endDrag(true);
                    } else {
                        endDrag(false);
                    }
                }

                break;

        }

        return true;
    }

    /**
     * Each message resizes first. At a bound it stores endX and clears both busy flags; otherwise
     * it steps moveX and reposts after 10 ms. Example: a 400 px panel at 100 px per step opens in
     * 4 steps.
     */
    public Handler toggleHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            resizeLayoutWidth();
            if (isFit) {
                endX = moveX;

                isSubToggleWorking = false;
                AnimationCommon.isAnimationWorking = false;

                return;
            }

            if (isWillOpen) {
                moveX += mVelocity;
            } else {
                moveX -= mVelocity;
            }

            toggleHandler.sendEmptyMessageDelayed(0, 10);
        }
    };

    public void resizeLayoutWidth() {

        int groupLayoutWidth = scrollCategoryLayout.getWidth();

        if (moveX > groupLayoutWidth) {

            moveX = groupLayoutWidth;

            isFit = true;
        } else if (moveX < 0) {
            moveX = 0;

            isFit = true;
        } else {
            isFit = false;
        }

        // Example: fullW 1280 with moveX 400 leaves this view 880 px wide beside the panel.
        getLayoutParams().width = (int) (fullW - moveX);

        requestLayout();

        // 아래 filterGroupLayout의 모습 따라하기
        scrollCategoryLayout.setTranslateSubLayout(moveX);
    }

    private void endDrag(boolean isToggle) {

        if (Common.isTablet) {

            // isToggle becomes the step direction, and the busy flags hold until toggleHandler
            // reaches a bound.
            isWillOpen = isToggle;

            isSubToggleWorking = true;
            AnimationCommon.isAnimationWorking = true;

            mVelocity = scrollCategoryLayout.getScrollVelocity();

            toggleHandler.sendEmptyMessage(0);
        }
    }

    private void endDrag() {

        // Snaps using testWidth: with 250, a left edge beyond 125 animates toward 250, otherwise
        // toward 0.
        final int heightHalf = testWidth / 2;
        final int currentLayoutWidth = getLeft();

        if (currentLayoutWidth > heightHalf) {

            animatedRunnable = new AnimatedResizeRunnable(currentLayoutWidth,
                    testWidth);
            animatedHandler.post(animatedRunnable);
        } else {

            animatedRunnable = new AnimatedResizeRunnable(currentLayoutWidth, 0);
            animatedHandler.post(animatedRunnable);
        }
    }

    /**
     * After rotation the container snaps to open at the panel width when getLeft() has reached
     * testWidth, otherwise closed.
     */
    public void onConfigurationChange() {

        fullW = getResources().getDisplayMetrics().widthPixels;

        int currentLayoutWidth = getLeft();

        if (currentLayoutWidth >= testWidth) {

            startX = 0;
            // An open state pins moveX to the panel's width, so the panel stays fully shown at the
            // new width.
            moveX = scrollCategoryLayout.getWidth();
            endX = moveX;
            getLayoutParams().width = (int) (fullW - moveX);
            scrollCategoryLayout.setTranslateSubLayout(moveX);
        } else {
            startX = 0;
            moveX = 0;
            endX = moveX;
            getLayoutParams().width = fullW;
        }

        requestLayout();
    }

    private int testWidth = 250;

    /**
     * Resizes this view over 300 ms using JBAnimator's current interpolator, reposting itself
     * every frame until the interpolation reaches 1. It then sets the width to fullW minus the end
     * value and clears the busy flag. A non-finite value stops without reposting.
     */
    private class AnimatedResizeRunnable implements Runnable {

        private int mResizeStart = 0;
        private int mResizeEnd = 0;

        private final long mStartTime;
        private final int mDx;

        public AnimatedResizeRunnable(int start, int end) {
            mDx = mResizeEnd - mResizeStart;
            mResizeStart = start;
            mResizeEnd = end;
            mStartTime = System.currentTimeMillis();
        }

        @Override
        public void run()

        {
            final float interpolation = interpolate();

            if (!Float.isInfinite(interpolation)
                    && !Float.isNaN(interpolation)) {

                final int dx = mDx;

                float f = (float) dx * interpolation - dx;

                Log.i("test", "dx : " + f);

                LayoutParams params = ((LayoutParams) getLayoutParams());
                params.width += (int) f;

                if (interpolation < 1f) {
                    Compat.postOnAnimation(
                            RKScrollCategoryLayoutParent.this, this);
                } else {
                    getLayoutParams().width = fullW - mResizeEnd;
                    AnimationCommon.isAnimationWorking = false;
                }

                requestLayout();
            }
        }

        private float interpolate() {
            // Example: 150 ms after start gives r = 0.5 before the interpolator is applied.
            final float r = Math.min(1f, (float) (System.currentTimeMillis()
                    - mStartTime) * (1f) / 300f);

            return JBAnimator.getCurrentInterpolator().getInterpolation(r);
        }
    }
}
