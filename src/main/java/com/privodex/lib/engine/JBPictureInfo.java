package com.privodex.lib.engine;

import java.util.Locale;

/**
 * A picture file and the clockwise rotation, in degrees, that turns its stored pixels upright.
 */
public class JBPictureInfo {

    private String path;
    private int orientation;

    public JBPictureInfo(String path, int orientation) {
        this.path = path;
        this.orientation = orientation;
    }

    public String getPath() {
        return path;
    }

    /** 0, 90, 180 or 270. 90 and 270 swap width and height once applied. */
    public int getOrientation() {
        return orientation;
    }

    /**
     * The file format copies of this picture are written in: "png" for a .png path, "jpg" for
     * anything else. JBImage.saveBitmap encodes by this same extension.
     */
    public String getImageFormat() {
        return path != null && path.toLowerCase(Locale.US).endsWith(".png") ? "png" : "jpg";
    }
}
