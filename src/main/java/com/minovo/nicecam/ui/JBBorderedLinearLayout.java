/*
 * Lays out children and draws a fixed outline around them, plus a second colored outline that
 * flashes at full opacity and then fades out. toggleBorderColor starts the flash and schedules the
 * fade on fadeOutHandler. Each handler message lowers the alpha and invalidates until the alpha
 * reaches 0. dispatchDraw paints both outlines over the children.
 */
package com.minovo.nicecam.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.widget.LinearLayout;

import com.minovo.nicecam.R;
import com.minovo.nicecam.util.old.Utils;

public class JBBorderedLinearLayout extends LinearLayout {
    private int borderHeight;
    private RectF borderRect;
    private RectF borderColorRect;
    private int DEFAULT_STROKE_LINE;
    private Paint borderPaint;
    public Paint borderColorPaint;
    public Handler fadeOutHandler;

    public JBBorderedLinearLayout(Context context) {
        super(context);
        this.borderRect = new RectF();
        this.borderColorRect = new RectF();
        // Fades the colored border out step by step until it is fully transparent
        this.fadeOutHandler = new Handler() {

            public void handleMessage(Message msg) {
                // Each tick removes 13 from the alpha and reschedules itself 20 ms later. Starting
                // from 255, 19 ticks leave 8 and the 20th tick sets 0, so the fade ends 380 ms
                // after it starts.
                int curAlpha = JBBorderedLinearLayout.this.borderColorPaint.getAlpha() - 13;
                if (curAlpha > 0) {
                    JBBorderedLinearLayout.this.borderColorPaint.setAlpha(curAlpha);
                    JBBorderedLinearLayout.this.invalidate();
                    JBBorderedLinearLayout.this.fadeOutHandler.sendEmptyMessageDelayed(0, 20);
                    return;
                }
                JBBorderedLinearLayout.this.borderColorPaint.setAlpha(0);
                JBBorderedLinearLayout.this.invalidate();
            }
        };
        // The width is doubled because half of a stroke centered on the view edge is clipped
        // outside the bounds.
        this.DEFAULT_STROKE_LINE = ((int) context.getResources().getDimension(R.dimen.filter_bot_category_title_border_stroke_width)) * 2;
        this.borderHeight = (int) context.getResources().getDimension(R.dimen.filter_bot_category_title_border_height);
        this.borderPaint = new Paint();
        this.borderPaint.setAntiAlias(true);
        this.borderPaint.setColor(Utils.getColor(context, R.color.bottom_action_title_border));
        this.borderPaint.setStyle(Paint.Style.STROKE);
        this.borderPaint.setStrokeWidth((float) this.DEFAULT_STROKE_LINE);
        // The copy starts with the same stroke width, style and color but is a separate Paint, so
        // later setBorderStrokeWidth or setBorderColor calls do not reach it.
        this.borderColorPaint = new Paint(this.borderPaint);
        this.borderColorPaint.setAlpha(0);
    }

    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.borderRect.set(0.0f, 0.0f, (float) w, (float) h);
        this.borderColorRect.set(0.0f, 0.0f, (float) w, (float) h);
    }

    public void setBorderStrokeWidth(int width) {
        // Neither this nor setBorderColor invalidates, so the change shows on the next redraw.
        this.borderPaint.setStrokeWidth((float) width);
    }

    public void setBorderColor(int color) {
        this.borderPaint.setColor(color);
    }

    public void toggleBorderColor(int color) {
        this.borderColorPaint.setColor(color);
        this.borderColorPaint.setAlpha(255);
        invalidate();
        // Dropping pending messages restarts the 1 s hold, even if a fade is already under way.
        if (this.fadeOutHandler.hasMessages(0)) {
            this.fadeOutHandler.removeMessages(0);
        }
        this.fadeOutHandler.sendEmptyMessageDelayed(0, 1000);
    }

    public void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        canvas.drawRect(this.borderRect, this.borderPaint);
        if (this.borderColorPaint.getAlpha() > 0) {
            canvas.drawRect(this.borderColorRect, this.borderColorPaint);
        }
    }
}
