package com.larvalabs.svgandroid;

import android.content.Context;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import com.privodex.lib.engine.JBPath;

import java.util.ArrayList;

import org.w3c.dom.Element;

/**
 * Reads SVG shapes into paths: the d attribute of path elements, and polygon, rect and circle
 * elements. Path data supports M L H V C S Q T A Z in absolute and relative form; arcs become
 * cubic curves of at most a quarter turn each. Styles and transforms are not read.
 */
public class SVGParser {

    /**
     * The viewBox attribute of an svg element ("minX minY width height") as a rect. Without one,
     * the width and height attributes give a box at the origin.
     */
    public static RectF getViewBox(Element svg) {
        String viewBox = svg.getAttribute("viewBox");
        if (viewBox.trim().length() > 0) {
            NumberReader reader = new NumberReader(viewBox);
            float x = reader.readNumber();
            float y = reader.readNumber();
            float width = reader.readNumber();
            float height = reader.readNumber();
            return new RectF(x, y, x + width, y + height);
        }
        return new RectF(0, 0, getFloat(svg, "width"), getFloat(svg, "height"));
    }

    /**
     * The shape of element as a JBPath in absolute coordinates, read by tag ("path", "polygon",
     * "rect" or "circle"). Every outline ends with CLOSE, as fills treat them as closed; a
     * circle is one CIRCLE_TO holding the center and one CIRCLE_R holding the radius in x and y.
     * An unknown tag gives an empty path. The viewBox is left for the caller to set.
     */
    public static JBPath makeJBPath(Context context, Element element, String tag) {
        JBPath path = new JBPath();

        if (tag.equals("path")) {
            JBPathSink sink = new JBPathSink(path);
            parsePathData(element.getAttribute("d"), sink);
            sink.finish();
        } else if (tag.equals("polygon")) {
            NumberReader reader = new NumberReader(element.getAttribute("points"));
            boolean first = true;
            while (reader.hasNumber()) {
                PointF point = new PointF(reader.readNumber(), reader.readNumber());
                path.addElement(first ? JBPath.pathElementType.MOVE_TO : JBPath.pathElementType.LINE_TO, point);
                first = false;
            }
            if (!first) {
                path.addElement(JBPath.pathElementType.CLOSE);
            }
        } else if (tag.equals("rect")) {
            float x = getFloat(element, "x");
            float y = getFloat(element, "y");
            float width = getFloat(element, "width");
            float height = getFloat(element, "height");
            float rx = getFloat(element, "rx");
            float ry = getFloat(element, "ry");
            // A missing radius takes the other one; each is at most half the side.
            if (!element.hasAttribute("rx")) {
                rx = ry;
            } else if (!element.hasAttribute("ry")) {
                ry = rx;
            }
            rx = Math.min(rx, width / 2);
            ry = Math.min(ry, height / 2);
            if (rx > 0 && ry > 0) {
                JBPathSink sink = new JBPathSink(path);
                parsePathData("M" + (x + rx) + "," + y + " H" + (x + width - rx)
                        + " A" + rx + "," + ry + " 0 0 1 " + (x + width) + "," + (y + ry)
                        + " V" + (y + height - ry)
                        + " A" + rx + "," + ry + " 0 0 1 " + (x + width - rx) + "," + (y + height)
                        + " H" + (x + rx)
                        + " A" + rx + "," + ry + " 0 0 1 " + x + "," + (y + height - ry)
                        + " V" + (y + ry)
                        + " A" + rx + "," + ry + " 0 0 1 " + (x + rx) + "," + y + " Z", sink);
                sink.finish();
            } else {
                path.addElement(JBPath.pathElementType.MOVE_TO, new PointF(x, y));
                path.addElement(JBPath.pathElementType.LINE_TO, new PointF(x + width, y));
                path.addElement(JBPath.pathElementType.LINE_TO, new PointF(x + width, y + height));
                path.addElement(JBPath.pathElementType.LINE_TO, new PointF(x, y + height));
                path.addElement(JBPath.pathElementType.CLOSE);
            }
        } else if (tag.equals("circle")) {
            float r = getFloat(element, "r");
            path.addElement(JBPath.pathElementType.CIRCLE_TO, new PointF(getFloat(element, "cx"), getFloat(element, "cy")));
            path.addElement(JBPath.pathElementType.CIRCLE_R, new PointF(r, r));
        }

        return path;
    }

    /**
     * The path data string d (the d attribute of a path element) as an Android Path. Malformed
     * data throws: an unknown command or a bad number stops the parse.
     */
    public static Path parsePath(String d) {
        final Path path = new Path();
        parsePathData(d, new PathSink() {
            @Override
            public void moveTo(float x, float y) {
                path.moveTo(x, y);
            }

            @Override
            public void lineTo(float x, float y) {
                path.lineTo(x, y);
            }

            @Override
            public void quadTo(float x1, float y1, float x, float y) {
                path.quadTo(x1, y1, x, y);
            }

            @Override
            public void cubicTo(float x1, float y1, float x2, float y2, float x, float y) {
                path.cubicTo(x1, y1, x2, y2, x, y);
            }

            @Override
            public void close() {
                path.close();
            }
        });
        return path;
    }

    // <editor-fold desc="PATH DATA ==============================================================">

    /** Receives path data as absolute moves, lines, curves and closes. */
    private interface PathSink {
        void moveTo(float x, float y);
        void lineTo(float x, float y);
        void quadTo(float x1, float y1, float x, float y);
        void cubicTo(float x1, float y1, float x2, float y2, float x, float y);
        void close();
    }

    /**
     * Writes into a JBPath. A subpath left open is closed when the next one starts or at finish,
     * so numberOfLine gets one count per outline.
     */
    private static class JBPathSink implements PathSink {
        private final JBPath path;
        private boolean open = false;

        JBPathSink(JBPath path) {
            this.path = path;
        }

        @Override
        public void moveTo(float x, float y) {
            finish();
            path.addElement(JBPath.pathElementType.MOVE_TO, new PointF(x, y));
            open = true;
        }

        @Override
        public void lineTo(float x, float y) {
            path.addElement(JBPath.pathElementType.LINE_TO, new PointF(x, y));
        }

        @Override
        public void quadTo(float x1, float y1, float x, float y) {
            ArrayList<PointF> points = new ArrayList<>();
            points.add(new PointF(x1, y1));
            points.add(new PointF(x, y));
            path.addElement(JBPath.pathElementType.QUAD_TO, points);
        }

        @Override
        public void cubicTo(float x1, float y1, float x2, float y2, float x, float y) {
            ArrayList<PointF> points = new ArrayList<>();
            points.add(new PointF(x1, y1));
            points.add(new PointF(x2, y2));
            points.add(new PointF(x, y));
            path.addElement(JBPath.pathElementType.CUBIC_TO, points);
        }

        @Override
        public void close() {
            path.addElement(JBPath.pathElementType.CLOSE);
            open = false;
        }

        void finish() {
            if (open) {
                close();
            }
        }
    }

    /**
     * Parses SVG path data into sink. Relative commands are made absolute, H and V become lines,
     * S and T reflect the previous control point, and numbers after a command repeat it (after M
     * as L). Drawing after Z starts a new subpath at the closed one's start point.
     */
    private static void parsePathData(String d, PathSink sink) {
        NumberReader reader = new NumberReader(d);
        char command = 0;
        float x = 0, y = 0;                 // current point
        float startX = 0, startY = 0;       // start of the current subpath
        float ctrlX = 0, ctrlY = 0;         // last control point, for S and T
        char lastCurve = 0;                 // 'C' or 'Q' when the previous segment was that kind
        boolean needMove = false;

        while (reader.skipSeparators()) {
            char c = reader.peek();
            if (Character.isLetter(c)) {
                command = c;
                reader.next();
            } else if (command == 'M') {
                command = 'L';
            } else if (command == 'm') {
                command = 'l';
            } else if (command == 0 || command == 'Z' || command == 'z') {
                throw new IllegalArgumentException("Path data without command at " + reader.position());
            }

            boolean relative = Character.isLowerCase(command);
            float baseX = relative ? x : 0;
            float baseY = relative ? y : 0;
            char upper = Character.toUpperCase(command);

            if (needMove && upper != 'M' && upper != 'Z') {
                sink.moveTo(startX, startY);
                needMove = false;
            }

            switch (upper) {
                case 'M': {
                    x = baseX + reader.readNumber();
                    y = baseY + reader.readNumber();
                    sink.moveTo(x, y);
                    startX = x;
                    startY = y;
                    needMove = false;
                    lastCurve = 0;
                } break;
                case 'L': {
                    x = baseX + reader.readNumber();
                    y = baseY + reader.readNumber();
                    sink.lineTo(x, y);
                    lastCurve = 0;
                } break;
                case 'H': {
                    x = baseX + reader.readNumber();
                    sink.lineTo(x, y);
                    lastCurve = 0;
                } break;
                case 'V': {
                    y = baseY + reader.readNumber();
                    sink.lineTo(x, y);
                    lastCurve = 0;
                } break;
                case 'C':
                case 'S': {
                    float x1, y1;
                    if (upper == 'C') {
                        x1 = baseX + reader.readNumber();
                        y1 = baseY + reader.readNumber();
                    } else if (lastCurve == 'C') {
                        x1 = 2 * x - ctrlX;
                        y1 = 2 * y - ctrlY;
                    } else {
                        x1 = x;
                        y1 = y;
                    }
                    ctrlX = baseX + reader.readNumber();
                    ctrlY = baseY + reader.readNumber();
                    x = baseX + reader.readNumber();
                    y = baseY + reader.readNumber();
                    sink.cubicTo(x1, y1, ctrlX, ctrlY, x, y);
                    lastCurve = 'C';
                } break;
                case 'Q':
                case 'T': {
                    if (upper == 'Q') {
                        ctrlX = baseX + reader.readNumber();
                        ctrlY = baseY + reader.readNumber();
                    } else if (lastCurve == 'Q') {
                        ctrlX = 2 * x - ctrlX;
                        ctrlY = 2 * y - ctrlY;
                    } else {
                        ctrlX = x;
                        ctrlY = y;
                    }
                    x = baseX + reader.readNumber();
                    y = baseY + reader.readNumber();
                    sink.quadTo(ctrlX, ctrlY, x, y);
                    lastCurve = 'Q';
                } break;
                case 'A': {
                    float rx = reader.readNumber();
                    float ry = reader.readNumber();
                    float rotation = reader.readNumber();
                    boolean largeArc = reader.readFlag();
                    boolean sweep = reader.readFlag();
                    float endX = baseX + reader.readNumber();
                    float endY = baseY + reader.readNumber();
                    arcTo(sink, x, y, rx, ry, rotation, largeArc, sweep, endX, endY);
                    x = endX;
                    y = endY;
                    lastCurve = 0;
                } break;
                case 'Z': {
                    sink.close();
                    x = startX;
                    y = startY;
                    needMove = true;
                    lastCurve = 0;
                } break;
                default:
                    throw new IllegalArgumentException("Unknown path command '" + command + "' at " + reader.position());
            }
        }
    }

    /**
     * An elliptical arc from (x0,y0) to (x,y) as cubic curves, following the endpoint
     * parameterization of the SVG specification: radii too small to reach are scaled up, and a
     * zero radius draws a straight line.
     */
    private static void arcTo(PathSink sink, float x0, float y0, float rx, float ry, float rotation,
                              boolean largeArc, boolean sweep, float x, float y) {
        if (x0 == x && y0 == y) {
            return;
        }
        if (rx == 0 || ry == 0) {
            sink.lineTo(x, y);
            return;
        }
        double radiusX = Math.abs(rx);
        double radiusY = Math.abs(ry);
        double phi = Math.toRadians(rotation);
        double cos = Math.cos(phi);
        double sin = Math.sin(phi);

        // Start point in the ellipse's own axes, relative to the chord middle
        double dx = (x0 - x) / 2.0;
        double dy = (y0 - y) / 2.0;
        double x1 = cos * dx + sin * dy;
        double y1 = -sin * dx + cos * dy;

        double lambda = (x1 * x1) / (radiusX * radiusX) + (y1 * y1) / (radiusY * radiusY);
        if (lambda > 1) {
            radiusX *= Math.sqrt(lambda);
            radiusY *= Math.sqrt(lambda);
        }
        double rx2 = radiusX * radiusX;
        double ry2 = radiusY * radiusY;
        double numerator = rx2 * ry2 - rx2 * y1 * y1 - ry2 * x1 * x1;
        double denominator = rx2 * y1 * y1 + ry2 * x1 * x1;
        double coef = Math.sqrt(Math.max(0, numerator / denominator));
        if (largeArc == sweep) {
            coef = -coef;
        }
        double cx1 = coef * radiusX * y1 / radiusY;
        double cy1 = -coef * radiusY * x1 / radiusX;
        double centerX = cos * cx1 - sin * cy1 + (x0 + x) / 2.0;
        double centerY = sin * cx1 + cos * cy1 + (y0 + y) / 2.0;

        double theta = Math.atan2((y1 - cy1) / radiusY, (x1 - cx1) / radiusX);
        double thetaEnd = Math.atan2((-y1 - cy1) / radiusY, (-x1 - cx1) / radiusX);
        double sweepAngle = thetaEnd - theta;
        if (sweep && sweepAngle < 0) {
            sweepAngle += 2 * Math.PI;
        } else if (!sweep && sweepAngle > 0) {
            sweepAngle -= 2 * Math.PI;
        }

        int segments = Math.max(1, (int) Math.ceil(Math.abs(sweepAngle) / (Math.PI / 2) - 1e-9));
        double step = sweepAngle / segments;
        double k = 4.0 / 3.0 * Math.tan(step / 4);

        for (int i = 0; i < segments; i++) {
            double cosA = Math.cos(theta);
            double sinA = Math.sin(theta);
            theta += step;
            double cosB = Math.cos(theta);
            double sinB = Math.sin(theta);

            // Unit-circle control points, then mapped onto the rotated ellipse
            double[] u = {cosA - k * sinA, cosB + k * sinB, cosB};
            double[] v = {sinA + k * cosA, sinB - k * cosB, sinB};
            float[] px = new float[3];
            float[] py = new float[3];
            for (int j = 0; j < 3; j++) {
                px[j] = (float) (centerX + radiusX * u[j] * cos - radiusY * v[j] * sin);
                py[j] = (float) (centerY + radiusX * u[j] * sin + radiusY * v[j] * cos);
            }
            if (i == segments - 1) {
                px[2] = x;
                py[2] = y;
            }
            sink.cubicTo(px[0], py[0], px[1], py[1], px[2], py[2]);
        }
    }

    /** The leading number of an attribute such as "12.5px"; 0 when the attribute is missing. */
    private static float getFloat(Element element, String name) {
        NumberReader reader = new NumberReader(element.getAttribute(name));
        return reader.hasNumber() ? reader.readNumber() : 0;
    }

    /** Reads numbers and flags from SVG number lists, which separate them by spaces, commas or signs. */
    private static class NumberReader {
        private final String text;
        private int index = 0;

        NumberReader(String text) {
            this.text = text;
        }

        int position() {
            return index;
        }

        char peek() {
            return text.charAt(index);
        }

        void next() {
            index++;
        }

        /** Skips spaces and commas; false at the end of the text. */
        boolean skipSeparators() {
            while (index < text.length() && (Character.isWhitespace(text.charAt(index)) || text.charAt(index) == ',')) {
                index++;
            }
            return index < text.length();
        }

        boolean hasNumber() {
            if (!skipSeparators()) {
                return false;
            }
            char c = text.charAt(index);
            return Character.isDigit(c) || c == '.' || c == '-' || c == '+';
        }

        /** A number such as "-1.5e3"; "1.5.5" reads as 1.5 then .5. */
        float readNumber() {
            skipSeparators();
            int start = index;
            if (index < text.length() && (text.charAt(index) == '-' || text.charAt(index) == '+')) {
                index++;
            }
            boolean dot = false;
            while (index < text.length()) {
                char c = text.charAt(index);
                if (c == '.' && !dot) {
                    dot = true;
                } else if (!Character.isDigit(c)) {
                    break;
                }
                index++;
            }
            if (index < text.length() && (text.charAt(index) == 'e' || text.charAt(index) == 'E')) {
                int exponent = index + 1;
                if (exponent < text.length() && (text.charAt(exponent) == '-' || text.charAt(exponent) == '+')) {
                    exponent++;
                }
                if (exponent < text.length() && Character.isDigit(text.charAt(exponent))) {
                    index = exponent;
                    while (index < text.length() && Character.isDigit(text.charAt(index))) {
                        index++;
                    }
                }
            }
            return Float.parseFloat(text.substring(start, index));
        }

        /** An arc flag, a single 0 or 1 that needs no separator after it. */
        boolean readFlag() {
            skipSeparators();
            char c = index < text.length() ? text.charAt(index) : ' ';
            if (c != '0' && c != '1') {
                throw new IllegalArgumentException("Arc flag expected at " + index);
            }
            index++;
            return c == '1';
        }
    }

    // </editor-fold>
}
