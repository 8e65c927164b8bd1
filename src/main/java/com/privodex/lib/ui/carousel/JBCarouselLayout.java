/*
 * Shows one stacked, vertically scrolling preview card per entry of the shared ActionService
 * action list, over a dimming layer and a glass image that grows from targetGlassRect, and reports
 * taps and closing through Callback. The four-argument showAnimated fades the glass in and may
 * wait for preview files. The two-argument form then builds the cards, decodes thumbnails on two
 * worker threads and scrolls to the selected action. All card motion comes from one float,
 * scrollOffset: drags set it directly, while flings and scrollToPosition animate it frame by frame
 * with constant deceleration and snap it to a whole number. refreshChild maps that value to each
 * card's visibility, fade, scale and position.
 */
package com.privodex.lib.ui.carousel;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.Scroller;

import com.privodex.lib.engine.JBBitmap;
import com.privodex.lib.others.JBAnimator;
import com.privodex.lib.others.JBResource;
import com.privodex.lib.others.JBThread;
import com.privodex.lib.others.geometry.JBSize;
import com.privodex.lib.others.util.JBViewUtil;
import com.minovo.nicecam.service.ActionService;
import com.minovo.nicecam.service.util.ActionInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * scrollOffset runs from -(n - 1) up to 0 for n cards. The front card index is (n - 1) minus the
 * truncated magnitude of the offset, so 0 puts the last card in front and -(n - 1) puts card 0
 * there. Cards after the front one are hidden, and those before it stack behind it.
 */
public class JBCarouselLayout extends ViewGroup {

    private static final String TAG = "CarouselLayout";

    /**
     * Constant deceleration of an animation, in offset units per second squared; a fling started
     * at speed v travels v * v / (2 * FRICTION) before it stops.
     */
    private static final float FRICTION = 25.0f;

    /**
     * Set once finalize has removed the views and recycled the bitmap, so that the release work
     * runs at most once.
     */
    protected boolean released = false;

    /**
     * Rectangle in screen coordinates where the glass image starts; onLayout converts it into this
     * layout's coordinates.
     */
    protected RectF targetGlassRect;

    /**
     * Processed copy made from the constructor's bitmap; this copy, not the argument, is shown and
     * later recycled.
     */
    protected Bitmap glassBitmap;
    protected ImageView glassView;

    /**
     * Dimming layer over the glass image; it starts invisible and is faded to full alpha when the
     * cards open.
     */
    protected View backgroundView;
    protected ImageView closeView;

    private GestureDetector gestureDetector;
    private SingleTapListener gestureListener;

    /**
     * Only checked on ACTION_DOWN, where a running scroll is aborted before the new touch starts.
     */
    private Scroller scroller;

    /**
     * Obtained fresh on every ACTION_DOWN and recycled on ACTION_UP or ACTION_CANCEL.
     */
    private VelocityTracker velocity;
    /**
     * Touch start time, also reused as the start time of each fling or programmatic scroll.
     */
    private long startTime;

    private float touchStartX, touchStartY;

    /**
     * Stays false until the finger passes TOUCH_MINIMUM_MOVE on either axis; until then the drag
     * does not scroll.
     */
    private boolean touchMoved;
    /**
     * Finger position at ACTION_DOWN in scroll units, from the same mapping that touchMove uses.
     */
    private float touchStartPos;

    /**
     * Current stack position, clamped by getScrollOffset.
     */
    public float scrollOffset;
    /**
     * Offset at the start of the current drag or animation; drags and flings add their movement to
     * this base rather than to scrollOffset.
     */
    public float startedScrollOffset;

    /**
     * Signed start speed of the current animation in offset units per second; the sign gives the
     * direction.
     */
    private float startSpeed;
    /**
     * Seconds until the current animation's speed reaches zero.
     */
    private float flingDuration;

    /**
     * Multiplier on FRICTION for the current animation; startFlingAnimation resets it to 1 and
     * scrollToPosition sets it from its argument.
     */
    private float extraFriction = 1.0f;

    /**
     * Height-to-width ratio of the first preview read, shared by every card; -1 means no preview
     * has been read yet.
     */
    private float firstBitmapRatio = -1.0f;

    // Thresholds.
    private final static float MIN_SCALE_RATIO = 0.15f;
    /**
     * Scales the release velocity, in layout widths per second, before it becomes the fling speed.
     */
    private final static float MOVE_SPEED_MULTIPLE = 1.0f;
    /**
     * Maps a touch Y across the full layout height onto a 2.5-unit span of scroll offset, from
     * -2.5 at the top to 0 at the bottom.
     */
    private static float MOVE_POS_MULTIPLE = 5.0f;
    /**
     * Upper bound on the magnitude of the release speed handed to a fling.
     */
    private final static float MAX_SPEED = 15.0f;

    /**
     * Number of cards kept visible behind the front card; older ones are hidden, so at most seven
     * show at once.
     */
    private final static int HIDDEN_CHILD_COUNT = 6;

    /**
     * Touch slop in pixels that a drag must exceed before it scrolls.
     */
    private final static int TOUCH_MINIMUM_MOVE = (int) JBResource.getPx(13);

    /**
     * Size taken from the measure spec. The touch mapping divides by these values, and onMeasure
     * sets them only once cards exist and dataSetChanged is true.
     */
    private int layoutWidth;
    private int layoutHeight;

    /**
     * Makes the next onMeasure take its size from the spec and the next onLayout place every view
     * even if the bounds did not change; onLayout clears it.
     */
    public boolean dataSetChanged;

    /**
     * Non-null while a fling or programmatic scroll is running; requests for a new fling or scroll
     * start nothing while it is set.
     */
    private Runnable flingAnimationRunnable = null;
    /**
     * Completion of the running animation, kept so endFlingAnimation can still run it when a touch
     * cuts the animation short.
     */
    private Runnable flingCompletionBlock = null;

    protected boolean imageClickable = true;

    protected Callback eventCallback;

    /**
     * Slot count used by refreshChild; the cards fill the last n slots, and a card's scale depends
     * on its slot.
     */
    protected int maxChildCount = 20;
    /**
     * Cards in the same order as the ActionService action list, so a card's index equals its
     * action's index.
     */
    protected ArrayList<JBCarouselView> childViewList;

    /**
     * The image source view's measured size is copied so that size-based layout math has values
     * before the first measure pass.
     */
    public JBCarouselLayout(Context context, View imageSourceView,
                            Bitmap glassBitmap, RectF targetGlassRect) {

        super(context);

        this.targetGlassRect = targetGlassRect;

        // Set measured size.
        setMeasuredDimension(imageSourceView.getMeasuredWidth(), imageSourceView.getMeasuredHeight());

        initGlassView(glassBitmap);
        initLayout();

        // Children draw in the order they are added, so the glass image sits under the dimming
        // layer and the close button, and cards added later draw above all three.
        addView(glassView);
        addView(backgroundView);
        addView(closeView);

    }

    /**
     * Creates the dimming layer, close button, card list, scroller and tap detector; everything
     * starts invisible or empty until showAnimated runs.
     */
    private void initLayout() {

        backgroundView = new ImageView(getContext());
        backgroundView.setBackgroundColor(Color.argb(178, 0, 0, 0));
        backgroundView.setAlpha(0.0f);

        // The close icon gets fixed bounds of getPx(26) by getPx(20) and is drawn centred in its
        // view.
        Rect closeViewDrawableBounds = getCloseDrawableBounds();

        Drawable closeDrawable = JBResource.getDrawable("bottom_close");
        closeDrawable.setBounds(closeViewDrawableBounds.left, closeViewDrawableBounds.top, closeViewDrawableBounds.right, closeViewDrawableBounds.bottom);

        closeView = new ImageView(getContext());

        closeView.setAlpha(0.0f);
        closeView.setScaleType(ImageView.ScaleType.CENTER);
        closeView.setImageDrawable(closeDrawable);
        closeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                onCloseButton();
            }
        });

        childViewList = new ArrayList<JBCarouselView>();

        scroller = new Scroller(getContext(), JBAnimator.Interpolator.get(
                JBAnimator.Interpolator.EaseType.EaseInOut, JBAnimator.Interpolator.CurveType.Quad));

        // Tap detection runs on every touch event, alongside the manual drag handling in
        // onTouchEvent.
        gestureListener = new SingleTapListener();
        gestureDetector = new GestureDetector(getContext(), gestureListener);

    }

    /**
     * The glass view starts at alpha 0; its MATCH_PARENT params are overridden by onLayout, which
     * gives it the bounds of targetGlassRect.
     */
    private void initGlassView(Bitmap glassBitmap) {

        this.glassBitmap = JBBitmap.glassBitmap(glassBitmap);

        glassView = new ImageView(getContext());
        glassView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        glassView.setAlpha(0.0f);
        glassView.setImageBitmap(this.glassBitmap);

    }

    /**
     * Frees the cards and the glass bitmap once, guarded by released, and drops the callback.
     */
    @Override
    public void finalize() throws Throwable {

        if (!released) {
            released = true;
            removeAllViews();

            for (JBCarouselView carouselView : childViewList) {
                carouselView.release();
            }

            glassBitmap.recycle();
        }

        eventCallback = null;

    }

    /**
     * Before any card exists, or when dataSetChanged is false, the size from super.onMeasure is
     * kept.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (childViewList != null && !childViewList.isEmpty()) {
            if (dataSetChanged) {
                layoutWidth = MeasureSpec.getSize(widthMeasureSpec);
                layoutHeight = MeasureSpec.getSize(heightMeasureSpec);

                setMeasuredDimension(layoutWidth, layoutHeight);
            }
        }
    }

    /**
     * Lays out children only when the bounds changed or dataSetChanged is set; after that, the
     * cards' on-screen placement comes from the translation and scale set in refreshChild.
     */
    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {

        if (changed || dataSetChanged) {

            int left;
            int top;

            RectF realTargetGlassRect = new RectF(targetGlassRect);
            RectF rectFOnScreen = JBViewUtil.getRectFOnScreen(this);

            // Screen-to-local conversion: with the target at left 120 on screen and this layout at
            // left 20, the glass view's left is 100.
            left = (int) (realTargetGlassRect.left - rectFOnScreen.left);
            top = (int) (realTargetGlassRect.top - rectFOnScreen.top);

            glassView.layout(left, top, left + (int) realTargetGlassRect.width(), top + (int) realTargetGlassRect.height());
            backgroundView.layout(l, t, r, b);

            RectF closeViewBounds = getCloseViewBounds();
            closeView.layout((int) closeViewBounds.left, (int) closeViewBounds.top, (int) closeViewBounds.right, (int) closeViewBounds.bottom);

            for (int i = 0; i < childViewList.size(); i++) {

                final JBCarouselView carouselView = childViewList.get(i);
                RectF viewBounds = carouselView.getViewBounds();
                carouselView.layout((int) viewBounds.left, (int) viewBounds.top, (int) viewBounds.right, (int) viewBounds.bottom);

            }

            // Cleared only after layout so that onMeasure, which runs first in a pass, still sees
            // the flag.
            dataSetChanged = false;
        }

    }

    /**
     * Every event goes to the gesture detector first for taps, then drives the drag and fling
     * state.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Stops the parent from intercepting, so vertical drags stay with this view.
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }

        if (gestureDetector != null) {
            gestureDetector.onTouchEvent(event);
        }

        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:

                // A touch during a scroller animation stops it and redraws the cards at the
                // current offset.
                if (scroller.computeScrollOffset()) {
                    scroller.abortAnimation();
                    refreshChild();
                }

                touchBegan(event);

                break;

            case MotionEvent.ACTION_MOVE:

                touchMove(event);

                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:

                touchEnded(event);

                break;

            // Multi-pointer actions are reported as unhandled. The velocity tracker is recycled on
            // ACTION_UP and ACTION_CANCEL.
            default:

                return false;

        }

        // Claiming the whole gesture keeps the MOVE and UP events coming to this view.
        return true;

    }

    /**
     * Stops any running animation first. endFlingAnimation snaps the offset to a whole number and
     * runs that animation's completion, so the drag starts from a resting card.
     */
    private void touchBegan(MotionEvent event) {
        endFlingAnimation();

        touchStartX = event.getX();
        touchStartY = event.getY();

        startTime = AnimationUtils.currentAnimationTimeMillis();
        startedScrollOffset = scrollOffset;

        touchMoved = false;

        // Example with layoutHeight 1000: a touch at y 200 gives (1 - 5) / 2 = -2.
        touchStartPos = ((event.getY() / layoutHeight) * MOVE_POS_MULTIPLE - 5.0f) / 2.0f;

        velocity = VelocityTracker.obtain();
        velocity.addMovement(event);
    }

    private void touchMove(MotionEvent event) {

        // Moving down from y 200 to y 600 with height 1000 takes position from -2 to -1, so the
        // offset drops by 1 and the front card moves one step toward card 0.
        float position = ((event.getY() / layoutHeight) * MOVE_POS_MULTIPLE - 5.0f) / 2.0f;

        if (!touchMoved) {

            float xDis = Math.abs(event.getX() - touchStartX);
            float yDis = Math.abs(event.getY() - touchStartY);

            // Under the slop on both axes the move is ignored entirely, including by the velocity
            // tracker.
            if (xDis < TOUCH_MINIMUM_MOVE && yDis < TOUCH_MINIMUM_MOVE) {
                return;
            } else {
                touchMoved = true;
            }

        }

        // The offset is taken relative to the drag start rather than the previous move, so
        // rounding does not accumulate; the result is clamped to the valid range.
        scrollOffset = getScrollOffset(startedScrollOffset + (touchStartPos - position));

        refreshChild();

        velocity.addMovement(event);

    }

    /**
     * A tap without movement that leaves a whole-number offset ends with no animation; otherwise
     * the offset is flung to a whole number.
     */
    private void touchEnded(MotionEvent event) {

        float position = ((event.getY() / layoutHeight) * MOVE_POS_MULTIPLE - 5.0f) / 2.0f;

        if (touchMoved || scrollOffset - Math.floor(scrollOffset) != 0.0f) {

            // Unlike scrollOffset, the base is not clamped here; startFlingAnimation computes its
            // target from it, and each frame clamps the result.
            startedScrollOffset += (touchStartPos - position);

            scrollOffset = getScrollOffset(startedScrollOffset);

            velocity.addMovement(event);
            // A unit of 1000 gives the velocity in pixels per second.
            velocity.computeCurrentVelocity(1000);

            // Converts to layout widths per second: 3000 px/s on a layout 1000 wide gives 3.
            double snapFloat = (((double) velocity.getYVelocity() / layoutWidth) * MOVE_SPEED_MULTIPLE);

            if (snapFloat > MAX_SPEED) {
                snapFloat = MAX_SPEED;
            } else if (snapFloat < -MAX_SPEED) {
                snapFloat = -MAX_SPEED;
            }

            // Negated because a downward finger, with positive Y velocity, lowers the offset.
            startFlingAnimation(-snapFloat, null);

        }

        velocity.clear();
        velocity.recycle();

    }

    public void onCloseButton() {
        doClose();
    }

    /**
     * Scrolls back to the selected action with friction 1.3, which shortens the trip, and only
     * then reports the close with that action's card. Without a callback nothing happens, and if
     * an animation is already running the scroll starts nothing and the close is not reported.
     */
    public void doClose() {
        if (eventCallback != null) {

            int actionInfoIndex = ActionService.sharedInstance().getSelectedActionInfoIndex();
            scrollToPosition(actionInfoIndex, 1.3f, new Runnable() {
                @Override
                public void run() {
                    eventCallback.timeMachineViewClosed(JBCarouselLayout.this, childViewList.get(
                            ActionService.sharedInstance().getSelectedActionInfoIndex()));
                }
            });

        }
    }

    /**
     * Fades the glass view in over 100 ms, alongside backgroundAnimator when one is given, then
     * continues with the two-argument showAnimated.
     */
    public void showAnimated(Animator backgroundAnimator, Animator extraAnimator,
                             Runnable completion, boolean waitForBitmapCache) {

        Animator fadeGlassViewAniamtor = JBAnimator.getObjectAnimator(glassView,
                JBAnimator.Property.ALPHA, 1.0f);
        fadeGlassViewAniamtor.setDuration(100);

        AnimatorSet animatorSet = new AnimatorSet();

        if (backgroundAnimator != null) {
            animatorSet.playTogether(fadeGlassViewAniamtor, backgroundAnimator);
        } else {
            animatorSet.play(fadeGlassViewAniamtor);
        }

        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // With waitForBitmapCache set, the continuation waits on a new thread until every
                // action's preview file exists, then returns to the main thread.
                if (waitForBitmapCache) {

                    JBThread.runAsync(new Runnable() {
                        @Override
                        public void run() {

                            // Wait until every preview file has been written.
                            for (ActionInfo actionInfo : ActionService.sharedInstance().actionList) {

                                File file = new File(actionInfo.getPreviewPath());

                                // Checks again after each 0.05 sleep until this preview file
                                // exists.
                                while (!file.exists()) {
                                    JBThread.sleepCurrentThreadUnException(0.05f);
                                }

                            }

                            JBThread.runAsyncOnMain(new Runnable() {
                                @Override
                                public void run() {
                                    showAnimated(extraAnimator, completion);
                                }
                            });

                        }
                    }, JBThread.Type.NEW);

                } else {
                    showAnimated(extraAnimator, completion);
                }
            }
        });
        animatorSet.start();

    }

    /**
     * Builds a card per action and starts thumbnail loading. It then expands the glass and
     * background over 0.45, arranges the cards, fades in the visible ones and the close button,
     * and finally scrolls to the selected action.
     */
    public void showAnimated(Animator extraAnimator, Runnable completion) {

        for (ActionInfo actionInfo : ActionService.sharedInstance().actionList) {

            BitmapFactory.Options options = new BitmapFactory.Options();
            // Reads only the image dimensions, without decoding any pixels.
            options.inJustDecodeBounds = true;

            BitmapFactory.decodeFile(actionInfo.getPreviewPath(), options);

            // Only the first preview sets the ratio, so every card uses that ratio while keeping
            // its own pixel size.
            if (firstBitmapRatio == -1.0f) {
                firstBitmapRatio = (float) options.outHeight / (float) options.outWidth;
            }

            JBCarouselView carouselView = new JBCarouselView(getContext(),
                    firstBitmapRatio, new JBSize<>(options.outWidth, options.outHeight));
            carouselView.setText(actionInfo.getName());
            // Scaling pivots on the top edge, which refreshChildTransform relies on when it sets
            // Y.
            carouselView.setPivotX(carouselView.getMeasuredWidth() / 2);
            carouselView.setPivotY(0.0f);
            carouselView.setAlpha(0.0f);
            childViewList.add(carouselView);

            addView(carouselView);
        }

        // Positions already claimed by either loader thread; claimPosition makes each thumbnail
        // decode once.
        final List<Integer> cachePosition = Collections.synchronizedList(new ArrayList<Integer>());

        final int selectedPosition = ActionService.sharedInstance().getSelectedActionInfoIndex();

        // When the selection is in the upper half, the stack starts at item 0 in front; otherwise
        // it starts at the last item. Set here, before the opening scroll can run, so a loader
        // that starts late cannot undo that scroll.
        scrollOffset = selectedPosition >= childViewList.size() / 2 ? 1 - childViewList.size() : 0.0f;

        // First of two loader threads, each started as a new thread after 0.01; both share
        // cachePosition.
        JBThread.runAsync(new Runnable() {
            @Override
            public void run() {

                // The selected item and the two views next to it are decoded first.
                if (selectedPosition >= childViewList.size() / 2) {

                    // Example: with 10 cards and selection 7 this loads cards 7, 6 and 5, skipping
                    // negative indices.
                    for (int i = selectedPosition; i > selectedPosition - 3; i--) {

                        if (i >= 0 && claimPosition(cachePosition, i)) {
                            final Bitmap bitmap = BitmapFactory.decodeFile(ActionService.sharedInstance().actionList.get(i).getSmallPreviewPath());
                            final JBCarouselView view = childViewList.get(i);
                            // Decoding happens here on the worker; only setImageBitmap runs on the
                            // main thread.
                            JBThread.runSyncOnMain(new Runnable() {
                                @Override
                                public void run() {
                                    view.setImageBitmap(bitmap);
                                }
                            });
                        }

                    }

                } else {

                    // Example: with selection 2 this loads cards 2, 3 and 4, stopping at the end
                    // of the list.
                    for (int i = selectedPosition; i < selectedPosition + 3; i++) {
                        if (i < ActionService.sharedInstance().actionList.size() && claimPosition(cachePosition, i)) {
                            final Bitmap bitmap = BitmapFactory.decodeFile(ActionService.sharedInstance().actionList.get(i).getSmallPreviewPath());
                            final JBCarouselView view = childViewList.get(i);
                            JBThread.runSyncOnMain(new Runnable() {
                                @Override
                                public void run() {
                                    view.setImageBitmap(bitmap);
                                }
                            });
                        }
                    }

                }

            }
        }, JBThread.Type.NEW, 0.01f);

        // Second loader: from the starting front card up to the selection, then every card not yet
        // claimed.
        JBThread.runAsync(new Runnable() {
            @Override
            public void run() {

                if (selectedPosition >= childViewList.size() / 2) {
                    // Example: with 10 cards and selection 7 this covers 0 to 7, and the pass
                    // below adds 8 and 9.
                    for (int i = 0; i <= selectedPosition; i++) {
                        if (claimPosition(cachePosition, i)) {
                            final Bitmap bitmap = BitmapFactory.decodeFile(ActionService.sharedInstance().actionList.get(i).getSmallPreviewPath());
                            final JBCarouselView view = childViewList.get(i);
                            JBThread.runSyncOnMain(new Runnable() {
                                @Override
                                public void run() {
                                    view.setImageBitmap(bitmap);
                                }
                            });
                        }
                    }

                    // claimPosition skips any position already done by either thread.
                    for (int i = 0; i < ActionService.sharedInstance().actionList.size(); i++) {
                        if (claimPosition(cachePosition, i)) {
                            final JBCarouselView view = childViewList.get(i);
                            final Bitmap bitmap = BitmapFactory.decodeFile(ActionService.sharedInstance().actionList.get(i).getSmallPreviewPath());
                            JBThread.runSyncOnMain(new Runnable() {
                                @Override
                                public void run() {
                                    view.setImageBitmap(bitmap);
                                }
                            });
                        }
                    }

                } else {
                    // Example: with 10 cards and selection 2 this covers 9 down to 2, and the pass
                    // below adds 1 and 0.
                    for (int i = ActionService.sharedInstance().actionList.size() - 1; i >= selectedPosition; i--) {
                        if (claimPosition(cachePosition, i)) {
                            final Bitmap bitmap = BitmapFactory.decodeFile(ActionService.sharedInstance().actionList.get(i).getSmallPreviewPath());
                            final JBCarouselView view = childViewList.get(i);
                            JBThread.runSyncOnMain(new Runnable() {
                                @Override
                                public void run() {
                                    view.setImageBitmap(bitmap);
                                }
                            });
                        }
                    }

                    for (int i = ActionService.sharedInstance().actionList.size() - 1; i >= 0; i--) {
                        if (claimPosition(cachePosition, i)) {
                            final JBCarouselView view = childViewList.get(i);
                            final Bitmap bitmap = BitmapFactory.decodeFile(ActionService.sharedInstance().actionList.get(i).getSmallPreviewPath());
                            JBThread.runSyncOnMain(new Runnable() {
                                @Override
                                public void run() {
                                    view.setImageBitmap(bitmap);
                                }
                            });
                        }
                    }

                }

            }
        }, JBThread.Type.NEW, 0.01f);


        // Fades the dimming layer in and grows the glass view from targetGlassRect to fill this
        // layout, together with any extra animator.
        JBAnimator.animateViews(0.45f, new JBAnimator.AnimatorsCallback() {
            @Override
            public void animatorsAnimateView(List<JBAnimator.ViewValuesHolder> viewValuesHolders,
                                             List<Animator> extraAnimators) {

                extraAnimators.add(JBAnimator.getObjectAnimator(backgroundView,
                        new PropertyValuesHolder[]{JBAnimator.getAlphaHolder(1.0f)}));

                extraAnimators.add(JBAnimator.getObjectAnimator(glassView,
                        JBAnimator.getViewToViewHolder(glassView, JBCarouselLayout.this, true, JBAnimator.ScaleType.FIT_ALL_LARGE)));

                if (extraAnimator != null) {
                    extraAnimators.add(extraAnimator);
                }

            }
        }, new Runnable() {
            @Override
            public void run() {

                // The drag and fling base must match the starting offset set above.
                startedScrollOffset = scrollOffset;

                // Forces the next measure and layout to size from the spec and place every card
                // before refreshChild applies the transforms.
                resetLayoutValues();
                requestLayout();
                refreshChild();

                JBAnimator.animateViews(0.45f, new JBAnimator.AnimatorsCallback() {
                    @Override
                    public void animatorsAnimateView(List<JBAnimator.ViewValuesHolder> viewValuesHolders,
                                                     List<Animator> extraAnimators) {

                        // Offset 0 puts the last card in front with up to six behind it, so up to
                        // seven cards fade in; with 10 cards that is 9 down to 3, which matches
                        // what refreshChild leaves visible.
                        if (scrollOffset == 0.0f) {
                            for (int i = childViewList.size() - 1; i >= childViewList.size() - 1 - HIDDEN_CHILD_COUNT; i--) {

                                if (i < 0) {
                                    break;
                                }

                                childViewList.get(i).setAlpha(0.0f);

                                viewValuesHolders.add(JBAnimator.getVVH(childViewList.get(i),
                                        JBAnimator.getAlphaHolder(1.0f)));
                            }
                        } else {

                            // Otherwise card 0 is in front with nothing behind it, so only that
                            // card fades in.
                            childViewList.get(0).setAlpha(0.0f);

                            viewValuesHolders.add(JBAnimator.getVVH(childViewList.get(0),
                                    JBAnimator.getAlphaHolder(1.0f)));

                        }

                        viewValuesHolders.add(JBAnimator.getVVH(closeView,
                                JBAnimator.getAlphaHolder(1.0f)));

                    }
                });

                // After 0.4, scrolls from the starting end to the selected card; completion runs
                // when that scroll ends.
                JBThread.runAsync(new Runnable() {
                    @Override
                    public void run() {
                        scrollToPosition(selectedPosition, completion);
                    }
                }, 0.4f);

            }
        });

    }

    private float getCloseDrawableWidth() {
        return JBResource.getPx(26);
    }

    private float getCloseDrawableHeight() {
        return JBResource.getPx(20);
    }

    private float getCloseViewVerticalSpacing() {
        return JBResource.getPx(10);
    }

    public Rect getCloseDrawableBounds() {
        return new Rect(0, 0, (int) getCloseDrawableWidth(), (int) getCloseDrawableHeight());
    }

    /**
     * Full-width strip at the bottom, as tall as the close icon plus spacing above and below it:
     * getPx(20) + 2 * getPx(10).
     */
    public RectF getCloseViewBounds() {
        return new RectF(0, getMeasuredHeight() - (getCloseDrawableHeight() + getCloseViewVerticalSpacing() * 2.0f),
                getMeasuredWidth(), getMeasuredHeight());
    }

    /**
     * Hit-tests cards from the last index down, so the card drawn on top wins. A tap on the front
     * card reports it, and a tap on any other shown card scrolls to it.
     */
    private class SingleTapListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onSingleTapUp(MotionEvent e) {

            if (!imageClickable) {
                return false;
            }

            for (int i = childViewList.size() - 1; i >= 0; i--) {

                JBCarouselView carouselView = childViewList.get(i);

                // Hidden cards are skipped.
                if (carouselView.isShown()) {

                    Rect imageRect = carouselView.getDisplayedDrawableBounds();
                    
                    if (imageRect.contains((int) e.getX(), (int) e.getY())) {

                        int index = childViewList.indexOf(carouselView);

                        // Front index from the offset: with 10 cards and offset -3, card 6 is in
                        // front.
                        if ((int) (childViewList.size() - 1 + scrollOffset) == index) {

                            if (eventCallback != null && imageClickable) {
                                eventCallback.timeMachineView(JBCarouselLayout.this, carouselView, index);
                            }
                        } else {
                            scrollToPosition(index, null);
                        }
                        return true;

                    }

                }

            }

            // No card was hit, so the tap is left unhandled.
            return false;
        }

    }

    public void enableImageClick(boolean imageClickable) {
        this.imageClickable = imageClickable;
    }

    public void setEventCallback(Callback eventCallback) {
        this.eventCallback = eventCallback;
    }

    public void setMaximumChildCount(int maxChildCount) {
        this.maxChildCount = maxChildCount;
    }

    /**
     * Counts one past the front card: 10 cards at offset -3 give 7.
     */
    public int getOffsetToPosition() {
        return (int) (childViewList.size() + scrollOffset);
    }

    /**
     * Clamps to [-(n - 1), 0]. With 10 cards, -12 becomes -9 and 0.4 becomes 0; with one card the
     * result is always 0.
     */
    private float getScrollOffset(float rawOffset) {

        float offset;

        if (rawOffset > 0) {
            offset = 0;
        } else if (Math.abs(rawOffset) >= (childViewList.size() - 1)) {
            offset = -(childViewList.size() - 1);
        } else {
            offset = rawOffset;
        }

        return offset;
    }

    /**
     * A card's rise above its centred position is this length times (1 - scale), so smaller cards
     * peek above the front one.
     */
    private float getTopStackLength() {
        return JBResource.getPx(50.0f);
    }

    /**
     * Inverse of the slot numbering in refreshChild: slot 19 of 20 with 10 cards is card 9.
     */
    private int convertListPositionToItemPosition(int position) {
        return position - (maxChildCount - childViewList.size());
    }

    /**
     * Records a position under the list's lock and reports whether this caller claimed it first,
     * so the two loader threads never decode the same thumbnail.
     */
    private static boolean claimPosition(List<Integer> cachePosition, int position) {
        synchronized (cachePosition) {
            if (cachePosition.contains(position)) {
                return false;
            }
            cachePosition.add(position);
            return true;
        }
    }

    /**
     * Starts a deceleration toward the whole-number offset nearest to where the given speed would
     * carry startedScrollOffset, choosing the start speed that stops exactly there; nothing starts
     * while another animation runs.
     */
    private void startFlingAnimation(double velocity, final Runnable completionBlock) {

        if (flingAnimationRunnable == null) {

            double makeJump;
            double snapFloat;

            // Distance to stop under constant deceleration: speed 10 gives 100 / 50 = 2.
            makeJump = velocity * velocity / (FRICTION * 2.0);

            if (velocity < 0.0) {
                makeJump = -makeJump;
            }

            // Rounds to the nearest whole offset: from -3.3 with a jump of -2, floor(-4.8) is -5.
            snapFloat = Math.floor(startedScrollOffset + 0.5 + makeJump);
            extraFriction = 1.0f;
            // From -3.3 to -5 the distance is 1.7, so the start speed is sqrt(85), about 9.22
            // (negated below), and the fling lasts about 0.37 s.
            startSpeed = (float) Math.sqrt(2.0 * FRICTION * Math.abs(snapFloat - startedScrollOffset));

            if (snapFloat < startedScrollOffset) {
                startSpeed = -startSpeed;
            }

            flingDuration = Math.abs(startSpeed / FRICTION);
            flingCompletionBlock = completionBlock;
            startTime = AnimationUtils.currentAnimationTimeMillis();

            // Each frame posts itself again until flingDuration has passed.
            flingAnimationRunnable = new Runnable() {

                @Override
                public void run() {

                    runFlingAnimation(completionBlock);

                }

            };

            post(flingAnimationRunnable);

        }

    }

    /**
     * Runs one frame. At the end it clears flingCompletionBlock before endFlingAnimation, so the
     * completion runs once, here, after the final snap.
     */
    public void runFlingAnimation(Runnable completionBlock) {

        float elapsedTime = (AnimationUtils.currentAnimationTimeMillis() - startTime) / 1000.0f;

        if (elapsedTime >= flingDuration) {
            flingCompletionBlock = null;
            endFlingAnimation();
            if (completionBlock != null) {
                completionBlock.run();
            }
        } else {
            updateAnimationAtElapsed(elapsedTime);
            post(flingAnimationRunnable);
        }

    }

    /**
     * Snaps the offset to the nearest whole number, stops further frames and runs any pending
     * completion; touchBegan also calls it to cut an animation short.
     */
    private void endFlingAnimation() {

        if (flingAnimationRunnable != null) {
            // floor(x + 0.5) rounds to the nearest whole number: -4.6 becomes -5 and -4.4 becomes
            // -4.
            scrollOffset = (float) Math.floor(scrollOffset + 0.5);
            refreshChild();
            removeCallbacks(flingAnimationRunnable);
            flingAnimationRunnable = null;
            Runnable completionBlock = flingCompletionBlock;
            flingCompletionBlock = null;
            if (completionBlock != null) {
                completionBlock.run();
            }
        }

    }

    /**
     * Uses position under constant deceleration, distance = speed * t - friction * t * t / 2,
     * measured from startedScrollOffset in the direction of startSpeed.
     */
    private void updateAnimationAtElapsed(float elapsedTime) {

        float effectiveTime = elapsedTime;
        if (effectiveTime > flingDuration) {
            effectiveTime = flingDuration;
        }

        float moveLength;
        float accel = FRICTION;

        // At t = flingDuration this equals speed squared over twice the friction, which is the
        // full distance to the target.
        moveLength = (Math.abs(startSpeed) * effectiveTime) - ((accel * extraFriction) * effectiveTime * effectiveTime) / 2.0f;
        if (startSpeed < 0.0) {
            moveLength = -moveLength;
        }

        scrollOffset = getScrollOffset(startedScrollOffset + moveLength);

        refreshChild();
    }

    public void scrollToPosition(final int position, Runnable completionBlock) {
        scrollToPosition(position, 1.0f, completionBlock);
    }

    /**
     * Animates from the current offset to the offset that puts card position in front. A larger
     * extraFriction decelerates harder, so the same distance takes less time.
     */
    public void scrollToPosition(final int position, float extraFriction, Runnable completionBlock) {

        startedScrollOffset = scrollOffset;
        touchStartPos = startedScrollOffset;
        this.extraFriction= extraFriction;

        // The current front card is n - 1 + scrollOffset, truncated.
        scrollToPosition((int) (childViewList.size() - 1 + scrollOffset), position, extraFriction, completionBlock);

    }

    /**
     * Shifts the offset by the index difference and rounds: with 10 cards, offset -3 (card 6) and
     * target card 2, space is -4 and the target offset is floor(-6.5), which is -7.
     */
    private void scrollToPosition(final int startPosition, final int endPosition, float extraFriction, final Runnable completionBlock) {

        if (flingAnimationRunnable == null) {

            double space = endPosition - startPosition;
            double makeJump = startedScrollOffset + 0.5 + space;
            double snapFloat = Math.floor(makeJump);
            double friction = FRICTION * extraFriction;

            // For distance 4 at friction 25 the start speed is sqrt(200), about 14.1, and
            // flingDuration is about 0.57 s; with extraFriction 1.3 the speed is sqrt(260), about
            // 16.1, and the time about 0.50 s.
            startSpeed = (float) Math.sqrt(2.0 * friction * Math.abs(snapFloat - startedScrollOffset));

            if (snapFloat < startedScrollOffset) {
                startSpeed = -startSpeed;
            }

            flingDuration = Math.abs(startSpeed / FRICTION / extraFriction);
            flingCompletionBlock = completionBlock;
            startTime = AnimationUtils.currentAnimationTimeMillis();

            flingAnimationRunnable = new Runnable() {
                @Override
                public void run() {

                    runFlingAnimation(completionBlock);

                }
            };

            post(flingAnimationRunnable);

        }

    }

    /**
     * Flags the next measure and layout pass; the caller in showAnimated follows it with
     * requestLayout.
     */
    public void resetLayoutValues () {
        dataSetChanged = true;
    }

    /**
     * Walks every card through the slot numbers maxChildCount - n to maxChildCount - 1, passing
     * each slot minus scrollOffset as the card's scroll value.
     */
    public void refreshChild() {

        // The truncated offset picks the front card: with 10 cards, -3.4 gives card 6.
        int selectedIndex = (childViewList.size() - 1) - Math.abs((int) scrollOffset);
        int startPosition = maxChildCount - childViewList.size();

        for (int i = startPosition; i < maxChildCount; i++) {
            refreshChildTransform(convertListPositionToItemPosition(i), selectedIndex, i - scrollOffset);
        }

    }

    /**
     * The front card's scroll value is maxChildCount - 1 when the offset is whole, which gives
     * scale 1. Cards behind it get smaller values and shrink, and cards after it are hidden.
     */
    private void refreshChildTransform(int position, int selectedIndex, float scroll) {

        JBCarouselView selectedView = childViewList.get(position);

        if (position == selectedIndex) {

            selectedView.setVisibility(VISIBLE);
            // While the stack is moving, the front card fades by the fractional part: at scroll
            // 19.4 its alpha is 0.6, and its scale rises above 1.
            selectedView.setAlpha((float) (1.0 - Math.abs((double) scroll - Math.floor((double) scroll))));

        } else if (position < selectedIndex) {

            selectedView.setVisibility(VISIBLE);
            selectedView.setAlpha(1.0f);

        } else {

            selectedView.setVisibility(GONE);
            selectedView.setAlpha(0.0f);
            return;

        }

        if (position == selectedIndex) {
            selectedView.textView.setAlpha((float) (1.0 - Math.abs((double) scroll - Math.floor((double) scroll))));
        } else if (position == selectedIndex - 1) {
            // The card behind the front one fades its label in as the front label fades out.
            selectedView.textView.setAlpha((float) Math.abs((double) scroll - Math.floor((double) scroll)));
        } else {
            selectedView.textView.setAlpha(0.0f);
        }

        // Scale is 1 at scroll maxChildCount - 1 and falls toward MIN_SCALE_RATIO. With 20 slots,
        // scroll 18 gives 1.5 to the power -1.05, about 0.65, times 0.85 plus 0.15, about 0.70.
        float scale = (float) Math.pow(1.5, ((Math.abs(scroll) / (maxChildCount - 1.0f) - 1.0f) / 0.05f)) * (1.0f - MIN_SCALE_RATIO) + MIN_SCALE_RATIO;

        // Cards more than HIDDEN_CHILD_COUNT behind the front one are hidden.
        if (position < selectedIndex - HIDDEN_CHILD_COUNT) {
            selectedView.setVisibility(GONE);
            return;
        } else {
            selectedView.setVisibility(VISIBLE);
        }

        // Set X position.
        float leftGap = (getMeasuredWidth() - selectedView.getViewBounds().width() * scale) * 0.5f;

        // Set Y position.
        float topGap = (getMeasuredHeight() - selectedView.getViewBounds().height()
                - getCloseDrawableHeight() - getCloseViewVerticalSpacing()) * 0.5f - getTopStackLength() + getTopStackLength() * scale;

        // Because the pivot is the top edge, Y places the card's top directly. The vertical centre
        // is taken over the space above the close strip and then raised by getTopStackLength()
        // times (1 - scale).
        selectedView.setScaleX(scale);
        selectedView.setScaleY(scale);
        selectedView.setX(leftGap);
        selectedView.setY(topGap);

    }

    /**
     * Events sent to the owner: timeMachineView when the front card is tapped, with its index, and
     * timeMachineViewClosed once the close scroll has finished.
     */
    public interface Callback {

        void timeMachineView(JBCarouselLayout timeMachineView, JBCarouselView filterCarouselView, int position);

        void timeMachineViewClosed(JBCarouselLayout timeMachineView, JBCarouselView filterCarouselView);

    }

}
