package com.privodex.lib.control;

/**
 * App-wide switch that makes screens ignore user input while work is running. Calls are paired:
 * every beginIgnoringAllEvents needs one endIgnoringAllEvents, and input is ignored while any
 * begin is still open.
 */
public class JBCInteraction {

    private static int ignoringCount = 0;

    public static synchronized void beginIgnoringAllEvents() {
        ignoringCount++;
    }

    /**
     * An end without an open begin is ignored, so the count never goes below zero.
     */
    public static synchronized void endIgnoringAllEvents() {
        if (ignoringCount > 0) {
            ignoringCount--;
        }
    }

    public static synchronized boolean isIgnoringTouchEvents() {
        return ignoringCount > 0;
    }

    public static synchronized boolean isIgnoringOtherEvents() {
        return ignoringCount > 0;
    }
}
