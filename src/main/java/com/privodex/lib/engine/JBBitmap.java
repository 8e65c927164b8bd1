package com.privodex.lib.engine;

import android.graphics.Bitmap;

/**
 * Bitmap helpers for display. Each returns a Bitmap the caller owns; the input is left as it is.
 */
public class JBBitmap {

    /** The longest side a Bitmap handed to a view may have. */
    private static final int DISPLAY_LIMIT = 2048;

    /**
     * The bitmap scaled down, keeping its aspect ratio, so neither side exceeds DISPLAY_LIMIT;
     * the bitmap itself when it already fits.
     */
    public static Bitmap resizeBitmapLimited(Bitmap bitmap) {
        int longer = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (longer <= DISPLAY_LIMIT) {
            return bitmap;
        }
        float scale = (float) DISPLAY_LIMIT / longer;
        JBBitmapInfo info = JBImage.createBitmapInfoWithBitmap(bitmap);
        JBBitmapInfo resized = JBImage.ResizeBitmap(Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), info);
        JBImage.releaseBitmapInfo(info);
        Bitmap result = resized.getBitmap();
        JBImage.releaseBitmapInfo(resized);
        return result;
    }

    /**
     * A frosted-glass backdrop: the bitmap shrunk by scale, then blurred by radius pixels at
     * that size. Views stretch it back to full size.
     */
    public static Bitmap glassBitmap(Bitmap bitmap, float scale, float radius) {
        JBBitmapInfo info = JBImage.createBitmapInfoWithBitmap(bitmap);
        JBBitmapInfo small = JBImage.ResizeBitmap(Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), info);
        JBImage.releaseBitmapInfo(info);
        JBBitmapInfo blurred = JBImage.BlurImage(Math.round(radius), small);
        JBImage.releaseBitmapInfo(small);
        Bitmap result = blurred.getBitmap();
        JBImage.releaseBitmapInfo(blurred);
        return result;
    }

    /** glassBitmap at scale 0.23 and radius 4, as the editor's backdrop uses. */
    public static Bitmap glassBitmap(Bitmap bitmap) {
        return glassBitmap(bitmap, 0.23f, 4f);
    }
}
