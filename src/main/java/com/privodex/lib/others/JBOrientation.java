package com.privodex.lib.others;

/**
 * Screen orientation in 90 degree steps, as the device is turned clockwise from portrait.
 */
public enum JBOrientation {
    PORTRAIT(0),
    LANDSCAPE_LEFT(90),
    PORTRAIT_UPSIDE_DOWN(180),
    LANDSCAPE_RIGHT(270);

    private final int degrees;

    JBOrientation(int degrees) {
        this.degrees = degrees;
    }

    /**
     * Rotation in degrees: 0, 90, 180 or 270.
     */
    public int asInt() {
        return degrees;
    }

    /**
     * The orientation nearest to the given degrees, any multiple of 360 folded in.
     */
    public static JBOrientation fromInt(int degrees) {
        int d = ((degrees % 360) + 360) % 360;
        return values()[((d + 45) / 90) % 4];
    }
}
