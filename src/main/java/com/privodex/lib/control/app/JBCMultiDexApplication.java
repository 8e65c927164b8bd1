/*
 * An activity registry and lifecycle relay built on NiceCamApplication, with the same structure as
 * the plain Application base class. Creation adds an activity to an ordered list and destruction
 * removes it; each lifecycle event is forwarded to every listener whose optional class filter
 * matches. During onCreate the instance publishes itself statically, may replace a right-to-left
 * default locale with US English, and registers its own callbacks. Unlike the plain base,
 * finishActivityWithoutClass keeps every activity of the chosen class.
 */
package com.privodex.lib.control.app;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import com.minovo.nicecam.NiceCamApplication;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class JBCMultiDexApplication extends NiceCamApplication implements Application.ActivityLifecycleCallbacks {

    private static String TAG = JBCMultiDexApplication.class.getSimpleName();

    /**
     * A static reference valid from onCreate until onTerminate; callers get null outside that
     * window.
     */
    protected static JBCMultiDexApplication sharedApplication;

    public static JBCMultiDexApplication getSharedApplication() {
        return sharedApplication;
    }

    /**
     * The last element is the newest live activity. With none tracked, get(size - 1) asks for
     * index -1 and throws.
     */
    public Activity getCurrentActivity() {
        return activityList.get(activityList.size() - 1);
    }

    /**
     * Ordered oldest to newest; it shrinks only through onActivityDestroyed or
     * finishActivityWithoutClass.
     */
    protected List<Activity> activityList = new ArrayList<Activity>();
    protected List<TargetActivityCallbacks> targetCallbacksList = new ArrayList<TargetActivityCallbacks>();

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {

        activityList.add(activity);
        // A snapshot of the registrations is iterated, so listeners may register or unregister
        // during dispatch.
        for (TargetActivityCallbacks tcb: new ArrayList<TargetActivityCallbacks>(targetCallbacksList)) {
            // A filterless registration matches every activity; a filtered one matches only
            // activities whose class name equals the one it recorded.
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
        // The activity may already be gone from the list if finishActivityWithoutClass cleared it,
        // hence the check.
        if (activityList.contains(activity)) {
            activityList.remove(activity);
        }
    }

    @Override
    public void onCreate() {

        // Static instance, locale and AsyncTask setup all happen before NiceCamApplication's own
        // onCreate.
        this.onPreCreate();
        super.onCreate();
        this.onPostCreate();

    }

    private void onPreCreate() {

        sharedApplication = this;
        // get default locale
        Locale defaultLocale;
        defaultLocale = Locale.getDefault();
        String language = defaultLocale.getDisplayName();
        // For example, a default locale whose display name starts with an Arabic letter gives
        // DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC, and the default becomes Locale.US.
        byte direction = Character.getDirectionality(language.charAt(0));
        if ((direction == Character.DIRECTIONALITY_RIGHT_TO_LEFT ||
                direction == Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC)) {
            Locale.setDefault(Locale.US);
        }

        //  AsyncTask 클래스를 초기화 선언한다.
        try {
            // Class.forName initializes the class on the thread running onCreate; any Throwable it
            // throws is discarded.
            Class.forName("android.os.AsyncTask");
        } catch (Throwable ignore) {

        }

    }

    private void onPostCreate() {

        // Self-registration is what fills activityList and drives the relay; without it none of
        // the lifecycle overrides above would run.
        this.registerActivityLifecycleCallbacks(this);

    }

    @Override
    public void onTerminate() {

        super.onTerminate();
        sharedApplication = null;

    }

    /**
     * Pairs a listener with the class name of the activity it was bound to, or with no name to
     * receive events from every activity.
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
        // The filter is taken from the activity on top of the list when this is called; later
        // activities of the same class also match.
        targetCallbacksList.add(new TargetActivityCallbacks(callbacks, getCurrentActivity()));
    }

    public void removeActivityLifeCycleCallbacks(Application.ActivityLifecycleCallbacks callbacks) {

        // Collecting first avoids a ConcurrentModificationException. Identity comparison removes
        // each wrapper holding this exact listener object.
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

        List<Activity> targetActivities = new ArrayList<Activity>();
        for (Activity activity: activityList) {
            // Exact class equality, so subclasses of targetClass get finished. If several
            // activities match, none is finished and all remain tracked.
            if (activity.getClass().equals(targetClass)) {
                targetActivities.add(activity);
            } else {
                activity.finish();
            }
        }
        // Rebuilding the list right away keeps getCurrentActivity pointing at a surviving
        // activity, since finished ones stay until destroyed. Matches keep their original order,
        // so the newest kept activity becomes current.
        activityList.clear();
        activityList.addAll(targetActivities);

    }

}
