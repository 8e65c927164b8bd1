/*
 * Chains the child processes, each one's output feeding the next at full strength, then mixes the
 * final image over the untouched input at the group's opacity times strength.
 */
package com.privodex.lib.gl.capture.model;

import com.privodex.lib.engine.JBBitmapInfo;
import com.privodex.lib.engine.JBImage;

import java.util.ArrayList;
import java.util.List;

/**
 * Processes run one after another; the group's opacity blends their joint result over the input.
 */
public class JBGLCaptureProcessGroup extends JBGLCaptureProcess {

    private final List<JBGLCaptureProcess> processes = new ArrayList<JBGLCaptureProcess>();

    public void setName(String name) {
        this.name = name;
        this.keyName = name;
    }

    public void addProcess(JBGLCaptureProcess process) {
        processes.add(process);
    }

    public List<JBGLCaptureProcess> getProcesses() {
        return processes;
    }

    @Override
    public JBBitmapInfo apply(JBBitmapInfo src, float strength) {
        JBBitmapInfo current = src;
        for (JBGLCaptureProcess process : processes) {
            JBBitmapInfo next = process.apply(current, 1.0f);
            // src belongs to the caller, so only the intermediates this loop made are released.
            if (current != src) {
                JBImage.releaseBitmapInfo(current);
            }
            current = next;
        }
        // An empty group leaves current as src, so a copy keeps the result a new image.
        if (current == src) {
            return JBImage.Copy(src);
        }
        return mix(src, current, opacity * strength);
    }
}
