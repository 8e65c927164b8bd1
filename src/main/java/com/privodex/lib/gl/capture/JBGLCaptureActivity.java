/*
 * Runs a full-screen capture screen. onCreate creates the shared theme, layout, store, camera,
 * view, sensor and control managers and the setting, premium and log services, and release tears
 * them down again. Camera events drive the flow: surface creation opens the camera on a new
 * thread, cameraOpened does one-time setup (default filter, layout keys, stored filter, layout and
 * white balance) and then starts the preview, and configureCamera reapplies focus, white balance,
 * blur centre and flash on each start. A capture event shoots through the camera manager, and the
 * final-shot callbacks hand the image to a preview manager, whose presence stops resume and pause
 * from touching the camera. Setting and shop overlays stop the camera when they appear and restart
 * and reconfigure it when they close, with all touch events ignored during those transitions.
 */
package com.privodex.lib.gl.capture;

import android.animation.AnimatorSet;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import com.privodex.lib.control.JBCInteraction;
import com.privodex.lib.control.JBCLog;
import com.privodex.lib.control.app.JBCActivity;
import com.privodex.lib.control.inapp.JBCAbstractInAppView;
import com.privodex.lib.gl.camera.JBGLCamera;
import com.privodex.lib.gl.camera.JBGLCameraApiFeature;
import com.privodex.lib.gl.camera.JBGLCameraBitmap;
import com.privodex.lib.gl.capture.manager.JBGLCaptureCameraManager;
import com.privodex.lib.gl.capture.manager.JBGLCaptureControlManager;
import com.privodex.lib.gl.capture.manager.JBGLCaptureLayoutManager;
import com.privodex.lib.gl.capture.manager.JBGLCaptureSensorManager;
import com.privodex.lib.gl.capture.manager.JBGLCaptureStoreManager;
import com.privodex.lib.gl.capture.manager.JBGLCaptureThemeManager;
import com.privodex.lib.gl.capture.manager.JBGLCaptureViewManager;
import com.privodex.lib.gl.capture.model.JBGLCaptureFilter;
import com.privodex.lib.gl.capture.model.JBGLCaptureTheme;
import com.privodex.lib.gl.capture.service.JBGLCaptureLogService;
import com.privodex.lib.gl.capture.service.JBGLCapturePremiumService;
import com.privodex.lib.gl.capture.service.JBGLCaptureSettingService;
import com.privodex.lib.gl.preview.manager.JBGLCapturePreviewManager;
import com.privodex.lib.gl.process.JBGLProcess;
import com.privodex.lib.gl.process.JBGLProcessGroup;
import com.privodex.lib.layout.JBLayout;
import com.privodex.lib.layout.JBLayoutCollection;
import com.privodex.lib.layout.JBLayoutSetting;
import com.privodex.lib.others.JBAnimator;
import com.privodex.lib.others.JBDevice;
import com.privodex.lib.others.JBFeature;
import com.privodex.lib.others.JBMetadata;
import com.privodex.lib.others.JBOrientation;
import com.privodex.lib.others.JBThread;
import com.privodex.lib.others.JBThread.Type;
import com.privodex.lib.others.geometry.JBPoint;
import com.minovo.nicecam.setting.SettingLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Acts as the callback target for all the listed interfaces. The camera, setting and premium
 * callbacks are registered in onCreate, the control, orientation and shoot listeners in
 * cameraOpened, and the preview listener in cameraFinalShootPrepared.
 */
public class JBGLCaptureActivity extends JBCActivity
        implements JBGLCamera.CameraOperationCallback,
            JBGLCaptureSensorManager.OrientationCallback,
            JBGLCaptureControlManager.OnControlListener,
            JBGLCaptureCameraManager.ShootCallback,
            JBGLCapturePreviewManager.OnPreviewListener,
            JBGLCaptureSettingService.Callback,
            JBGLCapturePremiumService.Callback {

    private static final String TAG = "JBGLCaptureActivity";

    /**
     * Guards the one-time setup in cameraOpened. It becomes true only at the end of that setup and
     * is not cleared anywhere in this class, so later camera openings skip straight to starting
     * the preview.
     */
    protected boolean isCameraOpened = false;

    /**
     * Stays null until the final shot is prepared, and is released and cleared in onDestroy. While
     * it is non-null, onResume and onPause leave the camera alone, back presses go to it, and
     * cameraOpened does not restart the preview.
     */
    protected JBGLCapturePreviewManager previewController;
    /**
     * Value logged for both cancel events in onControlEvent. Callers can replace it through
     * setBasicCancelEventValue.
     */
    private String basicCancelEventValue = "Cancel";

    /**
     * released makes release run its teardown at most once. releasing is set at the start of
     * teardown and never cleared, and sensorOrientationChanged checks it so that orientation
     * callbacks arriving mid-teardown are dropped.
     */
    protected boolean released = false;
    protected boolean releasing = false;

    /**
     * Set to true in the start completion of startCamera and to false in the stop completion of
     * stopCamera. sensorOrientationChanged ignores orientation changes while it is false.
     */
    public boolean startedCamera = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Sets window options
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Window features must be requested before setContentView, which is why this call comes
        // before the content view is set further down.
        requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Camera theme manager
        JBGLCaptureThemeManager.newManager(this);

        // Camera layout manager
        JBGLCaptureLayoutManager.newManager(this);

        // Camera store manager
        JBGLCaptureStoreManager.newManager(this);

        // Creates camera manager
        JBGLCaptureCameraManager.newManager(this, JBGLCaptureStoreManager.getManager().getDefaultOptionsSetDefaultCameraPosition());
        // Registered straight after the camera manager is created, so the surface and open
        // callbacks from the camera reach this activity from the start.
        JBGLCamera.getCamera().setCameraOperationCallback(this);

        // Camera view manager
        JBGLCaptureViewManager.newManager(this);

        // Camera sensor manager
        JBGLCaptureSensorManager.newManager(this);

        // Camera control manager
        JBGLCaptureControlManager.newManager(this);

        // Capture setting service
        JBGLCaptureSettingService.newService();
        // The service callbacks route setting changes and overlay open/close events back to this
        // activity, which stops and restarts the camera around them.
        JBGLCaptureSettingService.getService().setServiceCallback(this);

        // Capture premium service
        JBGLCapturePremiumService.newService();
        // Purchase, free-unlock and shop open/close events come back through this callback.
        JBGLCapturePremiumService.getService().setServiceCallback(this);

        // Capture log service
        JBGLCaptureLogService.newService();

        // Orientation use stays off while the screen is being built. It is switched on only after
        // the subviews are first shown, in the completion set up in cameraOpened.
        JBGLCaptureStoreManager.getManager().useOrientation = false;

        // Hides capture subviews for creation
        JBGLCaptureViewManager.getManager().hideSubViewsForCreate();

        // Inits updating location
        JBGLCaptureSensorManager.getManager().initUpdatingLocation();

        // The root layout comes from the view manager, so the view manager must already exist at
        // this point.
        setContentView(JBGLCaptureViewManager.getManager().getRootLayout());

        JBFeature.performRequestPermissions();
    }

    /**
     * Releases the managers and services in a fixed order, sensor and control first and the
     * services last. released is set only after every release call has returned, while releasing
     * is set at entry so that orientation work stops at once.
     */
    public void release() {
        if (!released) {
            releasing = true;

            // Camera sensor manager
            JBGLCaptureSensorManager.releaseManager();

            // Camera control manager
            JBGLCaptureControlManager.releaseManager();

            // Camera view manager
            JBGLCaptureViewManager.releaseManager();

            // Camera manager
            JBGLCaptureCameraManager.releaseManager();

            // Camera store manager
            JBGLCaptureStoreManager.releaseManager();

            // Camera theme manager
            JBGLCaptureThemeManager.releaseManager();

            // Camera layout manager
            JBGLCaptureLayoutManager.releaseManager();

            // Capture setting service
            JBGLCaptureSettingService.releaseService();
            JBGLCapturePremiumService.releaseService();

            // Capture log service
            JBGLCaptureLogService.releaseService();

            released = true;
        }
    }

    @Override
    public void onResume() {
        // Dims the system bars on every resume; onDestroy restores them to visible.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);

        // Runs only when no preview is showing. If the camera surface already exists, as it does
        // when resuming after a pause, the camera is started here. Otherwise cameraSurfaceCreated
        // opens it and cameraOpened starts it.
        if (previewController == null) {
            if (JBGLCamera.getCamera().isSurfaceContained()) {
                startAndConfigureCamera(0);
            }

            // The tap-here hint is reshown only when the theme and collage layouts exist and are
            // hidden and no setting layout or shop view is up. The hint is hidden first and then
            // shown again.
            if (JBGLCaptureViewManager.getManager().getThemeLayout() != null && !JBGLCaptureViewManager.getManager().getThemeLayout().isShown() &&
                    JBGLCaptureViewManager.getManager().getCollageLayout() != null && !JBGLCaptureViewManager.getManager().getCollageLayout().isShown() &&
                    JBGLCaptureSettingService.getService().settingLayout == null &&
                    JBGLCapturePremiumService.getService().getShopView() == null) {
                JBGLCaptureViewManager.getManager().hideTapHere(true);
                JBGLCaptureViewManager.getManager().showTapHere();
            }
        }

        super.onResume();

        Log.e(TAG, "onResume");
    }

    @Override
    public void onPause() {
        // Stops the camera and hides the hint only in live-capture mode. While a preview exists,
        // the preview flow decides what happens to the camera.
        if (previewController == null) {
            JBGLCamera.getCamera().stop();

            JBGLCaptureViewManager.getManager().hideTapHere();
        }

        super.onPause();

        Log.e(TAG, "onPause");
    }

    @Override
    public void onDestroy() {
        // Managers and services are released before the window flags are restored and the preview
        // is released.
        release();

        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);

        if (previewController != null) {
            previewController.release();
            previewController = null;
        }

        super.onDestroy();

        Log.e(TAG, "onDestroy");
    }

    @Override
    public void onBackPressed() {
        Log.e(TAG, "onBackPressed");

        // Back presses are handled in priority order: shop, then settings, then the preview, then
        // the control manager, and only if none of these consumes the press does the default back
        // behaviour run. For the shop, the close path (which restarts the camera) runs only when
        // the service consumed the press and no shared in-app view remains.
        if (JBGLCapturePremiumService.getService().onBackPressed()) {
            if (JBCAbstractInAppView.getSharedInAppView() == null) {
                premiumServiceShopWillClose(JBGLCapturePremiumService.getService(), JBGLCapturePremiumService.getService().getShopView());
            }
        } else if (JBGLCaptureSettingService.getService().onBackPressed()) {
            settingServiceViewWillClose(JBGLCaptureSettingService.getService(), JBGLCaptureSettingService.getService().settingLayout);
        } else {
            if (previewController != null) {
                previewController.onBackPressed();
            } else {
                if (!JBGLCaptureControlManager.getManager().onBackPressed()) {
                    super.onBackPressed();
                }
            }
        }
    }

    @Override
    public void cameraSurfaceCreated() {
        // Opening the camera is done on a new thread, so the surface callback returns without
        // waiting for it. The camera then reports back through cameraOpened.
        JBThread.runAsync(new Runnable() {
            @Override
            public void run() {
                // Open Camera
                JBGLCamera.getCamera().openCamera();
            }
        }, JBThread.Type.NEW);
    }

    @Override
    public void cameraSurfaceDestroyed() {
        // Any exception during teardown is printed and swallowed; if destroyCamera throws,
        // destroyBuffers is skipped.
        try {
            // Close Camera
            JBGLCamera.getCamera().destroyCamera();
            JBGLCamera.getCamera().destroyBuffers();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void cameraOpened() {
        // The flag is captured before it is flipped at the end of setup, so the start completion
        // below can tell a first opening, which must reveal the subviews, from a later one.
        final boolean alreadyOpened = isCameraOpened;
        if (! isCameraOpened) {
            // Polls every 10 ms until isInitialized reports true. As shown, isInitialized returns
            // true, so the loop exits at once unless a subclass overrides it.
            while (!isInitialized()) {
                try {
                    Thread.currentThread().sleep(10);
                } catch (Exception e) {
                }
            }

            // The default filter is the first filter of the first theme, so at least one theme
            // with at least one filter must exist; otherwise get(0) throws.
            JBGLCaptureFilter filter = JBGLCaptureThemeManager.getThemes().get(0).getFilters().get(0);
            JBGLCaptureThemeManager.getManager().setCurrentFilter(filter);

            // Caps the layout pixel count at the largest camera capture area; for example, a 4000
            // by 3000 maximum gives a limit of 12,000,000 pixels.
            JBLayoutSetting.limitPixelsCount = JBDevice.getMaximumCameraCaptureSize().height * JBDevice.getMaximumCameraCaptureSize().width;

            // Layout keys
            ArrayList<String> locks = new ArrayList<String>();
            locks.add("Basic");
            locks.add("Square");
            locks.add("Special");
            locks.add("Magazine");

            // Four collection keys are handed to the layout manager before any layout views are
            // built or refreshed.
            JBGLCaptureLayoutManager.getManager().setLayoutKeys(locks);

            // init views
            JBGLCaptureViewManager.getManager().initCollageAndThemeLayout(this);

            // control views
            JBGLCaptureControlManager.getManager().initCollageAndThemeLayout(this);

            // layout
            JBGLCaptureLayoutManager.getManager().resetCapturingLayout(JBGLCamera.getCamera().getScreenOrientation());
            // The capturing layout is reset for the current screen orientation and then its camera
            // views, mask and button image are refreshed, in that order.
            JBGLCaptureLayoutManager.getManager().refreshLayoutCameraViews();
            JBGLCaptureLayoutManager.getManager().refreshLayoutCameraMask();
            JBGLCaptureLayoutManager.getManager().refreshLayoutButtonViewImage();

            // Set Listeners
            JBGLCaptureControlManager.getManager().setOnControlListener(this);
            JBGLCaptureSensorManager.getManager().setOrientationCallback(this);
            JBGLCaptureCameraManager.getManager().setShootListener(this);

            // Restores the stored filter and its process opacities
            Map<String, String> filterMap = JBGLCaptureStoreManager.getManager().getMap(JBGLCaptureStoreManager.Key.FILTER.toString());
            // The stored map holds the filter name under FILTER_NAME_KEY and one opacity string
            // per process, keyed by that process's keyName. For example, an entry "keyA" -> "0.5"
            // gives the process whose keyName is keyA an opacity of 0.5f. A missing name or
            // opacity entry throws, and the catch below prints it, leaving whatever filter and
            // opacities were already applied.
            if (filterMap != null) {
                try {
                    if (!filterMap.isEmpty()) {
                        String filterName = filterMap.get(JBGLCaptureFilter.FILTER_NAME_KEY);

                        boolean filterSetted = false;

                        for (JBGLCaptureTheme theme : JBGLCaptureThemeManager.getManager().getThemes()) {
                            for (JBGLCaptureFilter jbFilter : theme.getFilters()) {
                                if (filterName.equals(jbFilter.name)) {
                                    JBGLCaptureThemeManager.getManager().setCurrentFilter(jbFilter);
                                    // The current GL process is cast to a group whose processes
                                    // are matched by index to the filter's process list.
                                    JBGLProcessGroup currentProcessGroup = (JBGLProcessGroup) JBGLCaptureThemeManager.getManager().getCurrentGLProcess();

                                    for (int i = 0; i < jbFilter.getProcesses().size(); i++) {
                                        JBGLProcess process = currentProcessGroup.getProcess(i);
                                        process.setOpacity(Float.valueOf(filterMap.get(process.keyName)));
                                    }

                                    filterSetted = true;
                                }
                            }

                            // Stops at the first theme that contained a matching filter name;
                            // within that theme, every filter with that name is applied in turn.
                            if (filterSetted) {
                                break;
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Points the camera's rendering at the restored (or default) filter's GL process.
            JBGLCamera.getCamera().currentProcess = JBGLCaptureThemeManager.getManager().getCurrentGLProcess();

            JBGLCaptureViewManager.getManager().showHideFilterNameLabelButtonViewWithShow(false, false);
            JBGLCaptureViewManager.getManager().refreshThemeViewsForCurrentFilter();

            // Setting Layout
            if (JBGLCaptureLayoutManager.getManager().getLayoutCollections().size() > 1) {
                String collectionName = JBGLCaptureStoreManager.getManager().getString(JBGLCaptureStoreManager.Key.LAYOUT_COLLECTION);
                String layoutName = JBGLCaptureStoreManager.getManager().getString(JBGLCaptureStoreManager.Key.LAYOUT);

                if (collectionName != null && layoutName != null) {
                    if (!collectionName.equals("") && !layoutName.equals("")) {
                        boolean isFound = false;
                        JBLayout desiredLayout = null;
                        for (JBLayoutCollection collection : JBGLCaptureLayoutManager.getManager().getLayoutCollections()) {
                            if (collection.name.equals(collectionName)) {
                                for (JBLayout layout : collection.getLayouts()) {
                                    if (layout.name.equals(layoutName)) {
                                        desiredLayout = layout;
                                        isFound = true;
                                        break;
                                    }
                                }

                                if (isFound) {
                                    break;
                                }
                            }
                        }

                        restoreStoredLayout(desiredLayout);
                    } else {
                        JBGLCaptureLayoutManager.getManager().refreshLayoutButtonViewImage();
                    }
                } else {
                    JBGLCaptureLayoutManager.getManager().refreshLayoutButtonViewImage();
                }
            } else {
                // With a single collection, only the default layout name is used and every
                // collection is searched. There is no break, so the last layout with that name
                // wins.
                String layoutName = JBGLCaptureStoreManager.getManager().getString(JBGLCaptureStoreManager.Key.LAYOUT_DEFAULT);

                if (layoutName != null) {
                    if (!layoutName.equals("")) {
                        JBLayout desiredLayout = null;
                        for (JBLayoutCollection collection: JBGLCaptureLayoutManager.getManager().getLayoutCollections()) {
                            for (JBLayout layout : collection.getLayouts()) {
                                if (layout.name.equals(layoutName)) {
                                    desiredLayout = layout;
                                }
                            }
                        }

                        restoreStoredLayout(desiredLayout);
                    } else {
                        JBGLCaptureLayoutManager.getManager().refreshLayoutButtonViewImage();
                    }
                } else {
                    JBGLCaptureLayoutManager.getManager().refreshLayoutButtonViewImage();
                }
            }

            JBGLCaptureCameraManager.getManager().refreshFrontReverse();

            // White Balance
            if (JBGLCaptureStoreManager.getManager().getInt(JBGLCaptureStoreManager.Key.WHITE_BALANCE_MODE) != -1) {
                JBGLCameraApiFeature.WhiteBalanceMode wbMode = JBGLCameraApiFeature.WhiteBalanceMode.fromInt(JBGLCaptureStoreManager.getManager().getInt(JBGLCaptureStoreManager.Key.WHITE_BALANCE_MODE));
                JBGLCaptureViewManager.getManager().getWbLayout().setCurrentType(wbMode);
                if (JBGLCamera.getCamera().getCameraFeature().isSupportedWhiteBalance()) {
                    JBGLCaptureViewManager.getManager().getOptionLayout().setWhiteBalanceButtonImageWithType(wbMode);
                    JBGLCaptureViewManager.getManager().getOptionLayout().setWhiteBalanceButtonImageEnable(true);
                } else {
                    JBGLCamera.getCamera().setWhiteBalance(JBGLCameraApiFeature.WhiteBalanceMode.AUTO);
                    JBGLCaptureViewManager.getManager().getOptionLayout().setWhiteBalanceButtonImageWithType(JBGLCameraApiFeature.WhiteBalanceMode.AUTO);
                    JBGLCaptureViewManager.getManager().getOptionLayout().setWhiteBalanceButtonImageEnable(false);
                }
            }

            isCameraOpened = true;
        }

        // The preview is started only when no preview controller exists. The completion runs on
        // the main thread once the camera has started.
        if (previewController == null) {
            JBGLCamera.getCamera().currentProcess = JBGLCaptureThemeManager.getManager().getCurrentGLProcess();

            this.startCamera(0, Type.NEW, new Runnable() {
                @Override
                public void run() {
                    try {
                        if (! alreadyOpened) {
                            // Runs only on the first opening: the subviews are revealed, and once
                            // that finishes, orientation use is enabled and the tap-here hint is
                            // shown.
                            JBGLCaptureViewManager.getManager().showSubViewsForCreate(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        JBGLCaptureStoreManager.getManager().useOrientation = true;
                                        JBGLCaptureViewManager.getManager().showTapHere();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }

                        // The focus view is enabled when either metering or focus is supported.
                        if (JBGLCamera.getCamera().getCameraFeature().isSupportedMetering() || JBGLCamera.getCamera().getCameraFeature().isSupportedFocus()) {
                            JBGLCaptureViewManager.getManager().getCameraInterfaceControl().setFocusViewEnabled(true);
                        } else {
                            JBGLCaptureViewManager.getManager().getCameraInterfaceControl().setFocusViewEnabled(false);
                        }

                        JBGLCaptureViewManager.getManager().getBlurCircleView().setUseBlur(JBGLCaptureStoreManager.getManager().getBoolean(JBGLCaptureStoreManager.Key.BLUR));

                        // Configures the camera after it has started, so the focus, white balance
                        // and flash defaults apply to the running camera.
                        configureCamera();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

        }
    }

    /**
     * Applies a stored layout found among the collections, or, when it no longer exists (null),
     * keeps the current layout and refreshes its button.
     */
    private void restoreStoredLayout(JBLayout desiredLayout) {
        if (desiredLayout != null) {
            // Cached capturing values are cleared before switching, so nothing from the previous
            // layout carries over to the new one.
            JBGLCamera.getCamera().clearCapturingValuesAndCaches();

            JBGLCaptureLayoutManager.getManager().refreshAfterSettingSelectedLayoutAndCapturingLayout(desiredLayout);
            JBGLCaptureViewManager.getManager().getCollageLayout().setSelectedCollection(desiredLayout.getCollection());
            JBGLCaptureViewManager.getManager().getCollageLayout().refreshSelectedLayoutButton();
        } else {
            JBGLCaptureLayoutManager.getManager().refreshLayoutButtonViewImage();
        }
    }

    public void startCamera(float delay, Type type, final Runnable completion) {
        // If there is no camera, nothing happens and the completion never runs. startedCamera is
        // set before sensorOrientationChanged is called because that method ignores every call
        // while the flag is false. This pushes the current sensor orientation onto the freshly
        // started camera before the completion is posted to the main thread.
        if (JBGLCamera.getCamera() != null) {
            JBGLCamera.getCamera().start(delay, type, new Runnable() {
                @Override
                public void run() {
                    startedCamera = true;

                    try {
                        sensorOrientationChanged(JBGLCaptureSensorManager.getManager().getScreenOrientation());
                        JBGLCaptureViewManager.getManager().refreshViewsWhenInitCompleted();
                        JBGLCaptureViewManager.getManager().getZoomView().refreshViews();

                        JBThread.runAsyncOnMain(new Runnable() {
                            @Override
                            public void run() {
                                if (completion != null) {
                                    completion.run();
                                }
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    public void startAndConfigureCamera(float delay) {
        // Starts on a new thread after the given delay and reapplies the camera defaults once the
        // camera is running.
        startCamera(delay, Type.NEW, new Runnable() {
            @Override
            public void run() {
                configureCamera();
            }
        });
    }

    public void stopCamera(float delay, Type type, final Runnable completion) {
        try {
            // The completion is posted to the main thread and startedCamera is cleared only when
            // the stop finishes, so orientation updates keep running until then. Exceptions thrown
            // while requesting the stop are printed and swallowed.
            JBGLCamera.getCamera().stop(delay, type, new Runnable() {
                @Override
                public void run() {
                    if (completion != null) {
                        JBThread.runAsyncOnMain(completion);
                    }

                    startedCamera = false;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // JBGLCaptureControlManager.OnControlListener
    @Override
    public void onControlEvent(JBGLCaptureControlManager.EventType eventType, Object object) {
        // log service
        if (JBGLCaptureControlManager.EventType.CANCEL == eventType) {
            // A cancel event is logged twice, as a first action and as a basic camera event, using
            // the same replaceable value.
            JBGLCaptureLogService.getService().logEventFirstAction(JBCLog.getParam("FirstAction", this.getBasicCancelEventValue()));

            JBGLCaptureLogService.getService().logEventCameraBasic(JBCLog.getParam("Camera", this.getBasicCancelEventValue()));
        } else if (JBGLCaptureControlManager.EventType.CAPTURE == eventType) {
            // Logging
            String themeName = JBGLCaptureThemeManager.getManager().getCurrentFilter().theme.name;
            String filterName = JBGLCaptureThemeManager.getManager().getCurrentFilterName();

            // Spaces are removed from the theme name before logging; for example, "Film Pack" is
            // logged as "FilmPack".
            themeName = themeName.replace(" ", "");

            // All Logging
            JBGLCaptureLogService.getService().logEventCameraFilter(JBCLog.getParams(
                "FilterPack", themeName,
                "All", filterName
            ));

            // A second event logs the filter under its theme name, in addition to the per-pack and
            // all-filters event above.
            JBGLCaptureLogService.getService().logEventCameraFilterPack(JBCLog.getParams(
                themeName, filterName
            ));

            // Front facing Logging
            boolean isFrontFacing = JBGLCamera.getCamera().isFrontFacing();

            if (isFrontFacing) {
                JBGLCaptureLogService.getService().logEventCameraBasic(JBCLog.getParam("CameraPosition", "Front"));
            } else {
                JBGLCaptureLogService.getService().logEventCameraBasic(JBCLog.getParam("CameraPosition", "Back"));
            }

            // The results of the shot come back through the ShootCallback methods below: the
            // interval start, the final-shot preparation and the final-shot completion.
            JBGLCaptureCameraManager.getManager().shoot();

            JBGLCaptureViewManager.getManager().refreshShutterButton();

        } else if (JBGLCaptureControlManager.EventType.STOP == eventType) {
            // A stop event cancels interval shooting and its animation, rebuilds the capturing
            // layout for the current orientation, and resets the shutter button and the function
            // views.
            JBGLCaptureCameraManager.getManager().resetIntervalShoot();
            JBGLCaptureViewManager.getManager().getIntervalView().stopAnimation();

            JBGLCaptureLayoutManager.getManager().resetCapturingLayout(JBGLCamera.getCamera().getScreenOrientation());
            JBGLCaptureLayoutManager.getManager().refreshLayoutCameraViews();
            JBGLCaptureLayoutManager.getManager().refreshLayoutCameraMask();
            JBGLCaptureLayoutManager.getManager().refreshLayoutButtonViewImage();

            JBGLCaptureViewManager.getManager().refreshShutterButton();
            JBGLCaptureViewManager.getManager().resetFunctionViews();
        } else if (JBGLCaptureControlManager.EventType.SETTING == eventType) {
            // Input stays blocked from the moment the setting layout is requested until its
            // presentation completion runs.
            JBCInteraction.beginIgnoringAllEvents();

            JBGLCaptureSettingService.getService().presentSettingLayout(JBGLCaptureViewManager.getManager().getRootLayout(), new Runnable() {
                @Override
                public void run() {
                    JBCInteraction.endIgnoringAllEvents();
                }
            });
        } else if (eventType == JBGLCaptureControlManager.EventType.SHOP) {
            // The optional event object is cast to the in-app type that the shop should open with;
            // null opens it without a type.
            final JBGLCapturePremiumService.InAppType inappType = (object != null ? (JBGLCapturePremiumService.InAppType) object : null);

            JBCInteraction.beginIgnoringAllEvents();

            JBGLCapturePremiumService.getService().presentShopView(JBGLCaptureViewManager.getManager().getRootLayout(),
                    inappType,
                    new Runnable() {
                        @Override
                        public void run() {
                            JBCInteraction.endIgnoringAllEvents();
                        }
                    });
        } else if (eventType == JBGLCaptureControlManager.EventType.FREE) {
            // For a free event, the object must be a String, which is passed to the free-filter
            // dialog.
            JBGLCapturePremiumService.getService().showFreeDialog(JBGLCapturePremiumService.FreeType.FILTER, (String) object);
        }
    }

    @Override
    public void premiumServicePurchased(JBGLCapturePremiumService inAppService, JBGLCapturePremiumService.InAppType purchaseResult) {
        // FULL refreshes both pickers, LAYOUT refreshes only the collage picker, and FILTER
        // refreshes only the theme picker.
        if (purchaseResult == JBGLCapturePremiumService.InAppType.FULL || purchaseResult == JBGLCapturePremiumService.InAppType.LAYOUT) {
            JBGLCaptureViewManager.getManager().getCollageLayout().refreshViewsForPurchased();
        }

        if (purchaseResult == JBGLCapturePremiumService.InAppType.FULL || purchaseResult == JBGLCapturePremiumService.InAppType.FILTER) {
            JBGLCaptureViewManager.getManager().getThemeLayout().refreshViewsForPurchased();
        }
    }

    @Override
    public void premiumServiceFreed(JBGLCapturePremiumService service, JBGLCapturePremiumService.FreeType freeResult) {
        // A freed filter unlocks items only in the theme picker.
        if (freeResult == JBGLCapturePremiumService.FreeType.FILTER) {
            JBGLCaptureViewManager.getManager().getThemeLayout().refreshViewsForPurchased();
        }
    }

    @Override
    public void premiumServiceShopWillAppear(JBGLCapturePremiumService service, View shopView) {
        // The camera is stopped while the shop is open; premiumServiceShopWillClose starts it
        // again.
        this.stopCamera(0, Type.NEW, null);
    }

    @Override
    public void premiumServiceShopWillClose(JBGLCapturePremiumService service, View shopView) {
        // Input stays blocked until the shop view is released. After that the camera is restarted
        // and reconfigured, and the hint is reshown only when the theme and collage pickers are
        // hidden.
        JBCInteraction.beginIgnoringAllEvents();

        JBGLCapturePremiumService.getService().releaseShopView(JBGLCapturePremiumService.getService().getShopView(), new Runnable() {
            @Override
            public void run() {
                startAndConfigureCamera(0);

                if (JBGLCaptureViewManager.getManager().getThemeLayout() != null && !JBGLCaptureViewManager.getManager().getThemeLayout().isShown() &&
                        JBGLCaptureViewManager.getManager().getCollageLayout() != null && !JBGLCaptureViewManager.getManager().getCollageLayout().isShown()) {
                    JBGLCaptureViewManager.getManager().showTapHere();
                }

                JBCInteraction.endIgnoringAllEvents();
            }
        });
    }

    @Override
    public void settingServiceChanged(JBGLCaptureSettingService settingService, HashMap infoMap) {
        // infoMap must carry a "type" entry of either "purchased" or "value". A "value" change
        // names the changed store key under "userDefaultKey", and only the grid, geo-tag and
        // front-reverse keys trigger any work here.
        if (infoMap.get("type").equals("purchased")) {
            JBGLCaptureViewManager.getManager().getCollageLayout().refreshViewsForPurchased();
            JBGLCaptureViewManager.getManager().getThemeLayout().refreshViewsForPurchased();
        } else if (infoMap.get("type").equals("value")) {
            String userDefaultKey = (String) infoMap.get("userDefaultKey");

            if (userDefaultKey.equals(JBGLCaptureStoreManager.Key.GRID.toString())) {
                JBGLCaptureViewManager.getManager().refreshGridLevelerView();
            } else if (userDefaultKey.equals(JBGLCaptureStoreManager.Key.GEO_TAG.toString())) {
                // The stored flag is read here, so the new value must already be saved when this
                // callback fires. When the flag is off, the location is removed instead.
                if (JBGLCaptureStoreManager.getManager().getBoolean(JBGLCaptureStoreManager.Key.GEO_TAG)) {
                    JBGLCaptureSensorManager.getManager().startUpdatingLocation();
                } else {
                    JBGLCaptureSensorManager.getManager().removeLocation();
                }
            } else if (userDefaultKey.equals(JBGLCaptureStoreManager.Key.FRONT_REVERSE.toString())) {
                JBGLCaptureCameraManager.getManager().refreshFrontReverse();
            }
        }
    }

    @Override
    public void settingServiceShopOpened(JBGLCaptureSettingService settingService, final SettingLayout settingLayout) {
        // Switches from the settings overlay to the shop without animation. The camera is not
        // restarted here because the shop stays up, and the shop's close path restarts it. Input
        // stays blocked until the setting layout has been dismissed and the service's reference to
        // it cleared.
        JBCInteraction.beginIgnoringAllEvents();

        settingLayout.willDismiss();

        JBGLCapturePremiumService.getService().presentShopViewWithoutAnimation(JBGLCaptureViewManager.getManager().getRootLayout(), JBGLCapturePremiumService.InAppType.SETTING, new Runnable() {
            @Override
            public void run() {
                HashMap map = new HashMap();
                map.put("accessPoint", "Settings");
                map.put("ignoreBackground", "true");

                SettingLayout.dismissSettingLayout(settingLayout, map, new Runnable() {
                    @Override
                    public void run() {
                        JBGLCaptureSettingService.getService().settingLayout = null;

                        JBCInteraction.endIgnoringAllEvents();
                    }
                });
            }
        }, null);
    }

    @Override
    public void settingServiceViewWillAppear(JBGLCaptureSettingService settingService, SettingLayout settingLayout) {
        // The camera is stopped while the settings overlay is up; settingServiceViewWillClose
        // restarts it.
        stopCamera(0, Type.NEW, null);
    }

    @Override
    public void settingServiceViewWillClose(JBGLCaptureSettingService settingService, final SettingLayout settingLayout) {
        // After the dismissal completes, the camera is restarted and the hint shown. After a 0.2
        // delay, the service's setting layout is cleared and input is re-enabled. A further 0.1
        // delayed run starts the autofocus animation when focus is supported.
        JBCInteraction.beginIgnoringAllEvents();

        settingService.dismissSettingLayout(settingLayout, false, new Runnable() {
            @Override
            public void run() {
                startAndConfigureCamera(0);

                JBGLCaptureViewManager.getManager().showTapHere();

                JBThread.runAsync(new Runnable() {
                    @Override
                    public void run() {
                        JBThread.runAsync(new Runnable() {
                            @Override
                            public void run() {
                                if (JBGLCamera.getCamera().getCameraFeature().isSupportedFocus()) {
                                    JBGLCaptureViewManager.getManager().getCameraInterfaceControl().autoFocusView.startAnimating();
                                }
                            }
                        }, 0.1f);

                        JBGLCaptureSettingService.getService().settingLayout = null;

                        JBCInteraction.endIgnoringAllEvents();
                    }
                }, 0.2f);
            }
        });

    }

    @Override
    public void sensorOrientationChanged(final JBOrientation orientation) {
        // Orientation changes are ignored before the camera has started, after teardown has begun,
        // or when null. The same check is repeated after the 0.35 animation because the camera may
        // have stopped or teardown begun in the meantime. The camera, the camera manager and the
        // current GL process then all receive the new orientation.
        if (this.startedCamera && orientation != null && ! releasing) {
            JBGLCaptureViewManager.getManager().refreshOrientationAnimated(orientation, 0.35f, new Runnable() {
                @Override
                public void run() {
                    if (startedCamera && orientation != null && ! releasing) {
                        JBGLCamera.getCamera().setScreenOrientation(orientation);
                        JBGLCaptureCameraManager.getManager().refreshOrientation(orientation);

                        JBGLCaptureThemeManager.getManager().refreshCurrentGLProcess(orientation);
                    }
                }
            });
        }
    }

    @Override
    public void cameraIntervalShootingBegan(float intervalDuration) {
        // Runs the interval countdown animation for the duration reported by the camera manager.
        JBGLCaptureViewManager.getManager().getIntervalView().startAnimation(intervalDuration);
    }

    @Override
    public void cameraFirstShootPrepared() {


    }

    @Override
    public void cameraFinalShootPrepared() {
        Log.i(TAG, "cameraFinalShootPrepared");

        // The preview controller is created only once. The hint is hidden, the option view hide
        // and the preview show animations are played together, and only the preview animation
        // receives the layer-type listener.
        if (previewController == null) {
            JBGLCaptureViewManager.getManager().hideTapHere();

            previewController = new JBGLCapturePreviewManager(this);
            previewController.setOnPreviewListener(this);

            AnimatorSet previewControllerAnimation = previewController.startShowPreviewControllerAnimatedWithOptionView(JBGLCaptureViewManager.getManager().getOptionLayout(), null);
            AnimatorSet set = new AnimatorSet();
            set.playTogether(
                    JBGLCaptureViewManager.getManager().showHideOptionViewAndPositionButtonWithAnimated(true, false),
                    previewControllerAnimation
            );

            JBAnimator.addAnimatorLayerTypeListener(previewControllerAnimation);

            set.start();
        }
    }

    @Override
    public void cameraFinalShootCompleted(JBGLCameraBitmap cameraBitmap, JBMetadata metadata) {
        // With several collections, the collage event carries the collection and layout names.
        // With one collection, it carries only the layout name.
        if (JBGLCaptureLayoutManager.getManager().getLayoutCollections().size() > 1) {
            String layoutCollectionName = JBGLCaptureLayoutManager.getManager().getCapturingLayout().getCollection().name;
            String layoutName = JBGLCaptureLayoutManager.getManager().getCapturingLayout().name;

            JBGLCaptureLogService.getService().logEventCameraCollage(JBCLog.getParams(
                    "CollageCategory", layoutCollectionName,
                    "All", layoutName,
                    layoutCollectionName, layoutName
            ));
        } else {
            String layoutName = JBGLCaptureLayoutManager.getManager().getCapturingLayout().name;

            JBGLCaptureLogService.getService().logEventCameraCollage(JBCLog.getParams(
                    "All", layoutName
            ));
        }

        // The image reaches the preview only when the preview, bitmap and metadata all exist. The
        // stored auto-save flag is passed so the preview can finish accordingly. The camera is
        // stopped on the main thread in every case.
        if (previewController != null && cameraBitmap != null && metadata != null) {
            previewController.setCameraBitmap(cameraBitmap);
            previewController.setMetadata(metadata);

            previewController.finishShowPreviewControllerAnimated(JBGLCaptureStoreManager.getManager().getBoolean(JBGLCaptureStoreManager.Key.SAVE_AUTO));
        }

        stopCamera(0, Type.MAIN, null);
    }

    @Override
    public void onPreviewCanceled(JBGLCapturePreviewManager previewManager) {
    }

    @Override
    public void onPreviewConfirmed(JBGLCapturePreviewManager previewManager) {
        // Confirming the preview destroys and releases the camera and frees the preview's bitmap.
        JBGLCamera.getCamera().destroyCamera();
        JBGLCamera.getCamera().release();

        previewManager.releaseBitmap();
    }

    public void configureCamera() {
        try {
            // Reapplies the camera defaults after every start. The filter-name label is shown only
            // while the flash buttons are hidden. White balance falls back to AUTO when
            // unsupported, the blur centre is set to the middle of the frame in normalised
            // coordinates, and the stored flash mode is applied only if the camera supports it,
            // otherwise the current flash mode is left as it is. Any exception is printed, and the
            // remaining steps are skipped.
            JBGLCaptureViewManager.getManager().hideFocusExposureView();

            if (!JBGLCaptureViewManager.getManager().getFlashView().buttonsView.isShown()) {
                JBGLCaptureViewManager.getManager().showHideFilterNameLabelButtonViewWithShow(true, true);
            }

            // set defaults
            JBGLCamera.getCamera().changeToContinuousFocusMode();

            if (JBGLCamera.getCamera().getCameraFeature().isSupportedWhiteBalance()) {
                JBGLCamera.getCamera().setWhiteBalance(JBGLCaptureViewManager.getManager().getWbLayout().currentType);
            } else {
                JBGLCamera.getCamera().setWhiteBalance(JBGLCameraApiFeature.WhiteBalanceMode.AUTO);
            }

            JBGLCamera.getCamera().setBlurCircleCenter(new JBPoint<Float>(0.5f, 0.5f));

            // flash check
            JBGLCameraApiFeature.FlashMode flashMode = JBGLCaptureStoreManager.getManager().getFlashMode();

            if (JBGLCamera.getCamera().getCameraFeature().isSupportedFlashMode(flashMode)) {
                JBGLCamera.getCamera().setFlashMode(flashMode);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isInitialized() {
        // Polled by cameraOpened before its one-time setup; returning false would keep that loop
        // sleeping in 10 ms steps.
        return true;
    }

    public String getBasicCancelEventValue() {
        return basicCancelEventValue;
    }

    public void setBasicCancelEventValue(String basicCancelEventValue) {
        this.basicCancelEventValue = basicCancelEventValue;
    }
}
