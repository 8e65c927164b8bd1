/*
 * Stores itself in a static field, then registers resources, notifications, features and the
 * gallery ad adapter in order after the superclass setup. It also keeps JBFeature's current
 * activity in step with the activity lifecycle through callbacks. It is set on create and resume
 * and reset on destroy.
 */
package com.minovo.nicecam;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.minovo.nicecam.inapp.InAppGalleryAdAdapter;
import com.privodex.lib.control.app.JBCMultiDexApplication;
import com.privodex.lib.gallery.ad.JBGalleryAd;
import com.privodex.lib.others.JBFeature;
import com.privodex.lib.others.JBNotification;
import com.privodex.lib.others.JBNotificationReceiver;
import com.privodex.lib.others.JBResource;

/**
 * The app object named in the manifest. It makes the registrations the library waits for and keeps
 * JBFeature's current activity, which permissions and external launches need.
 */
public class RookieApplication extends JBCMultiDexApplication {

    /**
     * Set only in onCreate, so it stays null until the application has been created.
     */
    private static RookieApplication instance;

    /**
     * Cleared when a capture is cancelled, before the editor's root screen is started.
     */
    public boolean isSetLayoutMain = true;

    public static RookieApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        // Assigned before super.onCreate, so getInstance already returns this object while the
        // superclass sets up.
        instance = this;
        super.onCreate();
        JBResource.register(this);
        JBNotification.register(this, R.drawable.setting_noti, getString(R.string.app_name), JBNotificationReceiver.class);
        // Background local notifications from the xml resource are scheduled only when
        // notifications are enabled.
        if (JBNotification.isNotificationEnable()) JBNotification.registerLocalNotificationOnBackground("xml/notifications.xml");
        JBFeature.register(this, getString(R.string.app_name), "NiceCam",
                JBFeature.PackageMode.ROOKIE_CAM, JBFeature.ServiceMode.GOOGLE);
        JBGalleryAd.setAdapter(new InAppGalleryAdAdapter());
        addActivityLifeCycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {
                // Set on create as well as on resume, so an activity counts as current before it
                // first resumes.
                JBFeature.setCurrentActivity(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                // Set again on each resume, so returning to an earlier activity makes it current
                // again.
                JBFeature.setCurrentActivity(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // The destroyed activity is passed along, so the reset concerns that particular
                // activity.
                JBFeature.resetCurrentActivity(activity);
            }
        });
    }
}
