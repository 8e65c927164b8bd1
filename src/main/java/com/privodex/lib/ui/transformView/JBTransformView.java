package com.privodex.lib.ui.transformView;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.privodex.lib.others.JBResource;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * A sticker on a canvas that the user moves, scales and rotates by touch. Its model is a centre
 * (in the parent's coordinates), a scale and an angle in degrees; refreshViewTransform puts them
 * on the view (translation = centre - half the view rect, pivot in the middle). The parent
 * forwards its touch events to onTouchEvent and getGestureDetector(): one finger moves the
 * sticker, two fingers also scale it by their distance and rotate it by their angle; single tap,
 * double tap and long press go to the delegate. Control buttons sit at the corners as siblings in
 * the parent, so they keep their size at any scale.
 */
public class JBTransformView extends ViewGroup {

    private static final long HIDE_DELAY = 2000;
    private static final long CONTROL_FADE_DURATION = 200;
    private static final long ZOOM_DURATION = 150;
    private static final float ZOOM_SCALE = 1.2f;

    public enum JBTransformViewAnimationType {
        JBTransformViewAnimationZoomInOut,
        JBTransformViewAnimationZoomInOutWithoutViews
    }

    public interface JBTransformViewTouchDelegate {
        void transformViewSingleTapConfirmed(JBTransformView transformView);

        void transformViewDoubleTap(JBTransformView transformView);

        void transformViewLongPress(JBTransformView transformView);
    }

    private final Rect viewRect;
    private final JBStickerItemView stickerItemView;

    private PointF viewCenter = new PointF();
    private float viewScale = 1.0f;
    private float viewAngle = 0.0f;
    private boolean flip = false;

    private PointF cacheCenter = new PointF();
    private float cacheViewScale = 1.0f;
    private float cacheViewAngle = 0.0f;

    private int categoryIndex;
    private int stickerIndex;

    private final ArrayList<JBTransformControlButton> controlButtons = new ArrayList<JBTransformControlButton>();
    private boolean control = true;

    private JBTransformViewTouchDelegate delegate;
    private final GestureDetector gestureDetector;

    // Touch tracking: the focus (mean of up to two pointers), their distance and angle.
    private float lastX, lastY;
    private float lastDistance, lastAngle;

    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            setControl(false, true, false);
        }
    };

    public JBTransformView(Context context, Rect viewRect, Bitmap bitmap, Bitmap blurBitmap) {
        this(context, viewRect, new JBStickerItemView(context, bitmap, blurBitmap));
    }

    /**
     * A copy of the source: the same sticker, look and transform, with only the scale button.
     */
    public JBTransformView(Context context, JBTransformView source) {
        this(context, source.viewRect, new JBStickerItemView(context, source.stickerItemView));
        viewCenter.set(source.viewCenter);
        viewScale = source.viewScale;
        viewAngle = source.viewAngle;
        flip = source.flip;
        categoryIndex = source.categoryIndex;
        stickerIndex = source.stickerIndex;
    }

    private JBTransformView(Context context, Rect viewRect, JBStickerItemView stickerItemView) {
        super(context);

        this.viewRect = new Rect(viewRect);
        this.stickerItemView = stickerItemView;
        addView(stickerItemView);
        setClipChildren(false);

        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (delegate != null) {
                    delegate.transformViewSingleTapConfirmed(JBTransformView.this);
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (delegate != null) {
                    delegate.transformViewDoubleTap(JBTransformView.this);
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (delegate != null) {
                    delegate.transformViewLongPress(JBTransformView.this);
                }
            }
        });

        // The top-right button scales and rotates the sticker about its centre by one-finger drag.
        addControlViewAtPosition(JBTransformControlButton.JBTransformControlButtonPosition.JBTransformControlButtonTopRight, "preview_scale");
        controlButtons.get(0).setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                float dx = v.getX() + event.getX() - viewCenter.x;
                float dy = v.getY() + event.getY() - viewCenter.y;
                float distance = (float) Math.hypot(dx, dy);
                float angle = (float) Math.toDegrees(Math.atan2(dy, dx));
                if (event.getActionMasked() == MotionEvent.ACTION_MOVE && lastDistance > 0) {
                    viewScale *= distance / lastDistance;
                    float turn = angle - lastAngle;
                    viewAngle += turn - 360.0f * Math.round(turn / 360.0f);
                    refreshViewTransform();
                }
                lastDistance = distance;
                lastAngle = angle;
                launchHideTimer();
                return true;
            }
        });
    }

    // Model -------------------------------------------------------------------------------------

    public Rect getViewRect() {
        return viewRect;
    }

    public JBStickerItemView getStickerItemView() {
        return stickerItemView;
    }

    public PointF getViewCenter() {
        return viewCenter;
    }

    public void setViewCenter(PointF viewCenter) {
        this.viewCenter = new PointF(viewCenter.x, viewCenter.y);
    }

    public float getViewScale() {
        return viewScale;
    }

    public void setViewScale(float viewScale) {
        this.viewScale = viewScale;
    }

    public float getViewAngle() {
        return viewAngle;
    }

    public void setViewAngle(float viewAngle) {
        this.viewAngle = viewAngle;
    }

    /**
     * Sets the angle back to upright.
     */
    public void resetAngle() {
        viewAngle = 0.0f;
        refreshViewTransform();
    }

    public boolean getFlip() {
        return flip;
    }

    public void setFlip(boolean flip) {
        this.flip = flip;
        stickerItemView.setScaleX(flip ? -1.0f : 1.0f);
    }

    public void setStickerIndex(int categoryIndex, int stickerIndex) {
        this.categoryIndex = categoryIndex;
        this.stickerIndex = stickerIndex;
    }

    public int getCategoryIndex() {
        return categoryIndex;
    }

    public int getStickerIndex() {
        return stickerIndex;
    }

    /**
     * Keeps the current centre, scale and angle, to be read back with getCache*.
     */
    public void cacheViewValues() {
        cacheCenter = new PointF(viewCenter.x, viewCenter.y);
        cacheViewScale = viewScale;
        cacheViewAngle = viewAngle;
    }

    public PointF getCacheCenter() {
        return cacheCenter;
    }

    public float getCacheViewScale() {
        return cacheViewScale;
    }

    public float getCacheViewAngle() {
        return cacheViewAngle;
    }

    /**
     * Puts the model's centre, scale, angle and flip on the view and moves the control buttons.
     */
    public void refreshViewTransform() {
        setTranslationX(viewCenter.x - viewRect.width() / 2.0f);
        setTranslationY(viewCenter.y - viewRect.height() / 2.0f);
        setScaleX(viewScale);
        setScaleY(viewScale);
        setRotation(viewAngle);
        stickerItemView.setScaleX(flip ? -1.0f : 1.0f);
        refreshControlButtons();
    }

    /**
     * Whether the point (in the parent's coordinates) is on the sticker.
     */
    public boolean checkTouchObject(float x, float y) {
        float[] point = {x, y};
        Matrix matrix = new Matrix();
        matrix.setTranslate(-viewCenter.x, -viewCenter.y);
        matrix.postRotate(-viewAngle);
        matrix.postScale(1.0f / viewScale, 1.0f / viewScale);
        matrix.mapPoints(point);
        return Math.abs(point[0]) <= viewRect.width() / 2.0f && Math.abs(point[1]) <= viewRect.height() / 2.0f;
    }

    // Layout ------------------------------------------------------------------------------------

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        stickerItemView.measure(MeasureSpec.makeMeasureSpec(viewRect.width(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(viewRect.height(), MeasureSpec.EXACTLY));
        setMeasuredDimension(viewRect.width(), viewRect.height());
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        stickerItemView.layout(0, 0, viewRect.width(), viewRect.height());
    }

    // Touch -------------------------------------------------------------------------------------

    public void setJBTransformViewTouchDelegate(JBTransformViewTouchDelegate delegate) {
        this.delegate = delegate;
    }

    public GestureDetector getGestureDetector() {
        return gestureDetector;
    }

    /**
     * Touches reach the sticker only through its parent, which forwards them to onTouchEvent in
     * its own coordinates.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        return false;
    }

    /**
     * Takes an event in the parent's coordinates and moves, scales and rotates the sticker.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                startTracking(event, -1);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                startTracking(event, event.getActionIndex());
                break;
            case MotionEvent.ACTION_MOVE:
                int[] pointers = getTrackedPointers(event, -1);
                float x = getFocusX(event, pointers);
                float y = getFocusY(event, pointers);
                viewCenter.offset(x - lastX, y - lastY);
                lastX = x;
                lastY = y;
                if (pointers.length == 2) {
                    float distance = getDistance(event, pointers);
                    float angle = getAngle(event, pointers);
                    viewScale *= distance / lastDistance;
                    // The turn since the last event, taken the short way round.
                    float turn = angle - lastAngle;
                    turn -= 360.0f * Math.round(turn / 360.0f);
                    viewAngle += turn;
                    lastDistance = distance;
                    lastAngle = angle;
                }
                refreshViewTransform();
                break;
        }
        return true;
    }

    /**
     * Starts measuring again from the pointers that stay down (skip is a pointer being lifted).
     */
    private void startTracking(MotionEvent event, int skip) {
        int[] pointers = getTrackedPointers(event, skip);
        lastX = getFocusX(event, pointers);
        lastY = getFocusY(event, pointers);
        if (pointers.length == 2) {
            lastDistance = getDistance(event, pointers);
            lastAngle = getAngle(event, pointers);
        }
    }

    /**
     * The indexes of the first two pointers, leaving out skip.
     */
    private static int[] getTrackedPointers(MotionEvent event, int skip) {
        int[] pointers = new int[2];
        int count = 0;
        for (int i = 0; i < event.getPointerCount() && count < 2; i++) {
            if (i != skip) {
                pointers[count++] = i;
            }
        }
        return Arrays.copyOf(pointers, count);
    }

    private static float getFocusX(MotionEvent event, int[] pointers) {
        float sum = 0;
        for (int pointer : pointers) {
            sum += event.getX(pointer);
        }
        return sum / pointers.length;
    }

    private static float getFocusY(MotionEvent event, int[] pointers) {
        float sum = 0;
        for (int pointer : pointers) {
            sum += event.getY(pointer);
        }
        return sum / pointers.length;
    }

    private static float getDistance(MotionEvent event, int[] pointers) {
        return (float) Math.hypot(event.getX(pointers[1]) - event.getX(pointers[0]),
                event.getY(pointers[1]) - event.getY(pointers[0]));
    }

    private static float getAngle(MotionEvent event, int[] pointers) {
        return (float) Math.toDegrees(Math.atan2(event.getY(pointers[1]) - event.getY(pointers[0]),
                event.getX(pointers[1]) - event.getX(pointers[0])));
    }

    // Control buttons ---------------------------------------------------------------------------

    /**
     * Adds a button with the named drawable at a corner. It goes into the parent once this view
     * is attached.
     */
    public void addControlViewAtPosition(JBTransformControlButton.JBTransformControlButtonPosition position, String drawableName) {
        JBTransformControlButton button = new JBTransformControlButton(getContext(), position, drawableName);
        int size = JBResource.getPxInt(30);
        button.setLayoutParams(new ViewGroup.LayoutParams(size, size));
        button.setVisibility(control ? VISIBLE : INVISIBLE);
        controlButtons.add(button);
        attachControlButtons();
        refreshControlButtons();
    }

    public ArrayList<JBTransformControlButton> getControlButtons() {
        return controlButtons;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attachControlButtons();
        refreshControlButtons();
    }

    /**
     * Puts the buttons that have no parent yet into this view's parent. Buttons stay where they
     * were added when the sticker moves to another parent for an animation.
     */
    private void attachControlButtons() {
        if (!(getParent() instanceof ViewGroup)) {
            return;
        }
        ViewGroup parent = (ViewGroup) getParent();
        for (JBTransformControlButton button : controlButtons) {
            if (button.getParent() == null) {
                parent.addView(button);
            }
        }
    }

    private void refreshControlButtons() {
        for (JBTransformControlButton button : controlButtons) {
            float localX = -viewRect.width() / 2.0f;
            float localY = button.getTag() == JBTransformControlButton.JBTransformControlButtonPosition.JBTransformControlButtonBottomLeft
                    ? viewRect.height() / 2.0f : -viewRect.height() / 2.0f;
            if (button.getTag() == JBTransformControlButton.JBTransformControlButtonPosition.JBTransformControlButtonTopRight) {
                localX = viewRect.width() / 2.0f;
            }
            float[] point = {localX, localY};
            Matrix matrix = new Matrix();
            matrix.setScale(viewScale, viewScale);
            matrix.postRotate(viewAngle);
            matrix.postTranslate(viewCenter.x, viewCenter.y);
            matrix.mapPoints(point);

            int size = button.getLayoutParams().width;
            button.setX(point[0] - size / 2.0f);
            button.setY(point[1] - size / 2.0f);
            button.bringToFront();
        }
    }

    public boolean getControl() {
        return control;
    }

    public void setControl(boolean control) {
        setControl(control, false, false);
    }

    /**
     * Shows or hides the control buttons.
     *
     * @param animated      fade instead of switching at once
     * @param withHideTimer when showing, hide again after a while (launchHideTimer)
     */
    public void setControl(final boolean control, boolean animated, boolean withHideTimer) {
        this.control = control;
        removeCallbacks(hideRunnable);
        refreshControlButtons();

        for (final JBTransformControlButton button : controlButtons) {
            button.animate().cancel();
            if (!animated) {
                button.setAlpha(1.0f);
                button.setVisibility(control ? VISIBLE : INVISIBLE);
                continue;
            }
            if (control) {
                button.setVisibility(VISIBLE);
            }
            button.animate().alpha(control ? 1.0f : 0.0f).setDuration(CONTROL_FADE_DURATION).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    if (!control) {
                        button.setVisibility(INVISIBLE);
                    }
                }
            });
        }

        if (control && withHideTimer) {
            launchHideTimer();
        }
    }

    /**
     * Hides the control buttons after a short delay, unless they are shown again before.
     */
    public void launchHideTimer() {
        removeCallbacks(hideRunnable);
        postDelayed(hideRunnable, HIDE_DELAY);
    }

    // Animation ---------------------------------------------------------------------------------

    public void animateWithType(JBTransformViewAnimationType type, Runnable completion) {
        animateWithType(type, null, null, completion);
    }

    /**
     * Pulses the sticker's scale up and back. With ZoomInOutWithoutViews the given views fade out
     * during the first half and back in during the second. The middle runnable runs between the
     * halves, the completion at the end.
     */
    public void animateWithType(JBTransformViewAnimationType type, final ArrayList<View> views,
                                final Runnable middle, final Runnable completion) {
        final boolean withoutViews = type == JBTransformViewAnimationType.JBTransformViewAnimationZoomInOutWithoutViews
                && views != null;

        AnimatorSet zoomIn = new AnimatorSet();
        zoomIn.playTogether(getScaleAnimator(viewScale * ZOOM_SCALE));
        if (withoutViews) {
            for (View view : views) {
                zoomIn.playTogether(ObjectAnimator.ofFloat(view, View.ALPHA, 0.0f).setDuration(ZOOM_DURATION));
            }
        }
        zoomIn.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (middle != null) {
                    middle.run();
                }

                AnimatorSet zoomOut = new AnimatorSet();
                zoomOut.playTogether(getScaleAnimator(viewScale));
                if (withoutViews) {
                    for (View view : views) {
                        zoomOut.playTogether(ObjectAnimator.ofFloat(view, View.ALPHA, 1.0f).setDuration(ZOOM_DURATION));
                    }
                }
                zoomOut.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (completion != null) {
                            completion.run();
                        }
                    }
                });
                zoomOut.start();
            }
        });
        zoomIn.start();
    }

    private Animator getScaleAnimator(float scale) {
        return ObjectAnimator.ofPropertyValuesHolder(this,
                PropertyValuesHolder.ofFloat(View.SCALE_X, scale),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, scale)).setDuration(ZOOM_DURATION);
    }

    /**
     * Stops the hide timer, takes the buttons out of their parent and drops the delegate.
     */
    public void dismiss() {
        removeCallbacks(hideRunnable);
        for (JBTransformControlButton button : controlButtons) {
            if (button.getParent() instanceof ViewGroup) {
                ((ViewGroup) button.getParent()).removeView(button);
            }
        }
        delegate = null;
    }
}
