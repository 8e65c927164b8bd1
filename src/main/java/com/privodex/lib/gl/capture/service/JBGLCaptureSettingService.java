package com.privodex.lib.gl.capture.service;

import android.view.ViewGroup;

import com.minovo.nicecam.setting.SettingLayout;

import java.util.HashMap;

/**
 * Shows the settings panel over the camera and relays what happens in it to the Callback.
 */
public class JBGLCaptureSettingService implements SettingLayout.Callback {

    public interface Callback {
        /**
         * infoMap holds "type" ("purchased" or "value") and, for a value, "userDefaultKey" (the
         * changed JBGLCaptureStoreManager.Key's name).
         */
        void settingServiceChanged(JBGLCaptureSettingService settingService, HashMap infoMap);
        void settingServiceShopOpened(JBGLCaptureSettingService settingService, SettingLayout settingLayout);
        void settingServiceViewWillAppear(JBGLCaptureSettingService settingService, SettingLayout settingLayout);
        void settingServiceViewWillClose(JBGLCaptureSettingService settingService, SettingLayout settingLayout);
    }

    private static JBGLCaptureSettingService service;

    private Callback callback;

    /**
     * The panel being shown, or null.
     */
    public SettingLayout settingLayout;

    public static JBGLCaptureSettingService newService() {
        service = new JBGLCaptureSettingService();
        return service;
    }

    public static JBGLCaptureSettingService getService() {
        return service;
    }

    public static void releaseService() {
        service = null;
    }

    public void setServiceCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * True while the panel is shown: the back key then belongs to it.
     */
    public boolean onBackPressed() {
        return settingLayout != null;
    }

    /**
     * Slides the panel up over parent; completion runs once it is in place.
     */
    public void presentSettingLayout(ViewGroup parent, final Runnable completion) {
        HashMap<String, String> options = new HashMap<String, String>();
        options.put("route", "Camera");

        settingLayout = SettingLayout.presentSettingLayout(parent, options, new SettingLayout.Completable() {
            @Override
            public void complete(SettingLayout layout) {
                layout.setCallback(JBGLCaptureSettingService.this);

                if (callback != null) {
                    callback.settingServiceViewWillAppear(JBGLCaptureSettingService.this, layout);
                }
            }
        }, new SettingLayout.Completable() {
            @Override
            public void complete(SettingLayout layout) {
                if (completion != null) {
                    completion.run();
                }
            }
        });
    }

    /**
     * Slides the panel down and removes it; completion runs before it is torn down.
     */
    public void dismissSettingLayout(SettingLayout layout, boolean ignoreBackground, Runnable completion) {
        HashMap<String, String> options = new HashMap<String, String>();
        options.put("ignoreBackground", String.valueOf(ignoreBackground));

        SettingLayout.dismissSettingLayout(layout, options, completion);
    }

    @Override
    public void settingLayoutClosed(SettingLayout layout) {
        if (callback != null) {
            callback.settingServiceViewWillClose(this, layout);
        }
    }

    @Override
    public void settingLayoutChanged(SettingLayout layout, HashMap options) {
        if (callback != null) {
            callback.settingServiceChanged(this, options);
        }
    }

    @Override
    public void settingLayoutShopOpened(SettingLayout layout) {
        if (callback != null) {
            callback.settingServiceShopOpened(this, layout);
        }
    }
}
