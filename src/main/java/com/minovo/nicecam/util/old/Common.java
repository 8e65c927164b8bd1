package com.minovo.nicecam.util.old;

import com.privodex.lib.others.JBDevice;

/**
 * Values shared by the photo editor's screens. MAX_MEMORY (heap limit in MiB), SIZE_MAX_PREVIEW
 * (longest side of the editing preview in pixels) and displaySize are set by
 * PreviewSizeService.makePreviewSize; isTablet comes from the screen's size class.
 */
public class Common {
    public static int MAX_MEMORY;
    public static int SIZE_MAX_PREVIEW;
    public static Size<Integer> displaySize;
    public static boolean isTablet = JBDevice.getScreenType().isTablet();
}
