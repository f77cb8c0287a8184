// Stand-in for the UserExperior session recording SDK (not served): keeps what it is given in
// memory so that a run can show it; records nothing.
package com.userexperior;

import android.content.Context;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class UserExperior {
    public static String sdkKey;
    public static String userIdentifier;
    public static final Map<String, Object> userProperties = new HashMap<>();
    public static final Map<String, Map<String, ?>> events = new LinkedHashMap<>();

    public static void startRecording(Context context, String key) {
        sdkKey = key;
    }

    public static void setUserIdentifier(String identifier) {
        userIdentifier = identifier;
    }

    public static void setUserProperties(Map<String, ?> properties) {
        userProperties.putAll(properties);
    }

    public static void logEvent(String name, Map<String, ?> properties) {
        // A repeated event name replaces its earlier properties here, whereas UserExperior sends
        // each logged event.
        events.put(name, properties);
    }
}
