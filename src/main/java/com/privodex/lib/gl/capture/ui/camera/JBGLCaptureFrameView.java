/*
 * Paints an overlay on the capture preview: a dark mask around a centred frame of a chosen aspect
 * ratio and, for layouts of two or more slots, each slot mapped into that frame. setLayout
 * supplies the layout and how many slots are already shot. Slots below that count are shaded, the
 * slot at that count gets the thicker selected-colour outline, and the rest get a thin outline.
 * getFrameRect is computed from the current size on each call, so it always matches what onDraw
 * paints.
 */
package com.privodex.lib.gl.capture.ui.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

import com.privodex.lib.layout.JBLayout;
import com.privodex.lib.others.JBResource;

/**
 * Lies over the preview: darkens what falls outside the capturing layout's frame, outlines its
 * slots, shades the filled ones and marks the next one.
 */
public class JBGLCaptureFrameView extends View {

    private final Paint maskPaint = new Paint();
    private final Paint slotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint filledPaint = new Paint();
    private final Paint nextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private JBLayout layout;
    /**
     * Slots 0..filledCount-1 are shaded; when filledCount reaches slotCount, no slot is marked as
     * next.
     */
    private int filledCount;
    private float maskRatio = 0;

    public JBGLCaptureFrameView(Context context) {
        super(context);
        maskPaint.setColor(0xCC000000);
        slotPaint.setStyle(Paint.Style.STROKE);
        slotPaint.setStrokeWidth(2);
        slotPaint.setColor(0xAAFFFFFF);
        filledPaint.setColor(0x99FFFFFF);
        nextPaint.setStyle(Paint.Style.STROKE);
        nextPaint.setStrokeWidth(4);
        nextPaint.setColor(JBResource.getColor("capture_selected"));
    }

    public void setLayout(JBLayout layout, int filledCount) {
        this.layout = layout;
        this.filledCount = filledCount;
        invalidate();
    }

    /**
     * The frame's width/height; 0 shows the whole preview.
     */
    public void setMaskRatio(float ratio) {
        maskRatio = ratio;
        invalidate();
    }

    /**
     * The frame, at the mask ratio, as large as fits and centred.
     */
    public Rect getFrameRect() {
        int w = getWidth();
        int h = getHeight();
        // A non-positive ratio or a view not yet laid out makes the whole view the frame.
        if (maskRatio <= 0 || w == 0 || h == 0) {
            return new Rect(0, 0, w, h);
        }
        // The frame is fitted by width first, then by height if it comes out too tall. Width 1080,
        // height 1920, ratio 1 gives 1080x1080 at top 420. Ratio 0.5 gives a height of 2160, which
        // exceeds 1920, so the frame becomes 960x1920 at left 60.
        int frameW = w;
        int frameH = Math.round(w / maskRatio);
        if (frameH > h) {
            frameH = h;
            frameW = Math.round(h * maskRatio);
        }
        int left = (w - frameW) / 2;
        int top = (h - frameH) / 2;
        return new Rect(left, top, left + frameW, top + frameH);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Rect frame = getFrameRect();
        // The mask is four strips around the frame: above, below, left and right. When the frame
        // fills the view, each strip is empty.
        canvas.drawRect(0, 0, getWidth(), frame.top, maskPaint);
        canvas.drawRect(0, frame.bottom, getWidth(), getHeight(), maskPaint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, maskPaint);
        canvas.drawRect(frame.right, frame.top, getWidth(), frame.bottom, maskPaint);
        // A single-slot layout gets only the mask.
        if (layout == null || layout.slotCount < 2) {
            return;
        }
        for (int i = 0; i < layout.slotCount; i++) {
            RectF slot = layout.getSlots().get(i);
            // Slot edges are fractions 0..1 of the frame, so they are scaled and offset into view
            // pixels.
            RectF rect = new RectF(frame.left + slot.left * frame.width(), frame.top + slot.top * frame.height(),
                    frame.left + slot.right * frame.width(), frame.top + slot.bottom * frame.height());
            if (i < filledCount) {
                canvas.drawRect(rect, filledPaint);
            }
            // The outline is drawn after the fill so that it sits on top.
            canvas.drawRect(rect, i == filledCount ? nextPaint : slotPaint);
        }
    }
}
