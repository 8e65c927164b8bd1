package com.minovo.nicecam.util.old;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import java.lang.ref.SoftReference;

/**
 * A memory cache of at most maxSize entries, each held softly: putting one more than maxSize
 * drops the least recently used entry, and the garbage collector may take any value when memory
 * runs short.
 */
public class LruSoftCache<K, V> {

    private final LruCache<K, SoftReference<V>> cache;

    public LruSoftCache(int maxSize) {
        cache = new LruCache<K, SoftReference<V>>(maxSize);
    }

    /**
     * Returns the cached value and marks it as recently used, or null if it was dropped, collected
     * or (for a bitmap) recycled.
     */
    public synchronized V get(Context context, K key) {
        SoftReference<V> reference = cache.get(key);
        if (reference == null) {
            return null;
        }
        V value = reference.get();
        if (value == null || (value instanceof Bitmap && ((Bitmap) value).isRecycled())) {
            cache.remove(key);
            return null;
        }
        return value;
    }

    public synchronized void put(K key, V value) {
        cache.put(key, new SoftReference<V>(value));
    }

    public synchronized void evictAll() {
        cache.evictAll();
    }
}
