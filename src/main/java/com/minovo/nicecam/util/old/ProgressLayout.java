package com.minovo.nicecam.util.old;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.View;

/**
 * A busy spinner: a turning arc on a faint ring, drawn in the middle of the view. It shows and
 * turns from startProgress until stopProgress, which hides it. DEFAULT is a 28 dp spinner, SMALL
 * an 18 dp one for list cells; either shrinks to fit a smaller view.
 */
public class ProgressLayout extends View {

    public enum ProgressStyle {
        DEFAULT, SMALL
    }

    private static final long TURN_MS = 1000;
    private static final float SWEEP = 90f;

    private final float diameter;
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private boolean running;

    public ProgressLayout(Context context, ProgressStyle style) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        diameter = (style == ProgressStyle.SMALL ? 18 : 28) * density;
        float stroke = (style == ProgressStyle.SMALL ? 2 : 3) * density;

        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(stroke);
        trackPaint.setColor(Color.argb(0x60, 0xFF, 0xFF, 0xFF));

        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(stroke);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        arcPaint.setColor(Color.WHITE);
    }

    public void startProgress() {
        running = true;
        setVisibility(VISIBLE);
        invalidate();
    }

    public void stopProgress() {
        running = false;
        setVisibility(GONE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!running) {
            return;
        }
        float stroke = arcPaint.getStrokeWidth();
        float size = Math.min(diameter, Math.min(getWidth(), getHeight()) - stroke);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        oval.set(cx - size / 2, cy - size / 2, cx + size / 2, cy + size / 2);

        float start = (SystemClock.uptimeMillis() % TURN_MS) * 360f / TURN_MS;
        canvas.drawOval(oval, trackPaint);
        canvas.drawArc(oval, start, SWEEP, false, arcPaint);
        postInvalidateOnAnimation();
    }
}
