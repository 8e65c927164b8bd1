package com.minovo.nicecam.util.old;

import android.graphics.Bitmap;
import android.util.LruCache;

import java.util.Map;

/**
 * A shared bitmap cache by key, bounded to an eighth of the heap. Bitmaps pushed out by newer ones
 * are dropped from the cache but not recycled, as a view may still show them; recycleAll recycles
 * every bitmap still held and empties the cache.
 */
public class MemCache {

    public static final MemCache memCache = new MemCache((int) (Runtime.getRuntime().maxMemory() / 8));

    private final LruCache<String, Bitmap> cache;

    private MemCache(int maxBytes) {
        cache = new LruCache<String, Bitmap>(maxBytes) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount();
            }
        };
    }

    public Bitmap get(String key) {
        return cache.get(key);
    }

    public void put(String key, Bitmap bitmap) {
        cache.put(key, bitmap);
    }

    public void recycleAll() {
        Map<String, Bitmap> snapshot = cache.snapshot();
        cache.evictAll();
        for (Bitmap bitmap : snapshot.values()) {
            if (!bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
    }
}
