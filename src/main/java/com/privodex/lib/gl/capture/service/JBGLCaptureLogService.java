/*
 * Holds one shared instance and forwards each camera event under a fixed event name to
 * JBCLog.logEvent, passing the caller's parameter map on as is.
 */
package com.privodex.lib.gl.capture.service;

import com.privodex.lib.control.JBCLog;

import java.util.Map;

/**
 * Sends the camera's analytics events, each with the parameters built by JBCLog.getParam(s).
 */
public class JBGLCaptureLogService {

    private static JBGLCaptureLogService service;

    /**
     * Replaces any earlier instance; getService returns null until this runs.
     */
    public static JBGLCaptureLogService newService() {
        service = new JBGLCaptureLogService();
        return service;
    }

    public static JBGLCaptureLogService getService() {
        return service;
    }

    /**
     * Later getService calls return null until newService runs again.
     */
    public static void releaseService() {
        service = null;
    }

    /**
     * The logging methods differ only in their fixed event name, and params goes through
     * unchanged.
     */
    public void logEventFirstAction(Map<String, String> params) {
        JBCLog.logEvent("FirstAction", params);
    }

    public void logEventCameraBasic(Map<String, String> params) {
        JBCLog.logEvent("CameraBasic", params);
    }

    public void logEventCameraFilter(Map<String, String> params) {
        JBCLog.logEvent("CameraFilter", params);
    }

    public void logEventCameraFilterPack(Map<String, String> params) {
        JBCLog.logEvent("CameraFilterPack", params);
    }

    public void logEventCameraCollage(Map<String, String> params) {
        JBCLog.logEvent("CameraCollage", params);
    }

    public void logEventPreviewRoom(Map<String, String> params) {
        JBCLog.logEvent("PreviewRoom", params);
    }
}
