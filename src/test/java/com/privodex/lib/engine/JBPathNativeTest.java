/*
 * Exercises path geometry: boolean clipping with fill rules, offsetting, hole removal, rounded
 * corners, rotation, converting relative points to absolute ones, and flattening curves. Each
 * result is checked by its bounds, its subpath count, its point list, or a shoelace area summed
 * over the polygon of each subpath.
 */
package com.privodex.lib.engine;

import static org.junit.Assert.assertEquals;

import android.graphics.PointF;
import android.graphics.RectF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The native library loads once per JVM, so every test reaching JBPath must share one Robolectric
 * sandbox: robolectric.properties gives all tests the same configuration.
 */
@RunWith(RobolectricTestRunner.class)
public class JBPathNativeTest {

    private static void assertBounds(float l, float t, float r, float b, JBPath path) {
        // RectF.equals compares floats exactly, so the computed bounds must land on the expected
        // values with no rounding error.
        assertEquals(new RectF(l, t, r, b), path.getBoundsF());
    }

    /** Area of every polygon in the path, outlines positive and holes negative (shoelace). */
    private static double area(JBPath path) {
        double sum = 0;
        for (int i = 0; i < path.getNumberOfSubPath(); i++) {
            float[] x = path.getPolygon(true, i);
            float[] y = path.getPolygon(false, i);
            for (int j = 0; j < x.length; j++) {
                // k wraps to 0 at the last vertex, closing each polygon; each term is twice the
                // signed area of a triangle with the origin, which is why the sum is halved.
                int k = (j + 1) % x.length;
                sum += x[j] * y[k] - x[k] * y[j];
            }
        }
        return sum / 2;
    }

    @Test
    public void clipOfOverlappingSquares() {
        JBPath a = new JBPath(new RectF(0, 0, 100, 100));
        // The squares overlap from 50.5 to 100 on both axes, so the overlap is 49.5 by 49.5.
        JBPath b = new JBPath(new RectF(50.5f, 50.5f, 150, 150));

        JBPath intersection = a.createClippedPath(b);
        assertEquals(1, intersection.getNumberOfSubPath());
        assertBounds(50.5f, 50.5f, 100, 100, intersection);

        JBPath difference = a.createClippedPath(b, JBPath.PathClipType.Difference,
                JBPath.PathFillRule.EvenOdd, JBPath.PathFillRule.EvenOdd);
        // The difference is an L shape with the first square's bounds and area 10000 - 2450.25 =
        // 7549.75; abs makes the check independent of winding direction.
        assertBounds(0, 0, 100, 100, difference);
        assertEquals(10000 - 49.5 * 49.5, Math.abs(area(difference)), 0.01);
    }

    @Test
    public void fillRulesFollowWindingSign() {
        // Corners in screen-clockwise order wind positive: Positive keeps the square and Negative
        // drops it, NonZero keeps it.
        JBPath square = new JBPath(new RectF(0, 0, 100, 100));
        JBPath all = new JBPath(new RectF(-10, -10, 110, 110));
        // The larger square contains the first one, so the intersection is the whole first square
        // when its fill rule keeps it and empty when the rule drops it.
        assertEquals(1, square.createClippedPath(all, JBPath.PathClipType.Intersection,
                JBPath.PathFillRule.Positive, JBPath.PathFillRule.NonZero).getNumberOfSubPath());
        assertEquals(0, square.createClippedPath(all, JBPath.PathClipType.Intersection,
                JBPath.PathFillRule.Negative, JBPath.PathFillRule.NonZero).getNumberOfSubPath());
    }

    @Test
    public void offsetGrowsAndShrinksClosedOutline() {
        JBPath square = new JBPath(new RectF(0, 0, 100, 100));

        // Default: miter joins, square ends; the closed square stays one filled square.
        JBPath grown = square.createOffsetPath(5);
        assertEquals(1, grown.getNumberOfSubPath());
        assertBounds(-5, -5, 105, 105, grown);
        // With sharp corners the grown square is exactly 110 by 110, so its area is 12100 and
        // nothing is rounded off.
        assertEquals(110 * 110, Math.abs(area(grown)), 0.01);

        // Shrinking moves each edge in by 10, so the bounds become 10 to 90.
        JBPath shrunk = square.createOffsetPath(-10, JBPath.PathJoinType.Round, JBPath.PathEndType.Square, 2);
        assertBounds(10, 10, 90, 90, shrunk);
    }

    @Test
    public void holeRemovalKeepsOuterOutline() {
        JBPath ring = new JBPath();
        ring.addElement(JBPath.pathElementType.MOVE_TO, new PointF(0, 0));
        ring.addElement(JBPath.pathElementType.LINE_TO, new PointF(100, 0));
        ring.addElement(JBPath.pathElementType.LINE_TO, new PointF(100, 100));
        ring.addElement(JBPath.pathElementType.LINE_TO, new PointF(0, 100));
        ring.addElement(JBPath.pathElementType.CLOSE);
        // The inner square runs the opposite way to the outer one, so under a winding rule it is a
        // hole.
        ring.addElement(JBPath.pathElementType.MOVE_TO, new PointF(20, 20));
        ring.addElement(JBPath.pathElementType.LINE_TO, new PointF(20, 80));
        ring.addElement(JBPath.pathElementType.LINE_TO, new PointF(80, 80));
        ring.addElement(JBPath.pathElementType.LINE_TO, new PointF(80, 20));
        ring.addElement(JBPath.pathElementType.CLOSE);

        JBPath filled = ring.createHoleRemovedPath();
        // Only the outer square is left, so the area is the full 100 * 100 and not the ring's
        // 10000 - 3600 = 6400.
        assertEquals(1, filled.getNumberOfSubPath());
        assertEquals(10000, Math.abs(area(filled)), 0.01);
    }

    @Test
    public void roundedCornerBulgesTowardCorner() {
        // Corner (100,0) cut back by 10: the cubic runs from (90,0) to (100,10) with its controls
        // on the two edges, a quarter circle.
        JBPath rounded = new JBPath(new RectF(0, 0, 100, 100)).createRoundedPathWithRadius(10);
        PointF c1 = rounded.getPoints().get(1);
        PointF c2 = rounded.getPoints().get(2);
        PointF end = rounded.getPoints().get(3);
        assertEquals(new PointF(90, 0), rounded.getPoints().get(0));
        // Each control point sits 10 * 0.5523 ≈ 5.52 from its end along the edge, the usual cubic
        // factor for a quarter circle: 90 + 5.52 = 95.52 and 10 - 5.52 = 4.48.
        assertEquals(95.52f, c1.x, 0.01f);
        assertEquals(0, c1.y, 0.01f);
        assertEquals(100, c2.x, 0.01f);
        assertEquals(4.48f, c2.y, 0.01f);
        assertEquals(new PointF(100, 10), end);
    }

    @Test
    public void rotateTurnsAboutCenterInDegrees() {
        // Measured from the centre (50, 50), corner (0, 0) is at (-50, -50); a quarter turn with y
        // down takes it to (50, -50), which is (100, 0).
        JBPath rotated = new JBPath(new RectF(0, 0, 100, 100)).rotate(90);
        // The top-left corner lands on the top-right one (y points down on screen).
        PointF first = rotated.getPoints().get(0);
        assertEquals(100, first.x, 0.01f);
        assertEquals(0, first.y, 0.01f);
    }

    @Test
    public void relativeCurvePointsCountFromTheCurveStartAsAndroidDrawsThem() {
        JBPath path = new JBPath();
        path.addElement(JBPath.pathElementType.MOVE_TO, new PointF(10, 10));
        path.addElement(JBPath.pathElementType.RCUBIC_TO,
                new ArrayList<PointF>(Arrays.asList(new PointF(5, 0), new PointF(5, 5), new PointF(10, 10))));
        path.addElement(JBPath.pathElementType.CLOSE);

        // Both controls and the end point add to the curve's start (10, 10) and not to each other,
        // giving (15, 10), (15, 15) and (20, 20).
        path.removeRelativePoint();
        assertEquals(Arrays.asList(new PointF(10, 10), new PointF(15, 10), new PointF(15, 15), new PointF(20, 20)),
                path.getPoints());
    }

    @Test
    public void flattenedCurveOutlineKeepsItsEndPoint() {
        JBPath path = new JBPath();
        path.addElement(JBPath.pathElementType.MOVE_TO, new PointF(0, 0));
        path.addElement(JBPath.pathElementType.QUAD_TO,
                new ArrayList<PointF>(Arrays.asList(new PointF(5, 0), new PointF(5, 5))));
        path.addElement(JBPath.pathElementType.LINE_TO, new PointF(0, 5));
        path.addElement(JBPath.pathElementType.CLOSE);

        // Flattening replaces the quadratic with line points; the polygon must still list every
        // point and end at the line's end (0, 5).
        path.flatten();
        float[] x = path.getPolygon(true, 0);
        float[] y = path.getPolygon(false, 0);
        assertEquals(path.getPoints().size(), x.length);
        assertEquals(0, x[x.length - 1], 0.001f);
        assertEquals(5, y[y.length - 1], 0.001f);
    }
}
