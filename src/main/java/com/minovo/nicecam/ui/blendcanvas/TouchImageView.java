/*
 * Draws one bitmap at half opacity through a settable matrix, clipped to a fixed rectangle, so the
 * blend canvas can reposition it as the user drags. The canvas pushes matrices through
 * updateCanvasMatrix, which triggers a redraw, and dismiss recycles the bitmap.
 */
package com.minovo.nicecam.ui.blendcanvas;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

public class TouchImageView extends ImageView {
    protected Bitmap blendBitmap;
    protected Paint drawBitmapPaint;
    private RectF displayedImageRect;
    protected Matrix blendMatrix;
    protected Matrix displayMatrix;

    public Bitmap getBitmap() {
        // An immutable ARGB_8888 copy, which callers keep after dismiss recycles the original.
        return this.blendBitmap.copy(Bitmap.Config.ARGB_8888, false);
    }

    public void setBitmap(Bitmap bitmap) {
        this.blendBitmap = bitmap;
    }

    /**
     * Only this constructor sets the clip rect and bitmap and calls init.
     */
    public TouchImageView(Context context, RectF rectF, Bitmap blendBitmap) {
        super(context);
        this.displayedImageRect = new RectF(rectF);
        this.blendBitmap = blendBitmap;
        init();
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TouchImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private void init() {
        this.blendMatrix = new Matrix();
        this.displayMatrix = new Matrix();
        this.drawBitmapPaint = new Paint();
        // No antialiasing or filtering; alpha 0.5 lets the image beneath show through.
        this.drawBitmapPaint.setAntiAlias(false);
        this.drawBitmapPaint.setFilterBitmap(false);
        setAlpha(0.5f);
    }

    /**
     * A null argument leaves that matrix unchanged; invalidate schedules onDraw with the new one.
     */
    public synchronized void updateCanvasMatrix(Matrix newBlendMatrix, Matrix newDisplayMatrix) {
        if (newBlendMatrix != null) {
            this.blendMatrix.set(newBlendMatrix);
        }
        if (newDisplayMatrix != null) {
            this.displayMatrix.set(newDisplayMatrix);
        }
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (blendBitmap != null) {
            // The clip keeps the bitmap inside the displayed image rect; drawing uses blendMatrix
            // only.
            canvas.clipRect(this.displayedImageRect);
            canvas.drawBitmap(blendBitmap, blendMatrix, drawBitmapPaint);
        }
    }

    public void dismiss() {
        // Clearing the field after recycling makes onDraw skip the bitmap.
        if (this.blendBitmap != null) {
            this.blendBitmap.recycle();
            this.blendBitmap = null;
        }
    }
}
