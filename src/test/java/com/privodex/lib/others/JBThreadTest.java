/*
 * Checks JBThread's delayed runners. The main-thread form is driven with Robolectric's paused main
 * looper and its virtual clock, while the new-thread form is observed in real time with a latch.
 * Delays are given as float seconds.
 */
package com.privodex.lib.others;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** JBThread runs work on the thread asked for, and not before the delay. */
@RunWith(RobolectricTestRunner.class)
public class JBThreadTest {

    @Test
    public void mainWorkRunsOnMainThreadAfterDelay() {
        final AtomicReference<Thread> ranOn = new AtomicReference<>();
        JBThread.runAsync(new Runnable() {
            @Override
            public void run() {
                ranOn.set(Thread.currentThread());
            }
        }, 0.5f);

        // 490 ms of virtual time is just short of the 0.5 s delay, so nothing has run yet; 20 ms
        // more crosses the delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(490));
        assertEquals(null, ranOn.get());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        assertEquals(Looper.getMainLooper().getThread(), ranOn.get());
    }

    @Test
    public void newWorkRunsOnAnotherThreadAfterDelay() throws InterruptedException {
        final AtomicReference<Thread> ranOn = new AtomicReference<>();
        final CountDownLatch done = new CountDownLatch(1);
        long start = System.nanoTime();
        JBThread.runAsync(new Runnable() {
            @Override
            public void run() {
                ranOn.set(Thread.currentThread());
                done.countDown();
            }
        }, JBThread.Type.NEW, 0.2f);

        // Waiting 100 ms must time out, because the 0.2 s delay has not passed. The elapsed-time
        // check then confirms at least 200 ms from scheduling to completion.
        assertFalse("not before the delay", done.await(100, TimeUnit.MILLISECONDS));
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertTrue(System.nanoTime() - start >= TimeUnit.MILLISECONDS.toNanos(200));
        // The work must not run on the main looper's thread.
        assertNotEquals(Looper.getMainLooper().getThread(), ranOn.get());
    }
}
