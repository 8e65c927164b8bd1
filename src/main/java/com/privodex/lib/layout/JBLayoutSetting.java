package com.privodex.lib.layout;

/**
 * Global collage settings.
 */
public class JBLayoutSetting {

    /**
     * Largest pixel count of a captured frame, set from the camera's biggest picture size.
     */
    public static int limitPixelsCount = 1920 * 1440;
}
