package com.privodex.lib.gl.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.util.Log;
import android.view.View;

import com.privodex.lib.gl.process.JBGLProcess;
import com.privodex.lib.others.JBOrientation;
import com.privodex.lib.others.JBDevice;
import com.privodex.lib.others.JBThread;
import com.privodex.lib.others.geometry.JBPoint;

import java.io.ByteArrayOutputStream;

/**
 * Owns the camera device (android.hardware.Camera) and its preview view. The view reports the
 * surface: attached to a window it is created, detached it is destroyed. Opening fills the
 * camera's feature (flash, white balance and focus modes) and reports cameraOpened. The preview
 * view draws the latest preview frame; the filter (currentProcess) is applied to the captured
 * picture.
 */
public class JBGLCamera {

    private static final String TAG = "JBGLCamera";

    public interface CameraOperationCallback {
        void cameraSurfaceCreated();
        void cameraSurfaceDestroyed();
        void cameraOpened();
    }

    /**
     * picture is null when the device gave no decodable picture.
     */
    public interface PictureCallback {
        void pictureTaken(Bitmap picture);
    }

    private static JBGLCamera camera;

    /**
     * The filter's live process; the preview renderer and the capture use it.
     */
    public JBGLProcess currentProcess;

    private CameraOperationCallback callback;
    private Camera device;
    private int cameraFacing;
    private int cameraId = -1;
    private final Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
    private JBGLCameraApiFeature cameraFeature = new JBGLCameraApiFeature();
    private JBOrientation screenOrientation = JBOrientation.PORTRAIT;
    private JBPoint<Float> blurCircleCenter = new JBPoint<Float>(0.5f, 0.5f);
    private boolean silent;
    private boolean zoomSupported;

    private final PreviewView previewView;
    private Bitmap previewFrame;
    private boolean surfaceContained;

    private JBGLCamera(Context context, int cameraFacing) {
        this.cameraFacing = cameraFacing;
        this.previewView = new PreviewView(context);
    }

    /**
     * Replaces the camera; cameraFacing is a Camera.CameraInfo facing.
     */
    public static JBGLCamera newCamera(Context context, int cameraFacing) {
        camera = new JBGLCamera(context, cameraFacing);
        return camera;
    }

    public static JBGLCamera getCamera() {
        return camera;
    }

    public void setCameraOperationCallback(CameraOperationCallback callback) {
        this.callback = callback;
    }

    public View getPreviewView() {
        return previewView;
    }

    public boolean isSurfaceContained() {
        return surfaceContained;
    }

    /**
     * Opens the first camera facing the chosen way (or camera 0) and reads its features, then
     * reports cameraOpened on the main thread. Without a camera nothing is reported.
     */
    public void openCamera() {
        synchronized (this) {
            if (Camera.getNumberOfCameras() == 0) {
                Log.e(TAG, "no camera");
                return;
            }
            if (device == null) {
                cameraId = 0;
                for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
                    Camera.getCameraInfo(i, cameraInfo);
                    if (cameraInfo.facing == cameraFacing) {
                        cameraId = i;
                        break;
                    }
                }
                Camera.getCameraInfo(cameraId, cameraInfo);
                device = Camera.open(cameraId);
                readFeature(device.getParameters());
            }
        }
        JBThread.runAsyncOnMain(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.cameraOpened();
                }
            }
        });
    }

    private void readFeature(Camera.Parameters parameters) {
        cameraFeature = new JBGLCameraApiFeature();
        cameraFeature.cameraIdCount = Camera.getNumberOfCameras();
        cameraFeature.setSupportedFlashModeList(parameters.getSupportedFlashModes());
        cameraFeature.setSupportedWhiteBalanceModeList(parameters.getSupportedWhiteBalance());
        cameraFeature.setSupportedFocusModeList(parameters.getSupportedFocusModes(), parameters.getMaxNumFocusAreas());
        cameraFeature.maxNumberMeteringArea = parameters.getMaxNumMeteringAreas();
        cameraFeature.deviceMinExposure = parameters.getMinExposureCompensation();
        cameraFeature.deviceMaxExposure = parameters.getMaxExposureCompensation();
        cameraFeature.deviceExposureStep = parameters.getExposureCompensationStep();
        cameraFeature.initCachedValue(!cameraFeature.isSupportedFlash());
        zoomSupported = parameters.isZoomSupported();
        JBDevice.recordCameraPictureSizes(parameters.getSupportedPictureSizes());
    }

    /**
     * Switches between the back and front camera: the open camera is closed and the other one
     * opened, which reports cameraOpened again.
     */
    public void switchFacing() {
        cameraFacing = isFrontFacing() ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
        destroyCamera();
        openCamera();
    }

    public boolean isFrontFacing() {
        return device != null ? cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT
                : cameraFacing == Camera.CameraInfo.CAMERA_FACING_FRONT;
    }

    public int getCameraFacing() {
        return cameraFacing;
    }

    public synchronized void destroyCamera() {
        if (device != null) {
            device.setPreviewCallback(null);
            device.stopPreview();
            device.release();
            device = null;
        }
    }

    public void destroyBuffers() {
        previewFrame = null;
    }

    public void release() {
        destroyBuffers();
        clearCapturingValuesAndCaches();
        callback = null;
    }

    /**
     * Starts the preview after delaySec on a thread of the given type, then runs completion there.
     */
    public void start(float delaySec, JBThread.Type type, final Runnable completion) {
        JBThread.runAsync(new Runnable() {
            @Override
            public void run() {
                synchronized (JBGLCamera.this) {
                    if (device == null) {
                        return;
                    }
                    device.setDisplayOrientation(getDisplayRotation());
                    JBGLCameraDevice.setRecentParameters(device.getParameters(), getDisplayRotation());
                    device.setPreviewCallback(new Camera.PreviewCallback() {
                        @Override
                        public void onPreviewFrame(byte[] data, Camera cam) {
                            showPreviewFrame(data, cam);
                        }
                    });
                    device.startPreview();
                }
                if (completion != null) {
                    completion.run();
                }
            }
        }, type, delaySec);
    }

    public void stop() {
        stop(0, null, null);
    }

    /**
     * Stops the preview after delaySec, then runs completion. A null type stops at once on this
     * thread.
     */
    public void stop(float delaySec, JBThread.Type type, final Runnable completion) {
        Runnable stopping = new Runnable() {
            @Override
            public void run() {
                synchronized (JBGLCamera.this) {
                    if (device != null) {
                        device.setPreviewCallback(null);
                        device.stopPreview();
                    }
                }
                if (completion != null) {
                    completion.run();
                }
            }
        };
        if (type == null) {
            stopping.run();
        } else {
            JBThread.runAsync(stopping, type, delaySec);
        }
    }

    public JBOrientation getScreenOrientation() {
        return screenOrientation;
    }

    public void setScreenOrientation(JBOrientation screenOrientation) {
        this.screenOrientation = screenOrientation;
    }

    /**
     * Degrees the preview turns to stand upright on a portrait screen.
     */
    private int getDisplayRotation() {
        if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            return (360 - cameraInfo.orientation % 360) % 360;
        }
        return cameraInfo.orientation % 360;
    }

    /**
     * Degrees a captured picture turns to stand upright with the device in this orientation.
     */
    private int getPictureRotation(JBOrientation orientation) {
        int degrees = orientation.asInt();
        if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            return (cameraInfo.orientation - degrees + 360) % 360;
        }
        return (cameraInfo.orientation + degrees) % 360;
    }

    public void clearCapturingValuesAndCaches() {
        previewFrame = null;
    }

    public JBGLCameraApiFeature getCameraFeature() {
        return cameraFeature;
    }

    public synchronized void setWhiteBalance(JBGLCameraApiFeature.WhiteBalanceMode mode) {
        cameraFeature.whiteBalanceMode = mode;
        if (device != null && cameraFeature.isSupportedWhiteBalanceMode(mode)) {
            Camera.Parameters parameters = device.getParameters();
            parameters.setWhiteBalance(mode.asApiOneString());
            device.setParameters(parameters);
        }
    }

    public synchronized void setFlashMode(JBGLCameraApiFeature.FlashMode mode) {
        cameraFeature.flashMode = mode;
        if (device != null && cameraFeature.isSupportedFlashMode(mode)) {
            Camera.Parameters parameters = device.getParameters();
            parameters.setFlashMode(mode.asApiOneString());
            device.setParameters(parameters);
        }
    }

    public synchronized void changeToContinuousFocusMode() {
        JBGLCameraApiFeature.FocusMode mode = JBGLCameraApiFeature.FocusMode.CONTINUOUS_PICTURE;
        if (device != null && cameraFeature.isSupportedFocusMode(mode)) {
            cameraFeature.focusMode = mode;
            Camera.Parameters parameters = device.getParameters();
            parameters.setFocusMode(mode.asApiOneString());
            device.setParameters(parameters);
        }
    }

    /**
     * Focuses once on a point (0..1 of the preview), if the camera can.
     */
    public synchronized void focusAt(JBPoint<Float> point) {
        if (device != null && cameraFeature.isSupportedFocus()) {
            int x = (int) (point.x * 2000) - 1000;
            int y = (int) (point.y * 2000) - 1000;
            Rect area = new Rect(Math.max(-1000, x - 100), Math.max(-1000, y - 100), Math.min(1000, x + 100), Math.min(1000, y + 100));
            Camera.Parameters parameters = device.getParameters();
            parameters.setFocusAreas(java.util.Collections.singletonList(new Camera.Area(area, 1000)));
            if (cameraFeature.isSupportedFocusMode(JBGLCameraApiFeature.FocusMode.AUTO)) {
                parameters.setFocusMode(JBGLCameraApiFeature.FocusMode.AUTO.asApiOneString());
                cameraFeature.focusMode = JBGLCameraApiFeature.FocusMode.AUTO;
            }
            device.setParameters(parameters);
            device.autoFocus(null);
        }
    }

    public boolean isZoomSupported() {
        return zoomSupported;
    }

    /**
     * Sets the zoom as a share (0..1) of the camera's zoom range.
     */
    public synchronized void setZoom(float share) {
        if (device != null) {
            Camera.Parameters parameters = device.getParameters();
            if (zoomSupported) {
                parameters.setZoom(Math.round(share * parameters.getMaxZoom()));
                device.setParameters(parameters);
            }
        }
    }

    public void setBlurCircleCenter(JBPoint<Float> center) {
        blurCircleCenter = center;
    }

    public JBPoint<Float> getBlurCircleCenter() {
        return blurCircleCenter;
    }

    public void setSilent(boolean silent) {
        this.silent = silent;
    }

    /**
     * Takes a picture and restarts the preview; the callback gets the picture decoded and turned
     * upright for the device orientation, on the camera's thread.
     */
    public synchronized void takePicture(JBOrientation orientation, final PictureCallback pictureCallback) {
        if (device == null) {
            pictureCallback.pictureTaken(null);
            return;
        }
        device.enableShutterSound(!silent);
        final int rotation = getPictureRotation(orientation);
        device.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera cam) {
                // Taking a picture stops the preview; the next slot needs it running again.
                synchronized (JBGLCamera.this) {
                    if (device != null) {
                        device.startPreview();
                    }
                }
                Bitmap picture = data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
                if (picture == null) {
                    Log.e(TAG, "no picture from the camera");
                } else if (rotation != 0) {
                    android.graphics.Matrix matrix = new android.graphics.Matrix();
                    matrix.postRotate(rotation);
                    Bitmap rotated = Bitmap.createBitmap(picture, 0, 0, picture.getWidth(), picture.getHeight(), matrix, true);
                    picture.recycle();
                    picture = rotated;
                }
                pictureCallback.pictureTaken(picture);
            }
        });
    }

    private void showPreviewFrame(byte[] data, Camera cam) {
        Camera.Size size = cam.getParameters().getPreviewSize();
        YuvImage image = new YuvImage(data, ImageFormat.NV21, size.width, size.height, null);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (image.compressToJpeg(new Rect(0, 0, size.width, size.height), 80, out)) {
            previewFrame = BitmapFactory.decodeByteArray(out.toByteArray(), 0, out.size());
            previewView.postInvalidate();
        }
    }

    /**
     * The preview surface: reports created when attached and destroyed when detached, and draws
     * the latest preview frame unchanged, turned upright and filling the view.
     */
    private class PreviewView extends View {

        PreviewView(Context context) {
            super(context);
            setBackgroundColor(0xFF000000);
        }

        @Override
        protected void onAttachedToWindow() {
            super.onAttachedToWindow();
            surfaceContained = true;
            if (callback != null) {
                callback.cameraSurfaceCreated();
            }
        }

        @Override
        protected void onDetachedFromWindow() {
            surfaceContained = false;
            // A replaced camera's view may leave after the new camera has opened; its callback
            // works on the current camera, so only the current one reports.
            if (callback != null && camera == JBGLCamera.this) {
                callback.cameraSurfaceDestroyed();
            }
            super.onDetachedFromWindow();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            Bitmap frame = previewFrame;
            if (frame != null) {
                canvas.save();
                canvas.rotate(cameraInfo.orientation % 360, getWidth() / 2f, getHeight() / 2f);
                boolean turned = cameraInfo.orientation % 180 != 0;
                int w = turned ? getHeight() : getWidth();
                int h = turned ? getWidth() : getHeight();
                int left = (getWidth() - w) / 2;
                int top = (getHeight() - h) / 2;
                canvas.drawBitmap(frame, null, new Rect(left, top, left + w, top + h), null);
                canvas.restore();
            }
        }
    }
}
