/*
 * Stores a vector shape as parallel lists: element types, one flat run of points that the types
 * consume in order, and, for each closed subpath, a count of its counted elements, which together
 * let getPolygon slice out each polygon. Shapes are built with addElement or from a rectangle,
 * then rewritten in place by removeRelativePoint, flatten and the move, scale, fit and rotate
 * transforms, and turned into an Android Path by createAndroidPath. Clipping, hole removal and
 * offsetting go through a native library whose state is static and shared by every instance. For
 * each of these operations, setPathToNative adds polygons, one native operation runs, and
 * getResultFromNative reads the polygons back and clears that state, so the steps must run in that
 * order without overlapping. The rounded-corner builders make new closed paths from the point
 * list, placing corner points through JBMath.
 */
package com.privodex.lib.engine;

import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import java.util.ArrayList;

public class JBPath {

    // <editor-fold desc="TYPE ==============================================================">

    public static final float defaultClipperFloatPrecision = 10;
    public static final float defaultPathJoinMiterLimit = 2;
    /**
     * Per-instance precision passed to every native call, both when polygons are sent and when
     * results are read back, so a path and its result use one value; the copy constructor does not
     * copy it, so a copy starts from the default.
     */
    private float clipperFloatPrecision = defaultClipperFloatPrecision;

    public static final double defaultFlattenPrecision = 10;
    /**
     * Shared by every instance: flatten emits about this many line points per unit of
     * control-polygon length, so changing it affects every later flatten call.
     */
    public static double flattenPrecision = defaultFlattenPrecision;

    /**
     * Each constant fixes how many entries of points an element consumes; createAndroidPath,
     * removeRelativePoint and flatten walk points in step with typeList using these counts.
     */
    public enum pathElementType {

        // No field
        NONE,

        // 1 point
        MOVE_TO,

        // 1 point (relative value)
        RMOVE_TO,

        // 1 point
        LINE_TO,

        // 1 point (relative value)
        RLINE_TO,

        // 2 point
        QUAD_TO,

        // 2 point (relative value)
        RQUAD_TO,

        // 3 point
        CUBIC_TO,

        // 3 point (relative value)
        RCUBIC_TO,


        /**
         * createAndroidPath reads two points for it: the center, then a point whose x is used as
         * the circle's radius.
         */
        CIRCLE_TO,

        // Radius value
        CIRCLE_R,


        // No field
        CLOSE,

    }

    /**
     * pathClipTypeConverter turns these into native codes: Intersection 0, Difference 1.
     */
    public enum PathClipType {
        Intersection,
        Difference,
    }

    /**
     * Given separately for the subject and the clip polygons; pathFillRuleConverter maps these to
     * native codes in a different order than they are declared here.
     */
    public enum PathFillRule {
        EvenOdd,
        NonZero,
        Positive,
        Negative,
    }

    /**
     * Join style for offsetting, mapped to 0, 1 and 2 in declaration order by
     * pathJoinTypeConverter.
     */
    public enum PathJoinType {
        Square,
        Round,
        Miter,
    }

    /**
     * End style for offsetting, mapped to 0 to 3 in declaration order by pathEndTypeConverter.
     */
    public enum PathEndType {
        Square,
        Round,
        Butt,
        Closed,
    }


    public enum PathUtilOption {
        FloatPrecision,

    }

    /**
     * Stores the number as a float and ignores any other option; each native call reads the
     * current value, so set it before the add and read steps of an operation.
     */
    public void setOption(PathUtilOption option, Number number) {
        switch (option) {
            case FloatPrecision:
                clipperFloatPrecision = number.floatValue();
                break;

            default:
                break;
        }
    }

    // </editor-fold>


    // <editor-fold desc="MEMBER ==============================================================">

    private ArrayList<pathElementType> typeList = null;
    /**
     * Flat list of all element points; each element's points start where the previous element's
     * end, so this list only has meaning when read together with typeList.
     */
    private ArrayList<PointF> points = null;
    /**
     * One entry per CLOSE, in subpath order: the number of counted elements in that subpath, which
     * getPolygon uses as that polygon's point count.
     */
    private ArrayList<Integer> numberOfLine = null;
    /**
     * Kept equal to numberOfLine.size(), since addElement and flatten each add one entry and one
     * increment per CLOSE.
     */
    private int numberOfSubPath  = 0;
    /**
     * Counted elements since the last CLOSE; each addElement call that carries points adds one,
     * however many points it carries, and CLOSE moves the total into numberOfLine and resets it.
     */
    private int tempNumberOfLineCounter = 0;

    /**
     * Reference frame for move, scale, fillInRect and fitInRect; it stays null until setViewBox,
     * the copy constructor or scale(RectF, RectF) sets it.
     */
    private RectF viewBox;

    /**
     * Set by MOVE_TO elements and cleared to null by CLOSE.
     */
    PointF beginPoint = null;

    /**
     * Both the setter and getViewBoxF copy, so a caller can't change the stored box through its
     * own RectF.
     */
    public void setViewBox(RectF viewBox) {
        this.viewBox = new RectF(viewBox);
    }
    public RectF getViewBoxF() {
        return new RectF(viewBox);
    }

    // </editor-fold>

    // <editor-fold desc="CONSTRUCTOR ==============================================================">

    public JBPath() {
        // Starts with empty lists, no subpaths and no view box.
        super();

        typeList = new ArrayList<pathElementType>();
        points = new ArrayList<PointF>();
        numberOfLine = new ArrayList<>();
        numberOfSubPath = 0;
    }

    /**
     * The lists are new but hold the same PointF objects as the source, so changing a PointF in
     * place affects both paths; the running counter, beginPoint and clipperFloatPrecision are not
     * carried over.
     */
    public JBPath(JBPath path) {
        typeList = new ArrayList<pathElementType>(path.getTypeList());
        points = new ArrayList<PointF>(path.getPoints());
        numberOfLine = new ArrayList<>(path.getNumberOfLine());
        numberOfSubPath = path.getNumberOfSubPath();
        viewBox = new RectF(path.viewBox);
    }

    /**
     * Builds one closed subpath of four points: top-left, top-right, bottom-right, bottom-left.
     * This gives numberOfLine [4] and one subpath, a shape isRect accepts; no view box is set.
     */
    public JBPath(RectF rect) {
        super();

        typeList = new ArrayList<pathElementType>();
        points = new ArrayList<PointF>();
        numberOfLine = new ArrayList<>();
        numberOfSubPath = 0;
        addElement(pathElementType.MOVE_TO, new PointF(rect.left, rect.top));
        addElement(pathElementType.LINE_TO, new PointF(rect.right, rect.top));
        addElement(pathElementType.LINE_TO, new PointF(rect.right, rect.bottom));
        addElement(pathElementType.LINE_TO, new PointF(rect.left, rect.bottom));
        addElement(pathElementType.CLOSE);
    }

    public JBPath copy() {
        return new JBPath(this);
    }

    // </editor-fold>

    // <editor-fold desc="GETTER ==============================================================">

    public ArrayList<pathElementType> getTypeList() {
        // Returns the live list; editing it bypasses the counters that addElement maintains.
        return typeList;
    }

    /**
     * Returns the live list, so changes to it or to its points change this path.
     */
    public ArrayList<PointF> getPoints() {
        return points;
    }

    /**
     * Builds a new n-by-2 array of x, y pairs in point order.
     */
    public float[][] getPointsArray() {
        float[][] array = new float[points.size()][2];

        for (int i = 0; i < array.length; i++) {
            array[i][0] = points.get(i).x;
            array[i][1] = points.get(i).y;
        }

        return array;
    }

    public ArrayList<Integer> getNumberOfLine() {
        return numberOfLine;
    }

    /**
     * Copies the first numberOfSubPath counts, so numberOfLine must hold at least that many
     * entries.
     */
    public int[] getNumberOfLineArray() {
        int[] array = new int[numberOfSubPath];


        for (int i = 0; i < array.length; i++) {
            array[i] = numberOfLine.get(i);
        }

        return array;
    }

    public int getNumberOfSubPath() {
        return numberOfSubPath;
    }

    /**
     * Slices one coordinate of subpath index out of points, starting at the sum of the counts of
     * the earlier subpaths. Example: with numberOfLine [4, 3] and index 1, the start is 4 and the
     * end is 7, so the result holds the x or y of points 4, 5 and 6. The slice matches the subpath
     * only when each counted element added exactly one point, as after flatten.
     */
    public float[] getPolygon(boolean isX, int index) {

        int polygonIndexStart = 0;
        int polygonIndexEnd = 0;

        for (int i = 0; i < index; i++) {
            polygonIndexStart += getNumberOfLine().get(i);
        }
        polygonIndexEnd = polygonIndexStart+getNumberOfLine().get(index);

        float[] polygon = new float[getNumberOfLine().get(index)];

        for (int i = polygonIndexStart; i < polygonIndexEnd; i++) {
            if (isX) {
                polygon[i-polygonIndexStart] = points.get(i).x;
            }
            else {
                polygon[i-polygonIndexStart] = points.get(i).y;
            }
        }

        return polygon;
    }

    /**
     * Only CLOSE has an effect here: it appends the type, stores the open subpath's count and
     * starts a new subpath. Any other type passed without points is dropped with no error.
     */
    public void addElement(pathElementType type) {

        if (type == pathElementType.CLOSE) {
            typeList.add(type);
            numberOfLine.add(tempNumberOfLineCounter);
            // reset numberOfLine counter for new part(polygon)
            tempNumberOfLineCounter = 0;
            numberOfSubPath++;
            beginPoint = null;
        }

    }

    /**
     * Appends one element with one point and counts it once; a CLOSE goes to the one-argument form
     * and the point is ignored.
     */
    public void addElement(pathElementType type, PointF point) {

        if (type == pathElementType.CLOSE) {
            addElement(type);
            return;
        }

        typeList.add(type);
        if (type == pathElementType.MOVE_TO) {
            beginPoint = point;
        }

        tempNumberOfLineCounter++;
        points.add(point);

    }

    /**
     * Appends every point of the list but counts the element once, so a CUBIC_TO with three points
     * adds 3 points and 1 to the subpath count.
     */
    public void addElement(pathElementType type, ArrayList<PointF> points) {

        if (type == pathElementType.CLOSE) {
            addElement(type);
            return;
        }

        typeList.add(type);
        if (type == pathElementType.MOVE_TO) {
            beginPoint = this.points.get(0);
        }

        tempNumberOfLineCounter++;
        for (PointF point : points) {
            this.points.add(point);
        }
    }

    /**
     * Integer bounds of every stored point, control points included. The casts truncate toward
     * zero, so a left of -1.5 becomes -1 and a right of 2.7 becomes 2; an empty path gives a zero
     * Rect.
     */
    public Rect getBounds() {
        if (points.size() <= 0) {
            return new Rect(0, 0, 0, 0);
        }

        RectF rectf = new RectF();
        rectf.left = points.get(0).x;
        rectf.right = points.get(0).x;
        rectf.top = points.get(0).y;
        rectf.bottom = points.get(0).y;

        for (int i = 1; i < points.size(); i++) {

            PointF point = points.get(i);
            if (point.x < rectf.left ) { rectf.left = point.x; }
            if (point.x > rectf.right) { rectf.right = point.x; }
            if (point.y < rectf.top) { rectf.top = point.y; }
            if (point.y > rectf.bottom) { rectf.bottom = point.y; }

        }

        return new Rect((int)rectf.left, (int)rectf.top, (int)rectf.right, (int)rectf.bottom);
    }

    /**
     * Same scan as getBounds but kept in floats; each call returns a new RectF, so the caller may
     * modify it.
     */
    public RectF getBoundsF() {
        if (points.size() <= 0) {
            return new RectF(0, 0, 0, 0);
        }

        RectF rectf = new RectF();
        rectf.left = points.get(0).x;
        rectf.right = points.get(0).x;
        rectf.top = points.get(0).y;
        rectf.bottom = points.get(0).y;

        for (int i = 1; i < points.size(); i++) {

            PointF point = points.get(i);
            if (point.x < rectf.left ) { rectf.left = point.x; }
            if (point.x > rectf.right) { rectf.right = point.x; }
            if (point.y < rectf.top) { rectf.top = point.y; }
            if (point.y > rectf.bottom) { rectf.bottom = point.y; }

        }

        return rectf;
    }

    public PointF getCenter() {
        if (this.points.size() <= 0) {
            return new PointF(0, 0);
        }

        RectF boundRect = getBoundsF();
        float width = boundRect.width();
        float height = boundRect.height();

        // calculate offset delta
        float div = 10;
        // The inset is a tenth of the bounds' diagonal, made negative: bounds 30 by 40 give a
        // diagonal of 50 and a delta of -5.
        float delta = -((float)Math.sqrt(width * width + height * height) / div);

        // create offsetPath
        // arguments adjust join type and limit of round
        JBPath offsetPath = createOffsetPath(delta, JBPath.PathJoinType.Round, PathEndType.Square, 2);

        // get rect and offsetRect to center point
        RectF offsetRect = offsetPath.getBoundsF();
        // createOffsetPath runs the shared native steps and clears them, so getCenter must not be
        // called between another operation's add and read steps.
        PointF center = new PointF(offsetRect.centerX(), offsetRect.centerY());

        // if offset path not valied, use center of original path(boundingBox)
        if (offsetRect.width() <= 0 || offsetRect.height() <= 0 || Float.isNaN(center.x) || Float.isNaN(center.y) || Float.isInfinite(center.x) || Float.isInfinite(center.y)) {
            center = new PointF(boundRect.centerX(), boundRect.centerY());
        }

        return center;
    }

    /**
     * Walks every edge, including the closing edge from the last point back to the first, and
     * accepts only axis-aligned edges whose direction switches between horizontal and vertical
     * exactly three times. Example: the points from JBPath(RectF) give horizontal, vertical,
     * horizontal and vertical edges, which is three switches. Extra collinear points keep the
     * direction and are allowed.
     */
    public boolean isRect(RectF outRect) {

        if (points.size() <= 0) {
            return false;
        }

        PointF prev = null;

        // 1 means horizontal and 0 means vertical; a zero-length edge also counts as 0.
        int direction = 0;
        int changeCounter = 0;

        boolean isRect = true;

        prev = points.get(0);
        // Running one step past the end makes the last step compare the final point with the
        // first.
        for (int i = 1; i < points.size() + 1; i++) {

            PointF curr = (i == points.size()) ? points.get(0) : points.get(i);
            int currDirection = 0;

            // An edge that changes both x and y is diagonal and ends the test at once.
            if (prev.x != curr.x) {
                if (prev.y != curr.y) {
                    isRect = false;
                    break;
                }
                else {
                    if (i == 1) {
                        currDirection = 1;
                        direction = 1;
                    } else {
                        currDirection = 1;
                    }
                }
            }
            else if (i == 1) {
                currDirection = 0;
                direction = 0;
            }

            // From the second edge on, each switch between horizontal and vertical is counted.
            if (i != 1) {
                if (direction != currDirection) {
                    changeCounter++;
                    direction = currDirection;
                }
            }

            prev = curr;
        }

        if (changeCounter != 3) {
            isRect = false;
        }

        // outRect may be null, in which case only the verdict is returned; otherwise it receives
        // the bounds on success or zeros on failure.
        if (outRect == null) {
            return isRect;
        }

        if (isRect) {
            RectF bounds = getBoundsF();

            outRect.left = bounds.left;
            outRect.top = bounds.top;
            outRect.right = bounds.right;
            outRect.bottom = bounds.bottom;
        }
        else {
            outRect.left = 0;
            outRect.top = 0;
            outRect.right = 0;
            outRect.bottom = 0;
        }

        return isRect;
    }

    // </editor-fold>

    // <editor-fold desc="CONVERTER ==============================================================">

    public Path createAndroidPath() {

        // An empty path gives an empty Path instead of failing.
        if (typeList.size() <= 0 || points.size() <= 0) {
            return new Path();
        }

        Path path = new Path();
        // pointIndex advances by the point count of each handled type; CIRCLE_R and NONE reach
        // default and consume no point.
        int pointIndex = 0;

        for (pathElementType type: typeList) {

            switch (type) {

                case MOVE_TO: {
                    PointF p = points.get(pointIndex++);
                    path.moveTo(p.x, p.y);
                } break;

                case RMOVE_TO: {
                    PointF p = points.get(pointIndex++);
                    path.rMoveTo(p.x, p.y);
                } break;

                case LINE_TO: {
                    PointF p = points.get(pointIndex++);
                    path.lineTo(p.x, p.y);
                } break;

                case RLINE_TO: {
                    PointF p = points.get(pointIndex++);
                    path.rLineTo(p.x, p.y);
                } break;

                case QUAD_TO: {
                    PointF p1 = points.get(pointIndex++);
                    PointF p2 = points.get(pointIndex++);

                    path.quadTo(p1.x, p1.y, p2.x, p2.y);
                } break;

                case RQUAD_TO: {
                    PointF p1 = points.get(pointIndex++);
                    PointF p2 = points.get(pointIndex++);

                    path.rQuadTo(p1.x, p1.y, p2.x, p2.y);
                } break;

                case CUBIC_TO: {
                    PointF p1 = points.get(pointIndex++);
                    PointF p2 = points.get(pointIndex++);
                    PointF p3 = points.get(pointIndex++);

                    path.cubicTo(p1.x, p1.y, p2.x, p2.y, p3.x, p3.y);
                } break;

                case RCUBIC_TO: {
                    PointF p1 = points.get(pointIndex++);
                    PointF p2 = points.get(pointIndex++);
                    PointF p3 = points.get(pointIndex++);

                    path.rCubicTo(p1.x, p1.y, p2.x, p2.y, p3.x, p3.y);
                } break;

                // addCircle adds a separate closed contour instead of extending the current one.
                case CIRCLE_TO: {
                    PointF center = points.get(pointIndex++);
                    PointF control = points.get(pointIndex++);

                    // x of the second point is the radius
                    path.addCircle(center.x, center.y, control.x, Path.Direction.CW);
                } break;

                case CLOSE: {
                    path.close();
                } break;

                default: break;

            }

        }

        return path;

    }

    // </editor-fold>

    // <editor-fold desc="PRIVATE ==============================================================">

    protected final static double bezierPoint(double t, double start, double control1, double control2, double end) {

        // Cubic Bézier coordinate in expanded polynomial form. At t = 1 the coefficients sum to
        // end, and at t = 0 only start remains; with start 0, controls 0 and 1, end 1 and t 0.5,
        // the terms -0.25 and 0.75 give 0.5.
        return (end - 3 * control2 + 3 * control1 - start)*t*t*t
                + (3 * control2 - 6 * control1 + 3 * start)*t*t
                + (3 * control1 - 3 * start)*t
                + start;
    }

    protected final static double qudraticPoint(double t, double start, double control, double end) {
        // Quadratic Bézier in Bernstein form; with start 0, control 1, end 0 and t 0.5 it gives 0
        // + 2 * 0.5 * 0.5 * 1 + 0 = 0.5.
        return (1 - t) * (1 - t)*start + 2 * (1 - t)*t*control + t*t*end;
    }

    protected final static double getDistance(PointF p1, PointF p2) {
        // Euclidean distance; flatten sums it over a curve's control polygon to decide how many
        // samples to take.
        return Math.sqrt(Math.pow((p1.x - p2.x), 2) + Math.pow((p1.y - p2.y), 2));
    }

    // </editor-fold>

    // <editor-fold desc="OPERATOR ==============================================================">

    public JBPath removeRelativePoint() {

        // Rewrites relative elements into absolute ones in place and returns this; an empty path
        // is returned unchanged.
        if (typeList.size() <= 0 || points.size() <= 0) {
            return this;
        }

        ArrayList<pathElementType> newTypeList = new ArrayList<>();
        ArrayList<PointF> newPoints = new ArrayList<>();

        // Holds the end of the previous element, which relative offsets are added to; it starts at
        // (0, 0), so a leading relative move is measured from the origin.
        PointF currentPoint = new PointF();         // current point to consider relative point
        PointF beginningOfLoop = new PointF();

        int pointIndex = 0;

        for (int i = 0; i < typeList.size(); i++) {
            pathElementType type = typeList.get(i);

            switch (type) {
                case MOVE_TO:
                case LINE_TO: {
                    newTypeList.add(type);
                    newPoints.add(points.get(pointIndex));
                    currentPoint = points.get(pointIndex++);
                } break;

                case RMOVE_TO:
                case RLINE_TO: {
                    // insert type(absolute)
                    if (type == pathElementType.RMOVE_TO) {
                        newTypeList.add(pathElementType.MOVE_TO);
                    } else {
                        newTypeList.add(pathElementType.LINE_TO);
                    }

                    // Example: current point (10, 10) and offset (5, -2) give the absolute point
                    // (15, 8), which also becomes the new current point.
                    currentPoint = new PointF(currentPoint.x + points.get(pointIndex).x, currentPoint.y + points.get(pointIndex).y);
                    newPoints.add(currentPoint);

                    pointIndex++;
                } break;

                case QUAD_TO: {
                    newTypeList.add(type);

                    newPoints.add(points.get(pointIndex));
                    newPoints.add(points.get(pointIndex + 1));

                    // Only an absolute curve's end point becomes the current point; its control
                    // points do not.
                    currentPoint = points.get(pointIndex + 1);
                    pointIndex += 2;
                } break;

                case RQUAD_TO: {
                    // insert type(absolute)
                    newTypeList.add(pathElementType.QUAD_TO);

                    // Each point is offset from the current point before this element. From
                    // current point (10,10), offsets (5,0) and (5,5) give (15,10) and (15,15).
                    // RCUBIC_TO works the same way.
                    PointF startPoint = currentPoint;
                    for (int j = 0; j < 2; j++) {
                        currentPoint = new PointF(startPoint.x + points.get(pointIndex + j).x, startPoint.y + points.get(pointIndex + j).y);
                        newPoints.add(currentPoint);
                    }

                    pointIndex += 2;
                } break;

                case CUBIC_TO: {
                    newTypeList.add(type);

                    newPoints.add(points.get(pointIndex));
                    newPoints.add(points.get(pointIndex + 1));
                    newPoints.add(points.get(pointIndex + 2));

                    currentPoint = points.get(pointIndex + 2);
                    pointIndex += 3;
                } break;

                case RCUBIC_TO: {
                    // insert type(absolute)
                    newTypeList.add(pathElementType.CUBIC_TO);

                    PointF startPoint = currentPoint;
                    for (int j = 0; j < 3; j++) {
                        currentPoint = new PointF(startPoint.x + points.get(pointIndex + j).x, startPoint.y + points.get(pointIndex + j).y);
                        newPoints.add(currentPoint);
                    }

                    pointIndex += 3;
                } break;

                // Circle elements are copied with one point each, and that point becomes the
                // current point.
                case CIRCLE_R:
                case CIRCLE_TO: {
                    newTypeList.add(type);
                    newPoints.add(points.get(pointIndex));

                    currentPoint = points.get(pointIndex++);
                } break;

                // CLOSE adds no point and leaves the current point where it was.
                case CLOSE: {
                    newTypeList.add(type);
                } break;

                default: break;
            }

        }

        // Only the type and point lists are replaced; numberOfLine and numberOfSubPath keep their
        // values because the sequence of elements keeps its length and its CLOSE positions.
        typeList = newTypeList;
        points = newPoints;

        return this;
    }

    /**
     * Replaces each quadratic and cubic element with LINE_TO samples in place and rebuilds the
     * subpath counts as it goes, so each counted element afterwards carries one point, which
     * getPolygon and the native calls rely on.
     */
    public JBPath flatten() {

        if (typeList.size() <= 0 || points.size() <= 0) {
            return this;
        }

        // The counts are rebuilt from scratch, so counts from earlier addElement calls are
        // discarded.
        numberOfSubPath = 0;
        tempNumberOfLineCounter = 0;
        numberOfLine = new ArrayList<>();

        ArrayList<pathElementType> newTypeList = new ArrayList<>();
        ArrayList<PointF> newPoints = new ArrayList<>();

        int pointIndex = 0;

        // Only absolute types and circles are handled; relative types reach default without
        // advancing pointIndex.
        for (pathElementType type: typeList) {
            switch (type) {

                case LINE_TO:
                case MOVE_TO: {
                    tempNumberOfLineCounter++;
                    newTypeList.add(type);
                    newPoints.add(points.get(pointIndex++));
                } break;

                case QUAD_TO: {
                    // A curve starts at the point before its own, so pointIndex - 1 must exist: a
                    // curve cannot be the first element.
                    double distance = 0;

                    // Sums the two control-polygon legs, start to control and control to end, as
                    // the length estimate that sets the sample count.
                    for (int i = pointIndex-1; i < pointIndex+1; i++) {
                        distance += getDistance(points.get(i), points.get(i+1));
                    }

                    // Example: start (0, 0), control (1, 0) and end (1, 1) give distance 2 and, at
                    // the default precision of 10, interval 20. Samples are emitted at t = 0,
                    // 0.05, up to 0.95, the first one repeating the start point, and the end is
                    // appended below, giving 21 LINE_TO points.
                    double interval = distance * flattenPrecision;
                    for (int i = 0; i < interval; i++) {
                        tempNumberOfLineCounter++;
                        double ratio = (double)i / interval;
                        double newX = qudraticPoint(ratio, points.get(pointIndex-1).x, points.get(pointIndex).x, points.get(pointIndex+1).x);
                        double newY = qudraticPoint(ratio, points.get(pointIndex-1).y, points.get(pointIndex).y, points.get(pointIndex+1).y);

                        newTypeList.add(pathElementType.LINE_TO);
                        newPoints.add(new PointF((float)newX, (float)newY));
                    }
                    
                    // The exact end point is appended on its own because the loop stops before t =
                    // 1.
                    tempNumberOfLineCounter++;
                    double newX = points.get(pointIndex+1).x;
                    double newY = points.get(pointIndex+1).y;

                    newTypeList.add(pathElementType.LINE_TO);
                    newPoints.add(new PointF((float)newX, (float)newY));

                    pointIndex+=2;
                } break;

                case CUBIC_TO: {
                    double distance = 0;

                    // A cubic has three legs: start to first control, first to second control, and
                    // second control to end; sampling then follows the quadratic case.
                    for (int i = pointIndex-1; i < pointIndex+2; i++) {
                        distance += getDistance(points.get(i), points.get(i+1));
                    }

                    double interval = distance * flattenPrecision;
                    for (int i = 0; i < interval; i++) {
                        tempNumberOfLineCounter++;
                        double ratio = (double)i / interval;

                        double newX = bezierPoint(ratio, points.get(pointIndex-1).x, points.get(pointIndex).x, points.get(pointIndex+1).x, points.get(pointIndex+2).x);
                        double newY = bezierPoint(ratio, points.get(pointIndex-1).y, points.get(pointIndex).y, points.get(pointIndex+1).y, points.get(pointIndex+2).y);

                        newTypeList.add(pathElementType.LINE_TO);
                        newPoints.add(new PointF((float)newX, (float)newY));
                    }

                    tempNumberOfLineCounter++;
                    double newX = points.get(pointIndex+2).x;
                    double newY = points.get(pointIndex+2).y;

                    newTypeList.add(pathElementType.LINE_TO);
                    newPoints.add(new PointF((float) newX, (float) newY));

                    pointIndex+=3;
                } break;

                // Stores the finished subpath's count; CLOSE carries no point.
                case CLOSE: {
                    numberOfLine.add(tempNumberOfLineCounter);
                    tempNumberOfLineCounter = 0;
                    numberOfSubPath++;
                    newTypeList.add(type);
                } break;

                case CIRCLE_R:
                case CIRCLE_TO: {
                    tempNumberOfLineCounter++;
                    newTypeList.add(type);
                    newPoints.add(points.get(pointIndex++));
                } break;

                default: break;
            }
        }

        typeList = newTypeList;
        points = newPoints;

        return this;
    }

    /**
     * Shifts every point and the view box by the same amount in place; viewBox is dereferenced, so
     * one must be set before calling this.
     */
    public JBPath move(float moveX, float moveY) {

        if (typeList.size() <= 0 || points.size() <= 0) {
            return this;
        }

        ArrayList<PointF> newPoints = new ArrayList<>();

        for (int i = 0; i < points.size(); i++) {
            // A point whose same-index type is CIRCLE_R holds a radius, not a position, and is
            // kept as it is; the lookup pairs the point index with the type index.
            if (typeList.size() > i && typeList.get(i) == pathElementType.CIRCLE_R) {
                newPoints.add(points.get(i));
            }
            else {
                PointF point = points.get(i);
                PointF newPoint = new PointF();
                newPoint.x = point.x + moveX;
                newPoint.y = point.y + moveY;
                newPoints.add(newPoint);
            }
        }

        points = newPoints;

        // Move viewBox
        viewBox.left += moveX;
        viewBox.top += moveY;
        viewBox.right += moveX;
        viewBox.bottom += moveY;

        return this;
    }

    /**
     * scaleX and scaleY are the target width and height of the view box, not factors; the factors
     * come from dividing them by the current size. Points are scaled about the view box center,
     * which stays fixed.
     */
    public JBPath scale(float scaleX, float scaleY) {

        if (typeList.size() <= 0 || points.size() <= 0) {
            return this;
        }

        // Get current ViewBox and scale rate
        RectF currentViewBox = getViewBoxF();
        // Example: view box (0, 0, 100, 50) with scale(200, 100) gives rates 2 and 2 and center
        // (50, 25); the box becomes (-50, -25, 150, 75) and a point at (100, 50) moves to (150,
        // 75).
        float rateX = scaleX / currentViewBox.width();
        float rateY = scaleY / currentViewBox.height();

        // Update new ViewBox
        float w = currentViewBox.width() * rateX;
        float h = currentViewBox.height() * rateY;
        float centerX = currentViewBox.centerX();
        float centerY = currentViewBox.centerY();

        // Scale ViewBox
        currentViewBox.left = centerX - w/2;
        currentViewBox.top = centerY - h/2;
        currentViewBox.right = centerX + w/2;
        currentViewBox.bottom = centerY + h/2;
        viewBox = currentViewBox;

        // Scale all point
        ArrayList<PointF> newPoints = new ArrayList<>();

        for (int i = 0; i < points.size(); i++) {
            if (typeList.size() > i && typeList.get(i) == pathElementType.CIRCLE_R) {
                // Radius only scaled
                PointF point = points.get(i);
                PointF newPoint = new PointF();
                newPoint.x = point.x * rateX;
                newPoint.y = point.y * rateY;
                newPoints.add(newPoint);
            }
            else {
                PointF point = points.get(i);
                PointF newPoint = new PointF();
                newPoint.x = centerX + (point.x - centerX) * rateX;
                newPoint.y = centerY + (point.y - centerY) * rateY;
                newPoints.add(newPoint);
            }
        }

        points = newPoints;

        return this;
    }

    /**
     * Maps points linearly from fromRect into toRect, so the shape stretches if the aspect ratios
     * differ, then makes toRect the new view box.
     */
    public JBPath scale(RectF fromRect, RectF toRect) {

        if (typeList.size() <= 0 || points.size() <= 0) {
            return this;
        }

        float toRectW = toRect.width();
        float toRectH = toRect.height();

        float fromRectW = fromRect.width();
        float fromRectH = fromRect.height();

        // Radius entries use the width ratio alone, for both of their coordinates.
        float rate = toRect.width()/ fromRect.width();

        // Scale all point
        ArrayList<PointF> newPoints = new ArrayList<>();

        for (int i = 0; i < points.size(); i++) {
            if (typeList.size() > i && typeList.get(i) == pathElementType.CIRCLE_R) {
                // Radius only scaled
                PointF point = points.get(i);
                PointF newPoint = new PointF();
                newPoint.x = point.x * rate;
                newPoint.y = point.y * rate;
                newPoints.add(newPoint);
            }
            else {
                PointF jbPoint = points.get(i);
                PointF destPoint = new PointF();
                // The nested division equals toW * (x - fromLeft) / fromW + toLeft. Example:
                // fromRect (0, 0, 10, 10), toRect (100, 100, 120, 140) and point (5, 5) give x =
                // 20 / 2 + 100 = 110 and y = 40 / 2 + 100 = 120. A point on fromRect's left edge
                // divides by zero to infinity, 20 / infinity is 0, and so it lands on toRect.left.
                destPoint.x = toRectW / (fromRectW / (jbPoint.x - fromRect.left)) +  toRect.left;
                destPoint.y = toRectH / (fromRectH / (jbPoint.y - fromRect.top)) + toRect.top;
                newPoints.add(destPoint);
            }
        }

        points = newPoints;

        // Scale viewbox
        viewBox = new RectF(toRect.left, toRect.top, toRect.right, toRect.bottom);

        return this;
    }

    /**
     * Rotates every point, CIRCLE_R entries included, about getCenter; the view box is not
     * changed. Because getCenter runs the native offset, this also uses and clears the shared
     * native state.
     */
    public JBPath rotate(float degrees) {

        if (typeList.size() <= 0 || points.size() <= 0) {
            return this;
        }

        PointF center = getCenter();

        ArrayList<PointF> newPoints = new ArrayList<>();

        for (int i = 0; i < points.size(); i++) {

            PointF point = points.get(i);
            // Each point is turned into an angle and a distance around the center through JBMath,
            // then placed again with degrees, converted to radians, added to that angle.
            double radian = JBMath.getDegreeBetween(center, point);
            double radius = JBMath.getDistanceBetween(center, point);

            newPoints.add(JBMath.getPointFrom(center, (float)radius, (float)radian + Math.toRadians(degrees)));

        }

        points = newPoints;

        return this;

    }

    // Functions for resize(is not relative JBPath)

    public PointF getFillInRectRatio(RectF fromRect, RectF toRect) {

        // Width and height ratios of fromRect to toRect; no state of this path is read.
        return new PointF(fromRect.width() / toRect.width(), fromRect.height() / toRect.height());

    }

    /**
     * Fits the view box exactly onto rect, stretching when the aspect ratios differ: the view box
     * center is first moved onto rect's center, then scale resizes the box to rect's width and
     * height about that center.
     */
    public JBPath fillInRect(RectF rect) {

        if (typeList.size() <= 0 || points.size() <= 0) {
            return this;
        }

        RectF rectSource = getViewBoxF();

        // Example: view box (0, 0, 100, 50) and rect (0, 0, 300, 300) give dx 100 and dy 125; the
        // box becomes (100, 125, 200, 175) and is then scaled to 300 by 300 around (150, 150).
        float dx = -rectSource.centerX() + rect.centerX();
        float dy = -rectSource.centerY() + rect.centerY();

        move(dx, dy);

        float rx = rect.width();
        float ry = rect.height();

        // Order matters: scale works about the current view box center, so moving first keeps the
        // result centered on rect.
        scale(rx, ry);

        return this;
    }

    /**
     * Like fillInRect but keeps the view box aspect ratio, scaling to the largest size that fits
     * inside rect.
     */
    public JBPath fitInRect(RectF rect) {

        if (typeList.size() <= 0 || points.size() <= 0) {
            return this;
        }

        RectF rectSource = getViewBoxF();

        float rectW = rect.right - rect.left;
        float viewWidth = rectSource.right - rectSource.left;
        float rateW = rectW / viewWidth;

        float rectH = rect.bottom - rect.top;
        float viewHeight = rectSource.bottom - rectSource.top;
        float rateH = rectH / viewHeight;

        float rx;
        float ry;

        // Fit to the height when the target is relatively wider than the view box, otherwise fit to the width
        if (rateW > rateH) {
            rx = viewWidth * rateH;
            ry = rectH;
        } else {
            ry = viewHeight * rateW;
            rx = rectW;
        }

        // Example: viewBox (0,0,100,50) into rect (0,0,300,300) gives rateW 3 and rateH 6. The
        // width fits, so rx is 300 and ry is 150, and moving the viewBox center onto the center of
        // rect before scaling about it centers it vertically.
        float dx = -rectSource.centerX() + rect.centerX();
        float dy = -rectSource.centerY() + rect.centerY();
        move(dx, dy);

        // These are the final width and height, and scale takes them as sizes, not factors.
        float tx = rx;
        float ty = ry;
        scale(tx, ty);

        return this;
    }

    // </editor-fold>

    // <editor-fold desc="CLIPPER ==============================================================">

    public JBPath createClippedPath(JBPath jbPath) {
        // Uses intersection with even-odd filling for both shapes.
        return createClippedPath(jbPath, PathClipType.Intersection, PathFillRule.EvenOdd, PathFillRule.EvenOdd);
    }

    /**
     * Runs one native boolean operation with this path as subject and jbPath as clip, and returns
     * a new path of closed polygons; neither input is changed. Only subpaths ended by CLOSE are
     * sent, each sliced by getPolygon.
     */
    public JBPath createClippedPath(JBPath jbPath, PathClipType clipType, PathFillRule subjectRule, PathFillRule clipRule) {

        // Both shapes must be added before the clip runs, and the result must be read, which also
        // clears the native state, before another operation starts.
        setPathToNative(true, this);
        setPathToNative(false, jbPath);

        nativeClipPath(pathClipTypeConverter(clipType), pathFillRuleConverter(subjectRule), pathFillRuleConverter(clipRule));

        return getResultFromNative();
    }

    /**
     * Sends only this path's subpaths, asks the native side to remove holes and returns the
     * resulting polygons.
     */
    public JBPath createHoleRemovedPath() {

        setPathToNative(true, this);

        nativeRemoveHoleFromPath();

        return getResultFromNative();
    }

    /**
     * Uses a miter join, square ends and a limit of 10.
     */
    public JBPath createOffsetPath(float amount) {
        return createOffsetPath(amount, PathJoinType.Miter, PathEndType.Square, 10);
    }

    /**
     * limit and this instance's precision are passed to the native side unchanged; the result is
     * read back as a new path.
     */
    public JBPath createOffsetPath(float amount, PathJoinType jt, PathEndType et, float limit) {

        setPathToNative(true, this);
        nativeOffsetPath(amount, pathJoinTypeConverter(jt), pathEndTypeConverter(et), limit, clipperFloatPrecision);

        return getResultFromNative();
    }

    /**
     * Rounds every corner with a cubic arc and keeps the radius at most half the shorter side of
     * the bounds; a radius of zero or less, or an empty path whose bounds are zero, gives a copy.
     */
    public JBPath createRoundedPathWithRadius(float radius) {

        JBPath resultPath = null;

        int i;
        float radiusLimit = 0;

        RectF rect = getBoundsF();

        // Example: bounds 100 by 40 give a limit of 20, so a requested radius of 30 becomes 20.
        if (rect.width() > rect.height()) {
            radiusLimit = rect.height() / 2;
        } else {
            radiusLimit = rect.width() / 2;
        }

        if (radius > radiusLimit) {
            radius = radiusLimit;
        }

        if (radius <= 0) {
            return new JBPath(this);
        }

        // Find round edge
        resultPath = new JBPath();

        ArrayList<PointF> cubicPoints;
        PointF c2, c3, p2;
        ArrayList<PointF> pnts;

        // Iteration i rounds the corner at the point after i, so the last iteration wraps around
        // and rounds the corner at the first point.
        for (i = 0; i < points.size(); ++i) {

            int p0Index = i;

            int p2Index = p0Index + 1;

            if (p2Index == points.size()) {
                p2Index = 0;
            }

            int p3Index = p2Index + 1;

            if (p3Index == points.size()) {
                p3Index = 0;
            }

            p2 = points.get(p2Index);
            // c2 and c3 come from JBMath on the edges running from the corner p2 toward the
            // previous and the next point, using radius.
            c2 = JBMath.getPointOnLineWithDistance(p2, points.get(p0Index), radius);
            c3 = JBMath.getPointOnLineWithDistance(p2, points.get(p3Index), radius);

            // Line
            if (i == 0) {
                // The first corner opens the subpath with MOVE_TO; each later corner is joined by
                // a straight LINE_TO from the end of the previous arc.
                resultPath.addElement(JBPath.pathElementType.MOVE_TO, c2);
            }
            else {
                resultPath.addElement(JBPath.pathElementType.LINE_TO, c2);
            }

            // Round
            pnts = JBMath.makeCubicRoundPoints(c2, c3);
            // Entries 1 to 3 of JBMath's list become the CUBIC_TO points, which addElement counts
            // as one element.
            cubicPoints = new ArrayList<PointF>();
            cubicPoints.add(pnts.get(1));
            cubicPoints.add(pnts.get(2));
            cubicPoints.add(pnts.get(3));
            resultPath.addElement(JBPath.pathElementType.CUBIC_TO, cubicPoints);
        } //> for

        // Close path
        resultPath.addElement(JBPath.pathElementType.CLOSE);

        // The result has a single closed subpath and no view box.
        return resultPath;
    }

    /**
     * Works like the overload above but rounds only corners whose i is listed in indices; index i
     * again selects the corner at the point after i. Example: indices {0} on the four points of
     * JBPath(RectF) rounds only the top-right corner.
     */
    public JBPath createRoundedPathWithRadius(float radius, int[] indices) {

        JBPath resultPath = null;

        int i, k;
        float radiusLimit = 0;

        RectF rect = getBoundsF();

        if (rect.width() > rect.height()) {
            radiusLimit = rect.height() / 2;
        } else {
            radiusLimit = rect.width() / 2;
        }

        if (radius > radiusLimit) {
            radius = radiusLimit;
        }

        if (radius <= 0) {
            return new JBPath(this);
        }
        if (points.size() < 1) {
            return new JBPath(this);
        }

        // Find round edge
        resultPath = new JBPath();

        ArrayList<PointF> cubicPoints;
        PointF p0, p1, p2, c2, c3;
        ArrayList<PointF> pnts;

        for (i = 0; i < points.size(); ++i) {

            boolean fIsRound = false;
            // Linear scan of indices for every point; a duplicate index is harmless.
            for (k = 0; k < indices.length; ++k) {
                if (i == indices[k]) {
                    fIsRound = true;
                    break;
                }
            }

            int p0Index = i;

            p0 = points.get(p0Index);

            int p1Index = p0Index + 1;

            if (p1Index == points.size()) {
                p1Index = 0;
            }

            int p2Index = p1Index + 1;

            if (p2Index == points.size()) {
                p2Index = 0;
            }

            p1 = points.get(p1Index);
            p2 = points.get(p2Index);

            c2 = JBMath.getPointOnLineWithDistance(p1, p0, radius);
            c3 = JBMath.getPointOnLineWithDistance(p1, p2, radius);

            if (fIsRound) {

                // Line
                if (i == 0) {
                    resultPath.addElement(JBPath.pathElementType.MOVE_TO, c2);
                }
                else {
                    resultPath.addElement(JBPath.pathElementType.LINE_TO, c2);
                }

                // Round
                pnts = JBMath.makeCubicRoundPoints(c2, c3);
                cubicPoints = new ArrayList<PointF>();
                cubicPoints.add(pnts.get(1));
                cubicPoints.add(pnts.get(2));
                cubicPoints.add(pnts.get(3));
                resultPath.addElement(JBPath.pathElementType.CUBIC_TO, cubicPoints);
            }
            else {

                // A sharp corner keeps its point: the first one opens the subpath at p0, and each
                // one draws a straight line to the corner point p1.
                if (i == 0) {
                    resultPath.addElement(JBPath.pathElementType.MOVE_TO, p0);
                }

                // Line
                resultPath.addElement(JBPath.pathElementType.LINE_TO, p1);
            }
        } //> for

        // Close path
        resultPath.addElement(JBPath.pathElementType.CLOSE);

        return resultPath;
    }

    /**
     * Rounds every corner with a quadratic whose control point is the corner itself, with the cut
     * points placed by JBMath using half of radius; unlike createRoundedPathWithRadius, the radius
     * is not clamped to the bounds.
     */
    public JBPath createRoundedPath(float radius) {

        int i;
        JBPath resultPath = null;

        float halfRadius = radius / 2;

        if (halfRadius <= 0) {
            return new JBPath(this);
        }

        if (points.size() < 1) {
            return new JBPath(this);
        }

        // Find round edge
        resultPath = new JBPath();

        ArrayList<PointF> quadPoints;
        PointF p1, p2, c1, c2;

        for (i = 0; i < points.size(); ++i) {

            int p0Index = i;
            int p1Index = p0Index + 1;

            if (p1Index == points.size()) {
                p1Index = 0;
            }

            int p2Index = p1Index + 1;

            if (p2Index == points.size()) {
                p2Index = 0;
            }

            p1 = points.get(p1Index);
            p2 = points.get(p2Index);

            // The path draws a line to c1 on the edge toward the previous point, then curves
            // toward the corner p1 and ends at c2 on the edge toward the next point.
            c1 = JBMath.getPointOnLine(p1, points.get(p0Index), halfRadius);
            c2 = JBMath.getPointOnLine(p1, p2, halfRadius);

            // Line
            if (i == 0) {
                resultPath.addElement(JBPath.pathElementType.MOVE_TO, c1);
            } else {

                resultPath.addElement(JBPath.pathElementType.LINE_TO, c1);
            }

            // Round
            quadPoints = new ArrayList<PointF>();
            quadPoints.add(p1);
            quadPoints.add(c2);
            resultPath.addElement(JBPath.pathElementType.QUAD_TO, quadPoints);
        } //> for

        // Close path
        resultPath.addElement(JBPath.pathElementType.CLOSE);

        return resultPath;
    }

    /**
     * Quadratic rounding only for corners listed in indices; corners not listed stay sharp and are
     * drawn as a LINE_TO to the corner point.
     */
    public JBPath createRoundedPath(float radius, ArrayList<Integer> indices) {

        int i, k;
        JBPath resultPath = null;

        float halfRadius = radius / 2;

        if (halfRadius <= 0) {
            return new JBPath(this);
        }

        if (points.size() < 1) {
            return new JBPath(this);
        }

        // Find round edge
        resultPath = new JBPath();

        PointF p0, p1, p2, c1, c2;
        ArrayList<PointF> quadPoints;

        for (i = 0; i < points.size(); ++i) {

            boolean fIsRound = false;

            for (k = 0; k < indices.size(); ++k) {
                if (i == indices.get(k)) {
                    fIsRound = true;
                    break;
                }
            }

            int p0Index = i;

            p0 = points.get(p0Index);

            int p1Index = p0Index + 1;

            if (p1Index == points.size()) {
                p1Index = 0;
            }

            int p2Index = p1Index + 1;

            if (p2Index == points.size()) {
                p2Index = 0;
            }

            p1 = points.get(p1Index);
            p2 = points.get(p2Index);

            c1 = JBMath.getPointOnLine(p1, p0, halfRadius);
            c2 = JBMath.getPointOnLine(p1, p2, halfRadius);

            if (fIsRound) {

                // Line
                if (i == 0) {
                    resultPath.addElement(JBPath.pathElementType.MOVE_TO, c1);
                } else {

                    resultPath.addElement(JBPath.pathElementType.LINE_TO, c1);
                }

                // Round
                quadPoints = new ArrayList<PointF>();
                quadPoints.add(p1);
                quadPoints.add(c2);
                resultPath.addElement(JBPath.pathElementType.QUAD_TO, quadPoints);
            } else {

                if (i == 0) {
                    resultPath.addElement(JBPath.pathElementType.MOVE_TO, p0);
                }
                resultPath.addElement(JBPath.pathElementType.LINE_TO, p1);
            }
        } //> for

        // Close path
        resultPath.addElement(JBPath.pathElementType.CLOSE);

        return resultPath;
    }

    /**
     * Rounds corners around an index list of curved points and picks, for each corner, how far
     * along each edge the curve reaches. Unlike the other builders it has no early exit, so an
     * empty point list gives a path holding only CLOSE.
     */
    public JBPath createRoundedPathForCurve(float radius, ArrayList<Integer> indices) {

        int i;
        JBPath resultPath = null;

        float halfRadius = radius / 2;

        // Find round edge
        resultPath = new JBPath();

        ArrayList<PointF> quadPoints;
        PointF p1, p2, c1, c2, p3;

        for (i = 0; i < points.size(); ++i) {

            boolean isCurveCurrent = arrayContainsInt(indices, i);

            // p0Index wraps to the last point, so the first point's predecessor can also be
            // checked in indices.
            int p0Index = i - 1;

            if (p0Index < 0) {
                p0Index = points.size() - 1;
            }

            int p1Index = i + 1;

            if (p1Index == points.size()) {
                p1Index = 0;
            }

            int p2Index = p1Index + 1;

            if (p2Index == points.size()) {
                p2Index = 0;
            }

            // Here p1 is point i itself, the corner is p2, the point after it, and p3 follows.
            p1 = points.get(i);
            p2 = points.get(p1Index);
            p3 = points.get(p2Index);

            float radiusR = 0;

            if (isCurveCurrent) {

                // For a listed point, the edge toward p1 uses 0.48 when the previous point is also
                // listed and 0.98 otherwise.
                float radiusL = arrayContainsInt(indices, p0Index) ? 0.48f : 0.98f;

                // The other edge uses 0.98 when neither of the next two points is listed, 0.48
                // when the next one is, and stays 0 when only the one after that is. Example:
                // indices {2, 3} at i = 2 give radiusL 0.98 and radiusR 0.48.
                if (!arrayContainsInt(indices, p1Index) && !arrayContainsInt(indices, p2Index)) {
                    radiusR = 0.98f;
                } else if (arrayContainsInt(indices, p1Index)) {
                    radiusR = 0.48f;
                }

                c1 = JBMath.getPointOnLine(p2, p1, radiusL);
                c2 = JBMath.getPointOnLine(p2, p3, radiusR);

                // Line
                if (i == 0) {
                    resultPath.addElement(pathElementType.MOVE_TO, c1);
                } else {

                    resultPath.addElement(JBPath.pathElementType.LINE_TO, c1);
                }

                // Round
                quadPoints = new ArrayList<PointF>();
                quadPoints.add(p2);
                quadPoints.add(c2);
                resultPath.addElement(JBPath.pathElementType.QUAD_TO, quadPoints);
            } else {

                boolean isCurveNext = arrayContainsInt(indices, p1Index);
                boolean isCurvePrev = arrayContainsInt(indices, p0Index);

                // A point that is not listed gets ordinary half-radius rounding only when radius
                // is positive and neither neighbor is listed; otherwise its corner stays a
                // straight line.
                if (!(halfRadius <= 0) && points.size() >= 1 && !isCurveNext && !isCurvePrev) {

                    c1 = JBMath.getPointOnLine(p2, p1, halfRadius);
                    c2 = JBMath.getPointOnLine(p2, p3, halfRadius);

                    // Line
                    if (i == 0) {
                        resultPath.addElement(pathElementType.MOVE_TO, c1);
                    } else {

                        resultPath.addElement(JBPath.pathElementType.LINE_TO, c1);
                    }

                    // Round
                    quadPoints = new ArrayList<PointF>();
                    quadPoints.add(p2);
                    quadPoints.add(c2);
                    resultPath.addElement(JBPath.pathElementType.QUAD_TO, quadPoints);
                } else {

                    if (i == 0) {
                        resultPath.addElement(JBPath.pathElementType.MOVE_TO, p1);
                    }

                    resultPath.addElement(JBPath.pathElementType.LINE_TO, p2);
                }
            }
        } //> for

        // Close path
        resultPath.addElement(JBPath.pathElementType.CLOSE);

        return resultPath;
    }

    /**
     * Linear search that unboxes each element; an empty list gives false.
     */
    public static boolean arrayContainsInt(ArrayList<Integer> array, int src) {
        for (int i = 0; i < array.size(); ++i) {
            if (src == array.get(i).intValue()) {
                return true;
            }
        }

        return false;
    }



    // </editor-fold>

    // <editor-fold desc="Private Converter ==============================================================">

    private void setPathToNative(boolean isSubject, JBPath jbPath) {

        // Sends each CLOSE-ended subpath, as separate x and y arrays, to the shared native side,
        // tagged as subject or clip; a path with no CLOSE sends nothing.
        for (int i = 0; i < jbPath.getNumberOfSubPath(); i++) {
            nativeAddPolygon(isSubject, jbPath.getPolygon(true, i), jbPath.getPolygon(false, i), clipperFloatPrecision);
        }

    }

    private JBPath getResultFromNative() {

        JBPath clippedPath = new JBPath();

        // Reads the native result one polygon at a time into a new path, each becoming MOVE_TO,
        // LINE_TOs and CLOSE, so the counts of the result match its points and getPolygon works on
        // it directly.
        int polygonSize = nativeGetResultNumberOfPolygon();

        for (int i = 0; i < polygonSize; i++) {

            int pointSize = nativeGetResultNumberOfPointsInPolygon(i);

            float[] xArray = new float[pointSize];
            float[] yArray = new float[pointSize];
            // The arrays are sized from the native point count first, then filled by the native
            // call with the same precision used when sending.
            nativeGetResultPolygon(i, xArray, yArray, clipperFloatPrecision);

            clippedPath.addElement(pathElementType.MOVE_TO, new PointF(xArray[0], yArray[0]));

            for (int j = 1; j < pointSize; j++) {
                clippedPath.addElement(pathElementType.LINE_TO, new PointF(xArray[j], yArray[j]));
            }

            clippedPath.addElement(pathElementType.CLOSE);

        }

        // Clearing here resets the shared native state, so the next operation starts with no
        // leftover polygons.
        nativeClear();

        return clippedPath;
    }

    /**
     * These integers are the codes the native side receives, so they must stay in step with it.
     * The switch covers every constant, so none of them reaches the final return; a null argument
     * throws in the switch.
     */
    private final static int pathClipTypeConverter(PathClipType t) {
        switch (t) {
            case Intersection:
                return 0;
            case Difference:
                return 1;
        }

        return 0;
    }

    /**
     * These codes don't follow declaration order: Negative is 2 and Positive is 3, though Positive
     * is declared first.
     */
    private final static int pathFillRuleConverter(PathFillRule t) {
        switch (t) {
            case EvenOdd:
                return 0;
            case NonZero:
                return 1;
            case Negative:
                return 2;
            case Positive:
                return 3;
        }

        return 0;
    }

    /**
     * Codes follow declaration order, 0 to 2.
     */
    private final static int pathJoinTypeConverter(PathJoinType t) {
        switch (t) {
            case Square:
                return  0;
            case Round:
                return  1;
            case Miter:
                return  2;
        }

        return 0;

    }

    /**
     * Codes follow declaration order, 0 to 3.
     */
    private final static int pathEndTypeConverter(PathEndType t) {
        switch (t) {
            case Square:
                return 0;
            case Round:
                return 1;
            case Butt:
                return 2;
            case Closed:
                return 3;
        }

        return 0;
    }

    // </editor-fold>

    // <editor-fold desc="NATIVE ==============================================================">

    static {
        // Loads the native library when the class is initialized; if it can't be loaded,
        // initialization fails and no JBPath can be used.
        System.loadLibrary("JBPath");
    }

    /**
     * All natives are static, so every JBPath and thread shares one native workspace; each add,
     * operate, read and clear sequence must finish before another begins.
     */
    private static native void nativeClipPath(int clipType, int subjectFillType, int clipFillType);
    private static native void nativeAddPolygon(boolean isSubject, float[] pointsListX, float[] pointsListY, float clipperFloatPrecision);
    private static native void nativeRemoveHoleFromPath();
    private static native void nativeOffsetPath(float amount, int jt, int et, float limit, float clipperFloatPrecision);
    private static native int nativeGetResultNumberOfPolygon();
    private static native int nativeGetResultNumberOfPointsInPolygon(int index);
    private static native void nativeGetResultPolygon(int index, float[] xArray, float[] yArray, float clipperFloatPrecision);
    private static native void nativeClear();


    // </editor-fold>

}
