/*
 * Draws one sticker or text decoration on top of a picture and lets the user move, pinch-scale,
 * rotate, flip, copy, straighten or remove it. Touches arrive through onTouchAction in screen
 * coordinates: checkTouchObject picks the body or a corner sub-button, then dragRectTo and
 * setScaleWithRotate update itemRect, lineRect, transX/transY, itemScale and itemRotation, and
 * onDraw renders the drawable from those values. Animations are message chains on Handlers that
 * change the same fields one step per message: custom mode, remove, copy, flip, straighten and the
 * guide-line fades. isDecoAnimationWorking blocks touch and most animation starters while a chain
 * runs. setDefaultValues and the drawables must be in place before sizing, drawing or the custom
 * setters are used.
 */
package com.minovo.nicecam.deco;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.RelativeLayout;

import com.privodex.lib.engine.JBPath;
import com.privodex.lib.others.JBResource;
import com.minovo.nicecam.R;
import com.minovo.nicecam.util.SVGUtil;
import com.minovo.nicecam.util.old.Executor;
import com.minovo.nicecam.util.old.Utils;

import java.util.ArrayList;

public class DecoItem extends View {

    public static String TAG = "DecoItem";

    /**
     * Chooses which sub-buttons are drawn and hit-tested (stickers get color, flip and scale; text
     * only scale) and which size cap scaleRect applies.
     */
    public enum DECO_TYPE {TEXT, STICKER}

    /**
     * Request passed to toggleGuideLine: TURN_ON fades the outline in, TURN_OFF fades it out,
     * TOGGLE fades it in and then schedules a fade-out one second later.
     */
    private enum GUIDE_LINE {TURN_ON, TURN_OFF, TOGGLE}

    /**
     * checkTouchObject assigns LT, LB, RT or RB; a single tap acts on LT (custom mode) and LB
     * (flip), and a drag acts on RT (scale and rotate around the item center).
     */
    public enum EDGE_POSITION {LT, TC, RT, LC, RC, LB, BC, RB}

    protected String source;
    protected SVGUtil.JBDecoItemType type;
    protected DECO_TYPE decoType;

    /**
     * Copied in setDefaultValues; its size sets the layout params and its shorter side is the
     * basis for getScaledResourceSize.
     */
    protected RectF viewRect;
    /**
     * The picture's area in view coordinates; it is the clip rect, the custom-mode target center,
     * the bounds for copy targets and the origin for picture-relative results.
     */
    protected RectF pictureRect;

    /**
     * The item's bounds in view coordinates, kept unrotated; its center moves with every drag and
     * is the pivot for hit tests, guide drawing and the sub-buttons.
     */
    public RectF itemRect;
    /**
     * Only cleared, in dismiss.
     */
    protected ArrayList<JBPath> smartPathList;

    /**
     * Horizontal mirror factor, 1 or -1 at rest and in between during the flip animation; onDraw
     * multiplies both the x scale and the rotation by it.
     */
    protected float flipH = 1f;
    /**
     * Only set to 1 or -1 when the flip animation ends.
     */
    protected float flipHRotate = 1f;

    /**
     * Offset added to defaultItemRect when drawing; dragRectTo moves it by the same amount as the
     * itemRect center, through transDistanceX/Y.
     */
    public float transX;
    public float transY;

    /**
     * -1 as an ARGB int is opaque white, the same value resetCustomValues assigns, so the MULTIPLY
     * filter leaves the colors unchanged.
     */
    private int color = -1;
    /**
     * alpha is a 0 to 100 percent; alphaValue is that percent mapped onto 0 to 255.
     */
    private int alpha = 100;
    private int alphaValue = 255;
    /**
     * shadow is a percent, shadowValue its 0 to 255 value, and shadowWithAlphaValue the smaller of
     * shadowValue and alphaValue, so the shadow is never more opaque than the item.
     */
    private int shadow;
    private int shadowValue;
    private int shadowWithAlphaValue;

    private boolean isShadowOn;

    /**
     * While any of the copy, custom or remove flags is set, resetTouchValues keeps the drag
     * offsets, because the running animation still moves the item through dragRectTo.
     */
    protected boolean isCopyMode;
    public boolean isCustomMode;
    /**
     * Set while a custom, remove, copy or straighten animation runs; it blocks touch, hides the
     * guide, the shadow and the sub-buttons, and stops most animation starters.
     */
    public boolean isDecoAnimationWorking;
    public boolean isClippingOn;
    protected boolean isRemoveMode;
    protected boolean isTouchDown;
    protected boolean isTouchedRect;
    protected boolean isViewSet;
    protected boolean isMultiTouch;
    protected boolean isLongPress;

    /**
     * clone hands these same Bitmap objects to the copy, so both items draw from shared pixels.
     */
    protected Bitmap bitmap;
    protected Bitmap blurBitmap;

    protected Drawable resDrawable;
    protected Drawable resBlurDrawable;

    protected Paint itemPaint;
    /**
     * Its alpha is stepped between 0 and 255 by the fade handlers; onTouchAction treats an alpha
     * of exactly 255 as fully shown.
     */
    protected Paint linePaint;
    protected boolean isGuideLineOn;

    protected Paint viewPaint;

    /**
     * Target of the remove animation and the threshold for checkTrashPosition.
     */
    protected Rect trashRect = new Rect();
    /**
     * The guide outline; its corners anchor the sub-buttons, and scaleRect resizes it around its
     * own center while itemRect keeps its size.
     */
    protected RectF lineRect;

    /**
     * Bounds given to the drawables; onDraw scales and rotates around its center shifted by
     * transX/transY.
     */
    public RectF defaultItemRect;
    /**
     * Shared by the custom-mode and remove animations: the *To fields hold the target,
     * transX/transY the per-step move, scaleRatio the per-step factor, rotateRatio the per-step
     * degrees, and the temp fields the values restored when custom mode ends.
     */
    protected RectF centerPosition_tempItemRect = new RectF();
    protected float centerPosition_tempItemScale;
    protected float centerPosition_tempItemRotate;
    protected float centerPosition_transToX;
    protected float centerPosition_transToY;
    public float centerPosition_transX;
    public float centerPosition_transY;
    public float centerPosition_scaleRatio;
    protected float centerPosition_scaleToRatio;
    public float centerPosition_rotateRatio;
    protected float centerPosition_rotateToRatio;

    /**
     * dragStartCenter is the item center at touch down, the reference for turning the guide off
     * and for accepting a long press.
     */
    protected float dragStartCenterX;
    protected float dragStartCenterY;
    /**
     * dragStartDistance is the item center minus the touch point and transDistance is trans minus
     * the touch point, so dragRectTo keeps the item at the same offset from the finger instead of
     * jumping to it.
     */
    protected float dragStartDistanceX;
    protected float dragStartDistanceY;
    protected float transDistanceX;
    protected float transDistanceY;

    /**
     * Cleared and recomputed on every touch down; null means the body was hit or nothing was.
     */
    protected EDGE_POSITION selectedEdge;

    /**
     * Half the sub-button size; used as the half-width of every sub-button square and of the
     * square the center must leave before a drag hides the guide.
     */
    protected final int EDGE_TOUCH_BOUND;
    /**
     * A long press counts only while the item center stays within 10 px of its touch-down position
     * on each axis.
     */
    protected final int LONG_TOUCH_BOUND = 10;
    /**
     * Growing stops once the line or item rect reaches this many pixels on either side; the text
     * cap is higher than the sticker cap.
     */
    protected final int MAX_STAMP_SIZE = 2000;
    protected final int MAX_TEXT_SIZE = 3000;

    // other temp value
    protected boolean isIncrease;
    /**
     * Set when the second finger lifts so the next single-finger move re-anchors the offsets to
     * the remaining pointer.
     */
    private boolean resetDragStartPosition;
    /**
     * Sizes at the start of a scale gesture, clamped to at least 1 so a collapsed rect still has a
     * size to multiply.
     */
    private int scaleStartWidth;
    private int scaleStartHeight;
    private int scaleStartLineWidth;
    private int scaleStartLineHeight;

    private final int ALPHA_MAX = 255;

    // default stroke width
    protected final int DEFAULT_STROKE_WIDTH = 5;

    /**
     * Steps left in the copy animation, counting down from 15.
     */
    public int copyRepeatIndex;
    /**
     * Step counts for the animations; every step is one message or one post.
     */
    private final float REPEAT_COUNT_CUSTOM = 15f;
    private final float REPEAT_COUNT_FADE = 8f;
    private final float REPEAT_COUNT_FLIP = 12f;
    private final float REPEAT_COUNT_REMOVE = 12f;
    private final float REPEAT_COUNT_STRAIGHTEN = 15f;
    /**
     * itemScale that custom mode animates the item to.
     */
    private final float SCALE_TO = 1.3f;
    public int animationRepeatCount = 0;
    /**
     * Degrees removed from itemRotation on each straighten step.
     */
    public float itemRotateChangeRange;

    // Gesture detect
    protected GestureDetector mGestureDetector;
    protected GestureListener mGestureListener;

    /**
     * Degrees, normally kept in 0 to 360 by setRotate; onDraw turns the canvas by its negative.
     */
    public float itemRotation = 0.0f;
    public float itemScale = 1.0f;

    /**
     * multiPointDistance is the last distance between the two reference points, and each move
     * scales by new over old; multiPointRotate is the starting angle plus the rotation, so the new
     * rotation is it minus the current angle.
     */
    protected float multiPointDistance = 0.0f;
    protected float multiPointRotate = 0.0f;

    /**
     * Product of every ratio accepted since the last resetScaleStartValues, applied to the saved
     * line size.
     */
    protected float scaleRatio_inTouch = 1f;

    /**
     * Called without a null check on tap, long press, custom-mode start and remove end, so it must
     * be set before any of those can happen.
     */
    public DecoItemDelegate delegateListener;
    public Executor removeExecutor;

    /**
     * Shared by every instance: loaded once by createDecoSubResource, recycled and nulled by
     * removeDecoSubResource.
     */
    public static Drawable deco_sub_color;
    public static Drawable deco_sub_scale;
    public static Drawable deco_sub_flip;

    private final int SHADOW_PNG_MAX = 255;
    /**
     * what codes for the fade handlers: 0 is a plain fade, 1 a fade-in followed by a delayed
     * fade-out.
     */
    private final int GUIDE_LINE_WHAT = 0;
    private final int GUIDE_TOGGLE_WHAT = 1;

    public DecoItem(Context context, DECO_TYPE type) {
        super(context);

        decoType = type;

        // Computed here, before init, because the field is final and checkTouchObject and
        // drawSubButtons use it.
        EDGE_TOUCH_BOUND = (int) context.getResources().getDimension(R.dimen.action_deco_sub_button_size) / 2;

        init(context);
    }

    public DECO_TYPE getDecoItemType() {
        return decoType;
    }

    public String getSource() {
        return source;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public boolean isDecoAnimationWorking() {
        return isDecoAnimationWorking;
    }

    /**
     * Sets up the paints, the gesture detector and the shared sub-button drawables; the guide
     * paint starts at alpha 0, so no outline shows until a fade-in runs.
     */
    public void init(Context context) {

        viewPaint = new Paint();
        viewPaint.setColor(Color.BLACK);
        viewPaint.setStyle(Paint.Style.FILL);

        itemPaint = new Paint();
        itemPaint.setAntiAlias(true);
        itemPaint.setFilterBitmap(true);
        itemPaint.setColor(Color.WHITE);
        itemPaint.setStyle(Paint.Style.FILL);

        linePaint = new Paint();
        linePaint.setAntiAlias(true);
        linePaint.setColor(Color.WHITE);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(DEFAULT_STROKE_WIDTH);
        linePaint.setAlpha(0);

        mGestureListener = new GestureListener();
        mGestureDetector = new GestureDetector(context, mGestureListener, null, true);

        createDecoSubResource(context);
    }

    /**
     * Loads each shared drawable only when it is null, so later instances reuse what the first one
     * loaded, and an instance created after removeDecoSubResource loads them again.
     */
    private void createDecoSubResource(Context context) {
        if (deco_sub_color == null) {
            deco_sub_color = JBResource.getDrawable("preview_color");
        }

        if (deco_sub_scale == null) {
            deco_sub_scale = JBResource.getDrawable("preview_scale");
        }

        if (deco_sub_flip == null) {
            deco_sub_flip = JBResource.getDrawable("preview_flip");
        }
    }

    /**
     * Recycles the shared bitmaps and nulls the fields; drawSubButtons checks for null and
     * recycled bitmaps, so items drawn afterwards just skip their buttons.
     */
    public static void removeDecoSubResource() {
        if (deco_sub_color != null) {
            ((BitmapDrawable) deco_sub_color).getBitmap().recycle();
            deco_sub_color = null;
        }

        if (deco_sub_scale != null) {
            ((BitmapDrawable) deco_sub_scale).getBitmap().recycle();
            deco_sub_scale = null;
        }

        if (deco_sub_flip != null) {
            ((BitmapDrawable) deco_sub_flip).getBitmap().recycle();
            deco_sub_flip = null;
        }
    }

    public void setViewSetFlag(boolean isSet) {
        isViewSet = isSet;
        invalidate();
    }

    public boolean isViewSet() {
        return isViewSet ? true : false;
    }

    /**
     * Copies both rects so later changes by the caller do not move this item, and sizes the view
     * to viewRect, aligned to the parent's top and centered horizontally. Call it before
     * getScaledResourceSize, clone or drawing, since they read these rects.
     */
    public void setDefaultValues(RectF viewRect, RectF pictureRect) {
        this.viewRect = new RectF(viewRect);
        this.pictureRect = new RectF(pictureRect);

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams((int) viewRect.width(), (int) viewRect.height());
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        setLayoutParams(lp);
    }

    public void setTrashBound(Rect trash) {
        trashRect = trash;
    }

    /**
     * The width is the shorter view side times scale, the height keeps the resource's aspect
     * ratio, and the rect is centered on the picture. Example: a 1080x1920 view, scale 0.5 and a
     * 200x100 resource give width 540 and height 270; with the picture center at (540, 900) the
     * result is (270, 765, 810, 1035).
     */
    public RectF getScaledResourceSize(float scale, RectF resourceSize) {
        int addedSize
                = (int) (Math.min(viewRect.width(), viewRect.height()) * scale);
        int scaledWidth = addedSize;
        int scaledHeight
                = (int) (scaledWidth / (float) ((int) resourceSize.width()) * ((int) resourceSize.height()));
        int translateLeft = ((int) pictureRect.centerX()) - (scaledWidth / 2);
        int translateTop = ((int) pictureRect.centerY()) - (scaledHeight / 2);
        int translateRight = (int) pictureRect.centerX() + (scaledWidth / 2);
        int translateBottom = (int) pictureRect.centerY() + (scaledHeight / 2);

        return new RectF(translateLeft, translateTop, translateRight, translateBottom);
    }

    public Drawable getItemDrawable() {
        return resDrawable;
    }

    public Drawable getItemShadowDrawable() {
        return resBlurDrawable;
    }

    public float getTransX() {
        return transX;
    }

    public float getTransY() {
        return transY;
    }

    public float getItemScale() {
        return itemScale;
    }

    public float getItemRotation() {
        return itemRotation;
    }

    public float getItemFlip() {
        return flipH;
    }

    public int getItemColor() {
        return color;
    }

    public int getCustomAlpha() {
        return alpha;
    }

    public int getItemAlphaValue() {
        return alphaValue;
    }

    public int getCustomShadow() {
        return shadow;
    }

    public int getItemShadowValue() {
        return shadowValue;
    }

    public boolean isShadowOn() {
        return isShadowOn;
    }

    public SVGUtil.JBDecoItemType getItemType() {
        return type;
    }

    /**
     * itemRect moved into picture coordinates; it is not rescaled.
     */
    public RectF getItemRect() {
        return scaleRectPictureWithPreviewSize(itemRect);
    }

    public RectF getDefaultRect() {
        return defaultItemRect;
    }

    public RectF getLineRect() {
        return lineRect;
    }

    public RectF getPictureRect() {
        return pictureRect;
    }

    /**
     * Shifts the rect by the picture's top-left and keeps its size. Example: item (300, 400, 500,
     * 600) with the picture at left 40, top 100 gives (260, 300, 460, 500).
     */
    private RectF scaleRectPictureWithPreviewSize(RectF rect) {
        float previewLeft = pictureRect.left;
        float previewTop = pictureRect.top;

        float width = rect.width() * 0.5f;
        float height = rect.height() * 0.5f;

        float doublePointX = rect.centerX() - previewLeft;
        float doublePointY = rect.centerY() - previewTop;

        float left = doublePointX - width;
        float top = doublePointY - height;
        float right = doublePointX + width;
        float bottom = doublePointY + height;

        return new RectF(left, top, right, bottom);
    }

    /**
     * This returns transX and transY as picture-relative values, leaving the stored values as
     * they are.
     */
    public PointF getItemTranslatePoint() {
        return new PointF(transX - pictureRect.left, transY - pictureRect.top);
    }

    /**
     * True once the item center is below the trash rect's top edge; y grows downward.
     */
    public boolean checkTrashPosition() {
        return itemRect.centerY() > trashRect.top;
    }

    /**
     * Builds a new item on the application context with the same source, bitmaps, placement, flip
     * and custom values, and marks it as set so it draws at once. The Bitmap objects are shared
     * rather than copied, so removeBitmap on either item recycles the other's pixels; the delegate
     * is not copied and must be set on the copy.
     */
    @Override
    public DecoItem clone() {
        // create new copy item
        Context context = getContext().getApplicationContext();

        DecoItem copyItem = new DecoItem(context, this.decoType);

        // set default value
        copyItem.setDefaultValues(viewRect, pictureRect);

        // set source & type
        copyItem.source = source;
        copyItem.type = type;

        // set draw info
        final Resources res = context.getResources();
        copyItem.bitmap = this.bitmap;
        copyItem.blurBitmap = this.blurBitmap;

        copyItem.resDrawable = new BitmapDrawable(res, this.bitmap);
        copyItem.resBlurDrawable = new BitmapDrawable(res, this.blurBitmap);

        // set translate, scale, rotate, flip values
        copyItem.transX = this.transX;
        copyItem.transY = this.transY;

        copyItem.itemRect = new RectF(this.itemRect);
        copyItem.itemScale = this.itemScale;
        // setRotate applies the same negative-angle normalization the original went through.
        copyItem.setRotate(this.itemRotation);

        copyItem.flipH = this.flipH;
        copyItem.flipHRotate = this.flipHRotate;

        copyItem.defaultItemRect = new RectF(this.defaultItemRect);
        copyItem.lineRect = new RectF(this.lineRect);
        copyItem.trashRect = new Rect(this.trashRect);

        // set custom values
        copyItem.setCustomAlphaValue(this.alpha);
        copyItem.setCustomColorValue(this.color);
        copyItem.setCustomShadowValue(this.shadow);

        // reset bounds
        LoadDecoResource.loadDecoResourceSetBounds(copyItem.resDrawable, copyItem.resBlurDrawable, copyItem.defaultItemRect, null, null);

        // reset flag
        copyItem.isViewSet = true;

        return copyItem;
    }

    /**
     * Converts the percent to 0 to 255 with truncation and caps the shadow at the new item alpha.
     * Example: alpha 40 gives 102; with a shadow of 80 (204) the shadow is drawn at 102.
     */
    public void setCustomAlphaValue(int alpha) {
        this.alpha = alpha;
        this.alphaValue = (int) changePercentToValue(ALPHA_MAX, alpha);
        resDrawable.setAlpha(this.alphaValue);

        shadowWithAlphaValue = shadowValue;
        if (alphaValue < shadowWithAlphaValue) {
            shadowWithAlphaValue = alphaValue;
        }
        resBlurDrawable.setAlpha(shadowWithAlphaValue);

        invalidate();
    }

    /**
     * MULTIPLY tints the item toward the color; white leaves it unchanged.
     */
    public void setCustomColorValue(int color) {
        this.color = color;
        resDrawable.setColorFilter(this.color, PorterDuff.Mode.MULTIPLY);

        invalidate();
    }

    /**
     * Any shadow above 0 enables drawing of the blur layer; the layer is tinted black on every
     * call, and its alpha is capped by the item alpha the same way as in setCustomAlphaValue.
     */
    public void setCustomShadowValue(int shadow) {
        this.shadow = shadow;
        if (shadow > 0) {
            isShadowOn = true;
            // 그림자가 있는 경우 색깔은 까만색으로 해줘야됨
        } else {
            isShadowOn = false;
        }
        resBlurDrawable.setColorFilter(Color.BLACK, PorterDuff.Mode.MULTIPLY);
        this.shadowValue = (int) changePercentToValue(SHADOW_PNG_MAX, shadow);

        shadowWithAlphaValue = shadowValue;
        if (alphaValue < shadowWithAlphaValue) {
            shadowWithAlphaValue = alphaValue;
        }
        resBlurDrawable.setAlpha(shadowWithAlphaValue);

        invalidate();
    }

    /**
     * Restores the defaults on both drawables without calling invalidate, so the change shows on
     * the next draw.
     */
    public void resetCustomValues() {
        this.alpha = 100;
        this.color = Color.WHITE;
        this.shadow = 0;
        this.alphaValue = ALPHA_MAX;
        this.shadowValue = 0;
        isShadowOn = false;
        resDrawable.setAlpha(this.alphaValue);
        resDrawable.setColorFilter(this.color, PorterDuff.Mode.MULTIPLY);
        resBlurDrawable.setAlpha(this.shadowValue);
        resBlurDrawable.setColorFilter(Color.BLACK, PorterDuff.Mode.MULTIPLY);
    }

    // on touch event
    public boolean onTouchAction(MotionEvent event) {

        // while animating, in custom mode or long pressed the item is not moved
        if (isDecoAnimationWorking || isCustomMode || isLongPress) {

            // During a long press only the gesture detector sees the events.
            if (isLongPress) {
                mGestureDetector.onTouchEvent(event);
                return true;
            }

            // Lifting the finger in custom mode, with no animation running, animates the item back
            // out of custom mode; during an animation it only clears the touch flags.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                if (!isDecoAnimationWorking) {
                    if (!isDecoAnimationWorking && isCustomMode) {
                        startToggleCustomMode(false, false);
                    }
                } else {
                    resetTouchValues();
                    mGestureDetector.onTouchEvent(event);
                }
            }

            return true;
        }

        float x = event.getRawX();
        float y = event.getRawY();

        int action = event.getAction();
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // checkTouchObject also sets selectedEdge and isTouchedRect, which translate and
                // the gesture listener rely on.
                if (!checkTouchObject(x, y)) return false;

                toggleGuideLine(GUIDE_LINE.TURN_ON);
                isTouchDown = true;
                dragStartDistanceX = itemRect.centerX() - x;
                dragStartDistanceY = itemRect.centerY() - y;
                dragStartCenterX = itemRect.centerX();
                dragStartCenterY = itemRect.centerY();
                transDistanceX = transX - x;
                transDistanceY = transY - y;
                break;

            // The focus is the midpoint of the two fingers; the distance from the first finger to
            // it is half the finger spread, which is fine because only ratios of this distance are
            // used later.
            case MotionEvent.ACTION_POINTER_DOWN:
                isMultiTouch = true;
                x = event.getRawX();
                y = event.getRawY();
                float x2 = event.getX(1);
                float y2 = event.getY(1);
                PointF focusPoint = getFocusPoint(x, y, x2, y2);

                dragStartDistanceX = itemRect.centerX() - focusPoint.x;
                dragStartDistanceY = itemRect.centerY() - focusPoint.y;
                transDistanceX = transX - focusPoint.x;
                transDistanceY = transY - focusPoint.y;

                // Starts a new scale gesture so scaleRatio_inTouch counts only from this moment.
                resetScaleStartValues();

                // 두점 사이의 거리
                float distanceX = x - focusPoint.x;
                float distanceY = y - focusPoint.y;
                multiPointDistance = (float) Math.sqrt(distanceX * distanceX + distanceY * distanceY);

                // 두개의 포인트 사이의 각도
                float angle = (float) Math.atan2(focusPoint.y - y, focusPoint.x - x);
                multiPointRotate = (float) Math.toDegrees(angle) + itemRotation;

                break;

            case MotionEvent.ACTION_POINTER_UP:
                // The next single-finger move re-anchors to the remaining finger instead of the
                // stale two-finger focus.
                isMultiTouch = false;
                resetDragStartPosition = true;

                break;

            case MotionEvent.ACTION_UP:
                // Ignores the release of a touch that started outside the item.
                if (!isTouchDown) return true;

                resetTouchValues();
                invalidate();

                break;

            case MotionEvent.ACTION_MOVE:
                if (!isTouchDown) return true;

                // Once the guide is fully shown, it fades out when the item center leaves the
                // square of half-width EDGE_TOUCH_BOUND around its touch-down position.
                if (isGuideLineOn && linePaint.getAlpha() == ALPHA_MAX) {
                    RectF rect = new RectF(
                            dragStartCenterX - EDGE_TOUCH_BOUND,
                            dragStartCenterY - EDGE_TOUCH_BOUND,
                            dragStartCenterX + EDGE_TOUCH_BOUND,
                            dragStartCenterY + EDGE_TOUCH_BOUND);
                    if (!rect.contains(itemRect.centerX(), itemRect.centerY())) {
                        toggleGuideLine(GUIDE_LINE.TURN_OFF);
                    }
                }
                if (isMultiTouch) {
                    x = event.getRawX();
                    y = event.getRawY();
                    x2 = event.getX(1);
                    y2 = event.getY(1);
                    focusPoint = getFocusPoint(x, y, x2, y2);

                    // translate only moves the item if the body was hit; the scale and rotation
                    // then follow the first finger around the focus.
                    translate(focusPoint.x, focusPoint.y);
                    setScaleWithRotate(x, y, focusPoint.x, focusPoint.y);
                } else {
                    if (resetDragStartPosition) {
                        dragStartDistanceX = itemRect.centerX() - x;
                        dragStartDistanceY = itemRect.centerY() - y;
                        transDistanceX = transX - x;
                        transDistanceY = transY - y;
                        resetDragStartPosition = false;
                    }
                    translate(x, y);
                }
                invalidate();

                break;

            default:
                break;
        }

        // The detector sees only the events that get this far; a touch down that misses the item
        // returns before this point.
        mGestureDetector.onTouchEvent(event);

        return true;
    }

    /**
     * Midpoint of the two points. Example: (100, 200) and (300, 100) give (200, 150).
     */
    private PointF getFocusPoint(float x1, float y1, float x2, float y2) {
        float minX = Math.min(x1, x2);
        float maxX = Math.max(x1, x2);
        float distanceX = (maxX - minX) / 2;

        float minY = Math.min(y1, y2);
        float maxY = Math.max(y1, y2);
        float distanceY = (maxY - minY) / 2;

        return new PointF(minX + distanceX, minY + distanceY);
    }

    protected class GestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // A tap on nothing selected goes to the delegate, LT enters custom mode, and LB starts
            // the flip animation.
            if (isDecoAnimationWorking || isMultiTouch) return true;

            if (selectedEdge == null) {
                delegateListener.onSingleTapListener();
            } else if (selectedEdge == EDGE_POSITION.LT) {
                startToggleCustomMode(true, true);
                resetTouchValues();
            } else if (selectedEdge == EDGE_POSITION.LB) {
                // Flips from the current factor to its negative. Example: flipH 1 gives from 1 to
                // -1, so isIncrease is false and each step lowers currentScale.
                fromScale = flipH;
                toScale = -flipH;

                if (fromScale < toScale) {
                    isIncrease = true;
                } else {
                    isIncrease = false;
                }
                currentScale = fromScale;
                flipHandler.sendEmptyMessage(0);
            }

            return super.onSingleTapConfirmed(e);
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // A double tap works only when the touch down hit the item body.
            if (!isTouchedRect || isDecoAnimationWorking || isLongPress || isMultiTouch) return true;

            startToggleCustomMode(true, true);
            resetTouchValues();

            return super.onDoubleTap(e);
        }

        @Override
        public void onLongPress(MotionEvent e) {
            // Sub-button presses, custom mode and two-finger gestures never become a long press.
            if (selectedEdge != null || isCustomMode || isMultiTouch) return;

            RectF rect = new RectF(
                    dragStartCenterX - LONG_TOUCH_BOUND,
                    dragStartCenterY - LONG_TOUCH_BOUND,
                    dragStartCenterX + LONG_TOUCH_BOUND,
                    dragStartCenterY + LONG_TOUCH_BOUND);

            // If the item has already been dragged more than LONG_TOUCH_BOUND from where it
            // started, the press is a drag, not a long press.
            if (!rect.contains(itemRect.centerX(), itemRect.centerY())) return;

            isLongPress = true;
            isGuideLineOn = false;

            delegateListener.onLongPressListener();

            resetTouchValues();

            super.onLongPress(e);
        }
    }

    /**
     * Clears the touch flags and runs a TOGGLE, so the guide shows briefly and then fades. While
     * an animation mode is set the offsets are left alone, because its steps still use them.
     */
    public void resetTouchValues() {
        toggleGuideLine(GUIDE_LINE.TOGGLE);

        isTouchedRect = false;
        isTouchDown = false;
        isLongPress = false;

        if (!isCustomMode && !isRemoveMode && !isCopyMode) {
            dragStartDistanceX = dragStartDistanceY = 0;
            transDistanceX = transDistanceY = 0;
        }
    }

    /**
     * Cancels any pending fade first; a cancelled fade-in counts as on and a cancelled fade-out as
     * off, so the request below acts on the state the user saw. A TOGGLE starts a fade-in with
     * GUIDE_TOGGLE_WHAT in both branches, and that fade-in then schedules the fade-out.
     */
    public void toggleGuideLine(GUIDE_LINE guide_line) {
        if (GuideLine_FadeInHandler.hasMessages(GUIDE_LINE_WHAT) || GuideLine_FadeInHandler.hasMessages(GUIDE_TOGGLE_WHAT)) {
            GuideLine_FadeInHandler.removeCallbacksAndMessages(null);

            isGuideLineOn = true;
        }
        if (GuideLine_FadeOutHandler.hasMessages(GUIDE_LINE_WHAT) || GuideLine_FadeOutHandler.hasMessages(GUIDE_TOGGLE_WHAT)) {
            GuideLine_FadeOutHandler.removeCallbacksAndMessages(null);

            isGuideLineOn = false;
        }

        if (guide_line == GUIDE_LINE.TURN_ON) {
            if (!isGuideLineOn) {
                GuideLine_FadeInHandler.sendEmptyMessage(GUIDE_LINE_WHAT);
            }
        } else if (guide_line == GUIDE_LINE.TURN_OFF) {
            if (isGuideLineOn) {
                GuideLine_FadeOutHandler.sendEmptyMessage(GUIDE_LINE_WHAT);
            }
        } else {
            if (isGuideLineOn) {
                GuideLine_FadeInHandler.sendEmptyMessage(GUIDE_TOGGLE_WHAT);
            } else {
                GuideLine_FadeInHandler.sendEmptyMessage(GUIDE_TOGGLE_WHAT);
            }
        }
        invalidate();
    }

    /**
     * Cancels both fades and hides the guide at once, with no animation.
     */
    public void setGuideLineOff() {

        if (GuideLine_FadeInHandler.hasMessages(GUIDE_LINE_WHAT) || GuideLine_FadeInHandler.hasMessages(GUIDE_TOGGLE_WHAT)) {
            GuideLine_FadeInHandler.removeCallbacksAndMessages(null);
        }
        if (GuideLine_FadeOutHandler.hasMessages(GUIDE_LINE_WHAT) || GuideLine_FadeOutHandler.hasMessages(GUIDE_TOGGLE_WHAT)) {
            GuideLine_FadeOutHandler.removeCallbacksAndMessages(null);
        }

        isGuideLineOn = false;
        linePaint.setAlpha(0);
        invalidate();
    }

    /**
     * Adds 360 once to a negative angle: -30 becomes 330, but -400 only becomes -40. Values of 360
     * or more are kept as they are.
     */
    public void setRotate(float degree) {
        itemRotation = degree;
        if (itemRotation < 0) {
            itemRotation = degree + 360f;
        }
    }

    /**
     * A body touch drags the item; a touch on the RT handle scales and rotates it around its own
     * center.
     */
    public void translate(float x, float y) {
        if (isTouchedRect) {
            dragRectTo(x, y);
        } else if (!isTouchedRect && (selectedEdge != null && selectedEdge == EDGE_POSITION.RT)) {
            setScaleWithRotate(x, y, itemRect.centerX(), itemRect.centerY());
        }
    }

    /**
     * Puts both rect centers at the touch point plus dragStartDistance, keeping their sizes, and
     * moves trans by the same amount, so after any drag the two rects share a center. Example:
     * offset -20 and touch x 300 put the center at x 280.
     */
    public void dragRectTo(float x, float y) {
        float itemRatioX = itemRect.width() * 0.5f;
        float itemRatioY = itemRect.height() * 0.5f;
        itemRect.set(dragStartDistanceX + x - itemRatioX, dragStartDistanceY + y - itemRatioY, dragStartDistanceX + x + itemRatioX, dragStartDistanceY + y + itemRatioY);

        float lineRatioX = lineRect.width() * 0.5f;
        float lineRatioY = lineRect.height() * 0.5f;
        lineRect.set(dragStartDistanceX + x - lineRatioX, dragStartDistanceY + y - lineRatioY, dragStartDistanceX + x + lineRatioX, dragStartDistanceY + y + lineRatioY);

        transX = transDistanceX + x;
        transY = transDistanceY + y;
    }

    /**
     * Called at the start of every scale gesture and every animation step, so the size cap in
     * scaleRect checks one step's growth against the size at that moment.
     */
    public void resetScaleStartValues() {
        scaleRatio_inTouch = 1f;
        scaleStartWidth = (int) itemRect.width();
        scaleStartHeight = (int) itemRect.height();
        if (scaleStartWidth == 0) {
            scaleStartWidth = 1;
        }
        if (scaleStartHeight == 0) {
            scaleStartHeight = 1;
        }
        scaleStartLineWidth = (int) lineRect.width();
        scaleStartLineHeight = (int) lineRect.height();
        if (scaleStartLineWidth == 0) {
            scaleStartLineWidth = 1;
        }
        if (scaleStartLineHeight == 0) {
            scaleStartLineHeight = 1;
        }
    }

    public void scaleRect(float ratio, boolean isCenterPositionScale) {
        float scaleRatio = scaleRatio_inTouch * ratio;
        float lineWidth = scaleStartLineWidth * scaleRatio;
        float lineHeight = scaleStartLineHeight * scaleRatio;

        if (decoType == DECO_TYPE.STICKER) {
            if (scaleRatio > 1f) {
                if (lineWidth > MAX_STAMP_SIZE || lineHeight > MAX_STAMP_SIZE
                        || itemRect.width() >= MAX_STAMP_SIZE || itemRect.height() >= MAX_STAMP_SIZE) {
                    return;
                }
            }
        } else if (decoType == DECO_TYPE.TEXT) {
            if (scaleRatio > 1f) {
                if (lineWidth > MAX_TEXT_SIZE || lineHeight > MAX_TEXT_SIZE
                        || itemRect.width() >= MAX_TEXT_SIZE || itemRect.height() >= MAX_TEXT_SIZE) {
                    return;
                }
            }
        }

        scaleRatio_inTouch = scaleRatio;

        if (!isCenterPositionScale) {
            itemScale = itemScale * ratio;

            float centerX = lineRect.centerX();
            float centerY = lineRect.centerY();
            lineRect.set(centerX - lineWidth * 0.5f, centerY - lineHeight * 0.5f, centerX + lineWidth * 0.5f, centerY + lineHeight * 0.5f);
        }
    }

    /**
     * Rotation is multiPointRotate minus the current angle of the touch seen from the pivot, taken
     * modulo 360 and normalized by setRotate; scale is the new distance over the previous one.
     * Example: a previous distance of 100 and a new one of 120 call scaleRect(1.2).
     */
    public void setScaleWithRotate(float x, float y, float pointX, float pointY) {

        // 회전 값 적용
        float angle = (float) Math.atan2(pointY - y, pointX - x);
        setRotate((multiPointRotate - (float) Math.toDegrees(angle)) % 360.0f);

        // 사이즈 재조정
        float distanceXSquare = Math.abs(pointX - x);
        distanceXSquare = distanceXSquare * distanceXSquare;
        float distanceYSquare = Math.abs(pointY - y);
        distanceYSquare = distanceYSquare * distanceYSquare;

        float distance = (float) Math.sqrt(distanceXSquare + distanceYSquare);
        scaleRect(distance / multiPointDistance, false);

        // 이전 값 변경
        multiPointDistance = distance;

        invalidate();
    }

    /**
     * Maps the touch into the item's unrotated frame (onDraw turns the canvas by -itemRotation,
     * this map turns by +itemRotation, and it scales by 1/itemScale about the center) to test the
     * RB corner and the body. The visible sub-buttons are tested in screen coordinates instead.
     */
    public boolean checkTouchObject(float x, float y) {

        PointF rotatePoint = mappingPoint(x, y, itemRect.centerX(), itemRect.centerY(), 1f / itemScale, itemRotation, 0f, 0f);

        float left = itemRect.left;
        float top = itemRect.top;
        float right = itemRect.right;
        float bottom = itemRect.bottom;
        float centerX = itemRect.centerX();
        float centerY = itemRect.centerY();

        float[] point_arr = {left, top, right, bottom, centerX, centerY};
        /*
        0 = left
        1 = top
        2 = right
        3 = bottom
        4 = centerX
        5 = centerY
		*/

        RectF rect_lt = new RectF((int) (point_arr[0] - EDGE_TOUCH_BOUND),
                (int) (point_arr[1] - EDGE_TOUCH_BOUND),
                (int) (point_arr[0] + EDGE_TOUCH_BOUND),
                (int) (point_arr[1] + EDGE_TOUCH_BOUND));
        RectF rect_lb = new RectF((int) (point_arr[0] - EDGE_TOUCH_BOUND),
                (int) (point_arr[3] - EDGE_TOUCH_BOUND),
                (int) (point_arr[0] + EDGE_TOUCH_BOUND),
                (int) (point_arr[3] + EDGE_TOUCH_BOUND));
        RectF rect_rt = new RectF((int) (point_arr[2] - EDGE_TOUCH_BOUND),
                (int) (point_arr[1] - EDGE_TOUCH_BOUND),
                (int) (point_arr[2] + EDGE_TOUCH_BOUND),
                (int) (point_arr[1] + EDGE_TOUCH_BOUND));
        RectF rect_rb = new RectF((int) (point_arr[2] - EDGE_TOUCH_BOUND),
                (int) (point_arr[3] - EDGE_TOUCH_BOUND),
                (int) (point_arr[2] + EDGE_TOUCH_BOUND),
                (int) (point_arr[3] + EDGE_TOUCH_BOUND));
        // 현재 rect
        RectF rect = new RectF((int) point_arr[0],
                (int) point_arr[1],
                (int) point_arr[2],
                (int) point_arr[3]);

        // 버튼 선택 초기화
        selectedEdge = null;

        // The sub buttons are tested in screen coordinates against this item's own button
        // bounds, and only while drawSubButtons would show them. Color is checked first, then
        // flip, then scale, so that order wins where the buttons overlap.
        boolean isSubButtonShown = isGuideLineOn && !isCustomMode && !isDecoAnimationWorking;
        boolean isSticker = decoType == DECO_TYPE.STICKER;
        Rect rect_subBehaviorLT = getSubButtonRect(lineRect.left, lineRect.top);

        if (isSubButtonShown && isSticker && rect_subBehaviorLT.contains((int) x, (int) y)) {
            selectedEdge = EDGE_POSITION.LT;
        } else if (isSubButtonShown && isSticker && getSubButtonRect(lineRect.left, lineRect.bottom).contains((int) x, (int) y)) {
            selectedEdge = EDGE_POSITION.LB;
        } else if (isSubButtonShown && getSubButtonRect(lineRect.right, lineRect.top).contains((int) x, (int) y)) {
            selectedEdge = EDGE_POSITION.RT;

            // Starts a scale gesture on the RT handle: the baseline distance runs from the item
            // center to the unrotated top-right line corner, and the baseline angle runs from the
            // touch to the center.
            resetScaleStartValues();

            // multi touch value ( point & rotate )
            // 기준점
            float pointX = itemRect.centerX();
            float pointY = itemRect.centerY();

            // 두점 사이의 거리
            float distanceX = pointX - lineRect.right;
            float distanceY = pointY - lineRect.top;
            multiPointDistance = (float) Math.sqrt(distanceX * distanceX + distanceY * distanceY);

            // 두개의 포인트 사이의 각도
            float angle = getAngle(x, y, pointX, pointY);
            multiPointRotate = (float) Math.toDegrees(angle) + itemRotation;

        } else if (rect_rb.contains(rotatePoint.x, rotatePoint.y)) {
            selectedEdge = EDGE_POSITION.RB;
        } else if (rect.contains(rotatePoint.x, rotatePoint.y)) {
            // 객체 선택
            isTouchedRect = true;
        }

        return isTouchedRect || selectedEdge != null ? true : false;

    }

    /**
     * Angle in radians of the direction from the first point to the second.
     */
    private float getAngle(float x1, float y1, float x2, float y2) {
        return (float) Math.atan2(y2 - y1, x2 - x1);
    }

    /**
     * Rotates the line corner by -itemRotation about the item center, as drawSubButtons does, so
     * each hit square matches the button drawn there.
     */
    private Rect getSubButtonRect(float x, float y) {
        PointF p = mappingPoint(x, y, itemRect.centerX(), itemRect.centerY(), 1f, -itemRotation, 0f, 0f);
        return new Rect((int) (p.x - EDGE_TOUCH_BOUND), (int) (p.y - EDGE_TOUCH_BOUND),
                (int) (p.x + EDGE_TOUCH_BOUND), (int) (p.y + EDGE_TOUCH_BOUND));
    }

    /**
     * Scales and then rotates about the center, then translates. Example: (110, 100) around (100,
     * 100) with scale 1 and rotate 90 maps to (100, 110).
     */
    public PointF mappingPoint(float x, float y, float centerX, float centerY, float scale, float rotate, float translateX, float translateY) {
        Matrix m = new Matrix();
        m.setScale(scale, scale, centerX, centerY);
        m.postRotate(rotate, centerX, centerY);
        m.postTranslate(translateX, translateY);

        float[] pts = {x, y};

        m.mapPoints(pts, pts);

        return new PointF(pts[0], pts[1]);

    }

    /**
     * mapRect returns the axis-aligned bounds of the transformed rect, so a rotated rect comes
     * back larger.
     */
    public RectF mappingPoint(RectF rect, float centerX, float centerY, float scale, float rotate, float translateX, float translateY) {
        Matrix m = new Matrix();
        m.setScale(scale, scale, centerX, centerY);
        m.postRotate(rotate, centerX, centerY);
        m.postTranslate(translateX, translateY);

        RectF rotateRect = new RectF();
        m.mapRect(rotateRect, rect);

        return rotateRect;
    }

    public void toggleClippingFlag(boolean ClippingOn) {
        isClippingOn = ClippingOn;
        invalidate();
    }

    /**
     * The outer save keeps the optional picture clip for everything drawn here. The inner
     * transforms pivot on defaultItemRect's center plus trans, which is where the translate puts
     * the drawable's center. A negative flipH mirrors the x scale and also the rotation sign, so a
     * mirrored item still turns the same way on screen.
     */
    @Override
    public void onDraw(Canvas canvas) {

        if (isViewSet) {
            canvas.save();

            if (isClippingOn && !isRemoveMode) {
                canvas.clipRect(pictureRect, Region.Op.INTERSECT);
            }

            canvas.save();

            canvas.scale(itemScale * flipH, itemScale, defaultItemRect.centerX() + transX, defaultItemRect.centerY() + transY);
            canvas.rotate(-itemRotation * flipH, defaultItemRect.centerX() + transX, defaultItemRect.centerY() + transY);
            canvas.translate(transX, transY);

            // The shadow is skipped while a finger is down or an animation runs.
            if (isShadowOn && !isTouchDown && !isDecoAnimationWorking) {
                if (resBlurDrawable != null) {
                    resBlurDrawable.draw(canvas);
                }
            }

            if (resDrawable != null) {
                resDrawable.draw(canvas);
            }

            canvas.restore();

            // The outline is drawn in screen space, rotated about itemRect's center; it ignores
            // flip and itemScale because scaleRect resizes lineRect itself.
            if (isGuideLineOn && !isCustomMode && !isDecoAnimationWorking) {
                canvas.save();
                canvas.rotate(-itemRotation, itemRect.centerX(), itemRect.centerY());
                canvas.drawRect(lineRect, linePaint);
                canvas.restore();
            }

            // Drawn inside the outer save, so the picture clip also cuts the sub-buttons.
            drawSubButtons(canvas);

            canvas.restore();

        }
    }

    /**
     * Maps the corners the same way getSubButtonRect does and draws color at LT, scale at RT and
     * flip at LB for stickers, and only scale for text. Nothing is drawn if the shared bitmaps are
     * missing or recycled.
     */
    public void drawSubButtons(Canvas canvas) {
        PointF lt = mappingPoint(lineRect.left, lineRect.top, itemRect.centerX(), itemRect.centerY(), 1f, -itemRotation, 0f, 0f);
        PointF rt = mappingPoint(lineRect.right, lineRect.top, itemRect.centerX(), itemRect.centerY(), 1f, -itemRotation, 0f, 0f);
        PointF lb = mappingPoint(lineRect.left, lineRect.bottom, itemRect.centerX(), itemRect.centerY(), 1f, -itemRotation, 0f, 0f);

        if (isGuideLineOn && !isCustomMode && !isDecoAnimationWorking) {
            Rect subLT = new Rect((int) (lt.x - EDGE_TOUCH_BOUND), (int) (lt.y - EDGE_TOUCH_BOUND),
                    (int) (lt.x + EDGE_TOUCH_BOUND), (int) (lt.y + EDGE_TOUCH_BOUND));
            Rect subRT = new Rect((int) (rt.x - EDGE_TOUCH_BOUND), (int) (rt.y - EDGE_TOUCH_BOUND),
                    (int) (rt.x + EDGE_TOUCH_BOUND), (int) (rt.y + EDGE_TOUCH_BOUND));
            Rect subLB = new Rect((int) (lb.x - EDGE_TOUCH_BOUND), (int) (lb.y - EDGE_TOUCH_BOUND),
                    (int) (lb.x + EDGE_TOUCH_BOUND), (int) (lb.y + EDGE_TOUCH_BOUND));

            if (decoType == DECO_TYPE.STICKER) {

                if (deco_sub_color == null || deco_sub_scale == null
                        || deco_sub_flip == null) return;

                if (((BitmapDrawable) deco_sub_color).getBitmap().isRecycled()
                        || ((BitmapDrawable) deco_sub_scale).getBitmap().isRecycled()
                        || ((BitmapDrawable) deco_sub_flip).getBitmap().isRecycled()) return;

                deco_sub_color.setBounds(subLT);
                deco_sub_scale.setBounds(subRT);
                deco_sub_flip.setBounds(subLB);

                deco_sub_color.draw(canvas);
                deco_sub_scale.draw(canvas);
                deco_sub_flip.draw(canvas);
            } else if (decoType == DECO_TYPE.TEXT) {

                if (deco_sub_scale == null) return;

                if (((BitmapDrawable) deco_sub_scale).getBitmap().isRecycled()) return;

                deco_sub_scale.setBounds(subRT);

                deco_sub_scale.draw(canvas);
            }
        }
    }

    /**
     * Ignored while another animation runs. The delegate is told first, then the targets are
     * computed, and any queued step is removed before one chain of steps is posted on the main
     * looper.
     */
    public void startToggleCustomMode(boolean start, boolean isAnimation) {
        if (isDecoAnimationWorking)
            return;

        isDecoAnimationWorking = true;
        isCustomMode = start;

        customModeHandler.removeCallbacks(customModeRunnable);

        delegateListener.onDoubleTapListener(true, isCustomMode);
        setCustomModeValues(pictureRect.centerX(), pictureRect.centerY(), SCALE_TO, start);
        customModeHandler.post(customModeRunnable);
    }

    /**
     * Entering saves the rect, scale and rotation and targets the picture center, the given scale
     * and rotation 0; leaving targets the saved values and clears them. Translation moves by equal
     * steps and scale by equal factors: from 0.8 to 1.3 the factor is 1.625^(1/15), about 1.033
     * per step.
     */
    public void setCustomModeValues(float centerX, float centerY, float scaleRatio, boolean start) {
        animationRepeatCount = (int) REPEAT_COUNT_CUSTOM;

        // set translate position
        if (start) {
            centerPosition_transToX = centerX;
            centerPosition_transToY = centerY;
            centerPosition_scaleToRatio = scaleRatio;
            centerPosition_rotateToRatio = 0f;

            // remember previous values
            centerPosition_tempItemRect.set(itemRect);
            centerPosition_tempItemScale = itemScale;
            centerPosition_tempItemRotate = itemRotation;
        } else {
            centerPosition_transToX = centerPosition_tempItemRect.centerX();
            centerPosition_transToY = centerPosition_tempItemRect.centerY();
            centerPosition_scaleToRatio = centerPosition_tempItemScale;
            centerPosition_rotateToRatio = centerPosition_tempItemRotate;

            // clear remembered values
            centerPosition_tempItemRect = new RectF();
            centerPosition_tempItemScale = scaleRatio;
            centerPosition_tempItemRotate = 0f;
        }

        // set sticker to center and scale
        dragStartDistanceX = dragStartDistanceY = 0;
        transDistanceX = transX - itemRect.centerX();
        transDistanceY = transY - itemRect.centerY();
        centerPosition_transX = (centerPosition_transToX - itemRect.centerX()) / REPEAT_COUNT_CUSTOM;
        centerPosition_transY = (centerPosition_transToY - itemRect.centerY()) / REPEAT_COUNT_CUSTOM;
        centerPosition_scaleRatio = 0f;

        // When the scale already matches, the factor is never used, because each step skips
        // scaling for an equal itemScale.
        if (itemScale == centerPosition_scaleToRatio) {
            centerPosition_scaleRatio = centerPosition_scaleToRatio;
        } else if (itemScale != centerPosition_scaleToRatio && centerPosition_scaleRatio == 0f) {
            centerPosition_scaleRatio = centerPosition_scaleToRatio / itemScale;
            centerPosition_scaleRatio = (float) Math.pow(centerPosition_scaleRatio, 1 / REPEAT_COUNT_CUSTOM);
        }

        // set item rotate angle to 0
        centerPosition_rotateRatio = centerPosition_rotateToRatio;
        // A difference over 180 is turned into its negative counterpart so the rotation takes the
        // shorter way. Example: 300 to 0 gives -60, four degrees per step, and itemRotation climbs
        // toward 360 before the last step snaps it to 0.
        if (itemRotation != centerPosition_rotateToRatio) {
            float diff = itemRotation - centerPosition_rotateToRatio;

            if (diff > 180) {
                diff = diff - 360;
                centerPosition_tempItemRotate = centerPosition_tempItemRotate - 360;
            }

            centerPosition_rotateRatio = diff / REPEAT_COUNT_CUSTOM;
        }
    }

    protected Handler customModeHandler = new Handler(Looper.getMainLooper());
    protected Runnable customModeRunnable = new Runnable() {
        @Override
        public void run() {
            runCustomModeRunnable();
        }
    };

    /**
     * Runs one step and reposts itself until the count reaches zero. Translation and scale stop
     * near their targets after the steps, but rotation is set to its target exactly at the end.
     * Position checks use float equality, so a step is usually taken on every pass.
     */
    private void runCustomModeRunnable() {
        resetScaleStartValues();
        if (animationRepeatCount > 0) {
            // translate to center
            if (itemRect.centerX() != centerPosition_transToX ||
                    itemRect.centerY() != centerPosition_transToY) {
                // The offsets were zeroed, and transDistance was set to trans minus center, so
                // trans follows the center.
                dragRectTo(itemRect.centerX() + centerPosition_transX, itemRect.centerY() + centerPosition_transY);
            }

            // scale
            if (itemScale != centerPosition_scaleToRatio) {
                // With true, scaleRect only runs the size check and tracks the ratio; itemScale is
                // multiplied here.
                scaleRect(centerPosition_scaleRatio, true);
                itemScale = itemScale * centerPosition_scaleRatio;
            }

            // rotate
            if (itemRotation != centerPosition_rotateToRatio) {
                itemRotation = itemRotation - centerPosition_rotateRatio;
            }

            animationRepeatCount--;
            invalidate();

            customModeHandler.post(customModeRunnable);
        } else {
            setRotate(centerPosition_rotateToRatio);

            resetTouchValues();
            invalidate();

            isDecoAnimationWorking = false;
            // Records where the item ended, written each time a custom-mode animation finishes.
            centerPosition_tempTransX = transX;
            centerPosition_tempTransY = transY;
        }
    }

    protected float centerPosition_tempTransX;
    protected float centerPosition_tempTransY;

    /**
     * Copy target and per-step offsets, set by startDecoCopy.
     */
    public float copy_transToX = 0f;
    public float copy_transToY = 0f;
    public float copy_transX = 0f;
    public float copy_transY = 0f;
    /**
     * Moves one step per message with no delay; after the last step it snaps exactly onto the
     * target, clears the copy flags and briefly shows the guide.
     */
    public Handler copyHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            if (copyRepeatIndex > 0) {
                if (itemRect.centerX() != copy_transToX || itemRect.centerY() != copy_transToY) {
                    dragRectTo(itemRect.centerX() + copy_transX, itemRect.centerY() + copy_transY);
                }
                copyRepeatIndex--;
                invalidate();
                copyHandler.sendEmptyMessage(0);
            } else {
                dragRectTo(copy_transToX, copy_transToY);
                invalidate();

                isDecoAnimationWorking = false;
                isCopyMode = false;
                toggleGuideLine(GUIDE_LINE.TOGGLE);
            }
        }
    };

    /**
     * Alpha step of 31: a fade-in from 0 reaches 248 after eight steps and clamps to 255 on the
     * ninth; a fade-out from 255 reaches 7 and then sets 0.
     */
    private final int GuideLine_FadeAlphaValue = 31;
    private final int GuideLine_FadeAlpha_Max = ALPHA_MAX;
    private final int GuideLine_FadeAlpha_Min = 0;


    /**
     * Steps with no delay until full; a toggle fade-in then schedules the fade-out one second
     * later with the same what.
     */
    public Handler GuideLine_FadeInHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            isGuideLineOn = true;

            int alpha = linePaint.getAlpha() + GuideLine_FadeAlphaValue;
            if (alpha < GuideLine_FadeAlpha_Max) {
                linePaint.setAlpha(alpha);
                invalidate();
                GuideLine_FadeInHandler.sendEmptyMessage(msg.what);
            } else {
                linePaint.setAlpha(ALPHA_MAX);
                invalidate();
                if (msg.what == GUIDE_TOGGLE_WHAT) {
                    GuideLine_FadeOutHandler.sendEmptyMessageDelayed(msg.what, 1000);
                }
            }
        }
    };
    public Handler GuideLine_FadeOutHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The guide counts as on while it fades out, so onDraw keeps drawing it until alpha
            // hits 0.
            isGuideLineOn = true;

            int alpha = linePaint.getAlpha() - GuideLine_FadeAlphaValue;
            if (alpha > GuideLine_FadeAlpha_Min) {
                linePaint.setAlpha(alpha);
                invalidate();
                GuideLine_FadeOutHandler.sendEmptyMessage(msg.what);
            } else {
                isGuideLineOn = false;
                linePaint.setAlpha(0);
                invalidate();
                if (msg != null) {
                    // An Executor passed in the message's obj runs once the outline is fully
                    // hidden.
                    if (msg.obj != null) {
                        Executor exe = (Executor) msg.obj;
                        exe.execute();
                    }
                }
            }
        }
    };

    protected float fromScale;
    protected float toScale;
    protected float currentScale;
    /**
     * Step size is the total travel over 12: for a flip from 1 to -1 it is 1/6, taken every 15 ms.
     * flipH passes through 0, so the item narrows to a line mid-way, and once currentScale passes
     * ±1 it snaps to ±1 and the chain stops.
     */
    protected Handler flipHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            isGuideLineOn = true;

            Log.i(TAG, "fromScale : " + fromScale);
            Log.i(TAG, "toScale :" + toScale);
            Log.i(TAG, "currentScale : " + currentScale);

            float distance = (Math.abs(fromScale) + Math.abs(toScale)) / REPEAT_COUNT_FLIP;
            if (isIncrease) {
                currentScale += distance;
            } else {
                currentScale -= distance;
            }

            if (currentScale > 1.f) {
                flipH = 1.f;
                flipHRotate = 1.f;
                invalidate();
                Log.i(TAG, "1");
            } else if (currentScale < -1.f) {
                flipH = -1.f;
                flipHRotate = -1.f;
                invalidate();
                Log.i(TAG, "2");
            } else {
                flipH = currentScale;
                invalidate();
                flipHandler.sendEmptyMessageDelayed(0, 15);
                Log.i(TAG, "3");
            }
        }
    };

    /**
     * Does not check isDecoAnimationWorking, so a removal can start over any animation; a pending
     * remove step is dropped so only one chain runs.
     */
    public void startDecoRemove(Executor exe) {
        isDecoAnimationWorking = true;
        isRemoveMode = true;

        removeExecutor = exe;

        if (removeHandler.hasMessages(0))
            removeHandler.removeMessages(0);

        setRemoveModeValues();
        removeHandler.sendEmptyMessage(0);
    }

    /**
     * Targets the trash center and scale 0.2 over 12 steps. Example: from itemScale 1 the factor
     * is 0.2^(1/12), about 0.875 per step.
     */
    private void setRemoveModeValues() {
        animationRepeatCount = (int) REPEAT_COUNT_REMOVE;
        centerPosition_transToX = trashRect.centerX();
        centerPosition_transToY = trashRect.centerY();
        centerPosition_scaleToRatio = 0.2f;
        Log.e("test", "remove to x : " + centerPosition_transToX + " / y : " + centerPosition_transToY);

        centerPosition_tempItemRect.set(itemRect);
        centerPosition_tempItemScale = itemScale;

        dragStartDistanceX = dragStartDistanceY = 0;
        transDistanceX = transX - itemRect.centerX();
        transDistanceY = transY - itemRect.centerY();
        Log.e("test", "dis x : " + transDistanceX + " / y : " + transDistanceY + " // item : " + itemRect.toShortString());
        centerPosition_transX = (centerPosition_transToX - itemRect.centerX()) / REPEAT_COUNT_REMOVE;
        centerPosition_transY = (centerPosition_transToY - itemRect.centerY()) / REPEAT_COUNT_REMOVE;
        centerPosition_scaleRatio = 0f;

        if (itemScale == centerPosition_scaleToRatio) {
            centerPosition_scaleRatio = centerPosition_scaleToRatio;
        } else if (itemScale != centerPosition_scaleToRatio && centerPosition_scaleRatio == 0f) {
            centerPosition_scaleRatio = centerPosition_scaleToRatio / itemScale;
            centerPosition_scaleRatio = (float) Math.pow(centerPosition_scaleRatio, 1 / REPEAT_COUNT_REMOVE);
        }
    }

    /**
     * Same stepping as the custom-mode runner but with no rotation. At the end it runs the
     * executor, clears touch state and notifies the delegate, which must be set.
     */
    public Handler removeHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            isGuideLineOn = false;

            resetScaleStartValues();
            if (animationRepeatCount > 0) {
                // translate to trash
                if (itemRect.centerX() != centerPosition_transToX ||
                        itemRect.centerY() != centerPosition_transToY) {
                    dragRectTo(itemRect.centerX() + centerPosition_transX, itemRect.centerY() + centerPosition_transY);
                }

                // scale
                if (itemScale != centerPosition_scaleToRatio) {
                    scaleRect(centerPosition_scaleRatio, true);
                    itemScale = itemScale * centerPosition_scaleRatio;
                }

                animationRepeatCount--;
                invalidate();

                removeHandler.sendEmptyMessage(0);
            } else {
                isDecoAnimationWorking = false;
                isRemoveMode = false;

                if (removeExecutor != null)
                    removeExecutor.execute();

                resetTouchValues();

                delegateListener.onRemoveFinishListener();
                invalidate();
            }
        }
    };

    /**
     * At rotation 0 it plays a 500 ms wobble of up to 5 degrees, out and back on each side through
     * the cycle interpolator. Otherwise it straightens the short way: a rotation over 180 counts
     * as negative. Example: 330 gives -30 and steps of -2, so itemRotation climbs to 360 and snaps
     * to 0; 45 gives steps of 3.
     */
    public void startDecoStraighten() {
        if (isDecoAnimationWorking)
            return;

        isDecoAnimationWorking = true;

        if (itemRotation == 0) {
            RotateAnimation rotateAnimation = new RotateAnimation(0f, 5f, defaultItemRect.centerX() + transX, defaultItemRect.centerY() + transY);
            rotateAnimation.setDuration(500);
            rotateAnimation.setInterpolator(new CycleInterpolator(1.0f));
            rotateAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    isDecoAnimationWorking = false;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationStart(Animation animation) {
                }
            });
            this.startAnimation(rotateAnimation);
        } else {
            animationRepeatCount = (int) REPEAT_COUNT_STRAIGHTEN;
            float rotation = itemRotation > 180 ? itemRotation - 360 : itemRotation;

            // set angle to 0.
            itemRotateChangeRange = rotation / REPEAT_COUNT_STRAIGHTEN;

            straightenHandler.sendEmptyMessage(0);
        }
    }

    public Handler straightenHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            isGuideLineOn = false;
            float tempAngle = itemRotation;
            itemRotation = itemRotation - itemRotateChangeRange;

            // These conditions detect passing 0, or reaching or passing 360, in either direction.
            // In that case the rotation is snapped to 0 instead of overshooting.
            if (tempAngle > 0 && itemRotation < 0 ||
                    tempAngle < 0 && itemRotation > 0 ||
                    tempAngle <= 360 && itemRotation >= 360 ||
                    tempAngle > 360 && itemRotation < 360) {
                setRotate(0);
                invalidate();

                isDecoAnimationWorking = false;
                return;
            } else {
                // A rotation that lands exactly on 0, as 45 does after 15 steps of 3, ends here
                // instead of through the snap.
                if (itemRotation != 0) {
                    invalidate();
                    straightenHandler.sendEmptyMessage(0);
                } else {
                    isDecoAnimationWorking = false;
                }
            }
        }
    };

    /**
     * Shifts the value away from zero by 50 with the sign kept: a value of -30 becomes -80 and 20
     * becomes 70, so results never fall between -51 and 50.
     */
    private float getRandomValue() {
        int randomInt = Utils.RandomInt(-1, 200) - 100;

        float maxValue = 100f;
        if (randomInt < 0) {
            maxValue = maxValue * -0.5f;
        } else {
            maxValue = maxValue * 0.5f;
        }

        return randomInt + maxValue;
    }

    /**
     * Picks a random offset on each axis, clamps the target into pictureRect and recomputes the
     * distance from the clamped target, then moves there in 15 steps. Example: center x 100,
     * picture left 50 and offset -80 give a target of 50 and a step of about -3.33.
     */
    public void startDecoCopy() {
        if (isDecoAnimationWorking)
            return;

        isDecoAnimationWorking = true;
        isCopyMode = true;

        if (copyHandler.hasMessages(0))
            copyHandler.removeMessages(0);

        copyRepeatIndex = 15;

        // 랜덤 X, Y값 구하기
        float randomDistanceX = getRandomValue();
        float randomDistanceY = getRandomValue();

        copy_transToX = itemRect.centerX() + randomDistanceX;
        copy_transToY = itemRect.centerY() + randomDistanceY;

        // 값 설정
        if (copy_transToX < pictureRect.left) {
            copy_transToX = pictureRect.left;

            randomDistanceX = copy_transToX - itemRect.centerX();
        } else if (copy_transToX > pictureRect.right) {
            copy_transToX = pictureRect.right;

            randomDistanceX = copy_transToX - itemRect.centerX();
        }

        if (copy_transToY < pictureRect.top) {
            copy_transToY = pictureRect.top;

            randomDistanceY = copy_transToY - itemRect.centerY();
        } else if (copy_transToY > pictureRect.bottom) {
            copy_transToY = pictureRect.bottom;

            randomDistanceY = copy_transToY - itemRect.centerY();
        }

        // Divided by 15 to match copyRepeatIndex, so the last regular step lands near the target
        // before the final snap.
        copy_transX = randomDistanceX / 15f;
        copy_transY = randomDistanceY / 15f;

        dragStartDistanceX = dragStartDistanceY = 0;
        transDistanceX = transX - itemRect.centerX();
        transDistanceY = transY - itemRect.centerY();

        copyHandler.sendEmptyMessage(0);
    }

    public void setDecoDelegate(DecoItemDelegate delegate) {
        delegateListener = delegate;
    }

    public interface DecoInfo {
        void addStickerItem(int groupIndex, int itemIndex);

        void addTextItem(String text);
    }

    /**
     * Stops drawing, clears the path list, optionally recycles the bitmaps and forgets the saved
     * custom-mode values.
     */
    public void dismiss(boolean removeBitmap) {
        isViewSet = false;

        if (smartPathList != null && !smartPathList.isEmpty()) {
            smartPathList.clear();
        }

        if (removeBitmap) {
            removeBitmap();
        }

        resetTempValues();

        invalidate();
    }

    /**
     * Recycles each bitmap and the one inside its drawable, then detaches the drawable's callback;
     * the drawables stay assigned.
     */
    public void removeBitmap() {
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
            if (resDrawable instanceof BitmapDrawable) {
                ((BitmapDrawable) resDrawable).getBitmap().recycle();
            }
            resDrawable.setCallback(null);
        }

        if (blurBitmap != null) {
            blurBitmap.recycle();
            blurBitmap = null;
            if (resBlurDrawable instanceof BitmapDrawable) {
                ((BitmapDrawable) resBlurDrawable).getBitmap().recycle();
            }
            resBlurDrawable.setCallback(null);
        }
    }

    public void resetTempValues() {
        centerPosition_tempItemRect = new RectF();
        centerPosition_tempItemScale = 1f;
        centerPosition_tempItemRotate = 0f;
    }

    /**
     * Maps a 0 to 100 percent onto 0 to maxValue. Example: 50 with 255 gives 127.5, which the
     * callers truncate to 127.
     */
    private float changePercentToValue(float maxValue, float selectedValue) {
        float changedValue = selectedValue / 100.000f;
        return changedValue * maxValue;
    }


}
