package com.privodex.lib.gl.capture.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A named pack of filters, read from the theme XML. Image names carry no extension.
 */
public class JBGLCaptureTheme {

    public String name;
    public String imageName;
    public String imageTextName;
    public String thumbImageName;

    public boolean premium;
    public boolean freeWithReview;

    private final List<JBGLCaptureFilter> filters = new ArrayList<JBGLCaptureFilter>();

    public JBGLCaptureTheme() {
    }

    public List<JBGLCaptureFilter> getFilters() {
        return filters;
    }
}
