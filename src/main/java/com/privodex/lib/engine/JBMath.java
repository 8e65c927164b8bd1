package com.privodex.lib.engine;

import android.graphics.PointF;

import java.util.ArrayList;

/**
 * Plane geometry for JBPath. Angles are in radians, measured from the +x axis toward +y (on
 * screen, with y pointing down, that is clockwise).
 */
public class JBMath {

    /** Control-point weight that makes a cubic Bezier follow a quarter circle. */
    private static final double CUBIC_CIRCLE_KAPPA = 4.0 * (Math.sqrt(2.0) - 1.0) / 3.0;

    /**
     * The direction from p1 to p2 in radians, in -PI..PI. Despite the name it is not in degrees:
     * getPointFrom takes it back.
     */
    public static double getDegreeBetween(PointF p1, PointF p2) {
        return Math.atan2(p2.y - p1.y, p2.x - p1.x);
    }

    public static double getDistanceBetween(PointF p1, PointF p2) {
        return Math.hypot(p2.x - p1.x, p2.y - p1.y);
    }

    /** The point at the given distance from origin in the direction radian. */
    public static PointF getPointFrom(PointF origin, float distance, double radian) {
        return new PointF((float) (origin.x + distance * Math.cos(radian)),
                (float) (origin.y + distance * Math.sin(radian)));
    }

    /**
     * The point a fraction ratio of the way from p1 to p2: 0 gives p1, 0.5 the midpoint, 1 gives
     * p2.
     */
    public static PointF getPointOnLine(PointF p1, PointF p2, float ratio) {
        return new PointF(p1.x + (p2.x - p1.x) * ratio, p1.y + (p2.y - p1.y) * ratio);
    }

    /**
     * The point at the given distance from p1 toward p2. A distance longer than the segment goes
     * past p2; p1 and p2 equal give p1.
     */
    public static PointF getPointOnLineWithDistance(PointF p1, PointF p2, float distance) {
        double length = getDistanceBetween(p1, p2);
        if (length == 0) {
            return new PointF(p1.x, p1.y);
        }
        return getPointOnLine(p1, p2, (float) (distance / length));
    }

    /**
     * A cubic Bezier rounding a right-angle corner cut back to start and end: entries 0 to 3 are
     * start, first control, second control and end. The corner is not passed, so it is taken as
     * the apex of the right isosceles triangle over start-end on the side a clockwise (on screen)
     * outline turns around: for start (90,0) and end (100,10) the corner is (100,0). The curve is
     * then the quarter circle tangent to both edges.
     */
    public static ArrayList<PointF> makeCubicRoundPoints(PointF start, PointF end) {
        float dx = end.x - start.x;
        float dy = end.y - start.y;
        PointF corner = new PointF((start.x + end.x + dy) / 2, (start.y + end.y - dx) / 2);

        ArrayList<PointF> points = new ArrayList<>();
        points.add(new PointF(start.x, start.y));
        points.add(getPointOnLine(start, corner, (float) CUBIC_CIRCLE_KAPPA));
        points.add(getPointOnLine(end, corner, (float) CUBIC_CIRCLE_KAPPA));
        points.add(new PointF(end.x, end.y));
        return points;
    }
}
