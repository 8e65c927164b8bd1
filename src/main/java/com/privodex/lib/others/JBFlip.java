/*
 * Names three flip states, converts them to and from integer codes 0 to 2, and mirrors
 * coordinates: VERTICAL_AXIS maps x to 1-x, HORIZONTAL_AXIS maps y to 1-y.
 */
package com.privodex.lib.others;

public enum JBFlip {

    NONE, VERTICAL_AXIS, HORIZONTAL_AXIS;

    public int asInt() {
        switch (this) {
            case VERTICAL_AXIS:
                return 1;
            case HORIZONTAL_AXIS:
                return 2;
            default:
                return 0;
        }
    }

    public static JBFlip fromInt(int value) {
        // Any value outside 0 to 2 maps to NONE, so fromInt(asInt(f)) returns f for every
        // constant.
        switch (value) {
            case 0:
                return NONE;
            case 1:
                return VERTICAL_AXIS;
            case 2:
                return HORIZONTAL_AXIS;
            default:
                return NONE;
        }
    }

    public boolean isFlip() {
        return this != NONE;
    }

    public JBFlip exchangeAxis() {
        if (this == VERTICAL_AXIS) {
            return HORIZONTAL_AXIS;
        }
        else if (this == HORIZONTAL_AXIS) {
            return VERTICAL_AXIS;
        }
        return NONE;
    }

    public float getX(float x, float y) {
        // Example: with VERTICAL_AXIS, x of 0.25 becomes 0.75; y is ignored here.
        if (this == VERTICAL_AXIS) return (1-x);
        return x;
    }

    public float getY(float x, float y) {
        if (this == HORIZONTAL_AXIS) return (1-y);
        return y;
    }
}
