/*
 * Carries one decoration's bitmaps, the drawables built from them and its item rect between
 * loading and display. removeBitmap frees them.
 */
package com.minovo.nicecam.deco;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public class LoadDecoResourceInfo {

    public Bitmap bitmap;
    public Bitmap blurBitmap;
    public Drawable resDrawable;
    public Drawable resBlurDrawable;
    public RectF itemRect;

    /**
     * Each pair is handled only when its bitmap field is non-null, and then the matching drawable
     * must also be set. Its bitmap is recycled when it is a BitmapDrawable, and its callback is
     * cleared.
     */
    public void removeBitmap() {
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;

            if (resDrawable instanceof BitmapDrawable) {
                ((BitmapDrawable) resDrawable).getBitmap().recycle();
            }
            resDrawable.setCallback(null);
        }

        if (blurBitmap != null) {
            blurBitmap.recycle();
            blurBitmap = null;

            if (resBlurDrawable instanceof BitmapDrawable) {
                ((BitmapDrawable) resBlurDrawable).getBitmap().recycle();
            }
            resBlurDrawable.setCallback(null);
        }
    }

}
