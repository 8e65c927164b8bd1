package com.privodex.lib.others;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.CountDownLatch;

/**
 * Runs work on the main thread or on a new thread, at once or after a delay in seconds.
 */
public class JBThread {

    public enum Type {
        MAIN, NEW
    }

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void runAsync(Runnable runnable, Type type) {
        runAsync(runnable, type, 0f);
    }

    /**
     * Runs on the main thread after the delay.
     */
    public static void runAsync(Runnable runnable, float delaySec) {
        runAsync(runnable, Type.MAIN, delaySec);
    }

    public static void runAsync(final Runnable runnable, Type type, final float delaySec) {
        long delayMs = (long) (delaySec * 1000f);
        if (type == Type.MAIN) {
            mainHandler.postDelayed(runnable, delayMs);
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    sleepCurrentThreadUnException(delaySec);
                    runnable.run();
                }
            }).start();
        }
    }

    public static void runAsyncOnMain(Runnable runnable) {
        mainHandler.post(runnable);
    }

    /**
     * Runs on the main thread and returns when it has run. On the main thread it runs at once.
     */
    public static void runSyncOnMain(final Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
            return;
        }
        final CountDownLatch done = new CountDownLatch(1);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    runnable.run();
                } finally {
                    done.countDown();
                }
            }
        });
        try {
            done.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public static void sleepCurrentThreadUnException(float sec) {
        if (sec <= 0) return;
        try {
            Thread.sleep((long) (sec * 1000f));
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
