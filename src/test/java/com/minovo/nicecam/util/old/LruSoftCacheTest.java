/*
 * Fills a two-entry cache, reads one entry, adds a third to see which entry is dropped, then
 * checks that evictAll empties it.
 */
package com.minovo.nicecam.util.old;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

/** A full cache drops the entry used longest ago; evictAll drops all. */
@RunWith(RobolectricTestRunner.class)
public class LruSoftCacheTest {

    @Test
    public void dropsLeastRecentlyUsed() {
        String a = "a", b = "b", c = "c";
        LruSoftCache<String, String> cache = new LruSoftCache<>(2);
        cache.put("a", a);
        cache.put("b", b);
        // This read makes "b" the entry used longest ago, so putting "c" must drop "b"; without
        // it, "a" would go.
        cache.get(null, "a");
        cache.put("c", c);

        assertNull(cache.get(null, "b"));
        assertSame(a, cache.get(null, "a"));
        assertSame(c, cache.get(null, "c"));

        cache.evictAll();
        assertNull(cache.get(null, "a"));
        assertNull(cache.get(null, "c"));
    }
}
