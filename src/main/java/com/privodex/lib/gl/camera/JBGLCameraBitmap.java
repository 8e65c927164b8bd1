package com.privodex.lib.gl.camera;

import android.graphics.Bitmap;

import com.privodex.lib.engine.JBBitmapInfo;
import com.privodex.lib.engine.JBImage;
import com.privodex.lib.gl.process.JBGLProcess;
import com.privodex.lib.others.JBThread;
import com.privodex.lib.others.geometry.JBPoint;

import java.util.concurrent.CountDownLatch;

/**
 * A captured frame and its filtered forms. The optimized bitmap (screen size) is made at once;
 * the original is filtered on a new thread, and listeners hear of it on the main thread.
 * With a blur center, everything outside a circle around it (0..1 of the frame) is blurred.
 */
public class JBGLCameraBitmap {

    public interface OnProcessedOriginalListener {
        void onProcessedOriginalBitmap(JBGLCameraBitmap cameraBitmap, Bitmap bitmap);
    }

    private final JBGLProcess process;
    private final JBPoint<Float> blurCenter;
    private Bitmap source;
    private Bitmap optimizedBitmap;
    private volatile Bitmap originalBitmap;
    private final CountDownLatch processed = new CountDownLatch(1);
    private OnProcessedOriginalListener listener;

    public JBGLCameraBitmap(Bitmap source, JBGLProcess process, JBPoint<Float> blurCenter, int optimizedLongLength) {
        this.source = source;
        this.process = process;
        this.blurCenter = blurCenter;

        float scale = Math.min(1.0f, optimizedLongLength / (float) Math.max(source.getWidth(), source.getHeight()));
        Bitmap small = Bitmap.createScaledBitmap(source, Math.max(1, Math.round(source.getWidth() * scale)),
                Math.max(1, Math.round(source.getHeight() * scale)), true);
        optimizedBitmap = render(small);
        if (small != source) {
            small.recycle();
        }

        JBThread.runAsync(new Runnable() {
            @Override
            public void run() {
                originalBitmap = render(JBGLCameraBitmap.this.source);
                processed.countDown();
                notifyListener();
            }
        }, JBThread.Type.NEW);
    }

    private Bitmap render(Bitmap bitmap) {
        Bitmap filtered = process != null ? process.processBitmap(bitmap) : bitmap.copy(Bitmap.Config.ARGB_8888, true);
        if (blurCenter == null) {
            return filtered;
        }
        int radius = Math.max(1, Math.max(filtered.getWidth(), filtered.getHeight()) / 60);
        JBBitmapInfo sharp = JBImage.createBitmapInfoWithBitmap(filtered);
        JBBitmapInfo blurred = JBImage.BlurImage(radius, sharp);
        float shortLength = Math.min(filtered.getWidth(), filtered.getHeight());
        JBBitmapInfo result = JBImage.OutfocusMask(sharp, blurred,
                Math.round(blurCenter.x * filtered.getWidth()), Math.round(blurCenter.y * filtered.getHeight()),
                shortLength * 0.25f, shortLength * 0.45f);
        Bitmap out = JBImage.getBitmap(result);
        JBImage.releaseBitmapInfo(sharp);
        JBImage.releaseBitmapInfo(blurred);
        JBImage.releaseBitmapInfo(result);
        filtered.recycle();
        return out;
    }

    public Bitmap getOptimizedBitmap() {
        return optimizedBitmap;
    }

    /**
     * Waits until the original is filtered.
     */
    public Bitmap getOriginalBitmap() {
        awaitProcessed();
        return originalBitmap;
    }

    /**
     * Runs runnable on the main thread once the original is filtered.
     */
    public void runAsyncWaitProcess(final Runnable runnable) {
        JBThread.runAsync(new Runnable() {
            @Override
            public void run() {
                awaitProcessed();
                JBThread.runAsyncOnMain(runnable);
            }
        }, JBThread.Type.NEW);
    }

    /**
     * The listener hears of the filtered original on the main thread, at once if it is ready.
     */
    public void setOnProcessedOriginalListener(OnProcessedOriginalListener listener) {
        synchronized (this) {
            this.listener = listener;
        }
        if (processed.getCount() == 0) {
            notifyListener();
        }
    }

    private void notifyListener() {
        final OnProcessedOriginalListener current;
        final Bitmap bitmap = originalBitmap;
        synchronized (this) {
            current = listener;
            listener = null;
        }
        if (current != null) {
            JBThread.runAsyncOnMain(new Runnable() {
                @Override
                public void run() {
                    current.onProcessedOriginalBitmap(JBGLCameraBitmap.this, bitmap);
                }
            });
        }
    }

    private void awaitProcessed() {
        try {
            processed.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Frees the source once the original is done and drops the filtered bitmaps, which their
     * users may still hold.
     */
    public void release() {
        runAsyncWaitProcess(new Runnable() {
            @Override
            public void run() {
                source.recycle();
                optimizedBitmap = null;
                originalBitmap = null;
            }
        });
    }
}
