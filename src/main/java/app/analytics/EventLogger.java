/*
 * Forwards prepared event maps to four analytics services, each under its own name prefix: af_ for
 * AppsFlyer, ct_ for CleverTap, fb_ for Firebase and ue_ for UserExperior. Every send first writes
 * the prefixed name and its attributes to the debug log through logEventData. Firebase receives
 * the attributes converted to a Bundle by toBundle.
 */
package app.analytics;

import android.content.Context;
import android.os.Bundle;

import com.appsflyer.AppsFlyerLib;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.userexperior.UserExperior;

import com.clevertap.android.sdk.CleverTapAPI;
import app.util.AppLogger;

import java.util.HashMap;
import java.util.Map;

public class EventLogger {
    public static final String TAG = AppLogger.tagFor(EventLogger.class);

    /**
     * Debug-logs one line per attribute, skipping entries whose key or value is null; a null map
     * logs only the header line.
     */
    public static void logEventData(String event_name, Map<String, Object> map) {
        try {
            AppLogger.logDebug(TAG, "Event Data for event: " + event_name + "\n\n");
            if (map != null) {
                for (Map.Entry<String, Object> entry : map.entrySet()) {
                    if ((entry.getKey() != null) && (entry.getValue() != null)) {
                        AppLogger.logDebug(TAG, "Attribute: " + entry.getKey().toString()
                                + "  : " + entry.getValue().toString());
                    }
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }

    }


    public static void logAppsFlyerEvent(Context context, String event_name, Map<String, Object> map) {
        try {
            String afEvent = "af_" + event_name;
            EventLogger.logEventData(afEvent, map);
            AppsFlyerLib.getInstance().logEvent(context, afEvent, map);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }


    public static void logCleverTapEvent(Context context, String event_name, Map<String, Object> map) {
        try {
            String fName = "ct_" + event_name;
            EventLogger.logEventData(fName, map);
            // With no default CleverTap instance, the event is written to the debug log but not
            // sent.
            CleverTapAPI instance = CleverTapAPI.getDefaultInstance(context);
            if (instance != null) {
                instance.pushEvent(fName, map);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Has no try block, so exceptions from the Firebase call reach the caller; trackFirebaseEvent
     * catches them.
     */
    public static void logFirebaseEvent(Context context, String event_name, Map<String, Object> map) {
        String fName = "fb_" + event_name;
        EventLogger.logEventData(fName, map);
        FirebaseAnalytics.getInstance(context).logEvent(fName, EventLogger.toBundle(map));
    }

    public static void logUserExperiorEvent(Context context, String event_name, Map<String, Object> map) {
        String fName = "ue_" + event_name;
        EventLogger.logEventData(fName, map);
        try {
            HashMap<String, Object> tempMap = null;
            // A HashMap is passed through as is, and any other Map is copied into one for the
            // call. A null map makes the copy throw, which is caught.
            if (map instanceof HashMap) {
                tempMap = (HashMap) map;
            } else {
                tempMap = new HashMap<String, Object>(map);
            }
            UserExperior.logEvent(fName, tempMap);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    // On failure the entries added so far are still returned.
    public static Bundle toBundle(Map<String, Object> map) {
        // A null map returns null rather than an empty Bundle.
        if (map == null) {
            return null;
        }
        Bundle bundle = null;
        try {
            bundle = new Bundle();
            for (Map.Entry<String, Object> entry : map.entrySet()) {
                // Each value is stored as its toString() text, so Boolean true becomes "true". A
                // null value throws here, ending the loop.
                bundle.putString(entry.getKey(), entry.getValue().toString());
            }
        } catch (Exception exception) {
            AppLogger.logException(TAG, "Error : " + exception.toString(), exception); //no i18n
        }
        return bundle;
    }

}
