/*
 * Draws a thumbnail of a JBLayout: a frame outline at the layout's width/height ratio, fitted and
 * centred inside the bounds after a margin, with each slot filled and shrunk by a small gap. Alpha
 * and colour filter go to both paints alike.
 */
package com.privodex.lib.layout;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * A layout's picture: its frame outline at the layout's ratio, centred in the bounds, and its
 * slots filled.
 */
public class JBLayoutDrawable extends Drawable {

    private final JBLayout layout;
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint slotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public JBLayoutDrawable(JBLayout layout) {
        this.layout = layout;
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2);
        framePaint.setColor(0xFF444444);
        slotPaint.setColor(0xFF888888);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        float inset = bounds.width() * 0.15f;
        float w = bounds.width() - inset * 2;
        float h = bounds.height() - inset * 2;
        // Fits the frame to the ratio inside the inset box, narrowing a box that is too wide and
        // shortening one that is too tall; e.g. 100x100 bounds give a 70x70 box (inset 15 each
        // side), and ratio 0.5 makes it 35 wide by 70 high.
        if (w / h > layout.ratio) {
            w = h * layout.ratio;
        } else {
            h = w / layout.ratio;
        }
        float left = bounds.centerX() - w / 2;
        float top = bounds.centerY() - h / 2;
        // The gap is a thirtieth of the frame width but at least 1 pixel, and it is taken from
        // every side of each slot so neighbouring slots stay apart.
        float gap = Math.max(1, w / 30);
        for (RectF slot : layout.getSlots()) {
            canvas.drawRect(left + slot.left * w + gap, top + slot.top * h + gap,
                    left + slot.right * w - gap, top + slot.bottom * h - gap, slotPaint);
        }
        canvas.drawRect(left, top, left + w, top + h, framePaint);
    }

    @Override
    public void setAlpha(int alpha) {
        framePaint.setAlpha(alpha);
        slotPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        framePaint.setColorFilter(colorFilter);
        slotPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
