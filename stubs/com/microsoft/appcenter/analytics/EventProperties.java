/* Stand-in for App Center Analytics: see Analytics. */
package com.microsoft.appcenter.analytics;

import java.util.LinkedHashMap;
import java.util.Map;

public class EventProperties {
    final Map<String, String> values = new LinkedHashMap<>();

    public EventProperties set(String key, String value) {
        values.put(key, value);
        return this;
    }
}
