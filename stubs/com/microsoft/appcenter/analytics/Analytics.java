/*
 * Stand-in for App Center Analytics, which is not served at a version that loads here. Events are
 * written to the log instead of being sent.
 */
package com.microsoft.appcenter.analytics;

import android.util.Log;

public class Analytics {
    public static void trackEvent(String name, EventProperties properties) {
        Log.i("Analytics", name + " " + properties.values);
    }
}
