/*
 * Reads the color of the displayed bitmap at a touch point and records where a marker should sit
 * on screen. onTouchEventAction maps the touch through the inverse image matrix into bitmap pixels
 * to pick the color. It then maps the drawable bounds through the image matrix into screen
 * coordinates and clamps the raw touch to them. The getters return these results after each call,
 * and the drawable must be a BitmapDrawable.
 */
package com.minovo.nicecam.ui.colorspoid;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.widget.ImageView;

public class ColorSpoidView extends ImageView
{
    /**
     * Vertical offset in view pixels; after inverse mapping it scales with the image, so a bitmap
     * shown at 2x zoom shifts by 25 bitmap pixels.
     */
    private final int PALETTE_TOUCH_GAP = 50;
    private boolean isSeekBarUI = false;
    private int selectedColor;
    private float spoidX;
    private float spoidY;
    private RectF clampingRect = new RectF();

    public ColorSpoidView(Context context, boolean isSeekBarUI)
    {
        super(context);
        this.isSeekBarUI = isSeekBarUI;

    }

    public boolean isSeekBarUI()
    {
        return isSeekBarUI;
    }

    public void onTouchEventAction(MotionEvent event)
    {
        // mappedRect is the drawable's area in view content coordinates, and the inverse matrix
        // turns touch points back into bitmap pixels.
        Matrix currentImageMatrix = new Matrix(getImageMatrix());
        RectF dstRect = new RectF(getDrawable().getBounds());
        RectF mappedRect = new RectF();
        currentImageMatrix.mapRect(mappedRect, dstRect);
        Matrix inverseMatrix = new Matrix();
        currentImageMatrix.invert(inverseMatrix);
        // The image matrix works inside the padded content area, so padding is removed before
        // mapping.
        float x = event.getX() - ((float) getPaddingLeft());
        float y = event.getY() - ((float) getPaddingTop());
        // Outside the seek bar, sample the color above the finger
        if (!isSeekBarUI)
        {
            y -= PALETTE_TOUCH_GAP;
        }
        float[] dst = new float[]{0.0f, 0.0f};
        inverseMatrix.mapPoints(dst, new float[]{x, y});
        // The int cast truncates toward zero, and out-of-range results are clamped inside
        // setPixelColor.
        setPixelColor((int) dst[0], (int) dst[1]);

        setSpoidPosition(mappedRect, (int) event.getRawX(), (int) event.getRawY());
    }

    private void setPixelColor(int x, int y)
    {
        Bitmap sourceBitmap = ((BitmapDrawable) getDrawable()).getBitmap();
        // Clamping keeps both indices inside the bitmap, because getPixel throws for coordinates
        // outside it.
        this.selectedColor = sourceBitmap.getPixel(clampingPoint(x, 0, sourceBitmap.getWidth()), clampingPoint(y, 0, sourceBitmap.getHeight()));
    }

    private void setSpoidPosition(RectF dstRect, int x, int y)
    {
        float top;
        Rect globalVisibleRect = new Rect();
        getGlobalVisibleRect(globalVisibleRect);
        // Shifts the content-space rect into screen coordinates so it compares with getRawX and
        // getRawY.
        dstRect.offset((float) (globalVisibleRect.left + getPaddingLeft()), (float) (globalVisibleRect.top + getPaddingTop()));
        x = clampingPoint(x, (int) dstRect.left, (int) dstRect.right);
        y = clampingPoint(y, (int) dstRect.top, (int) dstRect.bottom);
        this.clampingRect.set(dstRect);
        // The seek-bar variant pins the marker to the image's top edge, while the palette variant
        // follows the clamped finger height.
        if (this.isSeekBarUI)
        {
            this.spoidX = (float) x;
            top = dstRect.top;
        }
        else
        {
            this.spoidX = (float) x;
            top = y;
        }
        this.spoidY = top;
    }

    public int getSelectedColor()
    {
        return this.selectedColor;
    }

    public float getSpoidX()
    {
        return this.spoidX;
    }

    public float getSpoidY()
    {
        return this.spoidY;
    }

    public RectF getClampingRectF()
    {
        return this.clampingRect;
    }

    /**
     * Limits point to min..max-1, so with min 0 and max 100, -5 gives 0, 120 gives 99 and 40 stays
     * 40.
     */
    private int clampingPoint(int point, int min, int max)
    {
        if (point < min)
        {
            return min;
        }
        if (point >= max)
        {
            return max - 1;
        }
        return point;
    }
}
