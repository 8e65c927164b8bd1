/*
 * Draws an image and can lay a translucent fill and a rectangular outline over it, both covering
 * the full view bounds. The setters update two Paint objects and two flags, then call invalidate.
 * onDraw paints the fill and then the outline after the image, so both sit on top of it. The
 * outline width follows the view size until setBorderWidth fixes it.
 */
package com.minovo.nicecam.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.widget.ImageView;

public class JBBorderedImageView extends ImageView {
    private static String TAG = "JBBorderedImageView";
    private Rect viewRect;
    private Paint borderPaint;
    private Paint bgPaint;
    private boolean isBorderOn;
    private boolean isBgColorOn;
    private int strokeWidth;
    private int borderAlpha;
    private int bgAlpha;

    public JBBorderedImageView(Context context) {
        super(context);
        bgAlpha = 120;
        bgPaint = new Paint();
        borderAlpha = 0xFF;
        borderPaint = new Paint();
        isBgColorOn = false;
        isBorderOn = false;
        // -1 marks the width as automatic, so onSizeChanged derives it from the view size.
        strokeWidth = -1;
        viewRect = new Rect();
        this.setLayerType(LAYER_TYPE_HARDWARE, null);
        this.borderPaint.setAntiAlias(true);
        this.borderPaint.setStyle(Paint.Style.STROKE);
        this.borderPaint.setStrokeWidth(this.strokeWidth);
        this.borderPaint.setColor(-16711681);
        // setAlpha comes after setColor because setColor also replaces the paint's alpha. For the
        // same reason, later setBorderColor and setBgColor calls override the alpha set here or by
        // setBorderAndBgAlpha.
        this.borderPaint.setAlpha(this.borderAlpha);
        this.bgPaint.setAntiAlias(true);
        this.bgPaint.setStyle(Paint.Style.FILL);
        this.bgPaint.setColor(-16777216);
        this.bgPaint.setAlpha(this.bgAlpha);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (this.strokeWidth == -1) {
            // The automatic width is 2% of the shorter side, so a 200x100 view gets a 2px stroke.
            this.borderPaint.setStrokeWidth(((float) Math.min(w, h)) * 0.02f);
        }
        this.viewRect.set(0, 0, w, h);
    }

    public void setTotalEnable(boolean enable) {
        boolean isNeedUpdate = false;
        if (this.isBorderOn != enable) {
            this.isBorderOn = enable;
            isNeedUpdate = true;
        }
        if (this.isBgColorOn != enable) {
            this.isBgColorOn = enable;
            isNeedUpdate = true;
        }
        if (isNeedUpdate) {
            invalidate();
        }
    }

    public void setBorderEnable(boolean enable) {
        if (this.isBorderOn != enable) {
            this.isBorderOn = enable;
            invalidate();
        }
    }

    public void setBgColorEnable(boolean enable) {
        if (this.isBgColorOn != enable) {
            this.isBgColorOn = enable;
            invalidate();
        }
    }

    public void setBorderColor(int color) {
        this.borderPaint.setColor(color);
        invalidate();
    }

    public void setBorderWidth(int width) {
        // The stroke is centered on the view edge, so half of it is clipped outside and doubling
        // leaves about width pixels visible. The doubled value is always even, so it can never
        // equal -1, and automatic sizing stays off from here on.
        this.strokeWidth = width * 2;
        this.borderPaint.setStrokeWidth((float) this.strokeWidth);
        invalidate();
    }

    public void setBorderAndBgAlpha(int borderAlpha, int bgAlpha) {
        this.borderAlpha = borderAlpha;
        this.bgAlpha = bgAlpha;
        this.borderPaint.setAlpha(borderAlpha);
        this.bgPaint.setAlpha(bgAlpha);
        invalidate();
    }

    public void setBgColor(int color) {
        this.bgPaint.setColor(color);
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (this.isBgColorOn) {
            canvas.save();
            canvas.drawRect(this.viewRect, this.bgPaint);
            canvas.restore();
        }
        if (this.isBorderOn) {
            canvas.save();
            canvas.drawRect(this.viewRect, this.borderPaint);
            canvas.restore();
        }
    }
}
