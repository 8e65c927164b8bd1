package com.privodex.lib.gl.capture.manager;

import android.app.Activity;

import com.privodex.lib.gl.capture.model.JBGLCaptureFilter;
import com.privodex.lib.gl.capture.model.JBGLCaptureProcess;
import com.privodex.lib.gl.capture.model.JBGLCaptureTheme;
import com.privodex.lib.gl.capture.service.JBGLCapturePremiumService;
import com.privodex.lib.gl.capture.util.JBGLCaptureThemeParser;
import com.privodex.lib.gl.process.JBGLProcess;
import com.privodex.lib.gl.process.JBGLProcessGroup;
import com.privodex.lib.others.JBOrientation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the filter themes and the current filter with its live process group. Each filter keeps
 * its group, and so its opacities, while the manager lives, unless the filter resets its opacity.
 */
public class JBGLCaptureThemeManager {

    private static JBGLCaptureThemeManager manager;
    private static List<JBGLCaptureTheme> themes = new ArrayList<JBGLCaptureTheme>();

    private final Map<JBGLCaptureFilter, JBGLProcessGroup> processGroups = new HashMap<JBGLCaptureFilter, JBGLProcessGroup>();
    private JBGLCaptureFilter currentFilter;
    private JBGLProcessGroup currentGLProcess;
    private JBOrientation orientation;

    public static JBGLCaptureThemeManager newManager(Activity activity) {
        manager = new JBGLCaptureThemeManager();
        return manager;
    }

    public static JBGLCaptureThemeManager getManager() {
        return manager;
    }

    public static void releaseManager() {
        manager = null;
    }

    /**
     * Loads the themes from an XML asset (see JBGLCaptureThemeParser).
     */
    public static void setThemes(String assetPath) {
        themes = JBGLCaptureThemeParser.parse(assetPath);
    }

    public static List<JBGLCaptureTheme> getThemes() {
        return themes;
    }

    /**
     * Makes filter current. Its group is built the first time, and again whenever the filter
     * resets its opacity; a new group starts every process at the filter's default opacity.
     */
    public void setCurrentFilter(JBGLCaptureFilter filter) {
        JBGLProcessGroup group = processGroups.get(filter);
        if (group == null || filter.resetOpacity) {
            group = new JBGLProcessGroup(filter.name);
            for (JBGLCaptureProcess process : filter.getProcesses()) {
                JBGLProcess glProcess = new JBGLProcess(process);
                glProcess.setOpacity(filter.defaultOpacity);
                group.addProcess(glProcess);
            }
            processGroups.put(filter, group);
        }
        currentFilter = filter;
        currentGLProcess = group;
        if (orientation != null) {
            group.setOrientation(orientation);
        }
    }

    public JBGLCaptureFilter getCurrentFilter() {
        return currentFilter;
    }

    public String getCurrentFilterName() {
        return currentFilter.name;
    }

    public JBGLProcess getCurrentGLProcess() {
        return currentGLProcess;
    }

    public void refreshCurrentGLProcess(JBOrientation orientation) {
        this.orientation = orientation;
        currentGLProcess.setOrientation(orientation);
    }

    /**
     * The current filter's opacity: its first process's, or 1 when it has none.
     */
    public float getCurrentOpacity() {
        return currentGLProcess.getProcessCount() > 0 ? currentGLProcess.getProcess(0).getOpacity() : 1.0f;
    }

    /**
     * Sets every process of the current filter to opacity.
     */
    public void setCurrentOpacity(float opacity) {
        for (int i = 0; i < currentGLProcess.getProcessCount(); i++) {
            currentGLProcess.getProcess(i).setOpacity(opacity);
        }
    }

    /**
     * The current filter as it is stored: its name under FILTER_NAME_KEY and each process's
     * opacity under the process's key name.
     */
    public Map<String, String> getCurrentFilterMap() {
        Map<String, String> map = new HashMap<String, String>();
        map.put(JBGLCaptureFilter.FILTER_NAME_KEY, currentFilter.name);
        for (int i = 0; i < currentGLProcess.getProcessCount(); i++) {
            JBGLProcess process = currentGLProcess.getProcess(i);
            map.put(process.keyName, String.valueOf(process.getOpacity()));
        }
        return map;
    }

    /**
     * Whether filter can be used: free, bought, or freed by review.
     */
    public boolean isFilterAvailable(JBGLCaptureFilter filter) {
        JBGLCapturePremiumService service = JBGLCapturePremiumService.getService();
        return !filter.premium
                || service.getOwnedInApp(JBGLCapturePremiumService.InAppType.FULL)
                || service.getOwnedInApp(JBGLCapturePremiumService.InAppType.FILTER)
                || (filter.freeWithReview && service.getFreed(JBGLCapturePremiumService.FreeType.FILTER));
    }
}
