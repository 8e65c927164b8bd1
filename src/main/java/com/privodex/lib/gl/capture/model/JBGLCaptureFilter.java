package com.privodex.lib.gl.capture.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One filter of a theme: an ordered list of processes (plain or grouped) applied to the picture.
 * defaultOpacity is the strength the filter starts with; with resetOpacity it goes back to it
 * each time the filter is chosen again.
 */
public class JBGLCaptureFilter {

    /**
     * Key of the filter name in the stored filter map; the other entries are keyed by the
     * processes' key names.
     */
    public static String FILTER_NAME_KEY = "filter_name";

    public String name;
    public String imageName;
    public JBGLCaptureTheme theme;

    public float defaultOpacity = 1.0f;
    public boolean resetOpacity;
    public boolean premium;
    public boolean freeWithReview;

    private final List<JBGLCaptureProcess> processes = new ArrayList<JBGLCaptureProcess>();

    public List<JBGLCaptureProcess> getProcesses() {
        return processes;
    }
}
