/*
 * Checks, under Robolectric so the Android graphics classes work, that SVGParser turns path data
 * and SVG elements into paths of the expected extent. Each case compares bounding rectangles
 * rather than commands, taken from Path.computeBounds through bounds or from JBPath's own bounds.
 * element parses a literal XML string into the DOM element that the shape cases pass in.
 */
package com.larvalabs.svgandroid;

import static org.junit.Assert.assertEquals;

import android.graphics.Path;
import android.graphics.RectF;

import com.privodex.lib.engine.JBPath;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.w3c.dom.Element;

@RunWith(RobolectricTestRunner.class)
public class SVGParserTest {

    /**
     * The expected rectangles below are chosen so that they follow from each path's points.
     */
    private static RectF bounds(Path path) {
        RectF rect = new RectF();
        path.computeBounds(rect, true);
        return rect;
    }

    /**
     * Encodes xml as UTF-8, parses it with a default DocumentBuilder and returns the root element.
     */
    private static Element element(String xml) throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(xml.getBytes("UTF-8"))).getDocumentElement();
    }

    @Test
    public void parsePathReadsCommands() {
        // Relative h/v, implicit L after M, numbers split by signs.
        assertEquals(new RectF(10, 20, 40, 60), bounds(SVGParser.parsePath("M10,20h30v40H10z")));
        // Implicit lines to (10,0) and (10,10), then l-5-15 goes to (5,-5), which sets the top at
        // -5.
        assertEquals(new RectF(0, -5, 10, 10), bounds(SVGParser.parsePath("M0 0 10 0 10 10l-5-15z")));
        // Half circle arc from (0,50) over the top to (100,50).
        assertEquals(new RectF(0, 0, 100, 50), bounds(SVGParser.parsePath("M0 50A50 50 0 0 1 100 50")));
        // S reflects the previous control (10,-10) about (10,0) to (10,10).
        assertEquals(new RectF(0, -10, 20, 10), bounds(SVGParser.parsePath("M0 0C0-10 10-10 10 0S20 10 20 0")));
        // t reflects q's control.
        assertEquals(new RectF(0, -20, 40, 20), bounds(SVGParser.parsePath("M0 0q10-20 20 0t20 0")));
    }

    @Test(expected = RuntimeException.class)
    public void parsePathRejectsUnknownCommand() {
        // X is no path command; the test passes only if a RuntimeException or a subclass of it is
        // thrown.
        SVGParser.parsePath("M0 0 X10 10");
    }

    @Test
    public void makeJBPathReadsShapesAndViewBox() throws Exception {
        Element svg = element("<svg viewBox='10 20 100 50'/>");
        // The viewBox reads min-x, min-y, width and height, so the right edge is 10 + 100 and the
        // bottom is 20 + 50.
        assertEquals(new RectF(10, 20, 110, 70), SVGParser.getViewBox(svg));

        JBPath rect = SVGParser.makeJBPath(RuntimeEnvironment.getApplication(),
                element("<rect x='5' y='6' width='20' height='10'/>"), "rect");
        // x + width = 25 and y + height = 16, all in one subpath.
        assertEquals(new RectF(5, 6, 25, 16), rect.getBoundsF());
        assertEquals(1, rect.getNumberOfSubPath());

        JBPath polygon = SVGParser.makeJBPath(null, element("<polygon points='0,0 30,0 15,-20'/>"), "polygon");
        assertEquals(new RectF(0, -20, 30, 0), polygon.getBoundsF());

        // The circle's bounds are cx ± r by cy ± r.
        JBPath circle = SVGParser.makeJBPath(null, element("<circle cx='50' cy='40' r='10'/>"), "circle");
        assertEquals(new RectF(40, 30, 60, 50), bounds(circle.createAndroidPath()));

        // An open subpath is closed when the next starts and at the end, and relative
        // coordinates come out absolute.
        JBPath path = SVGParser.makeJBPath(null, element("<path d='M0 0 l10 0 l0 10 m20 0 l5 5'/>"), "path");
        assertEquals(2, path.getNumberOfSubPath());
        // m20 0 moves relative to (10,10), reaching (30,10), and l5 5 ends at (35,15), which gives
        // the right and bottom edges.
        assertEquals(new RectF(0, 0, 35, 15), path.getBoundsF());
    }
}
