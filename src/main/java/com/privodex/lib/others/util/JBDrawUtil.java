package com.privodex.lib.others.util;

import android.graphics.Paint;

/**
 * Ready-made paints for drawing on a Canvas.
 */
public class JBDrawUtil {

    /**
     * An anti-aliased paint that fills shapes with the given colour.
     */
    public static Paint getFillPaint(int color) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        return paint;
    }

    /**
     * A paint that draws bitmaps smoothly when scaled or rotated.
     */
    public static Paint getBitmapPaint() {
        return new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
    }
}
