package com.privodex.lib.gl.capture.manager;

import android.app.Activity;

import com.privodex.lib.gl.camera.JBGLCamera;
import com.privodex.lib.gl.capture.service.JBGLCapturePremiumService;
import com.privodex.lib.layout.JBLayout;
import com.privodex.lib.layout.JBLayoutCollection;
import com.privodex.lib.layout.JBLayoutDrawable;
import com.privodex.lib.layout.JBLayoutManager;
import com.privodex.lib.others.JBOrientation;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the layout collections the camera offers, the selected layout and the layout being
 * captured, and keeps the frame view and the Frames button in step with them.
 */
public class JBGLCaptureLayoutManager {

    private static JBGLCaptureLayoutManager manager;

    private final List<JBLayoutCollection> layoutCollections = new ArrayList<JBLayoutCollection>();
    private JBLayout selectedLayout;
    private JBLayout capturingLayout;

    public static JBGLCaptureLayoutManager newManager(Activity activity) {
        manager = new JBGLCaptureLayoutManager();
        return manager;
    }

    public static JBGLCaptureLayoutManager getManager() {
        return manager;
    }

    public static void releaseManager() {
        manager = null;
    }

    /**
     * Keeps the loaded collections with these names, in this order.
     */
    public void setLayoutKeys(ArrayList<String> keys) {
        layoutCollections.clear();
        for (String key : keys) {
            for (JBLayoutCollection collection : JBLayoutManager.getLayoutCollections()) {
                if (collection.name.equals(key)) {
                    layoutCollections.add(collection);
                }
            }
        }
    }

    public List<JBLayoutCollection> getLayoutCollections() {
        return layoutCollections;
    }

    /**
     * Starts a new capture with the selected layout, or the first layout when none is selected.
     * The frame keeps the layout as the screen shows it in every orientation; the pictures are
     * turned upright before they are composed.
     */
    public void resetCapturingLayout(JBOrientation orientation) {
        if (selectedLayout == null) {
            selectedLayout = layoutCollections.get(0).getLayouts().get(0);
        }
        capturingLayout = selectedLayout;
    }

    public JBLayout getCapturingLayout() {
        return capturingLayout;
    }

    public JBLayout getSelectedLayout() {
        return selectedLayout;
    }

    /**
     * The frame view shows the capturing layout and how many of its slots are filled.
     */
    public void refreshLayoutCameraViews() {
        JBGLCaptureViewManager.getManager().getFrameView().setLayout(capturingLayout,
                JBGLCaptureCameraManager.getManager().getShotCount());
    }

    /**
     * The frame view masks the preview outside the capturing layout's frame.
     */
    public void refreshLayoutCameraMask() {
        JBGLCaptureViewManager.getManager().getFrameView().setMaskRatio(capturingLayout.ratio);
    }

    public void refreshLayoutButtonViewImage() {
        JBGLCaptureViewManager.getManager().getOptionLayout().layoutView.imageView
                .setImageDrawable(new JBLayoutDrawable(selectedLayout));
    }

    public void refreshAfterSettingSelectedLayoutAndCapturingLayout(JBLayout layout) {
        selectedLayout = layout;
        resetCapturingLayout(JBGLCamera.getCamera().getScreenOrientation());
        refreshLayoutCameraViews();
        refreshLayoutCameraMask();
        refreshLayoutButtonViewImage();
    }

    /**
     * Whether the collection's layouts can be used: free, or bought.
     */
    public boolean isCollectionAvailable(JBLayoutCollection collection) {
        JBGLCapturePremiumService service = JBGLCapturePremiumService.getService();
        return !collection.premium
                || service.getOwnedInApp(JBGLCapturePremiumService.InAppType.FULL)
                || service.getOwnedInApp(JBGLCapturePremiumService.InAppType.LAYOUT);
    }

    /**
     * The user's choice: applied, and stored for the next start.
     */
    public void selectLayout(JBLayout layout) {
        JBGLCaptureCameraManager.getManager().resetIntervalShoot();
        refreshAfterSettingSelectedLayoutAndCapturingLayout(layout);
        JBGLCaptureStoreManager store = JBGLCaptureStoreManager.getManager();
        store.setString(JBGLCaptureStoreManager.Key.LAYOUT_COLLECTION, layout.getCollection().name);
        store.setString(JBGLCaptureStoreManager.Key.LAYOUT, layout.name);
        store.setString(JBGLCaptureStoreManager.Key.LAYOUT_DEFAULT, layout.name);
    }
}
