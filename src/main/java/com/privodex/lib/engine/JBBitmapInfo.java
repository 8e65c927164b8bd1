package com.privodex.lib.engine;

import android.graphics.Bitmap;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * An image owned by the engine: width x height ARGB pixels (not premultiplied), row by row.
 * Bitmaps handed out are copies, so the caller may recycle them. JBImage.releaseBitmapInfo
 * drops the pixels.
 */
public class JBBitmapInfo {

    private static final AtomicInteger nextIdentifier = new AtomicInteger(1);

    private final int width;
    private final int height;
    private final int identifier;
    int[] pixels;

    JBBitmapInfo(int width, int height, int[] pixels) {
        this.width = width;
        this.height = height;
        this.pixels = pixels;
        this.identifier = nextIdentifier.getAndIncrement();
    }

    /** A new mutable ARGB_8888 Bitmap of the pixels each call; the caller owns it. */
    public Bitmap getBitmap() {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /** A number unique to this image within the process, for logs. */
    public int getIdentifier() {
        return identifier;
    }
}
