/*
 * Static geometry helpers for Android views. They convert integer Rect and Point values to float
 * forms, read a view's bounds in parent or screen coordinates with its scale applied, fit a
 * rectangle of a given aspect ratio inside another, and measure or lay out a view centred on a
 * point. Integer overloads convert through getRectF and getPointF and hand off to the float
 * versions, so the arithmetic lives only in those. Laying out by point reads the measured size,
 * which measureValue can set beforehand.
 */
package com.privodex.lib.others.util;

import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

public class JBViewUtil {

    private static final String TAG = "JBViewUtil";

    /*************************************************************************************************
     *
     * convert to Float
     *
     * ***********************************************************************************************/

    private static RectF getRectF(Rect rect) {
        RectF rectF = new RectF();
        rectF.left = rect.left;
        rectF.right = rect.right;
        rectF.top = rect.top;
        rectF.bottom = rect.bottom;

        return rectF;
    }

    private static PointF getPointF(Point point) {
        PointF pointF = new PointF();
        pointF.x = point.x;
        pointF.y = point.y;

        return pointF;
    }

    /*************************************************************************************************
     *
     * get Rect with ratio
     *
     * ***********************************************************************************************/

    public static RectF getFitRectOnParent(View view, int parentRatioWidth, int parentRatioHeight) {
        // The base rectangle is the view's parent-space bounds, so its translation and scale
        // count.
        return getFitRect(getRectFOnParent(view), parentRatioWidth, parentRatioHeight);
    }

    public static RectF getFitRect(Rect baseRect, int parentRatioWidth, int parentRatioHeight) {
        return getFitRect(getRectF(baseRect), parentRatioWidth, parentRatioHeight);
    }

    public static RectF getFitRect(RectF baseRectF, int parentRatioWidth, int parentRatioHeight) {
        // Casting before dividing avoids integer division. Both height arguments and the base
        // height should be nonzero, since a zero divisor makes a ratio infinite or NaN.
        float parentRatio = (float) parentRatioWidth / parentRatioHeight;
        float baseRatio = baseRectF.width() / baseRectF.height();

        // Picks the largest rectangle of the parent ratio that fits in the base and centres it on
        // the other axis. For a 400x300 base at (0,0) and ratio 2:1, 1.33 < 2, so width stays 400,
        // height becomes 200 and top 50, giving (0,50,400,250). For ratio 1:1 the else branch
        // keeps height 300, sets width 300 and left 50.
        boolean isWidthBaseOnParent = baseRatio < parentRatio;

        float resultLeft;
        float resultTop;
        float resultWidth;
        float resultHeight;

        if (isWidthBaseOnParent) {
            resultLeft = baseRectF.left;
            resultWidth = baseRectF.width();
            // The derived side is truncated to a whole number, while the centring offset on the
            // next line may still be fractional.
            resultHeight = (int) (resultWidth / parentRatio);
            resultTop = baseRectF.top + (baseRectF.height() - resultHeight) / 2;
        }
        else {
            resultTop = baseRectF.top;
            resultHeight = baseRectF.height();
            resultWidth = (int) (resultHeight * parentRatio);
            resultLeft = baseRectF.left + (baseRectF.width() - resultWidth) / 2;
        }

        return JBViewUtil.getRectF(resultLeft, resultTop, resultWidth, resultHeight);
    }

    /*************************************************************************************************
     *
     * get Rect
     *
     * ***********************************************************************************************/

    public static RectF getRectFOnScreen(View view) {
        RectF rect = new RectF();

        int[] location = new int[2];
        try {
            // location holds the top-left in screen pixels, and the size is the laid-out size
            // times scale, so a view scaled to 0.5 reports half its layout size. Any exception is
            // printed and the rect keeps whatever fields were already set, all zero if this first
            // call fails.
            view.getLocationOnScreen(location);
            rect.left = location[0];
            rect.top = location[1];
            rect.right = rect.left + view.getWidth() * view.getScaleX();
            rect.bottom = rect.top + view.getHeight() * view.getScaleY();
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return rect;
    }

    public static RectF getRectFOnParent(View view) {
        RectF rect = new RectF();

        try {
            // getX and getY include translation, so the result follows views moved by animation,
            // unlike getLeft and getTop.
            rect.left = view.getX();
            rect.top = view.getY();
            rect.right = rect.left + view.getWidth() * view.getScaleX();
            rect.bottom = rect.top + view.getHeight() * view.getScaleY();
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return rect;
    }

    /*************************************************************************************************
     *
     * layout
     *
     * ***********************************************************************************************/

    public static void layoutValue(View view, Rect rect) {
        view.layout(rect.left, rect.top, rect.right, rect.bottom);
    }

    public static void layoutValue(View view, RectF rectF) {
        // Fractions are truncated toward zero, not rounded.
        view.layout((int) rectF.left, (int) rectF.top, (int) rectF.right, (int) rectF.bottom);
    }

    public static void layoutValue(View view, float width, float height, Point originPoint) {
        layoutValue(view, new RectF(0, 0, width, height), getPointF(originPoint));
    }

    public static void layoutValue(View view, float width, float height, PointF originPoint) {
        layoutValue(view, new RectF(0, 0, width, height), originPoint);
    }

    public static void layoutValue(View view, Rect baseRect, Point originPoint) {
        layoutValue(view, getRectF(baseRect), getPointF(originPoint));
    }

    public static void layoutValue(View view, RectF baseRectF, PointF originPoint) {
        // Centres a box of the base's size on the base's top-left plus the origin. Base
        // (10,20,110,70) with origin (200,100) gives left 10+200-50=160 and top 20+100-25=95,
        // laying out (160,95,260,145). The width/height overloads pass a base at (0,0), so there
        // the origin is the centre.
        int viewX = (int) (baseRectF.left + originPoint.x - baseRectF.width() / 2f);
        int viewY = (int) (baseRectF.top + originPoint.y - baseRectF.height() / 2f);

        view.layout(viewX, viewY,
                (int) (viewX + baseRectF.width()), (int) (viewY + baseRectF.height()));
    }

    public static void layoutValue(View view, Point originPoint) {
        layoutValue(view, getPointF(originPoint));
    }

    public static void layoutValue(View view, PointF originPoint) {
        // Uses the measured size, so the view must be measured first, for example through
        // measureValue; an unmeasured view reports 0 and collapses to a point.
        int viewX = (int) (originPoint.x - view.getMeasuredWidth() / 2f);
        int viewY = (int) (originPoint.y - view.getMeasuredHeight() / 2f);

        view.layout(viewX, viewY,
                viewX + view.getMeasuredWidth(), viewY + view.getMeasuredHeight());
    }

    public static void measureValue(View view, float width, float height) {
        // Minimums only raise the result for views whose measuring honours them. Passing
        // UNSPECIFIED as the whole spec gives no parent limit.
        view.setMinimumWidth((int) width);
        view.setMinimumHeight((int) height);

        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
    }

    public static RectF getRectF(float x, float y, float width, float height) {
        // Takes an origin plus a size rather than four edges.
        return new RectF(x, y, x + width, y + height);
    }

    public static Rect getRect(int x, int y, int width, int height) {
        return new Rect(x, y, x + width, y + height);
    }

}
