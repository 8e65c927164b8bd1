/*
 * Draws a ring that marks the sharp area of a blurred preview, and lets the user drag that ring.
 * While blur is on, every touch event (down, move and up alike) moves the centre and sends it to
 * the camera as a fraction of the view's size. useBlur controls both drawing and touch handling,
 * so the circle neither shows nor responds until setUseBlur(true) is called.
 */
package com.privodex.lib.gl.capture.ui.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import com.privodex.lib.gl.camera.JBGLCamera;
import com.privodex.lib.others.geometry.JBPoint;

/**
 * With blur on, shows the sharp circle of the picture; dragging moves it, and the camera takes
 * its centre (0..1 of the view). With blur off it lets touches through.
 */
public class JBGLCaptureBlurCircleView extends View {

    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean useBlur;
    /**
     * The centre is stored as fractions of the view's width and height, kept in 0..1; (0.5, 0.5)
     * is the middle.
     */
    private float centerX = 0.5f;
    private float centerY = 0.5f;

    public JBGLCaptureBlurCircleView(Context context) {
        super(context);
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setStrokeWidth(3);
        circlePaint.setColor(0xCCFFFFFF);
    }

    public void setUseBlur(boolean useBlur) {
        this.useBlur = useBlur;
        invalidate();
    }

    public boolean isUseBlur() {
        return useBlur;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false lets the touch fall through to views beneath. The size check also
        // prevents dividing by zero below.
        if (!useBlur || getWidth() == 0 || getHeight() == 0) {
            return false;
        }
        // The value is clamped so that a drag past an edge pins the centre to it; x 540 on a width
        // of 1080 gives 0.5.
        centerX = Math.max(0, Math.min(1, event.getX() / getWidth()));
        centerY = Math.max(0, Math.min(1, event.getY() / getHeight()));
        JBGLCamera.getCamera().setBlurCircleCenter(new JBPoint<Float>(centerX, centerY));
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (useBlur) {
            // The radius is a quarter of the shorter side, so a 1080x1920 view gives 270 px.
            float shortLength = Math.min(getWidth(), getHeight());
            canvas.drawCircle(centerX * getWidth(), centerY * getHeight(), shortLength * 0.25f, circlePaint);
        }
    }
}
