package com.privodex.lib.control;

import android.app.Activity;

import com.microsoft.appcenter.analytics.Analytics;
import com.microsoft.appcenter.analytics.EventProperties;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Event logging through the analytics SDK. Parameters are built as ordered maps of name to value.
 */
public class JBCLog {

    public static Map<String, String> getParam(String name, String value) {
        return getParams(name, value);
    }

    /**
     * Alternating names and values: name1, value1, name2, value2, ... A trailing name without a
     * value is left out.
     */
    public static Map<String, String> getParams(String... namesAndValues) {
        Map<String, String> params = new LinkedHashMap<>();
        for (int i = 0; i + 1 < namesAndValues.length; i += 2) {
            params.put(namesAndValues[i], namesAndValues[i + 1]);
        }
        return params;
    }

    public static void logEvent(String eventName, Map<String, String> params) {
        EventProperties properties = new EventProperties();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                properties.set(entry.getKey(), entry.getValue());
            }
        }
        Analytics.trackEvent(eventName, properties);
    }

    /**
     * Screen sessions are kept by the analytics SDK itself; nothing to record here.
     */
    public static void startSession(Activity activity) {
    }

    public static void stopSession(Activity activity) {
    }
}
