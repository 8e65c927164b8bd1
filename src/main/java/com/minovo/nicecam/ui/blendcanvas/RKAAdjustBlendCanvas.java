/*
 * Lets the user place a bitmap over a background: one finger drags it, and two fingers scale and
 * rotate it about its center while dragging by their midpoint. Build it with the bitmap
 * constructor, then call init, which adds three stacked views and centers the bitmap in the
 * display rect. Once its runnable runs on the upper view, init plays a shrink-and-return bounce,
 * then calls the delegate. Each event rebuilds actionMatrix and imageMatrix and passes them to the
 * upper TouchImageView. Placement is totalX/totalY, the settled bitmap center, plus transX/transY,
 * the current gesture offset, which saveDistance folds in when a finger lifts.
 */
package com.minovo.nicecam.ui.blendcanvas;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class RKAAdjustBlendCanvas extends RelativeLayout {

    /**
     * Bitmap-to-view transform the upper view draws with; rebuilt on every bounce frame and touch
     * move.
     */
    public Matrix actionMatrix;
    /**
     * Snapshot of actionMatrix taken at each touch phase change; every move restarts from it, so
     * an offset that is a total since the gesture began is applied once, not once per frame.
     */
    private Matrix actionSaveMatrix;
    public Matrix animationMatrix;
    public RectF blendBitmapRect;
    private Bitmap blendBitmap;
    private ImageView blendImageView;
    public TouchImageView upperImageView;
    private ValueAnimator bounceAnimator;
    /**
     * Bounce phase, stepped DOWN, then UP, then STOP by the animator's end listener.
     */
    public int turn;
    private BounceAnimationDelegate delegate;

    private final int DOWN = 1;
    private final int STOP = 3;
    private final int UP = 2;
    private float angle = 0;
    private float beforeDegree = 0;
    private Context context;
    /**
     * Rotation in degrees at the start of the current two-finger gesture; distanceRatio likewise
     * holds the scale at that start.
     */
    private float degreeRatio = 1;

    /**
     * Top-left of the display rect, subtracted in imageMatrix so that matrix is relative to the
     * rect.
     */
    private float diplayLeft = 0;
    private float diplayTop = 0;
    private RectF displayRect;
    private float distanceRatio = 1;
    private float doubleDistanceX = 0;
    private float doubleDistanceY = 0;
    /**
     * Finger spacing when the two-finger gesture began; current spacing is divided by it.
     */
    private float doubleTouchDistance;
    private float doubleTransX = 0;
    private float doubleTransY = 0;
    protected boolean isMultiTouch = false;
    private Matrix imageMatrix;
    private Matrix imageSaveMatrix;
    private ImageView underImageView;
    private Bitmap underBitmap;

    /**
     * Net gesture translation since init, excluding the initial centering; reported by
     * getCurrentPosition.
     */
    private float moveX = 0;
    private float moveY = 0;
    private float newDistance;
    /**
     * Set when one of two fingers lifts, so the next single-finger move re-anchors the drag on the
     * remaining finger instead of jumping.
     */
    private boolean resetDragStartPosition = false;
    private float scale = 1;
    /**
     * Settled position of the bitmap center in view coordinates; the gesture offset transX/transY
     * is added on top.
     */
    public float totalX = 0;
    public float totalY = 0;
    private float transDistanceX = 0;
    private float transDistanceY = 0;
    /**
     * Offset of the gesture in progress; zeroed by saveDistance once folded into totalX/totalY.
     */
    public float transX = 0;
    public float transY = 0;

    public RKAAdjustBlendCanvas(Context context, AttributeSet attrs) {
        super(context, attrs);
        turn = DOWN;
    }

    public RKAAdjustBlendCanvas(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        turn = DOWN;
    }

    /**
     * Only constructor that stores the context, delegate and bitmaps that init needs; sizes the
     * canvas and centers it in its parent.
     */
    public RKAAdjustBlendCanvas(Context context, BounceAnimationDelegate delegate, int width, int height, Bitmap blendBitmap, Bitmap underBitmap) {
        super(context);
        turn = DOWN;
        this.context = context;
        this.delegate = delegate;
        this.blendBitmap = blendBitmap;
        this.underBitmap = underBitmap;
        RelativeLayout.LayoutParams blendcanvasParam = new RelativeLayout.LayoutParams(width, height);
        blendcanvasParam.addRule(RelativeLayout.CENTER_IN_PARENT);
        setLayoutParams(blendcanvasParam);
    }

    public void init(RelativeLayout.LayoutParams blendcanvas_param, int blendcanvas_padding, RectF rect, float initialScale) {
        actionSaveMatrix = new Matrix();
        actionMatrix = new Matrix();
        imageSaveMatrix = new Matrix();
        imageMatrix = new Matrix();

        scale = initialScale;
        displayRect = new RectF(0, 0, 0, 0);
        displayRect.set(rect);
        blendBitmapRect = new RectF(0, 0, blendBitmap.getWidth(), blendBitmap.getHeight());
        // Bitmap center in its own coordinates; blendcanvasPositionSet then adds the centering
        // offset and the rect origin.
        totalX = blendBitmapRect.right / 2;
        totalY = blendBitmapRect.bottom / 2;
        underImageView = new ImageView(context);
        underImageView.setLayoutParams(blendcanvas_param);
        underImageView.setPadding(blendcanvas_padding, blendcanvas_padding, blendcanvas_padding, blendcanvas_padding);
        upperImageView = new TouchImageView(context, displayRect, blendBitmap);
        upperImageView.setLayoutParams(blendcanvas_param);
        upperImageView.setPadding(blendcanvas_padding, blendcanvas_padding, blendcanvas_padding, blendcanvas_padding);
        blendImageView = new ImageView(context);
        blendImageView.setLayoutParams(blendcanvas_param);
        blendImageView.setPadding(blendcanvas_padding, blendcanvas_padding, blendcanvas_padding, blendcanvas_padding);
        // Holds the blended result and stays hidden until showBlendImageView.
        blendImageView.setVisibility(View.INVISIBLE);
        addView(underImageView);
        addView(upperImageView);
        addView(blendImageView);
        underImageView.setImageBitmap(underBitmap);
        // Centering example: a 200x100 bitmap in a rect at (10,20) sized 400x300 gets offsets
        // (100,100), so totalX becomes 100+100+10 = 210 and totalY 50+100+20 = 170.
        blendcanvasPositionSet((int) rect.left, (int) rect.top, ((int) rect.width() - blendBitmap.getWidth()) / 2, ((int) rect.height() - blendBitmap.getHeight()) / 2);

        // Posted to the upper view so the bounce starts on a later pass rather than during init;
        // actionMatrix already holds the centered placement by then.
        upperImageView.post(new Runnable() {
            @Override
            public void run() {
                animationMatrix = new Matrix(actionMatrix);
                upperImageView.setImageMatrix(animationMatrix);
                bounceAnimation();
            }
        });
    }

    // 바운스 애니메이션 (ValueAnimator, Matrix 사용)
    public void bounceAnimation() {
        // DOWN shrinks from the current scale to 80% of it, UP grows back, and STOP hands control
        // to the delegate, ending the chain.
        if (turn == DOWN) {
            startBounceAnimation(scale, (float) (scale * 0.8));
        }else if (turn == UP) {
            startBounceAnimation((float) (scale * 0.8), scale);
        }else {
            delegate.bounceAnimationEnd();
        }
    }

    //ValueAnimation 생성하는 기능
    private void startBounceAnimation(float startScale, float endScale) {
        // Each run lasts 300 ms; the end listener advances turn and calls bounceAnimation again,
        // so a chain started at DOWN yields two runs and then the delegate callback.
        bounceAnimator = ValueAnimator.ofFloat(startScale, endScale);
        bounceAnimator.setDuration(300);

        bounceAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float currentScale = (Float) animation.getAnimatedValue();
                // Rebuilt each frame: move the bitmap center to the origin, scale about it, then
                // place the center at totalX+transX, totalY+transY; no rotation is applied here.
                actionMatrix.reset();
                actionMatrix.setTranslate(-blendBitmapRect.width() / 2, -blendBitmapRect.height() / 2);
                actionMatrix.postScale(currentScale, currentScale, 0, 0);
                actionMatrix.postTranslate(transX + totalX, transY + totalY);
                // Null keeps the upper view's display matrix unchanged; only the draw matrix
                // moves.
                upperImageView.updateCanvasMatrix(actionMatrix, null);
            }
        });

        bounceAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                if (turn == DOWN) {
                    turn = UP;
                } else {
                    turn = STOP;
                }
                bounceAnimation();
            }
        });

        bounceAnimator.start();
    }


    public void onTouchAction(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        // Masking with 255 strips the pointer index so pointer-down and pointer-up events match
        // their cases.
        switch (event.getAction() & 255) {
            case MotionEvent.ACTION_UP: /* 터치 종료 */
                // Last finger up: the current transform becomes the baseline and the drag offset
                // is folded into the totals.
                actionSaveMatrix.set(actionMatrix);
                imageSaveMatrix.set(imageMatrix);
                isMultiTouch = false;
                saveDistance();
                break;
            case MotionEvent.ACTION_DOWN: /* 터치 시작 */
                // Anchors the drag on this finger. E.g. with transX 0, down at x=120 and a move to
                // x=150, dragImage gives transX = 30.
                actionSaveMatrix.set(actionMatrix);
                imageSaveMatrix.set(imageMatrix);
                setTransDistance(x, y);
                break;
            case MotionEvent.ACTION_POINTER_UP: /* 멀티 터치 끝 */
                actionSaveMatrix.set(actionMatrix);
                imageSaveMatrix.set(imageMatrix);
                isMultiTouch = false;
                saveDistance();
                resetDragStartPosition = true;
                break;
            case MotionEvent.ACTION_POINTER_DOWN: /* 멀티 터치 시작 */
                // A pointer-down that leaves fewer than two pointers changes nothing.
                if (event.getPointerCount() >= 2) {
                    actionSaveMatrix.set(actionMatrix);
                    imageSaveMatrix.set(imageMatrix);
                    isMultiTouch = true;
                    // Scale and angle at the gesture start; moves multiply and add to these.
                    distanceRatio = scale;
                    degreeRatio = angle;
                    PointF focuPoint = getFocusPoint(event);
                    // Commits any single-finger drag first, so the two-finger drag starts from
                    // offset zero, anchored at the midpoint.
                    saveDistance();
                    setDoubleTransDistance(focuPoint.x, focuPoint.y);
                    doubleTouchDistance = touchDistance(event);
                    beforeDegree = rotation(event);
                    break;
                }
                break;
            case MotionEvent.ACTION_MOVE: /* 화면에서 손가락 움직임 */
                // Restart from the baseline, since transX/transY are totals since the gesture
                // began.
                actionMatrix.set(actionSaveMatrix);
                imageMatrix.set(imageSaveMatrix);
                if (isMultiTouch) {
                    if (event.getPointerCount() >= 2) {
                        newDistance = touchDistance(event);
                        // Example: fingers 100 px apart at the start with scale 1.5 and now 150 px
                        // apart give 150/100*1.5 = 2.25.
                        scale = newDistance / doubleTouchDistance;
                        scale *= distanceRatio;
                        angle = rotation(event);
                        // The base angle plus how far the finger line has turned; e.g. base 10,
                        // start 30, now 75 gives 55 degrees.
                        angle -= beforeDegree;
                        angle += degreeRatio;
                        PointF focusPoint = getFocusPoint(event);
                        dragImage(focusPoint.x, focusPoint.y);
                        // Rebuilt from scratch, not from the baseline, so scale and rotation act
                        // about the bitmap center, which is then placed at totalX+transX,
                        // totalY+transY.
                        actionMatrix.reset();
                        actionMatrix.setTranslate(-blendBitmapRect.width() / 2, -blendBitmapRect.height() / 2);
                        actionMatrix.postScale(scale, scale, 0, 0);
                        actionMatrix.postRotate(angle, 0, 0);
                        actionMatrix.postTranslate(transX + totalX, transY + totalY);

                        imageMatrix.reset();
                        imageMatrix.setTranslate(-blendBitmapRect.width() / 2, -blendBitmapRect.height() / 2);
                        imageMatrix.postScale(scale, scale, 0, 0);
                        imageMatrix.postRotate(angle, 0, 0);
                        // Same transform, made relative to the display rect's top-left.
                        imageMatrix.postTranslate(transX + totalX - diplayLeft, transY + totalY - diplayTop);
                        break;
                    }
                } else {
                    if (resetDragStartPosition) { /* 멀티터치 작업 완료후 드래그의 시작 위치가 멀티터치의 끝난 위치가 될 수 있도록 조정하는 작업 */
                        resetDistance();
                        setTransDistance(x, y);
                        resetDragStartPosition = false;
                    }
                    // Single finger: shift the baseline by the offset since the anchor.
                    dragImage(x, y);
                    actionMatrix.postTranslate(transX, transY);
                    imageMatrix.postTranslate(transX, transY);
                    break;
                }
                // Reached when multi-touch is flagged but fewer than two pointers remain; the
                // matrices stay at the baseline.
                break;
        }
        // Every event, down and up included, pushes both matrices to the upper view.
        upperImageView.updateCanvasMatrix(actionMatrix, imageMatrix);
    }

    private float touchDistance(MotionEvent motionEvent) {
        // Euclidean distance between pointers 0 and 1; callers check for at least two pointers.
        float distanceX = motionEvent.getX(0) - motionEvent.getX(1);
        float distanceY = motionEvent.getY(0) - motionEvent.getY(1);
        return (float) Math.sqrt((distanceX * distanceX) + (distanceY * distanceY));
    }

    private PointF getFocusPoint(MotionEvent motionEvent) {
        // Midpoint of the two pointers; e.g. x values 100 and 300 give 200.
        float min_pointX = Math.min(motionEvent.getX(0), motionEvent.getX(1));
        float min_pointY = Math.min(motionEvent.getY(0), motionEvent.getY(1));
        return new PointF(min_pointX + ((Math.max(motionEvent.getX(0), motionEvent.getX(1)) - min_pointX) / 2), min_pointY + ((Math.max(motionEvent.getY(0), motionEvent.getY(1)) - min_pointY) / 2));
    }

    private float rotation(MotionEvent motionEvent) {
        // Angle in degrees of the line from pointer 1 to pointer 0; atan2 keeps it within
        // -180..180.
        return (float) Math.toDegrees(Math.atan2(motionEvent.getY(0) - motionEvent.getY(1), motionEvent.getX(0) - motionEvent.getX(1)));
    }

    /**
     * With transDistanceX = transX - anchorX, a point at x gives transX + (x - anchorX), the
     * offset from the anchor added to the offset already held.
     */
    private void dragImage(float x, float y) {
        transX = transDistanceX + x;
        transY = transDistanceY + y;
        doubleTransX = doubleDistanceX + x;
        doubleTransY = doubleDistanceY + y;
    }

    private void setTransDistance(float x, float y) {
        transDistanceX = transX - x;
        transDistanceY = transY - y;
        doubleDistanceX = doubleTransX - x;
        doubleDistanceY = doubleTransY - y;
    }

    private void resetDistance() {
        transY = 0;
        transX = 0;
    }

    private void saveDistance() {
        // Commits the gesture offset to totalX for the matrices and to moveX for the reported
        // position; zeroing trans lets the next gesture start from nothing.
        totalX += transX;
        totalY += transY;
        moveX += transX;
        moveY += transY;
        transX = 0;
        transY = 0;
    }

    private void setDoubleTransDistance(float x, float y) {
        // Re-anchors only the drag offset, on the two-finger midpoint.
        transDistanceX = transX - x;
        transDistanceY = transY - y;
    }

    /**
     * x,y are the display rect origin and center_x/y the centering offsets. actionMatrix scales
     * about the bitmap center and shifts by offset plus origin, while imageMatrix shifts by the
     * offset only. The offsets then move into totalX/totalY, and transX/transY restart at zero.
     */
    public void blendcanvasPositionSet(int x, int y, int center_x, int center_y) {
        diplayLeft = x;
        diplayTop = y;
        transX += center_x;
        transY += center_y;

        actionMatrix.reset();
        actionMatrix.setTranslate(-blendBitmapRect.width() / 2, -blendBitmapRect.height() / 2);
        actionMatrix.postScale(scale, scale, 0, 0);
        actionMatrix.postTranslate(blendBitmapRect.width() / 2, blendBitmapRect.height() / 2);
        actionMatrix.postTranslate(transX + x, transY + y);

        imageMatrix.reset();
        imageMatrix.setTranslate(-blendBitmapRect.width() / 2, -blendBitmapRect.height() / 2);
        imageMatrix.postScale(scale, scale, 0, 0);
        imageMatrix.postTranslate(blendBitmapRect.width() / 2, blendBitmapRect.height() / 2);
        imageMatrix.postTranslate(transX, transY);
        upperImageView.updateCanvasMatrix(actionMatrix, imageMatrix);
        totalX += transX + x;
        totalY += transY + y;
        transX = 0;
        transY = 0;
    }

    /**
     * Swaps the two stacked views for the blended result.
     */
    public void showBlendImageView() {
        underImageView.setVisibility(View.INVISIBLE);
        upperImageView.setVisibility(View.INVISIBLE);
        blendImageView.setVisibility(View.VISIBLE);
    }

    public void hideBlendImageView() {
        underImageView.setVisibility(View.VISIBLE);
        upperImageView.setVisibility(View.VISIBLE);
        blendImageView.setVisibility(View.INVISIBLE);
    }

    /**
     * A copy from the upper view, which stays usable after dismiss recycles the original.
     */
    public Bitmap getCanvasBitmap() {
        return upperImageView.getBitmap();
    }

    public void setCanvasBitmap(Bitmap alphaBitmap) {
        blendImageView.setImageBitmap(alphaBitmap);
    }

    public void setBlendImageAlpha(float alpha) {
        blendImageView.setAlpha(alpha);
    }

    /**
     * Net translation from gestures only, without the initial centering.
     */
    public PointF getCurrentPosition() {
        return new PointF(moveX, moveY);
    }

    public float getCurrentRotation() {
        return angle;
    }

    public float getCurrentScale() {
        return scale;
    }

    public void dismiss() {
        // Drops the children and has the upper view recycle the blend bitmap.
        removeAllViews();
        blendBitmap = null;
        upperImageView.dismiss();
        this.context = null;
    }
}
