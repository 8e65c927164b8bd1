package com.minovo.nicecam;

/**
 * Per-activity session hook that every screen calls from onResume, onPause and onDestroy. The app
 * keeps no session state of its own beyond these calls.
 */
public class NiceCamSession {

    public static void resume() {
    }

    public static void pause() {
    }

    public static void destroy() {
    }
}
