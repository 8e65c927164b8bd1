/*
 * Wraps a SurfaceTexture bound to a GL texture name. It also keeps wall-clock millisecond
 * timestamps and counts of two events: texture updates, which it records itself, and new-frame
 * arrivals, which the caller reports through updateNewFrameTimestamp.
 */
package com.privodex.lib.others;

import android.graphics.SurfaceTexture;

public class JBSurfaceTexture {

    public SurfaceTexture surfaceTexture;
    private int texName;

    private long updateTexImageTimestamp = 0;
    private long updateTexImageCount = 0;
    private long newFrameTimestamp = 0;
    private long newFrameCount = 0;

    public JBSurfaceTexture(int texName) {
        // Creates a fresh SurfaceTexture that streams into the given GL texture name.
        surfaceTexture = new SurfaceTexture(texName);
        this.texName = texName;
    }

    public JBSurfaceTexture(SurfaceTexture st, int texName) throws NullPointerException {
        if(st == null) throw new NullPointerException();

        surfaceTexture = st;
        this.texName = texName;
    }

    public void updateTexImage() {
        // The timestamp and count change only if the update returns, so a throwing call is not
        // counted.
        surfaceTexture.updateTexImage();
        updateTexImageTimestamp = System.currentTimeMillis();
        updateTexImageCount ++;
    }

    public void updateNewFrameTimestamp() {
        newFrameTimestamp = System.currentTimeMillis();
        // Nothing here calls this; a frame is counted only when the caller reports it.
        newFrameCount ++;
    }

    public void release() {
        surfaceTexture.release();
    }

    public void setOnFrameAvailableListener(SurfaceTexture.OnFrameAvailableListener onFrameAvailableListener) {
        surfaceTexture.setOnFrameAvailableListener(onFrameAvailableListener);
    }

    public void setDefaultBufferSize(int width, int height) {
        surfaceTexture.setDefaultBufferSize(width, height);
    }

    public SurfaceTexture getTexture() {
        return surfaceTexture;
    }

    public void getTransformMatrix(float[] matrix) {
        surfaceTexture.getTransformMatrix(matrix);
    }

    public int getTexName() {
        return texName;
    }

    public long getNewFrameTimestamp() {
        return newFrameTimestamp;
    }

    public long getNewFrameCount() {
        return newFrameCount;
    }

    public long getUpdateTexImageTimestamp() {
        return updateTexImageTimestamp;
    }

    public long getUpdateTexImageCount() {
        return updateTexImageCount;
    }

}
