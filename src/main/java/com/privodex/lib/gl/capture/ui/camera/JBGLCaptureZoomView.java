/*
 * A slider that sets camera zoom as a 0..1 fraction of its 0..100 range, shown only when the
 * camera reports that zoom is supported.
 */
package com.privodex.lib.gl.capture.ui.camera;

import android.content.Context;
import android.widget.SeekBar;

import com.privodex.lib.gl.camera.JBGLCamera;

/**
 * A zoom slider, shown while the open camera can zoom.
 */
public class JBGLCaptureZoomView extends SeekBar {

    public JBGLCaptureZoomView(Context context) {
        super(context);
        setMax(100);
        setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user moves reach the camera, so the reset to 0 in refreshViews does not
                // send a zoom of 0.
                if (fromUser) {
                    JBGLCamera.getCamera().setZoom(progress / 100f);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    /**
     * Called on the camera's thread after a start.
     */
    public void refreshViews() {
        // The support flag is read on the calling thread, and the view changes are posted to the
        // main thread.
        final boolean zoomable = JBGLCamera.getCamera().isZoomSupported();
        post(new Runnable() {
            @Override
            public void run() {
                setProgress(0);
                setVisibility(zoomable ? VISIBLE : INVISIBLE);
            }
        });
    }
}
