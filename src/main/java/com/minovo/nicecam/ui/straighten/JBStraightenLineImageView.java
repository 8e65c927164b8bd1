/*
 * Draws a straighten-crop overlay: a dimmed field with a clear, scaled copy of the view rectangle,
 * plus an optional border and rule-of-thirds grid. setDisplayRect must run first, because it
 * builds the paints and the origin-based rectangle that every other method reads. changeDegrees
 * rotates the rectangle's corners about its center and intersects each corner-to-center line with
 * a rotated edge. It keeps the ratio of the two distances as degreeRatio, the factor that shrinks
 * the upright rectangle toward the rotated edges. onDraw and mapDisplayRect scale by degreeRatio
 * times viewScale about the center, and setImageBitmap(null) stops drawing until setDisplayRect
 * runs again.
 */
package com.minovo.nicecam.ui.straighten;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Region;
import android.view.View;
import android.widget.ImageView;

public class JBStraightenLineImageView extends ImageView {

    // Log.
    private final float DEFAULT_STROKE_WIDTH = 2.0f;
    private final String TAG = "StraightenLineImageView";

    /**
     * Distance from the last corner passed to getIntersectPointToCenterPointDistance to the
     * center. That method overwrites it as a side effect, and each intersectPoint method divides
     * by it right after the call, so each ratio uses its own corner's distance.
     */
    private float vertexPointToCenterPointDistance;
    private float intersectPointToCenterPointDistanceLB;
    private float intersectPointToCenterPointDistanceLT;
    private float intersectPointToCenterPointDistanceRB;
    private float intersectPointToCenterPointDistanceRT;
    private float reductionRatioLB;
    private float reductionRatioLT;
    private float reductionRatioRB;
    private float reductionRatioRT;
    /**
     * Shrink factor picked by changeDegrees. It stays 0 after construction until reset runs, which
     * setDisplayRect does, so getExpandRatio called before then returns infinity.
     */
    private float degreeRatio;
    /**
     * Snapshot of degreeRatio times viewScale taken at the end of changeDegrees; setViewScale and
     * reset do not update it.
     */
    private float applyScale = 1.0f;

    // DrawFlag.
    private boolean drawFlag = false;
    private boolean drawGuideLineFlag = true;

    // image size.
    private RectF viewRect;

    private boolean isViewSet = false;

    // Paint.
    private Paint maskPaint;
    private Paint linePaint;

    private float viewScale = 1.0f;

    public JBStraightenLineImageView(Context context) {
        super(context);

        reductionRatioLB = 1f;
        reductionRatioLT = 1f;
        reductionRatioRB = 1f;
        reductionRatioRT = 1f;
        viewScale = 1f;
        // Renders into its own layer, so the CLEAR paint in onDraw erases only this view's dim
        // fill and leaves a transparent hole over whatever lies behind the view.
        this.setLayerType(View.LAYER_TYPE_HARDWARE, null);
    }

    public void setDisplayRect(RectF displayRect) {

        // Sets the ratios and viewScale back to 1, so the first frame after a new rectangle is
        // unscaled.
        reset();

        maskPaint = new Paint();
        maskPaint.setColor(Color.TRANSPARENT);
        maskPaint.setAntiAlias(true);
        maskPaint.setStyle(Paint.Style.FILL);
        // CLEAR zeroes whatever the rectangle covers, so drawing it after the dim fill cuts a
        // transparent window; the paint color has no effect under this mode.
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        linePaint = new Paint();
        linePaint.setColor(Color.argb(178, 255, 255, 255));
        linePaint.setStyle(Paint.Style.STROKE);

        // Copied and moved to the origin so all geometry is in this view's own coordinates: a
        // display rect of (40, 120, 680, 600) becomes (0, 0, 640, 480), with center (320, 240).
        viewRect = new RectF(displayRect);
        viewRect.offsetTo(0, 0);

        isViewSet = true;
    }

    /**
     * The intersection between the line segment AB and the line CD calculates.
     *
     * @param point which is origins.
     * @param A     start of line AB.
     * @param B     end of line AB.
     */
    public void intersectPointLT(Point point, Point A, Point B) {
        // Stores the top-left intersection distance and divides it by the corner-to-center
        // distance that the same call just computed.
        intersectPointToCenterPointDistanceLT = getIntersectPointToCenterPointDistance(point, A, B);
        reductionRatioLT = intersectPointToCenterPointDistanceLT / vertexPointToCenterPointDistance;
    }

    public void intersectPointRT(Point point, Point A, Point B) {
        intersectPointToCenterPointDistanceRT = getIntersectPointToCenterPointDistance(point, A, B);
        reductionRatioRT = intersectPointToCenterPointDistanceRT / vertexPointToCenterPointDistance;
    }

    public void intersectPointLB(Point point, Point A, Point B) {
        intersectPointToCenterPointDistanceLB = getIntersectPointToCenterPointDistance(point, A, B);
        reductionRatioLB = intersectPointToCenterPointDistanceLB / vertexPointToCenterPointDistance;
    }

    public void intersectPointRB(Point point, Point A, Point B) {
        intersectPointToCenterPointDistanceRB = getIntersectPointToCenterPointDistance(point, A, B);
        reductionRatioRB = intersectPointToCenterPointDistanceRB / vertexPointToCenterPointDistance;
    }

    /**
     * Intersects the line through point and the view center with the line through A and B, and
     * returns the distance from the center to that intersection. The intersection is point +
     * r·(center − point), with r taken from cross products of AB with AC and with CD. At angle 0
     * in changeDegrees, A is the top-left corner itself, so r is 0 and the result equals the
     * corner distance, which gives a ratio of 1.
     */
    public float getIntersectPointToCenterPointDistance(Point point, Point A, Point B) {
        // The center is truncated to int, so a 101 × 51 rect gives a center of (50, 25).
        Point centerPoint = new Point((int) viewRect.centerX(), (int) viewRect.centerY());
        int ABx = B.x - A.x;
        int ABy = B.y - A.y;
        int CDx = centerPoint.x - point.x;
        int CDy = centerPoint.y - point.y;
        int ACx = point.x - A.x;
        int ACy = point.y - A.y;
        // Cross product of AB and CD. It is 0 when the lines are parallel or the corner sits on
        // the center, and the float division below then gives an infinite or NaN r.
        float f = ABy * CDx - ABx * CDy;
        float r = (float) (ABx * ACy - ABy * ACx) / f;
        float intersectPointX = point.x + CDx * r;
        float intersectPointY = point.y + CDy * r;

        //Distance between straight line intersection and center point.
        float intersectPointToCenterPointDistance = (float) Math.sqrt(Math.pow(centerPoint.x - intersectPointX, 2) + (Math.pow(centerPoint.y - intersectPointY, 2)));

        //View's vertex point and center point.
        vertexPointToCenterPointDistance = (float) Math.sqrt(Math.pow(CDx, 2) + (Math.pow(CDy, 2)));

        return intersectPointToCenterPointDistance;
    }

    public void setViewScale(float viewScale) {
        this.viewScale = viewScale;
        invalidate();
    }

    public void setDrawFlag(boolean drawFlag) {
        this.drawFlag = drawFlag;
    }

    public void setDrawGuideLineFlag(boolean drawGuideLineFlag) {
        this.drawGuideLineFlag = drawGuideLineFlag;
    }

    public boolean isViewSet() {
        return isViewSet;
    }

    /**
     * Puts every ratio and the view scale back to 1; the intersection distances and applyScale
     * keep their values.
     */
    public void reset() {
        degreeRatio = 1f;
        reductionRatioLT = 1f;
        reductionRatioRT = 1f;
        reductionRatioLB = 1f;
        reductionRatioRB = 1f;
        viewScale = 1f;

        invalidate();
    }

    public float getExpandRatio() {

        // Inverse of the shrink factor: a degreeRatio of 0.8 gives 1.25, and after reset the
        // result is 1.
        return 1f / degreeRatio;
    }

    /**
     * Rotates the four corners by angle degrees about the view center. It then pairs top-left and
     * top-right with the rotated top edge, bottom-left with the rotated left edge, and
     * bottom-right with the rotated right edge. viewRect must already be set.
     */
    public void changeDegrees(float angle) {

        Matrix rotateMatrix = new Matrix();
        rotateMatrix.postRotate(angle, viewRect.centerX(), viewRect.centerY());

        float[] originRect = new float[]{
                viewRect.left, viewRect.top,
                viewRect.right, viewRect.top,
                viewRect.left, viewRect.bottom,
                viewRect.right, viewRect.bottom};

        float[] rotateRect = originRect.clone();
        // The clone keeps originRect intact, because mapPoints writes the rotated coordinates back
        // into the array it is given.
        rotateMatrix.mapPoints(rotateRect);

        Point originLT = new Point((int) originRect[0], (int) originRect[1]);
        Point originRT = new Point((int) originRect[2], (int) originRect[3]);
        Point originLB = new Point((int) originRect[4], (int) originRect[5]);
        Point originRB = new Point((int) originRect[6], (int) originRect[7]);

        Point rotateLT = new Point((int) rotateRect[0], (int) rotateRect[1]);
        Point rotateRT = new Point((int) rotateRect[2], (int) rotateRect[3]);
        Point rotateLB = new Point((int) rotateRect[4], (int) rotateRect[5]);
        Point rotateRB = new Point((int) rotateRect[6], (int) rotateRect[7]);

        intersectPointLT(originLT, rotateLT, rotateRT);
        intersectPointRT(originRT, rotateLT, rotateRT);
        intersectPointLB(originLB, rotateLT, rotateLB);
        intersectPointRB(originRB, rotateRT, rotateRB);

        // Landscape or square rectangles use the top corners and portrait ones the bottom corners.
        // Of each pair, the corner whose intersection lies nearer the center wins, which for equal
        // corner distances means the smaller ratio and so the stronger shrink.
        if (viewRect.width() >= viewRect.height()) {
            if (intersectPointToCenterPointDistanceLT < intersectPointToCenterPointDistanceRT) {
                degreeRatio = reductionRatioLT;
            } else {
                degreeRatio = reductionRatioRT;
            }
        } else {
            if (intersectPointToCenterPointDistanceLB < intersectPointToCenterPointDistanceRB) {
                degreeRatio = reductionRatioLB;
            } else {
                degreeRatio = reductionRatioRB;
            }

        }

        applyScale = degreeRatio * viewScale;

    }

    public float getApplyScale() {
        return applyScale;
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);

        // A null bitmap disables the overlay. A non-null bitmap does not re-enable it; only
        // setDisplayRect does.
        if (bm == null) {
            isViewSet = false;
        }
    }

    @Override
    public void onDraw(android.graphics.Canvas canvas) {
        // super.onDraw is not called, so the bitmap set on this view is not painted here; only the
        // overlay is drawn.
        if (isViewSet && drawFlag) {
            canvas.save();

            // drawColor fills the whole clip whatever the scale, so the scale only affects the
            // rectangle cleared next.
            canvas.scale(degreeRatio * viewScale, degreeRatio * viewScale, viewRect.centerX(), viewRect.centerY());
            canvas.drawColor(Color.argb(127, 0, 0, 0));
            canvas.drawRect(viewRect, maskPaint);

            canvas.restore();

            canvas.save();

            canvas.scale(degreeRatio * viewScale, degreeRatio * viewScale, viewRect.centerX(), viewRect.centerY());

            if (drawGuideLineFlag) {
                // Divides the 2 px width by the canvas scale so the border and grid stay 2 px on
                // screen: a scale of 0.8 gives a 2.5-unit stroke.
                linePaint.setStrokeWidth(DEFAULT_STROKE_WIDTH / (degreeRatio * viewScale));

                canvas.drawRect(viewRect, linePaint);
                drawGridLine(canvas);
            }

            canvas.restore();

        } else if (isViewSet && !drawFlag) {
            canvas.save();

            canvas.scale(degreeRatio * viewScale, degreeRatio * viewScale, viewRect.centerX(), viewRect.centerY());

            canvas.clipRect(viewRect, Region.Op.INTERSECT);

            canvas.restore();
        }
    }

    /**
     * Returns viewRect scaled about its center by the current factor, matching the window cut in
     * onDraw. With (0, 0, 100, 50) and a factor of 0.8, the result is (10, 5, 90, 45).
     */
    public RectF mapDisplayRect() {
        RectF displayRect = new RectF();
        Matrix displayMatrix = new Matrix();

        displayMatrix.setScale(degreeRatio * viewScale,
                degreeRatio * viewScale,
                viewRect.centerX(),
                viewRect.centerY());

        displayMatrix.mapRect(displayRect, viewRect);

        return displayRect;
    }

    private void drawGridLine(Canvas canvas) {
        float rectWidth = viewRect.width();
        float rectHeight = viewRect.height();
        float rectStartX = viewRect.left;
        float rectStartY = viewRect.top;
        float rectEndX = viewRect.right;
        float rectEndY = viewRect.bottom;

        // Thirds use 0.3333 and 0.6666, so on a 300 px wide rect the lines fall at about x = 100
        // and x = 200, slightly short of exact.
        float dist = rectWidth * 0.3333f;
        canvas.drawLine(rectStartX + dist, rectStartY, rectStartX + dist, rectEndY, linePaint);

        dist = rectWidth * 0.6666f;
        canvas.drawLine(rectStartX + dist, rectStartY, rectStartX + dist, rectEndY, linePaint);

        dist = rectHeight * 0.3333f;
        canvas.drawLine(rectStartX, rectStartY + dist, rectEndX, rectStartY + dist, linePaint);

        dist = rectHeight * 0.6666f;
        canvas.drawLine(rectStartX, rectStartY + dist, rectEndX, rectStartY + dist, linePaint);
    }
}
