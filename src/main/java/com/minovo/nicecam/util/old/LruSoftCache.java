package com.minovo.nicecam.util.old;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import java.lang.ref.SoftReference;
import java.util.HashMap;

/**
 * A memory cache that keeps the last maxSize entries strongly and the evicted ones softly, so an
 * evicted entry comes back from get as long as the garbage collector has not taken it.
 */
public class LruSoftCache<K, V> {

    private final LruCache<K, V> strongCache;
    private final HashMap<K, SoftReference<V>> softCache = new HashMap<K, SoftReference<V>>();

    public LruSoftCache(int maxSize) {
        strongCache = new LruCache<K, V>(maxSize) {
            @Override
            protected void entryRemoved(boolean evicted, K key, V oldValue, V newValue) {
                if (evicted) {
                    softCache.put(key, new SoftReference<V>(oldValue));
                }
            }
        };
    }

    /**
     * Returns the cached value, or null. A value found among the evicted ones moves back into the
     * strong part; a recycled bitmap counts as gone.
     */
    public synchronized V get(Context context, K key) {
        V value = strongCache.get(key);
        if (value != null) {
            return value;
        }
        SoftReference<V> reference = softCache.remove(key);
        if (reference == null) {
            return null;
        }
        value = reference.get();
        if (value == null || (value instanceof Bitmap && ((Bitmap) value).isRecycled())) {
            return null;
        }
        strongCache.put(key, value);
        return value;
    }

    public synchronized void put(K key, V value) {
        softCache.remove(key);
        strongCache.put(key, value);
    }

    /**
     * Drops every entry, strong and soft.
     */
    public synchronized void evictAll() {
        strongCache.evictAll();
        softCache.clear();
    }
}
