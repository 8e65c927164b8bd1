/*
 * A row of three flash icons built through the parent's resource-list and size hooks. A tap on an
 * icon reports the matching mode, while setFlashMode selects an icon without reporting anything.
 * The icon resources, MODES and the child indices of buttonsView share one order (off, auto, on),
 * so a change to one must be matched in the others.
 */
package com.privodex.lib.gl.capture.ui.flash;

import android.content.Context;
import android.view.View;

import com.privodex.lib.gl.camera.JBGLCameraApiFeature;
import com.privodex.lib.others.JBResource;
import com.privodex.lib.others.geometry.JBSize;
import com.privodex.lib.ui.JBCloseAreaListView;

import java.util.ArrayList;

/**
 * The flash button: its row offers off, auto and on; the choice goes to the listener.
 */
public class JBGLCaptureFlashView extends JBCloseAreaListView {

    public interface OnFlashListener {
        void onFlashModeSelected(JBGLCameraApiFeature.FlashMode mode);
    }

    /**
     * Row order; the index of a button is its index here.
     */
    public static final JBGLCameraApiFeature.FlashMode[] MODES = {
            JBGLCameraApiFeature.FlashMode.OFF, JBGLCameraApiFeature.FlashMode.AUTO, JBGLCameraApiFeature.FlashMode.ON};

    private OnFlashListener flashListener;

    public JBGLCaptureFlashView(Context context) {
        super(context);
    }

    @Override
    public void initViewResorceList() {
        viewResList = new ArrayList<String>();
        viewResList.add("camera_flash_off");
        viewResList.add("camera_flash_auto");
        viewResList.add("camera_flash_on");
    }

    @Override
    public void initViewSize() {
        // Icon side and spacing come from dimension resources and are truncated to whole pixels.
        int length = (int) JBResource.getDimension("capture_flash_icon_length");
        viewSize = new JBSize<Integer>(length, length);
        viewSpacingLength = (int) JBResource.getDimension("capture_flash_icon_spacing");
    }

    public void setOnFlashListener(OnFlashListener flashListener) {
        this.flashListener = flashListener;
    }

    /**
     * Shows mode as the current choice without reporting it.
     */
    public void setFlashMode(JBGLCameraApiFeature.FlashMode mode) {
        // A mode not found in MODES leaves the selection unchanged.
        for (int i = 0; i < MODES.length; i++) {
            if (MODES[i] == mode) {
                setSelecteItem(i);
            }
        }
    }

    @Override
    public void childClick(View v) {
        // indexOfChild returns -1 when v is not a child of the row, and then nothing is reported.
        int index = buttonsView.indexOfChild(v);
        if (flashListener != null && index >= 0) {
            flashListener.onFlashModeSelected(MODES[index]);
        }
    }

    @Override
    public void mainChildClick(View v) {
    }
}
