/*
 * Touches pass from onTouch to the ScaleDragDetector, which calls back onDrag, onScale and
 * onFling. Each of these edits suppMatrix, then checkAndDisplayMatrix shifts it so the image stays
 * centred or fills the view, sets base times supp on the view and tells the listener. Fling and
 * animated zoom run as runnables that repost themselves each frame until done, and a new touch or
 * stopRunnable halts them. A change of view size refits the base matrix while keeping the user's
 * zoom.
 */
package com.minovo.nicecam.ui.photoview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.OverScroller;

import com.minovo.nicecam.ui.photoview.gestures.GestureDetector;
import com.minovo.nicecam.ui.photoview.gestures.OnGestureListener;
import com.minovo.nicecam.ui.photoview.gestures.ScaleDragDetector;

/**
 * Adds pinch zoom, drag and fling to an ImageView by driving its image matrix.
 * <p>
 * The base matrix fits the drawable into the view, shrunk by the fit ratio given to the
 * constructor and centred. The user's zoom and pan live in a separate matrix, whose scale stays
 * between the minimum (1, the fitted image) and the maximum scale. The attacher does not register
 * itself on the view: the owner forwards touches to {@link #onTouch}.
 */
public class PhotoViewAttacher implements View.OnTouchListener, OnGestureListener,
        ViewTreeObserver.OnGlobalLayoutListener {

    public interface OnMatrixChangedListener {
        void onMatrixChanged(float scale, RectF rect);
    }

    public static final float DEFAULT_MAX_SCALE = 3.0f;

    public static final float DEFAULT_MIN_SCALE = 1.0f;

    private static final int ZOOM_DURATION = 200;

    private final Interpolator interpolator = new AccelerateDecelerateInterpolator();

    /**
     * Bounds of the user scale: 1 is the fitted image, 3 is three times it.
     */
    private final float minScale = DEFAULT_MIN_SCALE;

    private final float maxScale = DEFAULT_MAX_SCALE;

    /** Share of the view that the fitted image fills at the minimum scale. */
    private final float fitRatio;

    private final ImageView imageView;

    private final GestureDetector scaleDragDetector;

    /**
     * Fits the drawable to the view; rebuilt on each refit.
     */
    private final Matrix baseMatrix = new Matrix();

    /**
     * Scratch for base then supp; getDrawMatrix overwrites it on every call, while
     * getDisplayMatrix hands out a copy.
     */
    private final Matrix drawMatrix = new Matrix();

    /**
     * The user's zoom and pan, applied after the base matrix in view coordinates.
     */
    private final Matrix suppMatrix = new Matrix();

    /**
     * Reused by getDisplayRect(Matrix), so its content changes on the next call; the public
     * getDisplayRect returns a copy.
     */
    private final RectF displayRect = new RectF();

    private final float[] matrixValues = new float[9];

    private OnMatrixChangedListener matrixChangeListener;

    private boolean zoomEnabled;

    /**
     * Starts false, so gestures are ignored until toggleTouchEnable(true).
     */
    private boolean touchEnable;

    /**
     * Last seen view size, so onGlobalLayout refits only when the size really changes.
     */
    private int viewWidth;

    private int viewHeight;

    private FlingRunnable currentFlingRunnable;

    private AnimatedZoomRunnable currentZoomRunnable;

    public PhotoViewAttacher(ImageView imageView, float fitRatio) {
        this.imageView = imageView;
        this.fitRatio = fitRatio;
        // Listening for layout lets the attacher refit once the view has a size; before that
        // updateBaseMatrix leaves the base matrix as identity.
        imageView.getViewTreeObserver().addOnGlobalLayoutListener(this);
        scaleDragDetector = new ScaleDragDetector(imageView.getContext());
        scaleDragDetector.setOnGestureListener(this);
        setZoomable(true);
    }

    public ImageView getImageView() {
        return imageView;
    }

    public void setOnMatrixChangeListener(OnMatrixChangedListener listener) {
        matrixChangeListener = listener;
    }

    public void setZoomable(boolean zoomable) {
        zoomEnabled = zoomable;
        update();
    }

    public void toggleTouchEnable(boolean enable) {
        touchEnable = enable;
    }

    public boolean isTouchEnable() {
        return touchEnable;
    }

    public float getMinimumScale() {
        return minScale;
    }

    public float getScale() {
        suppMatrix.getValues(matrixValues);
        float scaleX = matrixValues[Matrix.MSCALE_X];
        float skewY = matrixValues[Matrix.MSKEW_Y];
        // Scale is the length of the matrix's first column, which holds under rotation too; a
        // plain scale of 2 gives sqrt(4 + 0) = 2.
        return (float) Math.sqrt(scaleX * scaleX + skewY * skewY);
    }

    /** Zooms about the view centre to the scale, clamped to the minimum and maximum. */
    public void setScale(float scale, boolean animate) {
        scale = Math.max(minScale, Math.min(maxScale, scale));
        float focalX = imageView.getWidth() / 2f;
        float focalY = imageView.getHeight() / 2f;
        if (animate) {
            stopRunnable();
            currentZoomRunnable = new AnimatedZoomRunnable(getScale(), scale, focalX, focalY);
            imageView.post(currentZoomRunnable);
        } else {
            // Matrix.setScale replaces the whole supp matrix, so any pan is dropped and the image
            // is scaled about the view centre, then re-centred or clamped.
            suppMatrix.setScale(scale, scale, focalX, focalY);
            checkAndDisplayMatrix();
        }
    }

    /** Refits the drawable and resets the user's zoom and pan. */
    public void update() {
        update(false);
    }

    /**
     * Refits the drawable to the view. With syncMatrix the user's zoom and pan are kept, so a
     * drawable of another resolution replaces the old one in the same place.
     */
    public void update(boolean syncMatrix) {
        if (zoomEnabled) {
            // MATRIX lets the image matrix take effect; FIT_CENTER in the other branch lets the
            // view fit the image itself.
            imageView.setScaleType(ImageView.ScaleType.MATRIX);
            updateBaseMatrix(imageView.getDrawable());
            if (!syncMatrix) {
                suppMatrix.reset();
            }
            checkAndDisplayMatrix();
        } else {
            suppMatrix.reset();
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
    }

    /** Stops a running fling or zoom animation. */
    public void stopRunnable() {
        if (currentFlingRunnable != null) {
            currentFlingRunnable.cancel();
            currentFlingRunnable = null;
        }
        if (currentZoomRunnable != null) {
            // A zoom is stopped by removing its pending post; a fling's scroller is forced to
            // finish, so its next run returns at once.
            imageView.removeCallbacks(currentZoomRunnable);
            currentZoomRunnable = null;
        }
    }

    /** A copy of the drawable's bounds on the view, or null without a drawable. */
    public RectF getDisplayRect() {
        // Bounds are applied to suppMatrix first, so the rect matches the clamped matrix.
        checkMatrixBounds();
        RectF rect = getDisplayRect(getDrawMatrix());
        return rect == null ? null : new RectF(rect);
    }

    /** A copy of the matrix that maps the drawable onto the view. */
    public Matrix getDisplayMatrix() {
        return new Matrix(getDrawMatrix());
    }

    public Matrix getDrawMatrix() {
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(suppMatrix);
        return drawMatrix;
    }

    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        // Returning false while disabled or without a drawable leaves the touch to the view.
        if (!touchEnable || !zoomEnabled || imageView.getDrawable() == null) {
            return false;
        }
        ViewParent parent = v.getParent();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (parent != null) {
                    // While a finger is down the parent may not intercept, so a surrounding
                    // scroller cannot take the drag; lift or cancel gives it back.
                    parent.requestDisallowInterceptTouchEvent(true);
                }
                // A new touch halts a fling or zoom animation so the finger takes over where it
                // stopped.
                stopRunnable();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (parent != null) {
                    parent.requestDisallowInterceptTouchEvent(false);
                }
                break;
            default:
        }
        return scaleDragDetector.onTouchEvent(ev);
    }

    @Override
    public void onDrag(float dx, float dy) {
        // Drags during a pinch are ignored, so a two-finger gesture only scales.
        if (scaleDragDetector.isScaling()) {
            return;
        }
        suppMatrix.postTranslate(dx, dy);
        checkAndDisplayMatrix();
    }

    @Override
    public void onFling(float startX, float startY, float velocityX, float velocityY) {
        currentFlingRunnable = new FlingRunnable();
        currentFlingRunnable.fling(imageView.getWidth(), imageView.getHeight(), (int) velocityX, (int) velocityY);
        imageView.post(currentFlingRunnable);
    }

    @Override
    public void onScale(float scaleFactor, float focusX, float focusY) {
        float scale = getScale();
        // The target is clamped before the ratio is taken: at scale 2.5 a factor of 1.6 aims at 4,
        // clamps to 3, and applies 1.2.
        float target = Math.max(minScale, Math.min(maxScale, scale * scaleFactor));
        float factor = target / scale;
        suppMatrix.postScale(factor, factor, focusX, focusY);
        snapScale(target);
        checkAndDisplayMatrix();
    }

    /** Writes the scale exactly, so a zoom that ends on a bound compares equal to it. */
    private void snapScale(float scale) {
        suppMatrix.getValues(matrixValues);
        matrixValues[Matrix.MSCALE_X] = scale;
        matrixValues[Matrix.MSCALE_Y] = scale;
        suppMatrix.setValues(matrixValues);
    }

    @Override
    public void onGlobalLayout() {
        // Refits when the view gets its size or changes it, keeping the user's zoom.
        if (imageView.getWidth() != viewWidth || imageView.getHeight() != viewHeight) {
            viewWidth = imageView.getWidth();
            viewHeight = imageView.getHeight();
            update(true);
        }
    }

    private void checkAndDisplayMatrix() {
        // checkMatrixBounds is false only without a drawable, and then nothing is shown or
        // reported.
        if (checkMatrixBounds()) {
            imageView.setImageMatrix(getDrawMatrix());
            if (matrixChangeListener != null) {
                RectF rect = getDisplayRect(getDrawMatrix());
                if (rect != null) {
                    matrixChangeListener.onMatrixChanged(getScale(), rect);
                }
            }
        }
    }

    /** Keeps the image centred when smaller than the view and its edges on screen when larger. */
    private boolean checkMatrixBounds() {
        RectF rect = getDisplayRect(getDrawMatrix());
        if (rect == null) {
            return false;
        }
        float height = rect.height();
        float width = rect.width();
        float deltaX = 0;
        float deltaY = 0;

        int viewH = imageView.getHeight();
        // On each axis a smaller image is centred and a larger one leaving a gap is pulled back to
        // that edge; a view 1000 high with an image 600 high at top 100 gives deltaY (1000 - 600)
        // / 2 - 100 = 100, moving its top to 200.
        if (height <= viewH) {
            deltaY = (viewH - height) / 2 - rect.top;
        } else if (rect.top > 0) {
            deltaY = -rect.top;
        } else if (rect.bottom < viewH) {
            deltaY = viewH - rect.bottom;
        }

        int viewW = imageView.getWidth();
        if (width <= viewW) {
            deltaX = (viewW - width) / 2 - rect.left;
        } else if (rect.left > 0) {
            deltaX = -rect.left;
        } else if (rect.right < viewW) {
            deltaX = viewW - rect.right;
        }

        // The shift stays in suppMatrix, so later gestures start from the corrected place.
        suppMatrix.postTranslate(deltaX, deltaY);
        return true;
    }

    private RectF getDisplayRect(Matrix matrix) {
        Drawable d = imageView.getDrawable();
        if (d == null) {
            return null;
        }
        displayRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        matrix.mapRect(displayRect);
        return displayRect;
    }

    /** Fits the drawable into the view centre at fitRatio of the view. */
    private void updateBaseMatrix(Drawable d) {
        baseMatrix.reset();
        if (d == null) {
            return;
        }
        float viewW = imageView.getWidth();
        float viewH = imageView.getHeight();
        int drawableW = d.getIntrinsicWidth();
        int drawableH = d.getIntrinsicHeight();
        // Before layout, or for a drawable without intrinsic size, the base stays identity;
        // onGlobalLayout refits once sizes exist.
        if (viewW <= 0 || viewH <= 0 || drawableW <= 0 || drawableH <= 0) {
            return;
        }
        // View 1080x1920, drawable 2000x1000, fitRatio 0.9: min(0.54, 1.92) * 0.9 = 0.486, an
        // image 972x486 shifted by (54, 717).
        float scale = Math.min(viewW / drawableW, viewH / drawableH) * fitRatio;
        baseMatrix.postScale(scale, scale);
        baseMatrix.postTranslate((viewW - drawableW * scale) / 2f, (viewH - drawableH * scale) / 2f);
    }

    private class AnimatedZoomRunnable implements Runnable {

        private final float focalX;

        private final float focalY;

        private final long startTime;

        private final float zoomStart;

        private final float zoomEnd;

        AnimatedZoomRunnable(float currentZoom, float targetZoom, float focalX, float focalY) {
            this.focalX = focalX;
            this.focalY = focalY;
            startTime = System.currentTimeMillis();
            zoomStart = currentZoom;
            zoomEnd = targetZoom;
        }

        @Override
        public void run() {
            // t is the elapsed share of 200 ms, capped at 1; the interpolated target becomes a
            // ratio to the current scale, because postScale multiplies.
            float t = Math.min(1f, (System.currentTimeMillis() - startTime) / (float) ZOOM_DURATION);
            float scale = zoomStart + interpolator.getInterpolation(t) * (zoomEnd - zoomStart);
            float factor = scale / getScale();
            suppMatrix.postScale(factor, factor, focalX, focalY);
            if (t >= 1f) {
                // On the last frame the exact end scale is written, so rounding over frames leaves
                // no drift.
                snapScale(zoomEnd);
            }
            checkAndDisplayMatrix();
            if (t < 1f) {
                Compat.postOnAnimation(imageView, this);
            } else if (currentZoomRunnable == this) {
                currentZoomRunnable = null;
            }
        }
    }

    private class FlingRunnable implements Runnable {

        private final OverScroller scroller = new OverScroller(imageView.getContext());

        private int currentX;

        private int currentY;

        void cancel() {
            scroller.forceFinished(true);
        }

        void fling(int viewWidth, int viewHeight, int velocityX, int velocityY) {
            RectF rect = getDisplayRect();
            if (rect == null) {
                return;
            }
            // The fling runs on the offset of the view's top-left inside the image, from 0 to
            // image size minus view size per axis, which stays 0 on an axis where the image fits.
            int startX = Math.round(-rect.left);
            int startY = Math.round(-rect.top);
            int minX = 0;
            int maxX = 0;
            int minY = 0;
            int maxY = 0;
            if (viewWidth < rect.width()) {
                maxX = Math.round(rect.width() - viewWidth);
            }
            if (viewHeight < rect.height()) {
                maxY = Math.round(rect.height() - viewHeight);
            }
            currentX = startX;
            currentY = startY;
            if (startX != maxX || startY != maxY) {
                scroller.fling(startX, startY, velocityX, velocityY, minX, maxX, minY, maxY, 0, 0);
            }
        }

        @Override
        public void run() {
            if (scroller.isFinished()) {
                return;
            }
            if (scroller.computeScrollOffset()) {
                int newX = scroller.getCurrX();
                int newY = scroller.getCurrY();
                // Offsets grow as the image moves left, so the matrix moves by old minus new; x
                // going from 100 to 140 shifts the image 40 left.
                suppMatrix.postTranslate(currentX - newX, currentY - newY);
                checkAndDisplayMatrix();
                currentX = newX;
                currentY = newY;
                // Reposts each frame until computeScrollOffset reports the fling has ended.
                Compat.postOnAnimation(imageView, this);
            }
        }
    }
}
