package com.privodex.lib.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import com.privodex.lib.others.JBResource;

/**
 * A rule-of-thirds guide: two vertical and two horizontal lines over a rect of the given size,
 * each drawn with a thin dark shadow so it shows on light and dark images.
 */
public class JBGridGuideView extends View {

    private Rect rect;

    private Paint linePaint;
    private Paint shadowPaint;

    public JBGridGuideView(Context context, Rect rect) {
        super(context);

        this.rect = new Rect(rect);

        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setColor(Color.argb(204, 255, 255, 255));
        linePaint.setStrokeWidth(Math.max(1, JBResource.getPx(1)));

        shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        shadowPaint.setColor(Color.argb(77, 0, 0, 0));
        shadowPaint.setStrokeWidth(Math.max(1, JBResource.getPx(1)));
    }

    /**
     * Takes a new size from the rect and draws the grid over it.
     */
    public void setRect(Rect rect) {
        this.rect.set(rect);

        ViewGroup.LayoutParams params = getLayoutParams();
        if (params != null) {
            params.width = rect.width();
            params.height = rect.height();
            setLayoutParams(params);
        }
        invalidate();
    }

    public void release() {
        rect.setEmpty();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        float width = rect.width();
        float height = rect.height();
        if (width <= 0 || height <= 0) {
            return;
        }
        float offset = shadowPaint.getStrokeWidth();
        for (int i = 1; i < 3; i++) {
            float x = width * i / 3.0f;
            float y = height * i / 3.0f;
            canvas.drawLine(x + offset, 0, x + offset, height, shadowPaint);
            canvas.drawLine(0, y + offset, width, y + offset, shadowPaint);
            canvas.drawLine(x, 0, x, height, linePaint);
            canvas.drawLine(0, y, width, y, linePaint);
        }
    }
}
