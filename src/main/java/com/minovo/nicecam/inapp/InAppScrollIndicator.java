/*
 * Draws one round page dot whose colour shows whether it is the marked one; callers flip it with
 * setMarked, and the view repaints only when that state really changes.
 */
package com.minovo.nicecam.inapp;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

/**
 * One page dot under the upgrade pager: filled white for the shown page, dim otherwise.
 */
public class InAppScrollIndicator extends View {

    private static final int MARKED_COLOR = 0xFFFFFFFF;

    private static final int UNMARKED_COLOR = 0x66FFFFFF;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private boolean marked;

    public InAppScrollIndicator(Context context) {
        super(context);
        paint.setColor(UNMARKED_COLOR);
    }

    public void setMarked(boolean marked) {
        if (this.marked != marked) {
            this.marked = marked;
            paint.setColor(marked ? MARKED_COLOR : UNMARKED_COLOR);
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Half the shorter side keeps the dot a circle in a non-square view, e.g. 20 by 12 gives
        // radius 6 centred at (10, 6).
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, paint);
    }
}
