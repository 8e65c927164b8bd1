/*
 * Connects the capture screen's controls to the other managers. The constructor wires the option
 * bar and camera views at once, while the filter and layout panels are wired later through
 * initCollageAndThemeLayout. Choices that need no activity are applied to the camera and written
 * to the store manager right here; everything else leaves through send to the single listener. The
 * theme, collage and white balance panels share closePanels, so togglePanel leaves at most one of
 * them visible, and the back key reuses the same check.
 */
package com.privodex.lib.gl.capture.manager;

import android.app.Activity;
import android.view.View;

import com.privodex.lib.gl.camera.JBGLCamera;
import com.privodex.lib.gl.camera.JBGLCameraApiFeature;
import com.privodex.lib.gl.capture.model.JBGLCaptureFilter;
import com.privodex.lib.gl.capture.service.JBGLCapturePremiumService;
import com.privodex.lib.gl.capture.ui.flash.JBGLCaptureFlashView;
import com.privodex.lib.gl.capture.ui.layout.JBGLCaptureCollageLayout;
import com.privodex.lib.gl.capture.ui.option.JBGLCaptureOptionLayout;
import com.privodex.lib.gl.capture.ui.theme.JBGLCaptureThemeLayout;
import com.privodex.lib.gl.capture.ui.whitebalance.JBGLCaptureWhiteBalanceLayout;
import com.privodex.lib.layout.JBLayout;
import com.privodex.lib.others.JBResource;

/**
 * Wires the capture screen's buttons and panels. Choices made on the screen (filter and its
 * opacity, layout, blur, white balance, flash) are applied and stored here; what the activity
 * handles goes to its listener as an event.
 */
public class JBGLCaptureControlManager {

    /**
     * CANCEL comes from the gallery button, CAPTURE and STOP from the shutter or back key, SETTING
     * from the setting button, and SHOP and FREE from tapping a locked filter or layout.
     */
    public enum EventType {
        CANCEL, CAPTURE, STOP, SETTING, SHOP, FREE
    }

    /**
     * object: for SHOP the InAppType to offer (or null), for FREE the filter name.
     */
    public interface OnControlListener {
        void onControlEvent(EventType eventType, Object object);
    }

    /**
     * Each newManager replaces this instance and releaseManager clears it, so getManager returns
     * null before the first newManager and after a release.
     */
    private static JBGLCaptureControlManager manager;

    /**
     * Only one listener is kept; events raised while it is null are dropped by send.
     */
    private OnControlListener onControlListener;

    /**
     * The wiring runs in the constructor, so JBGLCaptureViewManager and its option layout and
     * camera views must already exist when newManager is called.
     */
    private JBGLCaptureControlManager() {
        wireOptionLayout(JBGLCaptureViewManager.getManager().getOptionLayout());
        wireCameraViews();
    }

    public static JBGLCaptureControlManager newManager(Activity activity) {
        manager = new JBGLCaptureControlManager();
        return manager;
    }

    public static JBGLCaptureControlManager getManager() {
        return manager;
    }

    public static void releaseManager() {
        manager = null;
    }

    public void setOnControlListener(OnControlListener onControlListener) {
        this.onControlListener = onControlListener;
    }

    private void send(EventType eventType, Object object) {
        if (onControlListener != null) {
            onControlListener.onControlEvent(eventType, object);
        }
    }

    private void wireOptionLayout(final JBGLCaptureOptionLayout optionLayout) {
        optionLayout.galleryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send(EventType.CANCEL, null);
            }
        });
        // The shutter only raises an event for the activity. During a timed series the same press
        // becomes STOP, so it cancels the countdown instead of asking for another shot.
        optionLayout.shutterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JBGLCaptureViewManager.getManager().hideTapHere(true);
                closePanels();
                send(JBGLCaptureCameraManager.getManager().isIntervalShooting() ? EventType.STOP : EventType.CAPTURE, null);
            }
        });
        optionLayout.settingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closePanels();
                send(EventType.SETTING, null);
            }
        });
        optionLayout.layoutView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePanel(JBGLCaptureViewManager.getManager().getCollageLayout());
            }
        });
        optionLayout.themeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePanel(JBGLCaptureViewManager.getManager().getThemeLayout());
            }
        });
        optionLayout.wbView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without white balance support the button does nothing and the panel never opens.
                if (JBGLCamera.getCamera().getCameraFeature().isSupportedWhiteBalance()) {
                    JBGLCaptureWhiteBalanceLayout wbLayout = JBGLCaptureViewManager.getManager().getWbLayout();
                    togglePanel(wbLayout);
                    // shown follows the panel's visibility after the toggle: true when it was just
                    // opened, false when it was just closed. closePanels also resets it to false.
                    wbLayout.shown = wbLayout.getVisibility() == View.VISIBLE;
                }
            }
        });
        optionLayout.blurView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The stored BLUR flag is read and its inverse written back, so the store holds
                // the state; the button and the blur circle follow it. The camera manager reads
                // this key when a frame is finished, so the change applies to frames finished
                // afterwards.
                boolean blur = !JBGLCaptureStoreManager.getManager().getBoolean(JBGLCaptureStoreManager.Key.BLUR);
                JBGLCaptureStoreManager.getManager().setBoolean(JBGLCaptureStoreManager.Key.BLUR, blur);
                optionLayout.blurView.imageView.setSelected(blur);
                JBGLCaptureViewManager.getManager().getBlurCircleView().setUseBlur(blur);
            }
        });
        optionLayout.timerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JBGLCaptureCameraManager cameraManager = JBGLCaptureCameraManager.getManager();
                // The timer state lives only in the camera manager and is not stored. The icon is
                // picked after the toggle, so it shows the new state.
                cameraManager.setTimerOn(!cameraManager.isTimerOn());
                optionLayout.timerView.imageView.setImageDrawable(JBResource.getDrawable(
                        cameraManager.isTimerOn() ? "camera_sub_timer_on" : "camera_sub_timer_off"));
            }
        });
    }

    private void wireCameraViews() {
        final JBGLCaptureViewManager viewManager = JBGLCaptureViewManager.getManager();
        viewManager.getWbLayout().setOnWhiteBalanceClickListener(new JBGLCaptureWhiteBalanceLayout.OnWhiteBalanceClickListener() {
            @Override
            public void onWhiteBalanceClick(View whiteBalanceView, JBGLCameraApiFeature.WhiteBalanceMode type) {
                // The mode is applied to the camera, stored as its int form so it can be restored,
                // and shown on the option bar button, in that order.
                JBGLCamera.getCamera().setWhiteBalance(type);
                JBGLCaptureStoreManager.getManager().setInt(JBGLCaptureStoreManager.Key.WHITE_BALANCE_MODE, type.asInt());
                viewManager.getOptionLayout().setWhiteBalanceButtonImageWithType(type);
            }
        });
        viewManager.getFlashView().setOnFlashListener(new JBGLCaptureFlashView.OnFlashListener() {
            @Override
            public void onFlashModeSelected(JBGLCameraApiFeature.FlashMode mode) {
                JBGLCamera.getCamera().setFlashMode(mode);
                JBGLCaptureStoreManager.getManager().setFlashMode(mode);
            }
        });
        viewManager.getPositionButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // switchCamera drops the slots filled so far before it switches on its own thread.
                // The shutter button is refreshed right after, so it already reflects the cleared
                // slots.
                closePanels();
                JBGLCaptureCameraManager.getManager().switchCamera();
                viewManager.refreshShutterButton();
            }
        });
        viewManager.getCameraInterfaceControl().setOnTap(new Runnable() {
            @Override
            public void run() {
                // A tap on the preview hides the hint and any open panel.
                viewManager.hideTapHere();
                closePanels();
            }
        });
    }

    /**
     * Wires the filter and frames panels, once they are built.
     */
    public void initCollageAndThemeLayout(Activity activity) {
        final JBGLCaptureViewManager viewManager = JBGLCaptureViewManager.getManager();
        viewManager.getThemeLayout().setOnThemeListener(new JBGLCaptureThemeLayout.OnThemeListener() {
            @Override
            public void onFilterClick(JBGLCaptureFilter filter) {
                JBGLCaptureThemeManager themeManager = JBGLCaptureThemeManager.getManager();
                // There are three outcomes. An available filter becomes current. A locked filter
                // marked freeWithReview sends FREE with its name. Any other locked filter sends
                // SHOP with FILTER and leaves the current filter unchanged.
                if (themeManager.isFilterAvailable(filter)) {
                    themeManager.setCurrentFilter(filter);
                    // The camera manager passes camera.currentProcess into each new
                    // JBGLCameraBitmap, so this assignment decides the filter of frames finished
                    // from now on.
                    JBGLCamera.getCamera().currentProcess = themeManager.getCurrentGLProcess();
                    storeCurrentFilter();
                    viewManager.refreshThemeViewsForCurrentFilter();
                } else if (filter.freeWithReview) {
                    send(EventType.FREE, filter.name);
                } else {
                    send(EventType.SHOP, JBGLCapturePremiumService.InAppType.FILTER);
                }
            }

            @Override
            public void onOpacityChanged(float opacity) {
                JBGLCaptureThemeManager.getManager().setCurrentOpacity(opacity);
                // Opacity is saved through the same map as the filter, so both are stored together
                // on every change.
                storeCurrentFilter();
            }
        });
        viewManager.getCollageLayout().setOnCollageListener(new JBGLCaptureCollageLayout.OnCollageListener() {
            @Override
            public void onLayoutClick(JBLayout layout) {
                // Availability is checked for the layout's collection, not for the layout itself.
                // A locked collection sends SHOP with LAYOUT and keeps the current selection.
                if (JBGLCaptureLayoutManager.getManager().isCollectionAvailable(layout.getCollection())) {
                    JBGLCaptureLayoutManager.getManager().selectLayout(layout);
                    viewManager.getCollageLayout().refreshSelectedLayoutButton();
                    viewManager.refreshShutterButton();
                } else {
                    send(EventType.SHOP, JBGLCapturePremiumService.InAppType.LAYOUT);
                }
            }
        });
    }

    private void storeCurrentFilter() {
        // The whole current-filter map is written under the FILTER key's string name, replacing
        // the one stored before.
        JBGLCaptureStoreManager.getManager().setMap(JBGLCaptureStoreManager.Key.FILTER.toString(),
                JBGLCaptureThemeManager.getManager().getCurrentFilterMap());
    }

    /**
     * Shows panel alone, or hides it when it is up.
     */
    private void togglePanel(View panel) {
        // Visibility must be read before closePanels, which hides this panel too. If the panel is
        // open, show is false and it stays hidden; if it is closed, the others are hidden and this
        // one is shown.
        boolean show = panel.getVisibility() != View.VISIBLE;
        closePanels();
        panel.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Closes the open panels; true if one was open.
     */
    private boolean closePanels() {
        JBGLCaptureViewManager viewManager = JBGLCaptureViewManager.getManager();
        boolean open = false;
        // Panels that are null are skipped, and only visible ones count toward the result.
        for (View panel : new View[] {viewManager.getThemeLayout(), viewManager.getCollageLayout(), viewManager.getWbLayout()}) {
            if (panel != null && panel.getVisibility() == View.VISIBLE) {
                panel.setVisibility(View.INVISIBLE);
                open = true;
            }
        }
        viewManager.getWbLayout().shown = false;
        return open;
    }

    /**
     * Back closes an open panel, or stops a timed series; false when there was neither.
     */
    public boolean onBackPressed() {
        // Closing a panel comes first, so during a timed series with a panel open, the first back
        // press only closes the panel and a second one sends STOP.
        if (closePanels()) {
            return true;
        }
        if (JBGLCaptureCameraManager.getManager().isIntervalShooting()) {
            send(EventType.STOP, null);
            return true;
        }
        return false;
    }
}
