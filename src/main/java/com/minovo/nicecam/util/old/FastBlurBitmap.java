package com.minovo.nicecam.util.old;

import android.content.Context;
import android.graphics.Bitmap;

import com.privodex.lib.engine.JBBitmapInfo;
import com.privodex.lib.engine.JBImage;

/**
 * Blurs a bitmap for the soft shadows of stickers and shapes.
 */
public class FastBlurBitmap {

    /**
     * Returns a new blurred copy of bitmap (alpha included); bitmap itself is left as it is.
     */
    public static Bitmap fastblur(Context context, Bitmap bitmap, int radius) {
        JBBitmapInfo source = JBImage.createBitmapInfoWithBitmap(bitmap);
        JBBitmapInfo blurred = JBImage.BlurImage(radius, source);
        JBImage.releaseBitmapInfo(source);
        Bitmap result = blurred.getBitmap();
        JBImage.releaseBitmapInfo(blurred);
        return result;
    }
}
