package com.privodex.lib.gl.camera;

import android.hardware.Camera;

import com.privodex.lib.others.geometry.JBSize;

/**
 * What the camera device was last configured with, kept for the app-info report. Every value is
 * null until the camera records its parameters with setRecentParameters.
 */
public class JBGLCameraDevice {

    private static JBSize<Integer> recentCaptureSize;
    private static JBSize<Integer> recentPreviewSize;
    private static String recentOrientationString;
    private static String recentParameterString;

    private JBGLCameraDevice() {}

    /**
     * Called by the camera after it has configured the device; displayOrientation is the degrees
     * given to setDisplayOrientation.
     */
    public static synchronized void setRecentParameters(Camera.Parameters parameters, int displayOrientation) {
        Camera.Size pictureSize = parameters.getPictureSize();
        Camera.Size previewSize = parameters.getPreviewSize();

        recentCaptureSize = (pictureSize == null) ? null : new JBSize<Integer>(pictureSize.width, pictureSize.height);
        recentPreviewSize = (previewSize == null) ? null : new JBSize<Integer>(previewSize.width, previewSize.height);
        recentOrientationString = String.valueOf(displayOrientation);
        recentParameterString = parameters.flatten();
    }

    public static synchronized JBSize<Integer> getRecentCaptureSize() {
        return recentCaptureSize;
    }

    public static synchronized JBSize<Integer> getRecentPreviewSize() {
        return recentPreviewSize;
    }

    public static synchronized String getRecentOrientationString() {
        return recentOrientationString;
    }

    /**
     * The device's parameters in their flattened "key=value;..." form.
     */
    public static synchronized String getRecentParameterString() {
        return recentParameterString;
    }
}
