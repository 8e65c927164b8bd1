/*
 * An application base class that records live activities in creation order and relays lifecycle
 * events to registered listeners, each optionally limited to one activity class. During onCreate
 * it publishes itself as a static singleton and may switch the default locale. It then registers
 * itself for the platform lifecycle callbacks that feed both the activity list and the relay.
 * Helpers return the newest activity and finish every tracked activity except those of one class.
 */
package com.privodex.lib.control.app;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class JBCBaseApplication extends Application implements Application.ActivityLifecycleCallbacks {

    private static String TAG = "JBCApplication";

    /**
     * Set during onCreate and cleared in onTerminate; it is null before the application has been
     * created.
     */
    protected static JBCBaseApplication sharedApplication;

    public static JBCBaseApplication getSharedApplication() {
        return sharedApplication;
    }

    /**
     * Returns the most recently created activity that has not been destroyed. It needs at least
     * one tracked activity, because an empty list makes get(-1) throw.
     */
    public Activity getCurrentActivity() {
        return activityList.get(activityList.size() - 1);
    }

    /**
     * Activities in creation order, added in onActivityCreated and removed in onActivityDestroyed.
     */
    protected List<Activity> activityList = new ArrayList<Activity>();
    protected List<TargetActivityCallbacks> targetCallbacksList = new ArrayList<TargetActivityCallbacks>();

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {

        activityList.add(activity);
        // Iterating over a copy lets a listener add or remove registrations from inside its
        // callback without breaking the loop.
        for (TargetActivityCallbacks tcb: new ArrayList<TargetActivityCallbacks>(targetCallbacksList)) {
            if (tcb.isTargetActivity(activity) == true) {
                tcb.callbacks.onActivityCreated(activity, bundle);
            }
        }

    }

    @Override
    public void onActivityStarted(Activity activity) {
        for (TargetActivityCallbacks tcb: new ArrayList<TargetActivityCallbacks>(targetCallbacksList)) {
            if (tcb.isTargetActivity(activity) == true) {
                tcb.callbacks.onActivityStarted(activity);
            }
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        for (TargetActivityCallbacks tcb: new ArrayList<TargetActivityCallbacks>(targetCallbacksList)) {
            if (tcb.isTargetActivity(activity) == true) {
                tcb.callbacks.onActivityResumed(activity);
            }
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        for (TargetActivityCallbacks tcb: new ArrayList<TargetActivityCallbacks>(targetCallbacksList)) {
            if (tcb.isTargetActivity(activity) == true) {
                tcb.callbacks.onActivityPaused(activity);
            }
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        for (TargetActivityCallbacks tcb: new ArrayList<TargetActivityCallbacks>(targetCallbacksList)) {
            if (tcb.isTargetActivity(activity) == true) {
                tcb.callbacks.onActivityStopped(activity);
            }
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        for (TargetActivityCallbacks tcb: new ArrayList<TargetActivityCallbacks>(targetCallbacksList)) {
            if (tcb.isTargetActivity(activity) == true) {
                tcb.callbacks.onActivitySaveInstanceState(activity, bundle);
            }
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {

        for (TargetActivityCallbacks tcb: new ArrayList<TargetActivityCallbacks>(targetCallbacksList)) {
            if (tcb.isTargetActivity(activity) == true) {
                tcb.callbacks.onActivityDestroyed(activity);
            }
        }
        // Listeners are notified before the activity leaves the list. The contains check covers
        // activities already dropped by finishActivityWithoutClass.
        if (activityList.contains(activity)) {
            activityList.remove(activity);
        }
    }

    @Override
    public void onCreate() {

        this.onPreCreate();
        // onPreCreate runs before super.onCreate so the static instance and locale are set before
        // any other startup code runs.
        super.onCreate();
        this.onPostCreate();

    }

    private void onPreCreate() {

        sharedApplication = this;
        // get default locale
        Locale defaultLocale;
        defaultLocale = Locale.getDefault();
        String language = defaultLocale.getDisplayName();
        // Only the first character of the locale's display name is tested. If that name begins
        // with a right-to-left letter, such as Hebrew or Arabic script, the default becomes
        // Locale.US.
        byte direction = Character.getDirectionality(language.charAt(0));
        if ((direction == Character.DIRECTIONALITY_RIGHT_TO_LEFT ||
                direction == Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC)) {
            Locale.setDefault(Locale.US);
        }

        //  AsyncTask 클래스를 초기화 선언한다.
        try {
            // Any Throwable from loading or initializing the class is ignored, so startup
            // continues either way.
            Class.forName("android.os.AsyncTask");
        } catch (Throwable ignore) {

        }

    }

    private void onPostCreate() {

        // Registering after super.onCreate means every activity created afterwards flows through
        // the callbacks above.
        this.registerActivityLifecycleCallbacks(this);

    }

    @Override
    public void onTerminate() {

        super.onTerminate();
        sharedApplication = null;

    }

    /**
     * Wraps a listener with an optional class-name filter; a null activity leaves the filter null,
     * which matches every activity.
     */
    private class TargetActivityCallbacks {

        public Application.ActivityLifecycleCallbacks callbacks;
        public String targetActivityClassName;

        public TargetActivityCallbacks(Application.ActivityLifecycleCallbacks callbacks, Activity activity) {
            this.callbacks = callbacks;
            if (activity != null) {
                this.targetActivityClassName = activity.getClass().getName();
            }
        }

        public boolean isTargetActivity(Activity activity) {
            // Matching is by class name, not by instance. A listener bound while a MainActivity is
            // current also fires for any later MainActivity instance.
            return (this.targetActivityClassName == null || this.targetActivityClassName.equals(activity.getClass().getName()));
        }

        public boolean isCallbacks(Application.ActivityLifecycleCallbacks callbacks) {
            return this.callbacks == callbacks;
        }

    }

    public void addActivityLifeCycleCallbacks(Application.ActivityLifecycleCallbacks callbacks) {
        targetCallbacksList.add(new TargetActivityCallbacks(callbacks, null));
    }

    public void addActivityLifeCycleCallbacksCurrentActivity(Application.ActivityLifecycleCallbacks callbacks) {
        // Binds the listener to the class of the newest activity, so it has the same empty-list
        // precondition as getCurrentActivity.
        targetCallbacksList.add(new TargetActivityCallbacks(callbacks, getCurrentActivity()));
    }

    public void removeActivityLifeCycleCallbacks(Application.ActivityLifecycleCallbacks callbacks) {

        // Matches are collected first and removed afterwards, because removing while iterating an
        // ArrayList would throw. Every registration of the same listener reference is removed.
        List<TargetActivityCallbacks> removeList = new LinkedList<TargetActivityCallbacks>();
        for (TargetActivityCallbacks tcb: targetCallbacksList) {
            if (tcb.isCallbacks(callbacks) == true) {
                removeList.add(tcb);
            }
        }
        for (TargetActivityCallbacks tcb: removeList) {
            targetCallbacksList.remove(tcb);
        }

    }

    public void finishActivityWithoutClass(Class targetClass) {

        Log.i(TAG, "finishActivityWithoutClass");

        Activity targetActivity = null;
        for (Activity activity: activityList) {
            // Classes are compared exactly, so subclasses of targetClass are finished. If several
            // activities match, none is finished and only the last match stays tracked.
            if (activity.getClass().equals(targetClass)) {
                targetActivity = activity;
            } else {
                activity.finish();
            }
        }
        // finish only schedules destruction, so the list is rebuilt here rather than waiting for
        // onActivityDestroyed.
        activityList.clear();
        if (targetActivity != null) {
            activityList.add(targetActivity);
        }

    }

}
