/*
 * Draws a translucent white overlay over the view bounds with a soft-edged clear circle marking
 * the blur focus, and lets the user drag and pinch that circle. onTouchAction fades the view in on
 * touch down and out on release, then feeds each event to a scale detector and a gesture detector,
 * whose listeners move or resize the circle, clamp it and invalidate. onDraw renders the circle
 * into an offscreen bitmap shrunk by screen density and stretches it back over viewRect.
 * toggleBlurUI posts fades that act only if no newer toggle or touch has bumped animationCount
 * since, unless forced. Nothing is drawn unless both drawFlag and enableTouchMode are set.
 */
package com.minovo.nicecam.ui.filter;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.privodex.lib.others.JBDevice;
import com.minovo.nicecam.util.animation.AnimatorCreator;

/**
 * Touch view that draws the blur focus area for the filter selector.
 */
public class JBFilterBlurTouchView extends View {
    //<editor-fold desc="Member">
    private static final String TAG = "FilterBlurTouchView";

    protected GestureDetector mGestureDetector;
    protected GestureListener mGestureListener;

    protected ScaleGestureDetector mScaleDetector;
    protected ScaleListener mScaleListener;

    public Animator fadeIn;
    public Animator fadeOut;
    public int animationCount = 0;

    public float distanceFocusX;
    public float distanceFocusY;

    private final RectF bitmapRect = new RectF();
    /**
     * Converts view pixels to offscreen bitmap pixels; at density 3, bounds 1080 wide give a
     * bitmap 360 wide.
     */
    private final float bitmapRectScale =
            (float) (1.0 / JBDevice.getScreenDensity());
    private final Rect blurBitmapRect = new Rect();
    /**
     * Ratio set by setBlurDistance, at least 0.04 for non-negative inputs; drawBlurDistance turns
     * it into the blur mask width in pixels.
     */
    private float blurDistance = 0.0f;
    private Paint blurPaint = new Paint();
    public float maximumBlurRadius;
    public float minimumBlurRadius;
    /**
     * Fraction of the longer side of viewRect, kept between minimumBlurRadius and
     * maximumBlurRadius while pinching.
     */
    public float blurRadius = 0.4f;
    /**
     * Measured in view pixels from the top-left of viewRect; set to -1 when touch mode is turned
     * off or values are reset.
     */
    public float blurX = -1;
    public float blurY = -1;

    /**
     * What blurBitmap currently holds; drawBlurRadius is in pixels, while blurRadius is a
     * fraction.
     */
    private float drawBlurX;
    private float drawBlurY;
    private float drawBlurRadius;
    private float drawBlurDistance;

    private Bitmap blurBitmap;
    private Canvas blurCanvas;

    public boolean drawFlag = false;
    public boolean enableTouchMode = false;
    /**
     * Set when toggleBlurUI shows the view; a hide request that is not forced as visible only
     * fades out while this is set.
     */
    public boolean isToggleActionOn = false;

    private Paint viewAreaPaint = new Paint();

    private RectF viewRect = new RectF();
    //</editor-fold>

    //<editor-fold desc="behavior of class">
    public JBFilterBlurTouchView(Context context, RectF bounds, float blurDistanceRatio1, float blurDistanceRatio2) {
        super(context);

        this.viewRect.set(bounds);

        // Only the width and height of this rect are used, to size blurBitmap.
        this.bitmapRect.set(
                viewRect.left * bitmapRectScale,
                viewRect.top * bitmapRectScale,
                viewRect.right * bitmapRectScale, viewRect.bottom * bitmapRectScale);

        initDefaultPaint();

        setLayerType(View.LAYER_TYPE_HARDWARE, null);

        // Both calls read viewRect, so the bounds must be stored first.
        setDefaultBlurValues();
        setBlurDistance(blurDistanceRatio1, blurDistanceRatio2);

        // Sizes are truncated to int, so bounds smaller than one bitmap pixel make createBitmap
        // throw.
        blurBitmap = Bitmap.createBitmap((int) bitmapRect.width(), (int) bitmapRect.height(), Bitmap.Config.ARGB_8888);
        blurCanvas = new Canvas(blurBitmap);

        invalidate();
    }

    private void initDefaultPaint() {
        viewAreaPaint.setStyle(Paint.Style.FILL);
        viewAreaPaint.setColor(0xFFFFFFFF);
        // SRC_OUT keeps this fill only where the bitmap is transparent, so drawn after the circle
        // it leaves a hole with soft edges; alpha 204 gives the 80% white veil.
        viewAreaPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
        viewAreaPaint.setAlpha(255 * 8 / 10);

        mScaleListener = new ScaleListener();
        mScaleDetector = new ScaleGestureDetector(getContext(), mScaleListener);
        mGestureListener = new GestureListener();
        mGestureDetector = new GestureDetector(getContext(), mGestureListener, null, true);
        // With long press on, a finger held still would stop later onScroll calls, so dragging
        // after a pause would not move the circle.
        mGestureDetector.setIsLongpressEnabled(false);
    }

    public boolean isEnableTouchMode() {
        return enableTouchMode;
    }

    public float getBlurX() {
        // Normalised to width; blurX 540 in a view 1080 wide returns 0.5.
        return blurX/viewRect.width();
    }

    public float getBlurY() {
        return blurY/viewRect.height();
    }

    public float getBlurRadius() {
        return blurRadius;
    }

    public float getBlurViewDistance() {
        return this.blurDistance;
    }
    public float getBlurDrawDistance() {
        // A view distance of 0.2 returns 0.4.
        return this.blurDistance*2.0f;
    }

    public void setDefaultBlurValues(){
        this.maximumBlurRadius = 0.7f;
        this.minimumBlurRadius = 0.1f;
        this.blurRadius = 0.4f;
        this.blurX = viewRect.width()/2;
        this.blurY = viewRect.height()/2;
        // Zeroing the stored draw values makes the next onDraw see a change and redraw the bitmap.
        this.drawBlurX = 0.0f;
        this.drawBlurY = 0.0f;
        this.drawBlurRadius = 0;
        this.drawBlurDistance = 0.0f;
    }

    public void setBlurBoundsValues(RectF bounds) {
        this.viewRect.set(bounds);
        this.bitmapRect.set(
                viewRect.left * bitmapRectScale,
                viewRect.top * bitmapRectScale,
                viewRect.right * bitmapRectScale, viewRect.bottom * bitmapRectScale);
        int width = (int) bitmapRect.width();
        int height = (int) bitmapRect.height();
        // The bitmap is replaced only if it exists, so after resetAllValues it stays null and
        // onDraw draws nothing.
        if (blurBitmap != null && width > 0 && height > 0
                && (width != blurBitmap.getWidth() || height != blurBitmap.getHeight())) {
            // The old bitmap is recycled before its replacement is made, so two bitmaps are not
            // held at once.
            blurBitmap.recycle();
            blurBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            blurCanvas = new Canvas(blurBitmap);
            // Same scaling as setBlurDistance, applied to the new longer side.
            drawBlurDistance = blurDistance * Math.max(viewRect.width(), viewRect.height()) * 0.25f;
            blurPaint.setMaskFilter(new BlurMaskFilter(drawBlurDistance, BlurMaskFilter.Blur.NORMAL));
        }
    }

    public void setBlurDistance(float ratio1, float ratio2) {

        float mMinBlurring = 0.04f;
        float mBlurringRange = 0.4f;
        float mProgressForBlurringRadius = 0.25f;

        float downSamplingBitmapOfViewLength = Math.max(viewRect.width(), viewRect.height());
        // Ratios 0.5 and 1 give 0.5*1*0.4+0.04 = 0.24; with a longer side of 1080 the mask width
        // is 0.24*1080*0.25 = 64.8 pixels.
        blurDistance = ratio1 * ratio2 * mBlurringRange + mMinBlurring;
        drawBlurDistance = blurDistance * downSamplingBitmapOfViewLength * mProgressForBlurringRadius;

        blurPaint.setMaskFilter(new BlurMaskFilter(drawBlurDistance, BlurMaskFilter.Blur.NORMAL));
        blurPaint.setStyle(Paint.Style.FILL);
        blurPaint.setColor(0xFF000000);

    }

    public void resetAllValues(){
        this.enableTouchMode = false;
        this.blurY = -1;
        this.blurX = -1;
        this.blurRadius = 0.4f;
        setDefaultBlurValues();
        // Recycling here means setBlurBoundsValues will not build a new bitmap either.
        if (blurBitmap != null) {
            blurBitmap.recycle();
            blurBitmap = null;
        }
    }

    public void changeTouchMode(boolean enableTouchMode) {
        this.enableTouchMode = enableTouchMode;
        // Turning touch mode on re-centres the circle at default size; turning it off parks the
        // point at -1.
        if(this.enableTouchMode){
            setDefaultBlurValues();
        }else{
            this.blurY = -1;
            this.blurX = -1;
        }
    }

    public void toggleBlurUI(boolean visible){
        toggleBlurUI(visible, false, 0, 0);
    }

    public void toggleBlurUI(boolean visible, boolean force){
        toggleBlurUI(visible, force, 0, 0);
    }

    public void toggleBlurUI(final boolean visible, final boolean force,
                             float delay, float duration) {
        // Each call bumps the counter and captures its value; touch down and up bump it too, so a
        // posted runnable that runs after a newer request or touch does nothing.
        animationCount++;
        final int nowAnimationCount = animationCount;
        final float DEFAULT_ANIMATION_DURATION = 300L;
        // Duration is in seconds; 0 means 300 ms, 0.5 gives 500 ms.
        final long nowDuration = (duration == 0.0f ? (long) DEFAULT_ANIMATION_DURATION: (long) (duration * 1000.0f));
        Runnable r = new Runnable() {
            @Override
            public void run() {
                // force skips both the touch-mode check and the staleness check.
                if ((enableTouchMode && nowAnimationCount == animationCount) || force) {

                    // blur view에서 트리거된 상태가 아닐 때,
                    // 끄기 요청을 하지 않으면, 끌 수 없게 하기.

                    if (visible
                            || isToggleActionOn) {

                        if (visible) {
                            drawFlag = true;
                            isToggleActionOn = true;

                            // Any running fade is cancelled first so two alpha animators do not
                            // fight over the view.
                            cancelAnimation();
                            invalidate();
                            fadeIn = AnimatorCreator.createAlphaAnimator(JBFilterBlurTouchView.this, 0.0f, 1.0f, null);
                            fadeIn.setDuration(nowDuration);
                            fadeIn.start();
                        } else {
                            isToggleActionOn = false;

                            // A fade-out only starts if the circle has been drawn since a show or
                            // touch.
                            if (drawFlag) {
                                cancelAnimation();
                                fadeOut = AnimatorCreator.createAlphaAnimator(JBFilterBlurTouchView.this, 1.0f, 0.0f, null);
                                fadeOut.setDuration(nowDuration);
                                fadeOut.start();
                            }
                        }

                    }
                }
            }
        };

        // Delay is in seconds; with no delay the runnable still runs later through post, not
        // inline.
        if(delay == 0.0f) {
            post(r);
        } else {
            postDelayed(r, (long) (delay * 1000.0f));
        }
    }

    //</editor-fold>

    //<editor-fold desc="Member inner class">
    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            // The offset between the pinch focus and the circle centre is kept so the circle
            // follows the fingers without jumping to the focus point.
            distanceFocusX = detector.getFocusX() - blurX;
            distanceFocusY = detector.getFocusY() - blurY;
            return super.onScaleBegin(detector);
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // Scaling is multiplicative: 0.4 times 1.5 gives 0.6, another 1.5 gives 0.9, clamped
            // to 0.7.
            blurRadius *= detector.getScaleFactor();
            if(blurRadius < minimumBlurRadius) {
                blurRadius = minimumBlurRadius;
            } else if(blurRadius > maximumBlurRadius) {
                blurRadius = maximumBlurRadius;
            }

            float focusX = detector.getFocusX();
            float focusY = detector.getFocusY();

            blurX = focusX - JBFilterBlurTouchView.this.distanceFocusX;
            blurY = focusY - JBFilterBlurTouchView.this.distanceFocusY;
            clampingPoint();

            JBFilterBlurTouchView.this.invalidate();
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            super.onScaleEnd(detector);
        }
    }

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Only single-pointer scrolls outside a pinch move the circle; during a pinch
            // ScaleListener moves it instead.
            if(e1 != null && e2 != null
                    && e1.getPointerCount() <= 1 && e2.getPointerCount() <= 1
                    && !mScaleDetector.isInProgress()) {
                // distanceX is the previous position minus the current one, so subtracting moves
                // the circle with the finger.
                blurX -= distanceX;
                blurY -= distanceY;
                clampingPoint();
                invalidate();
                return super.onScroll(e1, e2, distanceX, distanceY);
            }
            return false;
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (drawFlag && enableTouchMode) {

            canvas.save();

            canvas.clipRect(viewRect);

            if (blurBitmap != null && blurCanvas != null) {

                // The bitmap is redrawn when the position or radius differs from the stored draw
                // values.
                if (drawBlurX != blurX || drawBlurY != blurY || drawBlurRadius != blurRadius) {

                    float downSamplingBitmapOfViewLength = Math.max(viewRect.width(), viewRect.height());

                    drawBlurX = blurX;
                    drawBlurY = blurY;
                    // A fraction of 0.4 on a longer side of 1080 gives a circle radius of 432
                    // pixels.
                    drawBlurRadius = blurRadius * downSamplingBitmapOfViewLength;
                    Matrix matrix = new Matrix();
                    // The matrix lets the circle be drawn in view coordinates while landing in the
                    // density-scaled bitmap.
                    matrix.postScale(bitmapRectScale, bitmapRectScale);
                    blurCanvas.save();
                    blurCanvas.setMatrix(matrix);
                    // The bitmap is cleared to transparent so the SRC_OUT fill sees only the new
                    // circle.
                    blurCanvas.drawColor(0x00000000, PorterDuff.Mode.CLEAR);
                    blurCanvas.drawCircle(drawBlurX, drawBlurY, drawBlurRadius, blurPaint);
                    blurCanvas.drawPaint(viewAreaPaint);
                    blurCanvas.restore();
                }
                blurBitmapRect.set(0,0,blurBitmap.getWidth(),blurBitmap.getHeight());
                // The bitmap origin maps to the top-left of viewRect, matching how blurX and blurY
                // are measured, and the small bitmap is scaled up to full size.
                canvas.drawBitmap(blurBitmap, blurBitmapRect, viewRect, null);
            }

            canvas.restore();
        }
    }

    public boolean onTouchAction(View v, MotionEvent event) {
        // Returning false lets the caller handle the event when touch mode is off; the view
        // argument is not read.
        if(!enableTouchMode) {
            return false;
        }

        // getAction keeps pointer-index bits, so secondary pointer down and up skip both cases and
        // only reach the detectors.
        switch(event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                cancelAnimation();
                // Bumping the counter makes any posted toggle from before this touch a no-op.
                animationCount++;
                fadeIn = AnimatorCreator.createAlphaAnimator(JBFilterBlurTouchView.this, 0.0f, 1.0f, null);
                fadeIn.setDuration(300L);
                fadeIn.start();
                drawFlag = true;
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                cancelAnimation();
                animationCount++;
                fadeOut = AnimatorCreator.createAlphaAnimator(JBFilterBlurTouchView.this, 1.0f, 0.0f, null);
                fadeOut.setDuration(300L);
                fadeOut.start();
                break;
            }
        }

        // The scale detector runs first so isInProgress is current when onScroll checks it; both
        // need every event, down included, to track a gesture.
        mScaleDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);

        return true;
    }

    public void clampingPoint() {
        // Keeps the point inside the view-local range: blurX -20 becomes 0, and 1100 in a view
        // 1080 wide becomes 1080.
        if(blurX < 0) {
            blurX = 0;
        } else if(blurX > viewRect.width()) {
            blurX = viewRect.width();
        }

        if(blurY < 0) {
            blurY = 0;
        } else if(blurY > viewRect.height()) {
            blurY = viewRect.height();
        }
    }

    public void cancelAnimation(){
        // Only running animators are cancelled, so a finished one is left as it is.
        if(fadeIn != null && fadeIn.isRunning()){
            fadeIn.cancel();
        }
        if(fadeOut != null && fadeOut.isRunning()){
            fadeOut.cancel();
        }
    }

    //</editor-fold>
}
