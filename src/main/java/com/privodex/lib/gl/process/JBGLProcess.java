package com.privodex.lib.gl.process;

import android.graphics.Bitmap;

import com.privodex.lib.engine.JBBitmapInfo;
import com.privodex.lib.engine.JBImage;
import com.privodex.lib.gl.capture.model.JBGLCaptureProcess;
import com.privodex.lib.others.JBOrientation;

/**
 * The live form of one filter process: its stored key and the opacity the user has set. The
 * preview renderer draws frames through it; a captured picture goes through process(), which
 * applies the filter's process with the engine.
 */
public class JBGLProcess {

    public String keyName;

    protected float opacity = 1.0f;
    protected JBOrientation orientation;

    private JBGLCaptureProcess captureProcess;

    public JBGLProcess(JBGLCaptureProcess captureProcess) {
        this.captureProcess = captureProcess;
        this.keyName = captureProcess.getKeyName();
    }

    protected JBGLProcess(String keyName) {
        this.keyName = keyName;
    }

    public float getOpacity() {
        return opacity;
    }

    public void setOpacity(float opacity) {
        this.opacity = opacity;
    }

    public void setOrientation(JBOrientation orientation) {
        this.orientation = orientation;
    }

    /**
     * Returns a new image; src is left as it is.
     */
    public JBBitmapInfo process(JBBitmapInfo src) {
        return captureProcess.apply(src, opacity);
    }

    /**
     * Returns a new bitmap with the process applied to bitmap.
     */
    public Bitmap processBitmap(Bitmap bitmap) {
        JBBitmapInfo src = JBImage.createBitmapInfoWithBitmap(bitmap);
        JBBitmapInfo result = process(src);
        Bitmap processed = JBImage.getBitmap(result);
        JBImage.releaseBitmapInfo(src);
        JBImage.releaseBitmapInfo(result);
        return processed;
    }
}
