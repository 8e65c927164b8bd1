package com.privodex.lib.gl.capture.manager;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;

import com.privodex.lib.gl.camera.JBGLCamera;
import com.privodex.lib.gl.camera.JBGLCameraBitmap;
import com.privodex.lib.layout.JBLayout;
import com.privodex.lib.layout.JBLayoutSetting;
import com.privodex.lib.others.JBDevice;
import com.privodex.lib.others.JBFeature;
import com.privodex.lib.others.JBMetadata;
import com.privodex.lib.others.JBOrientation;
import com.privodex.lib.others.JBThread;
import com.privodex.lib.others.geometry.JBPoint;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Takes the pictures. A shutter press fills the next slot of the capturing layout, after a
 * countdown of TIMER_DURATION when the timer is on. With an INTERVAL set, the remaining slots are
 * then shot one by one, each after that many seconds of countdown; without, each waits for its own
 * press. When every slot is filled, the pictures are composed into the frame, filtered and handed
 * over. Front camera pictures are mirrored when FRONT_REVERSE is set.
 */
public class JBGLCaptureCameraManager {

    public interface ShootCallback {
        void cameraIntervalShootingBegan(float intervalDuration);
        void cameraFirstShootPrepared();
        void cameraFinalShootPrepared();
        void cameraFinalShootCompleted(JBGLCameraBitmap cameraBitmap, JBMetadata metadata);
    }

    /**
     * Seconds the timer counts down before a shot.
     */
    public static final float TIMER_DURATION = 3.0f;

    private static JBGLCaptureCameraManager manager;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Bitmap> shots = new ArrayList<Bitmap>();
    private ShootCallback shootListener;
    private Runnable pendingShot;
    private boolean frontReverse;
    private boolean timerOn;
    private boolean intervalShooting;
    private boolean shooting;
    private JBOrientation orientation = JBOrientation.PORTRAIT;

    private JBGLCaptureCameraManager(Activity activity, Map<String, Object> options) {
        JBGLCamera.newCamera(activity, (Integer) options.get(JBGLCaptureStoreManager.CAMERA_POSITION));
    }

    /**
     * options: the store's camera options; CAMERA_POSITION is the Camera.CameraInfo facing to
     * open first.
     */
    public static JBGLCaptureCameraManager newManager(Activity activity, Map<String, Object> options) {
        manager = new JBGLCaptureCameraManager(activity, options);
        return manager;
    }

    public static JBGLCaptureCameraManager getManager() {
        return manager;
    }

    public static void releaseManager() {
        if (manager != null) {
            manager.resetIntervalShoot();
            manager = null;
        }
    }

    public void setShootListener(ShootCallback shootListener) {
        this.shootListener = shootListener;
    }

    public boolean isTimerOn() {
        return timerOn;
    }

    public void setTimerOn(boolean timerOn) {
        this.timerOn = timerOn;
    }

    public boolean isIntervalShooting() {
        return intervalShooting;
    }

    /**
     * Number of slots of the capturing layout already filled.
     */
    public int getShotCount() {
        return shots.size();
    }

    /**
     * Ignored while a picture is being taken or a countdown runs.
     */
    public void shoot() {
        if (shooting || intervalShooting) {
            return;
        }
        if (timerOn) {
            scheduleShot(TIMER_DURATION);
        } else {
            takeShot();
        }
    }

    /**
     * Shoots after a countdown of interval seconds, which STOP (resetIntervalShoot) cancels.
     */
    private void scheduleShot(float interval) {
        intervalShooting = true;
        pendingShot = new Runnable() {
            @Override
            public void run() {
                pendingShot = null;
                intervalShooting = false;
                takeShot();
            }
        };
        if (shootListener != null) {
            shootListener.cameraIntervalShootingBegan(interval);
        }
        handler.postDelayed(pendingShot, (long) (interval * 1000));
    }

    private void takeShot() {
        shooting = true;
        JBGLCamera.getCamera().setSilent(JBGLCaptureStoreManager.getManager().getBoolean(JBGLCaptureStoreManager.Key.SILENT_MODE));
        JBGLCamera.getCamera().takePicture(orientation, new JBGLCamera.PictureCallback() {
            @Override
            public void pictureTaken(final Bitmap picture) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        shooting = false;
                        if (manager == JBGLCaptureCameraManager.this) {
                            onPictureTaken(picture);
                        }
                    }
                });
            }
        });
    }

    private void onPictureTaken(Bitmap picture) {
        if (picture == null) {
            resetIntervalShoot();
            return;
        }
        if (frontReverse && JBGLCamera.getCamera().isFrontFacing()) {
            picture = mirror(picture);
        }
        shots.add(picture);

        JBLayout layout = JBGLCaptureLayoutManager.getManager().getCapturingLayout();
        if (shots.size() < layout.slotCount) {
            if (shots.size() == 1 && shootListener != null) {
                shootListener.cameraFirstShootPrepared();
            }
            JBGLCaptureLayoutManager.getManager().refreshLayoutCameraViews();
            float interval = JBGLCaptureStoreManager.getManager().getFloat(JBGLCaptureStoreManager.Key.INTERVAL);
            if (interval > 0) {
                scheduleShot(interval);
            }
            JBGLCaptureViewManager.getManager().refreshShutterButton();
            return;
        }

        final List<Bitmap> pictures = new ArrayList<Bitmap>(shots);
        shots.clear();
        JBGLCaptureLayoutManager.getManager().refreshLayoutCameraViews();
        JBGLCaptureViewManager.getManager().refreshShutterButton();
        if (shootListener != null) {
            shootListener.cameraFinalShootPrepared();
        }
        finishShot(layout, pictures);
    }

    /**
     * Composes, filters and hands over the frame on a new thread; with SAVE_AUTO the filtered
     * original is also written to the store folder.
     */
    private void finishShot(final JBLayout layout, final List<Bitmap> pictures) {
        final JBGLCamera camera = JBGLCamera.getCamera();
        final JBPoint<Float> blurCenter = JBGLCaptureStoreManager.getManager().getBoolean(JBGLCaptureStoreManager.Key.BLUR)
                ? camera.getBlurCircleCenter() : null;
        final boolean saveAuto = JBGLCaptureStoreManager.getManager().getBoolean(JBGLCaptureStoreManager.Key.SAVE_AUTO);
        final JBMetadata metadata = JBGLCaptureSensorManager.getManager().newMetadata();

        JBThread.runAsync(new Runnable() {
            @Override
            public void run() {
                Bitmap frame = composeFrame(layout, pictures);
                for (Bitmap picture : pictures) {
                    picture.recycle();
                }
                final JBGLCameraBitmap cameraBitmap = new JBGLCameraBitmap(frame, camera.currentProcess, blurCenter,
                        JBDevice.getDisplaySize().getLongLength());
                if (saveAuto) {
                    cameraBitmap.runAsyncWaitProcess(new Runnable() {
                        @Override
                        public void run() {
                            String path = JBFeature.getStorePath() + "/" + JBFeature.getTimeStampName() + ".jpg";
                            metadata.saveBitmapAndMetadata(cameraBitmap.getOriginalBitmap(), path, null, null);
                        }
                    });
                }
                JBThread.runAsyncOnMain(new Runnable() {
                    @Override
                    public void run() {
                        if (shootListener != null) {
                            shootListener.cameraFinalShootCompleted(cameraBitmap, metadata);
                        }
                    }
                });
            }
        }, JBThread.Type.NEW);
    }

    /**
     * Draws each picture into its slot of the layout's frame, centre-cropped to fill it, on white.
     * The frame keeps the layout's ratio; its largest slot gets about the first picture's pixel
     * count, never more than JBLayoutSetting.limitPixelsCount in all.
     */
    public static Bitmap composeFrame(JBLayout layout, List<Bitmap> pictures) {
        float largestSlot = 0;
        for (RectF slot : layout.getSlots()) {
            largestSlot = Math.max(largestSlot, slot.width() * slot.height());
        }
        Bitmap first = pictures.get(0);
        float pixels = Math.min(JBLayoutSetting.limitPixelsCount, first.getWidth() * (float) first.getHeight() / largestSlot);
        int height = Math.max(1, Math.round((float) Math.sqrt(pixels / layout.ratio)));
        int width = Math.max(1, Math.round(height * layout.ratio));

        Bitmap frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(frame);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        for (int i = 0; i < layout.slotCount && i < pictures.size(); i++) {
            RectF slot = layout.getSlots().get(i);
            RectF target = new RectF(slot.left * width, slot.top * height, slot.right * width, slot.bottom * height);
            Bitmap picture = pictures.get(i);
            float scale = Math.max(target.width() / picture.getWidth(), target.height() / picture.getHeight());
            float cropW = target.width() / scale;
            float cropH = target.height() / scale;
            int left = Math.round((picture.getWidth() - cropW) / 2);
            int top = Math.round((picture.getHeight() - cropH) / 2);
            Rect source = new Rect(left, top, left + Math.round(cropW), top + Math.round(cropH));
            canvas.drawBitmap(picture, source, target, paint);
        }
        return frame;
    }

    private static Bitmap mirror(Bitmap picture) {
        Matrix matrix = new Matrix();
        matrix.preScale(-1, 1);
        Bitmap mirrored = Bitmap.createBitmap(picture, 0, 0, picture.getWidth(), picture.getHeight(), matrix, false);
        picture.recycle();
        return mirrored;
    }

    /**
     * Cancels a timed series and drops the slots filled so far.
     */
    public void resetIntervalShoot() {
        if (pendingShot != null) {
            handler.removeCallbacks(pendingShot);
            pendingShot = null;
        }
        intervalShooting = false;
        for (Bitmap shot : shots) {
            shot.recycle();
        }
        shots.clear();
    }

    public void refreshFrontReverse() {
        frontReverse = JBGLCaptureStoreManager.getManager().getBoolean(JBGLCaptureStoreManager.Key.FRONT_REVERSE);
    }

    /**
     * Pictures taken from now on are turned upright for this device orientation.
     */
    public void refreshOrientation(JBOrientation orientation) {
        this.orientation = orientation;
    }

    /**
     * Switches between back and front camera; the slots filled so far are dropped.
     */
    public void switchCamera() {
        resetIntervalShoot();
        JBThread.runAsync(new Runnable() {
            @Override
            public void run() {
                JBGLCamera.getCamera().switchFacing();
            }
        }, JBThread.Type.NEW);
    }
}
