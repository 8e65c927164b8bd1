package com.privodex.lib.gl.capture.ui.option;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

import com.privodex.lib.others.JBResource;
import com.privodex.lib.others.geometry.JBSize;

/**
 * The shutter. It shows a stop mark while a timed series runs, and the filled slots of a collage
 * ("2/4") while one is being shot.
 */
public class JBGLCaptureShutterButtonView extends JBGLCaptureButtonView {

    private final TextView progressView;

    public JBGLCaptureShutterButtonView(Context context, JBSize<Integer> size) {
        super(context, size);
        imageView.setUseAlphaValue(false);
        imageView.setImageDrawable(JBResource.getDrawable("camera_shutter"));

        progressView = new TextView(context);
        progressView.setTextColor(Color.WHITE);
        progressView.setGravity(Gravity.CENTER);
        LayoutParams params = new LayoutParams(size.width, size.height);
        params.addRule(CENTER_IN_PARENT);
        addView(progressView, params);
    }

    /**
     * stopping: a timed series runs and the next press stops it. filled of total slots are shot.
     */
    public void setState(boolean stopping, int filled, int total) {
        imageView.setImageDrawable(JBResource.getDrawable(stopping ? "camera_shutter_stop" : "camera_shutter"));
        progressView.setText(total > 1 && filled > 0 ? filled + "/" + total : "");
    }
}
