package com.privodex.lib.others;

import android.content.res.Resources;
import android.hardware.Camera;
import android.opengl.GLES20;
import android.os.Build;
import android.util.DisplayMetrics;

import com.privodex.lib.others.geometry.JBSize;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.List;

/**
 * Facts about the device: display size and density, screen class, camera and system names.
 */
public class JBDevice {

    /**
     * Screen class by diagonal size. PHONE and PHABLET are phones, the rest tablets.
     */
    public enum ScreenType {
        PHONE, PHABLET, MINI_TABLET, TABLET, BIG_TABLET;

        public boolean isPhone() {
            return this == PHONE || this == PHABLET;
        }

        public boolean isTablet() {
            return !isPhone();
        }
    }

    private static DisplayMetrics metrics() {
        return Resources.getSystem().getDisplayMetrics();
    }

    /**
     * The display's size in pixels, width first, as the screen is held now.
     */
    public static JBSize<Integer> getDisplaySize() {
        DisplayMetrics m = metrics();
        return new JBSize<Integer>(m.widthPixels, m.heightPixels);
    }

    /**
     * The screen's size in pixels, short side first.
     */
    public static JBSize<Integer> getScreenSize() {
        DisplayMetrics m = metrics();
        return new JBSize<Integer>(Math.min(m.widthPixels, m.heightPixels), Math.max(m.widthPixels, m.heightPixels));
    }

    public static float getScreenInch() {
        DisplayMetrics m = metrics();
        double w = m.widthPixels / (double) m.xdpi;
        double h = m.heightPixels / (double) m.ydpi;
        return (float) Math.sqrt(w * w + h * h);
    }

    public static ScreenType getScreenType() {
        float inch = getScreenInch();
        if (inch < 6f) return ScreenType.PHONE;
        if (inch < 7f) return ScreenType.PHABLET;
        if (inch < 8.5f) return ScreenType.MINI_TABLET;
        if (inch < 11f) return ScreenType.TABLET;
        return ScreenType.BIG_TABLET;
    }

    public static float getScreenDensity() {
        return metrics().density;
    }

    public static int getScreenDensityDpi() {
        return metrics().densityDpi;
    }

    /**
     * The density scaled by the given ratio, never below 1: the pixels per dip to load a thumbnail
     * at when full density is not needed.
     */
    public static float getScreenDensityRatio(float ratio) {
        return Math.max(getScreenDensity() * ratio, 1f);
    }

    /**
     * The largest texture side GL allows, read once from the current GL context; 2048 when there
     * is none to ask.
     */
    public static int getGlMaximumTextureLength() {
        if (maxTextureLength == 0) {
            int[] value = new int[1];
            try {
                GLES20.glGetIntegerv(GLES20.GL_MAX_TEXTURE_SIZE, value, 0);
            } catch (Throwable e) {
                value[0] = 0;
            }
            maxTextureLength = value[0] > 0 ? value[0] : 2048;
        }
        return maxTextureLength;
    }

    private static int maxTextureLength;

    private static JBSize<Integer> maximumCameraCaptureSize;

    /**
     * The largest picture size the camera offers, long side first: the one recorded when the app
     * opened its camera, else read from the back camera; null without a camera.
     */
    public static JBSize<Integer> getMaximumCameraCaptureSize() {
        if (maximumCameraCaptureSize != null) return maximumCameraCaptureSize;
        Camera camera = null;
        try {
            camera = Camera.open(0);
            recordCameraPictureSizes(camera.getParameters().getSupportedPictureSizes());
            return maximumCameraCaptureSize;
        } catch (RuntimeException e) {
            return null;
        } finally {
            if (camera != null) camera.release();
        }
    }

    /**
     * Called by whoever opens the camera, since an open camera cannot be opened a second time.
     */
    public static void recordCameraPictureSizes(List<Camera.Size> sizes) {
        Camera.Size best = null;
        for (Camera.Size s : sizes) {
            if (best == null || s.width * s.height > best.width * best.height) best = s;
        }
        if (best != null) {
            maximumCameraCaptureSize = new JBSize<Integer>(Math.max(best.width, best.height), Math.min(best.width, best.height));
        }
    }

    public static String getSystemVersion() {
        return String.valueOf(Build.VERSION.SDK_INT);
    }

    public static String getSystemVersionName() {
        return Build.VERSION.RELEASE;
    }

    public static String getSystemModelName() {
        return Build.MODEL;
    }

    public static String getSystemDeviceName() {
        return Build.DEVICE;
    }

    public static String getSystemProductName() {
        return Build.PRODUCT;
    }

    public static String getSystemManufactureName() {
        return Build.MANUFACTURER;
    }

    public static String getSystemHardwareName() {
        return Build.HARDWARE;
    }

    public static String getSystemCPUName() {
        return Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : "";
    }

    public static String getSystemGPUName() {
        return GLES20.glGetString(GLES20.GL_RENDERER);
    }

    public static String getSystemGPUVersionName() {
        return GLES20.glGetString(GLES20.GL_VERSION);
    }

    /**
     * Total memory as the kernel reports it (the first line of /proc/meminfo), or "" if unreadable.
     */
    public static String getSystemMemoryName() {
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/meminfo"))) {
            String line = reader.readLine();
            return line == null ? "" : line.replaceAll("\\s+", " ");
        } catch (Exception e) {
            return "";
        }
    }
}
