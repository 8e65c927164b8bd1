/*
 * Draws a crop frame over an image preview and lets the user move or resize it by dragging or
 * pinching. The host calls initCropView first, which stores the preview-to-screen matrix, sizes
 * and paints and sets a centred square frame. The host then forwards touches to onTouchAction.
 * Touch points are mapped back into preview coordinates, so cropRect always lives in preview
 * space. setTouchedBounds decides what was grabbed, then dragRectTo, dragEdgeTo or scaleRect
 * change cropRect. A chosen aspect ratio (tag, cropRatio) limits every resize. getOriginalCropRect
 * scales the frame to original-image pixels through previewRatio.
 */
package com.minovo.nicecam.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.privodex.lib.others.JBResource;
import com.minovo.nicecam.R;

public class JBCropImageView extends View {


    /**
     * Set in the constructor; initCropView later reads the text size dimension through it.
     */
    private Context context;

    /**
     * Alpha out of 255, applied to viewPaint in initCropView.
     */
    private final int DEFAULT_ALPHA = 100;
    private final int DEFAULT_STROKE_WIDTH = 2;
    private final String TAG = "JBCropImageView";

    // 현재 화면에 크롭된 비율과 이미지의 비율을 가지고 있다
    public float cropScale = 1;
    /**
     * Longest preview side divided by longest original side. For a 1080x810 preview of a 4000x3000
     * image it is 0.27. getOriginalCropRect divides by it to return to image pixels.
     */
    private float previewRatio = 1;

    /**
     * One value per hit box built in setTouchedBounds: four corners, plus four side midpoints that
     * are only hit-tested and drawn while tag is 0.
     */
    private enum EDGE_POSITION {LT, TC, RT, LC, RC, LB, BC, RB}

    // 현재 몇번째 crop Button이 눌려있는지 확인하는 변수
    private int tag = -1;

    private Paint viewPaint;
    private Paint edgePaint;
    private Paint maskPaint;
    private Paint cropPaint;
    private Paint cropInsidePaint;
    private Paint cropOutsidePaint;
    private Paint sizePaint;
    private Paint bitmapPaint;

    private Drawable corner;
    private Drawable vertical;
    private Drawable horizontal;

    /**
     * Read from dimension resources in setDefaultValues. The constructor runs that before
     * initCropView copies these widths into the stroke paints.
     */
    private int defaultOutsideStrokeWidth;
    private int defaultInsideStrokeWidth;
    /**
     * Half-lengths in screen pixels of the handle images and hit boxes. setDefaultValues
     * overwrites these defaults with half of the dimension resources.
     */
    private int edgeRectLargeSize = 10;
    private int edgeRectSmallSize = 5;

    // 전체 Bounds
    private Rect viewRect;

    // 실제 Crop 되는 Bounds
    public Rect cropRect;

    /**
     * Offset from the touch point to the centre of the grabbed area, set on ACTION_DOWN. Adding it
     * to later touch points keeps the grabbed spot from jumping to the finger.
     */
    public float startCenterX, startCenterY;

    /**
     * isTouchDown, together with a grabbed handle, a centre drag or a pinch, makes onDraw show the
     * grid and size text.
     */
    public boolean isMultiTouchDown = false;
    public boolean isTouchDown = false;
    /**
     * Aspect as x:y. (0,0) marks free resizing, and the minimum-size code then uses a minimum of
     * zero.
     */
    private PointF cropRatio;

    private ScaleGestureDetector mScaleDetector;
    private ScaleListener mScaleListener;
    public boolean isTouchedRect = false;
    /**
     * Cleared by release; onDraw draws nothing until initCropView sets it.
     */
    private boolean isViewSet = false;
    /**
     * Lets finalize skip release when the owner already called it.
     */
    private boolean release = false;

    /**
     * Frame size when a pinch begins. scaleRect multiplies these, not the current size, so
     * per-event rounding does not build up.
     */
    public float scaleStartWidth, scaleStartHeight;

    /**
     * Maps preview coordinates to view coordinates. onDraw applies it and onTouchAction inverts
     * it.
     */
    private Matrix matrix;

    private int originalW, originalH, previewW, previewH;

    /**
     * Handle grabbed on ACTION_DOWN, or null while no handle is held. dragEdgeTo and
     * clippingMinimumSize switch on it.
     */
    public EDGE_POSITION selectedEdge = null;

    /**
     * setDefaultValues has to run here so the stroke and handle sizes exist before initCropView
     * builds the paints.
     */
    public JBCropImageView(Context context) {
        super(context);

        this.context = context;
        setDefaultValues(context);

        // The hardware layer gives the view its own off-screen buffer. The CLEAR paint in onDraw
        // then punches the crop hole only through this view's dark fill.
        setLayerType(View.LAYER_TYPE_HARDWARE, null);
    }

    /**
     * Calls release if the owner did not.
     */
    public void finalize() throws Throwable {

        if (!release) {
            release();
        }

        super.finalize();
    }

    /**
     * Drops both rects and clears isViewSet so onDraw returns early. tag is set back to free mode.
     */
    public void release() {

        release = true;
        isViewSet = false;
        cropRect = null;
        viewRect = null;
        tag = 0;
    }

    /**
     * Must come before any draw or touch, because the touch and drawing code reads the matrix,
     * cropRect and cropRatio set up here. The matrix is copied, so later changes to the caller's
     * matrix have no effect until this is called again.
     */
    public void initCropView(int previewW, int previewH, int originalW, int originalH, Matrix matrix) {

        this.matrix = new Matrix(matrix);

        this.originalW = originalW;
        this.originalH = originalH;

        this.previewW = previewW;
        this.previewH = previewH;

        // Both sides use the longest edge, so the ratio holds whichever way the image is turned,
        // for example 1080/4000 = 0.27.
        float maxPreview = Math.max(previewW, previewH);
        float maxBitmap = Math.max(originalW, originalH);
        previewRatio = maxPreview / maxBitmap;

        // The frame is kept inside this 0..previewW by 0..previewH box, in preview units.
        viewRect = new Rect(0, 0, previewW, previewH);
        cropRect = new Rect();

        viewPaint = new Paint();
        viewPaint.setAntiAlias(true);
        viewPaint.setStyle(Paint.Style.FILL);
        viewPaint.setStrokeWidth(DEFAULT_STROKE_WIDTH);
        viewPaint.setColor(Color.BLACK);
        viewPaint.setAlpha(DEFAULT_ALPHA);

        edgePaint = new Paint();
        edgePaint.setAntiAlias(true);
        edgePaint.setStyle(Paint.Style.FILL);
        edgePaint.setColor(Color.WHITE);

        maskPaint = new Paint();
        maskPaint.setColor(Color.TRANSPARENT);
        maskPaint.setAntiAlias(true);
        maskPaint.setStyle(Paint.Style.FILL);
        // CLEAR turns any pixels this paint covers fully transparent, which is how onDraw cuts the
        // crop window out of the dark fill.
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        cropPaint = new Paint();
        cropPaint.setAntiAlias(true);
        cropPaint.setStyle(Paint.Style.STROKE);
        cropPaint.setStrokeWidth(DEFAULT_STROKE_WIDTH);
        cropPaint.setColor(Color.WHITE);

        cropInsidePaint = new Paint();
        cropInsidePaint.setAntiAlias(true);
        cropInsidePaint.setStyle(Paint.Style.STROKE);
        cropInsidePaint.setStrokeWidth(defaultInsideStrokeWidth);
        cropInsidePaint.setColor(Color.WHITE);

        cropOutsidePaint = new Paint();
        cropOutsidePaint.setAntiAlias(true);
        cropOutsidePaint.setStyle(Paint.Style.STROKE);
        cropOutsidePaint.setStrokeWidth(defaultOutsideStrokeWidth);
        cropOutsidePaint.setColor(Color.WHITE);

        sizePaint = new Paint();
        sizePaint.setAntiAlias(true);
        // COMPLEX_UNIT_PX returns the value unchanged, so the text size is the resource dimension
        // in pixels, cut to an int.
        sizePaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, (int) context.getResources().getDimension(R.dimen.adjust_crop_value_text_size), context.getResources().getDisplayMetrics()));
        sizePaint.setColor(Color.WHITE);

        // Handle images that drawEdgePoint positions and draws at the corners and side midpoints.
        corner = JBResource.getDrawable("crop_button_corner");
        vertical = JBResource.getDrawable("crop_button_vertical");
        horizontal = JBResource.getDrawable("crop_button_horizon");

        bitmapPaint = new Paint();

        mScaleListener = new ScaleListener();
        // Feeds ScaleListener, which drives pinch resizing through scaleRect.
        mScaleDetector = new ScaleGestureDetector(getContext(), mScaleListener);

        // tag starts at -1, so this call to setSelectedCropRatio(0) goes ahead: it allocates
        // cropRatio as (0,0) and returns before resizing. The square set next is then kept as
        // free-mode frame.
        isViewSet = true;
        setSelectedCropRatio(0);
        setDefaultCropRect();
        invalidate();
    }

    /**
     * Both handle sizes are halved here, because the frame corner or side point sits at the centre
     * of each handle.
     */
    public void setDefaultValues(Context context) {

        defaultOutsideStrokeWidth = (int) context.getResources().getDimension(R.dimen.adjust_crop_outside_stroke_width);
        defaultInsideStrokeWidth = (int) context.getResources().getDimension(R.dimen.adjust_crop_inside_stroke_width);

        edgeRectSmallSize = (int) context.getResources().getDimension(R.dimen.adjust_crop_button_edge_short) / 2;
        edgeRectLargeSize = (int) context.getResources().getDimension(R.dimen.adjust_crop_button_edge_long) / 2;
    }

    /**
     * A centred square 90% of the shorter preview side. For 1080x810 the side is 729, half is 364,
     * giving (176, 41, 904, 769); integer halving leaves it 728 wide.
     */
    private void setDefaultCropRect() {

        int cropDefaultWidth = (int) (Math.min(viewRect.width(), viewRect.height()) * 0.9f);

        int vCenterX = viewRect.centerX();
        int vCenterY = viewRect.centerY();

        cropRect.set(vCenterX - (cropDefaultWidth / 2), vCenterY - (cropDefaultWidth / 2), vCenterX + (cropDefaultWidth / 2), vCenterY + (cropDefaultWidth / 2));

        invalidate();
    }

    // 터치 좌표가 크롭 영역 내부, 모서리, 변 중 어디에 있는지 판별한다
    private void setTouchedBounds(float x, float y) {

        // Index order is left, top, right, bottom, centreX, centreY; the hit boxes below use these
        // indices.
        float[] touchBounds = {
                cropRect.left,
                cropRect.top,
                cropRect.right,
                cropRect.bottom,
                cropRect.centerX(),
                cropRect.centerY()};

        // Hit areas use the same scaled handle sizes as drawEdgePoint.
        float[] values = new float[9];
        matrix.getValues(values);
        // With a handle half-size of 30 screen pixels and a matrix scale of 1.5, the hit box
        // half-size becomes 20 preview units, so it keeps the same on-screen size at any zoom.
        int edgeRectSmallSize = (int) (this.edgeRectSmallSize / values[Matrix.MSCALE_X]);
        int edgeRectLargeSize = (int) (this.edgeRectLargeSize / values[Matrix.MSCALE_X]);

        Rect rectLT = new Rect((int) (touchBounds[0] - edgeRectSmallSize), (int) (touchBounds[1] - edgeRectSmallSize), (int) (touchBounds[0] + edgeRectSmallSize), (int) (touchBounds[1] + edgeRectSmallSize));
        Rect rectLC = new Rect((int) (touchBounds[0] - edgeRectSmallSize), (int) (touchBounds[5] - edgeRectLargeSize), (int) (touchBounds[0] + edgeRectSmallSize), (int) (touchBounds[5] + edgeRectLargeSize));
        Rect rectLB = new Rect((int) (touchBounds[0] - edgeRectSmallSize), (int) (touchBounds[3] - edgeRectSmallSize), (int) (touchBounds[0] + edgeRectSmallSize), (int) (touchBounds[3] + edgeRectSmallSize));
        Rect rectTC = new Rect((int) (touchBounds[4] - edgeRectLargeSize), (int) (touchBounds[1] - edgeRectSmallSize), (int) (touchBounds[4] + edgeRectLargeSize), (int) (touchBounds[1] + edgeRectSmallSize));
        Rect rectRT = new Rect((int) (touchBounds[2] - edgeRectSmallSize), (int) (touchBounds[1] - edgeRectSmallSize), (int) (touchBounds[2] + edgeRectSmallSize), (int) (touchBounds[1] + edgeRectSmallSize));
        Rect rectRC = new Rect((int) (touchBounds[2] - edgeRectSmallSize), (int) (touchBounds[5] - edgeRectLargeSize), (int) (touchBounds[2] + edgeRectSmallSize), (int) (touchBounds[5] + edgeRectLargeSize));
        Rect rectRB = new Rect((int) (touchBounds[2] - edgeRectSmallSize), (int) (touchBounds[3] - edgeRectSmallSize), (int) (touchBounds[2] + edgeRectSmallSize), (int) (touchBounds[3] + edgeRectSmallSize));
        Rect rectBC = new Rect((int) (touchBounds[4] - edgeRectLargeSize), (int) (touchBounds[3] - edgeRectSmallSize), (int) (touchBounds[4] + edgeRectLargeSize), (int) (touchBounds[3] + edgeRectSmallSize));

        // The move area is the frame shrunk by half a handle on each side. It is tested first, so
        // the inner part of each corner box moves the frame instead of resizing it.
        Rect rectCenter = new Rect((int) touchBounds[0] + edgeRectSmallSize / 2, (int) touchBounds[1] + edgeRectSmallSize / 2, (int) touchBounds[2] - edgeRectSmallSize / 2, (int) touchBounds[3] - edgeRectSmallSize / 2);

        // If nothing is hit, the offset is taken from the whole frame, but neither isTouchedRect
        // nor selectedEdge is set, so dragAction then does nothing.
        Rect rectSelected = new Rect(cropRect);
        int dx = (int) x;
        int dy = (int) y;

        // 각 영역마다 터치한 bounds on
        if (rectCenter.contains(dx, dy)) {

            isTouchedRect = true;
            rectSelected.set(rectCenter);

        } else if (rectLT.contains(dx, dy)) {

            selectedEdge = EDGE_POSITION.LT;
            rectSelected.set(rectLT);

        } else if (rectLB.contains(dx, dy)) {

            selectedEdge = EDGE_POSITION.LB;
            rectSelected.set(rectLB);

        } else if (rectRT.contains(dx, dy)) {

            selectedEdge = EDGE_POSITION.RT;
            rectSelected.set(rectRT);

        } else if (rectRB.contains(dx, dy)) {

            selectedEdge = EDGE_POSITION.RB;
            rectSelected.set(rectRB);

        } else if (tag == 0) {


            if (rectRC.contains(dx, dy)) {

                selectedEdge = EDGE_POSITION.RC;
                rectSelected.set(rectRC);

            }

            if (rectLC.contains(dx, dy)) {

                selectedEdge = EDGE_POSITION.LC;
                rectSelected.set(rectLC);

            }

            if (rectTC.contains(dx, dy)) {

                selectedEdge = EDGE_POSITION.TC;
                rectSelected.set(rectTC);

            } else if (rectBC.contains(dx, dy)) {

                selectedEdge = EDGE_POSITION.BC;
                rectSelected.set(rectBC);

            }
        }

        // 터치한 bounds center with touch y값
        startCenterX = rectSelected.centerX() - x;
        startCenterY = rectSelected.centerY() - y;
    }

    /**
     * tag selects a preset ratio: 0 free, 1-8 fixed, 9 the original image's own aspect. Choosing
     * the current tag again returns at once, so repeated taps do not keep shrinking the frame
     * through setCropRatio.
     */
    public void setSelectedCropRatio( int tag) {

        if (this.tag == tag) {
            return;
        }

        // 커프 비율 결정하기 위한
        if (cropRatio == null) {
            cropRatio = new PointF();
        }

        this.tag = tag;

        switch (tag) {
            case 0:

                // 세로가 0이면 자유롭게 조절되는 것이다.
                cropRatio.set(0, 0);
                break;
            case 1:

                cropRatio.set(1, 1);
                break;

            case 2:

                cropRatio.set(2, 3);
                break;

            case 3:

                cropRatio.set(3, 2);
                break;

            case 4:

                cropRatio.set(3, 4);
                break;

            case 5:

                cropRatio.set(4, 3);
                break;

            case 6:

                cropRatio.set(1, 1.618f);
                break;

            case 7:

                cropRatio.set(1.618f, 1);
                break;

            case 8:

                cropRatio.set(16, 9);
                break;

            case 9:

                // Keeps the source image's shape, for example 4000x3000 gives (1, 0.75).
                cropRatio.set(1, (float) originalH / originalW);
                break;
        }

        // 자유 비율일 때는 크롭 영역을 그대로 둔다
        if (tag == 0) {
            return;
        }

        setCropRatio();
        invalidate();
    }

    /**
     * Builds a new frame in the current cropRatio around the current centre, then fits it inside
     * the preview. Returns early in free mode, where the ratio divisions below would be
     * meaningless.
     */
    private void setCropRatio() {

        if (cropRatio.x == 0 && cropRatio.y == 0) {
            return;
        }

        double width = 0;
        double height = 0;

        double cropCenterX = cropRect.centerX();
        double cropCenterY = cropRect.centerY();

        // 비율에 따라 먼저 가장 긴쪽을 기준으로 설정하고,
        // 나머지 한쪽은 비율에 맞춰 설정한다.
        if (cropRect.width() > cropRect.height()) {
            width = cropRect.width() * 0.86; // 현재 크롭 영역의 0.86
            height = width * cropRatio.y / cropRatio.x;
        } else {
            height = cropRect.height() * 0.86; // 현재 크롭 영역의 0.86
            width = height * cropRatio.x / cropRatio.y;
        }

        // 프리뷰보다 커지지 않게 비율을 유지하며 줄인다
        if (width > previewW) {
            height = height * previewW / width;
            width = previewW;
        }

        if (height > previewH) {
            width = width * previewH / height;
            height = previewH;
        }

        // Moves the centre just far enough to keep the frame inside the preview. With a height of
        // 607.5 in an 810-high preview, centreY is held between 303.75 and 506.25, so 405 is kept,
        // giving (0, 101, 1080, 708).
        cropCenterX = Math.max(width / 2, Math.min(previewW - width / 2, cropCenterX));
        cropCenterY = Math.max(height / 2, Math.min(previewH - height / 2, cropCenterY));
        
        cropRect.set(
                (int)(cropCenterX - width / 2), 
                (int)(cropCenterY - height / 2), 
                (int)(cropCenterX + width / 2), 
                (int)(cropCenterY + height / 2)
        );
    }

    /**
     * Width and height are scaled on their own, and right and bottom are built from the rounded
     * left and top. Rounding therefore shifts the frame but does not change its size. No offset is
     * applied, so preview point (0,0) maps to image point (0,0).
     */
    public Rect getOriginalCropRect() {
        int width = Math.round(cropRect.width() / previewRatio);
        int height = Math.round(cropRect.height() / previewRatio);

        Rect returnRect = new Rect(cropRect);

        // With previewRatio 0.27, cropRect (176,41,904,769) becomes left 652 and top 152, then
        // size 2696x2696, giving right 3348 and bottom 3348+... bottom 152+2696 = 2848.
        returnRect.left = Math.round(returnRect.left / previewRatio);
        returnRect.top = Math.round(returnRect.top / previewRatio);

        returnRect.right = returnRect.left + width;
        returnRect.bottom = returnRect.top + height;

        return returnRect;
    }

    @Override
    public void onDraw(Canvas canvas) {

        if (!isViewSet) {

            return;
        }

        // First pass: darkens the whole canvas, then erases the crop area with the CLEAR paint so
        // the image shows through only there.
        canvas.save();
        canvas.setMatrix(matrix);
        canvas.drawColor(Color.argb(127, 0, 0, 0));
        canvas.drawRect(cropRect, maskPaint);
        canvas.restore();

        canvas.save();
        canvas.setMatrix(matrix);

        float[] values = new float[9];
        matrix.getValues(values);

        float scale = values[Matrix.MSCALE_X];

        // The matrix scales strokes too, so the width is divided by the matrix scale to look the
        // same on screen. The stored width is restored afterwards so the next frame divides the
        // base value again, not an already-divided one.
        float strokeWidth = cropOutsidePaint.getStrokeWidth();
        cropOutsidePaint.setStrokeWidth(cropOutsidePaint.getStrokeWidth() / scale);
        canvas.drawRect(cropRect, cropOutsidePaint);
        cropOutsidePaint.setStrokeWidth(strokeWidth);

        drawEdgePoint(canvas, scale);

        // The grid and size readout only appear while a handle, the frame body or a pinch is
        // active.
        if (isTouchDown && (selectedEdge != null || isTouchedRect || isMultiTouchDown)) {

            drawGridLine(canvas, scale);

            drawSizeText(canvas, scale);
        }

        canvas.restore();
    }

    /**
     * Handle sizes are divided by the matrix scale, as in setTouchedBounds, so drawn handles and
     * hit boxes match on screen.
     */
    private void drawEdgePoint(Canvas canvas, float scale) {

        int cropTop = cropRect.top;
        int cropLeft = cropRect.left;
        int cropRight = cropRect.right;
        int cropBottom = cropRect.bottom;

        int edgeShortSize = (int) (edgeRectSmallSize / scale);
        int edgeLongSize = (int) (edgeRectLargeSize / scale);

        // 좌 상단
        corner.setBounds(cropLeft - edgeShortSize, cropTop - edgeShortSize, cropLeft + edgeShortSize, cropTop + edgeShortSize);
        corner.draw(canvas);

        // 우 상단
        corner.setBounds(cropRight - edgeShortSize, cropTop - edgeShortSize, cropRight + edgeShortSize, cropTop + edgeShortSize);
        corner.draw(canvas);

        // 좌 하단
        corner.setBounds(cropLeft - edgeShortSize, cropBottom - edgeShortSize, cropLeft + edgeShortSize, cropBottom + edgeShortSize);
        corner.draw(canvas);

        // 우 하단
        corner.setBounds(cropRight - edgeShortSize, cropBottom - edgeShortSize, cropRight + edgeShortSize, cropBottom + edgeShortSize);
        corner.draw(canvas);

        // In ratio modes only the corners are drawn, matching setTouchedBounds, which only
        // hit-tests side handles when tag is 0.
        if (tag != 0) {
            return;
        }

        int halfWidth = cropRect.width() / 2;
        int halfHeight = cropRect.height() / 2;

        // 좌 가운데
        vertical.setBounds(cropLeft - edgeShortSize, cropTop + halfHeight - edgeLongSize, cropLeft + edgeShortSize, cropTop + halfHeight + edgeLongSize);
        vertical.draw(canvas);

        // 우 가운데
        vertical.setBounds(cropRight - edgeShortSize, cropTop + halfHeight - edgeLongSize, cropRight + edgeShortSize, cropTop + halfHeight + edgeLongSize);
        vertical.draw(canvas);

        // 상단 가운데
        horizontal.setBounds(cropLeft + halfWidth - edgeLongSize, cropTop - edgeShortSize, cropLeft + halfWidth + edgeLongSize, cropTop + edgeShortSize);
        horizontal.draw(canvas);

        // 하단 가운데
        horizontal.setBounds(cropLeft + halfWidth - edgeLongSize, cropBottom - edgeShortSize, cropLeft + halfWidth + edgeLongSize, cropBottom + edgeShortSize);
        horizontal.draw(canvas);
    }

    /**
     * Draws thirds lines at 1/3 and 2/3 of the width and height, with the same stroke-scaling and
     * restore as the outer frame.
     */
    private void drawGridLine(Canvas canvas, float scale) {

        int width = cropRect.width();
        int height = cropRect.height();

        int left = cropRect.left;
        int top = cropRect.top;
        int right = cropRect.right;
        int bottom = cropRect.bottom;

        float strokeWidth = cropInsidePaint.getStrokeWidth();
        cropInsidePaint.setStrokeWidth(cropInsidePaint.getStrokeWidth() / scale);

        canvas.drawLine(left + width * 0.3333f, top, left + width * 0.3333f, bottom, cropInsidePaint);
        canvas.drawLine(left + width * 0.6666f, top, left + width * 0.6666f, bottom, cropInsidePaint);
        canvas.drawLine(left, top + height * 0.3333f, right, top + height * 0.3333f, cropInsidePaint);
        canvas.drawLine(left, top + height * 0.6666f, right, top + height * 0.6666f, cropInsidePaint);

        cropInsidePaint.setStrokeWidth(strokeWidth);
    }

    private void drawSizeText(Canvas canvas, float scale) {

        // 현재 자른 사이즈가 원래 버퍼에 어떤 true 사이즈인지 표시해준다
        // 동시에 뷰에 보이는 이미지 사이즈가 아니라는 것을 또한 주의한다
        Rect trueSize = getOriginalCropRect();

        int textWidth = trueSize.width();
        int textHeight = trueSize.height();

        // scale되기전 폰트사이즈를 저장한다
        float textSize = sizePaint.getTextSize();
        sizePaint.setTextSize(textSize / scale);

        String sizeText = textWidth + "x" + textHeight;
        Rect textBounds = new Rect();
        // The measured text bounds centre the label on the frame: half its width to the left and
        // half its height below the centre line.
        sizePaint.getTextBounds(sizeText, 0, sizeText.length(), textBounds);

        // 그림자 넣기
        float shadowColorWidth = 1.5f / scale;
        int shadowColor = Color.BLACK;
        // The shadow stays on the paint after this call; only the text size is put back below.
        sizePaint.setShadowLayer(shadowColorWidth, 0, 0, shadowColor);

        // 그리기
        canvas.drawText(sizeText,
                cropRect.centerX() - (textBounds.width() / 2), cropRect.centerY() + (textBounds.height() / 2), sizePaint);

        // scaling되기전 폰트 사이즈로 되돌린다
        sizePaint.setTextSize(textSize);
    }

    /**
     * Not an override: the host must pass events in, for example from an OnTouchListener, whose
     * signature it matches. v is not read. It returns true for every event so the whole gesture
     * keeps arriving.
     */
    public boolean onTouchAction(View v, MotionEvent event) {

        // During a pinch, drag moves are ignored so they do not fight the scaling. Only the final
        // lift clears the touch state.
        if (mScaleDetector.isInProgress()) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_UP:

                    selectedEdge = null;
                    isTouchedRect = false;
                    isTouchDown = false;
                    isMultiTouchDown = false;

                    startCenterX = startCenterY = 0;

                    invalidate();
                    break;
            }
        } else {

            // get touch event bounds
            float[] src = {event.getX(), event.getY()};
            float[] dst = {event.getX(), event.getY()};

            Matrix matrixVertex = new Matrix(matrix);

            // 뷰 이벤트 좌표를 비트맵 좌표로 inverse한다
            Matrix inverseMatrix = new Matrix();
            matrixVertex.invert(inverseMatrix);

            // 이미지 바운드에 터치 이벤트 좌표를 매핑한다.
            inverseMatrix.mapPoints(dst, src);

            // 이미지 좌표계에서의 터치 좌표
            float touchX = dst[0];
            float touchY = dst[1];

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:

                    isTouchDown = true;

                    setTouchedBounds(touchX, touchY);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:

                    selectedEdge = null;
                    isTouchedRect = false;
                    isTouchDown = false;
                    isMultiTouchDown = false;

                    startCenterX = startCenterY = 0;

                    invalidate();
                    break;
                case MotionEvent.ACTION_MOVE:

                    dragAction(touchX, touchY);

                    invalidate();
                    break;
            }
        }

        // The detector gets each event after it is handled above, so isInProgress reflects the
        // state before this event.
        mScaleDetector.onTouchEvent(event);

        return true;
    }

    /**
     * Pinch resizing. onScaleBegin resets the drag state and records the start size. onScale keeps
     * a running scale in cropScale, which scaleRect applies to that start size.
     */
    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {

            selectedEdge = null;
            isTouchedRect = false;
            isTouchDown = true;
            isMultiTouchDown = true;

            // A pinch replaces any handle or body drag begun by the first finger, so no drag
            // offset stays active.
            startCenterX = startCenterY = 0;

            cropScale = 1;

            scaleStartWidth = cropRect.width();
            scaleStartHeight = cropRect.height();

            // 시작 크기가 0이 되지 않게 한다
            if (scaleStartWidth == 0) {
                scaleStartWidth = 1;
            }

            if (scaleStartHeight == 0) {
                scaleStartHeight = 1;
            }

            return super.onScaleBegin(detector);
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {

            // getScaleFactor is relative to the previous event, so it is multiplied into
            // cropScale. For a start width of 400, factors 1.1 then 1.2 give 440 and then 528.
            scaleRect(cropScale * detector.getScaleFactor());

            invalidate();

            return true;
        }
    }

    /**
     * A body drag moves the whole frame, a handle drag resizes it, and with neither grabbed a move
     * does nothing.
     */
    private void dragAction(float mX, float mY) {

        if (isTouchedRect) {

            dragRectTo((int) (startCenterX + mX), (int) (startCenterY + mY));

        } else if (!isTouchedRect) {

            if (selectedEdge != null) {

                dragEdgeTo((int) (startCenterX + mX), (int) (startCenterY + mY));
            }
        }
    }

    /**
     * Keeps the frame size and places its centre at the destination. If a side would leave the
     * preview, the frame is shifted back inside instead of cut down. For a width of 728 in a 1080
     * preview, a centre at 900 gives right 1264, which is clamped to right 1080 and left 352.
     */
    private void dragRectTo(int destX, int destY) {

        int cropRectWidth = cropRect.width();
        int cropRectHeight = cropRect.height();

        int newX1 = destX - (cropRectWidth / 2);
        int newY1 = destY - (cropRectHeight / 2);
        int newX2 = destX + (cropRectWidth / 2);
        int newY2 = destY + (cropRectHeight / 2);

        if (newX1 < 0) {

            newX1 = 0;
            newX2 = 0 + cropRectWidth;

        } else {

            if (newX2 > previewW) {

                newX2 = previewW;
                newX1 = previewW - cropRectWidth;
            }
        }

        if (newY1 < 0) {

            newY1 = 0;
            newY2 = 0 + cropRectHeight;

        } else {

            if (newY2 > previewH) {

                newY2 = previewH;
                newY1 = previewH - cropRectHeight;
            }
        }

        cropRect.set(newX1, newY1, newX2, newY2);
    }

    // 크롭의 변이나 모서리를 드래그할 시
    private void dragEdgeTo(int destX, int destY) {

        RectF newRect;
        // A copy of cropRect, so the minimum-size checks measure against the sides as they were
        // before this move.
        newRect = new RectF(cropRect);

        // 좌우 상하 좌표 벗어났을때
        if (destX < 0) {
            destX = 0;
        } else if (destX > previewW) {
            destX = previewW;
        }

        if (destY < 0) {
            destY = 0;
        } else if (destY > previewH) {
            destY = previewH;
        }

        Point newPosition = clippingMinimumSize(destX, destY, newRect);
        destX = newPosition.x;
        destY = newPosition.y;

        // 선택된 위치에 따라 해당 변의 좌표를 옮긴다
        switch (selectedEdge) {
            case LT:

                newRect.left = destX;
                newRect.top = destY;
                break;
            case LB:

                newRect.left = destX;
                newRect.bottom = destY;
                break;
            case RT:

                newRect.right = destX;
                newRect.top = destY;
                break;
            case RB:

                newRect.right = destX;
                newRect.bottom = destY;
                break;
            case LC:

                newRect.left = destX;
                break;
            case TC:

                newRect.top = destY;
                break;
            case RC:

                newRect.right = destX;
                break;
            case BC:

                newRect.bottom = destY;
                break;
        }

        // clippingRect only trims a side, so a frame already inside the preview stays inside it.
        if (tag != 0) {
            newRect = clippingRect(cropRatio, newRect, false);
        }

        cropRect.set((int) newRect.left, (int) newRect.top, (int) newRect.right, (int) newRect.bottom);
    }

    /**
     * Pulls the dragged point back so the frame keeps a minimum size of zoom times the ratio. For
     * 1:1 that is 20x20. For 16:9 the zoom drops to 4, giving 64x36. In free mode the minimum is
     * 0, which still stops a side crossing its opposite side.
     */
    private Point clippingMinimumSize(int destX, int destY, RectF newRect) {

        float zoom = 20f;

        // 비율 값이 5보다 크면 최소 크기 배수를 줄인다
        if (cropRatio.x > 5 || cropRatio.y > 5) {
            zoom = (5f / 25f) * zoom;
        }

        float minWidth = zoom * cropRatio.x;
        float minHeight = zoom * cropRatio.y;

        switch (selectedEdge) {
            case LT:

                if (minWidth > newRect.right - destX) {

                    destX = (int) (newRect.right - minWidth);
                }

                if (minHeight > newRect.bottom - destY) {

                    destY = (int) (newRect.bottom - minHeight);
                }
                break;

            case LB:

                if (minWidth > newRect.right - destX) {

                    destX = (int) (newRect.right - minWidth);
                }

                if (minHeight > destY - newRect.top) {

                    destY = (int) (newRect.top + minHeight);
                }
                break;

            case RT:

                if (minWidth > destX - newRect.left) {

                    destX = (int) (newRect.left + minWidth);
                }

                if (minHeight > newRect.bottom - destY) {

                    destY = (int) (newRect.bottom - minHeight);
                }
                break;

            case RB:

                if (minWidth > destX - newRect.left) {

                    destX = (int) (newRect.left + minWidth);
                }

                if (minHeight > destY - newRect.top) {

                    destY = (int) (newRect.top + minHeight);
                }
                break;

            case LC:

                if (minWidth > newRect.right - destX) {

                    destX = (int) (newRect.right - minWidth);
                }
                break;

            case TC:

                if (minHeight > newRect.bottom - destY) {

                    destY = (int) (newRect.bottom - minHeight);
                }
                break;

            case RC:

                if (minWidth > destX - newRect.left) {

                    destX = (int) (newRect.left + minWidth);
                }
                break;

            case BC:

                if (minHeight > destY - newRect.top) {

                    destY = (int) (newRect.top + minHeight);
                }
                break;
        }

        return new Point(destX, destY);
    }

    /**
     * Trims the frame to the exact ratio. The side that is too long is shortened, so the frame
     * only ever shrinks. In free mode it is returned as is.
     */
    private RectF clippingRect(PointF cropRatio, RectF newRect, boolean scaleFlag) {

        if (tag == 0) {
            return newRect;
        }

        float ratio;

        // If the frame is wider than the ratio, its height is kept and its width cut. For 4:3 and
        // a 500x300 frame, 0.6 <= 0.75, so ratio = 100 and the width becomes 400.
        if (newRect.height() / newRect.width() <= cropRatio.y / cropRatio.x) {

            ratio = newRect.height() / cropRatio.y;

            // scaleFlag일때 중심을 기준으로 비율계산
            if (!scaleFlag) {
                // For a handle drag, the side under the finger moves and the opposite side stays
                // fixed. Only corner cases are needed, because side handles exist only in free
                // mode, which returned above.
                switch (selectedEdge) {
                    case LT:
                    case LB:

                        newRect.left = newRect.right - cropRatio.x * ratio;
                        break;

                    case RT:
                    case RB:

                        newRect.right = newRect.left + cropRatio.x * ratio;
                        break;
                }
            } else {

                // While scaling, both sides are trimmed equally, so the frame centre is kept.
                float cx = newRect.centerX();
                newRect.left = cx - cropRatio.x * ratio / 2;
                newRect.right = cx + cropRatio.x * ratio / 2;
            }
        } else {

            // The frame is taller than the ratio, so its width is kept and its height is cut to
            // cropRatio.y * width / cropRatio.x.
            ratio = newRect.width() / cropRatio.x;

            // scaleFlag일때 중심을 기준으로 비율계산
            if (!scaleFlag) {
                switch (selectedEdge) {
                    case LT:
                    case RT:

                        newRect.top = newRect.bottom - cropRatio.y * ratio;
                        break;

                    case LB:
                    case RB:

                        newRect.bottom = newRect.top + cropRatio.y * ratio;
                        break;
                }
            } else {

                float cy = newRect.centerY();
                newRect.top = cy - cropRatio.y * ratio / 2;
                newRect.bottom = cy + cropRatio.y * ratio / 2;
            }
        }

        return newRect;
    }

    /**
     * Sets the frame size to the pinch start size times scale, centred on the current centre. It
     * applies a minimum size in ratio modes, clips to the preview, then trims back to the ratio.
     * For a start size of 400x300, a scale of 1.5 asks for 600x450.
     */
    public void scaleRect(float scale) {

        int scaleWidth = (int) (scaleStartWidth * scale);
        int scaleHeight = (int) (scaleStartHeight * scale);

        int cropRectCenterX = cropRect.centerX();
        int cropRectCenterY = cropRect.centerY();

        // 크롭의 최소크기 설정
        float zoom = 20f;

        // 비율 값이 5보다 크면 최소 크기 배수를 줄인다
        if (cropRatio.x > 5 || cropRatio.y > 5) {
            zoom = (5f / 25f) * zoom;
        }

        float minWidth = zoom * cropRatio.x;
        float minHeight = zoom * cropRatio.y;

        // The minimum size applies only in ratio modes. In free mode cropRatio is (0,0), so the
        // minimum would be zero anyway.
        if (tag != 0) {

            if (scaleWidth < minWidth) {
                scaleWidth = (int) minWidth;
            }

            if (scaleHeight < minHeight) {
                scaleHeight = (int) minHeight;
            }
        }

        RectF scaleRect = new RectF(
                cropRectCenterX - (scaleWidth / 2),
                cropRectCenterY - (scaleHeight / 2),
                cropRectCenterX + (scaleWidth / 2),
                cropRectCenterY + (scaleHeight / 2)
        );

        // 프리뷰 영역 밖으로 나가지 않게 한다
        if (scaleRect.left < 0) {
            scaleRect.left = 0;
        }

        if (scaleRect.right > previewW) {
            scaleRect.right = previewW;
        }

        if (scaleRect.top < 0) {
            scaleRect.top = 0;
        }

        if (scaleRect.bottom > previewH) {
            scaleRect.bottom = previewH;
        }

        // 비율에 맞게 재조정
        scaleRect = clippingRect(cropRatio, scaleRect, true);

        // 프리뷰 전체를 덮는 크기가 되면 배율을 갱신하지 않는다
        float tempPreviewRect = 0;
        if (scaleRect.width() == previewW && scaleRect.height() == previewH) {
            tempPreviewRect = 1;
        }

        if (tempPreviewRect != 1) {
            cropScale = scale;
        }

        cropRect.set((int) scaleRect.left, (int) scaleRect.top, (int) scaleRect.right, (int) scaleRect.bottom);
    }
}
