/*
 * Image view that can cover its whole drawing area with a translucent color after the image is
 * drawn.
 */
package com.minovo.nicecam.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.widget.ImageView;

public class JBColorMaskImageView extends ImageView {
    private boolean useColorMaskFullArea;
    private Paint colorMaskPaint;

    public JBColorMaskImageView(Context context) {
        super(context);
        this.useColorMaskFullArea = false;
    }

    public void setColorMaskingFullArea(boolean enable, int color) {
        this.useColorMaskFullArea = enable;
        // Each call makes a new paint, and alpha 150 overrides the color's own alpha. There is no
        // invalidate, so the mask appears on the next redraw.
        this.colorMaskPaint = new Paint();
        this.colorMaskPaint.setColor(color);
        this.colorMaskPaint.setAlpha(150);
    }

    public void setSelected(boolean selected) {
        super.setSelected(selected);
    }

    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (this.useColorMaskFullArea) {
            canvas.drawPaint(this.colorMaskPaint);
        }
    }
}
