package com.privodex.lib.gl.process;

import com.privodex.lib.engine.JBBitmapInfo;
import com.privodex.lib.engine.JBImage;
import com.privodex.lib.others.JBOrientation;

import java.util.ArrayList;
import java.util.List;

/**
 * Processes run in order, as one process. A filter's live form is a group holding one process for
 * each of the filter's top-level processes, at the same index.
 */
public class JBGLProcessGroup extends JBGLProcess {

    private final List<JBGLProcess> processes = new ArrayList<JBGLProcess>();

    public JBGLProcessGroup(String keyName) {
        super(keyName);
    }

    public void addProcess(JBGLProcess process) {
        processes.add(process);
    }

    public JBGLProcess getProcess(int index) {
        return processes.get(index);
    }

    public int getProcessCount() {
        return processes.size();
    }

    @Override
    public void setOrientation(JBOrientation orientation) {
        super.setOrientation(orientation);
        for (JBGLProcess process : processes) {
            process.setOrientation(orientation);
        }
    }

    @Override
    public JBBitmapInfo process(JBBitmapInfo src) {
        JBBitmapInfo current = JBImage.Copy(src);
        for (JBGLProcess process : processes) {
            JBBitmapInfo next = process.process(current);
            JBImage.releaseBitmapInfo(current);
            current = next;
        }
        return current;
    }
}
