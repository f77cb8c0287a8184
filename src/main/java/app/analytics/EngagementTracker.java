/*
 * Assembles user-profile and event attribute maps and sends them to the analytics services in use.
 * registerUser logs the user into CleverTap, and trackUserExperiorProperties sets the same profile
 * fields on UserExperior. Each track*Event method copies the caller's attributes, adds the stored
 * mobile number, media source and device signature in that service's own key style, then hands the
 * map to EventLogger. trackAllEvents fans one event out to all four trackers. The mobile number is
 * read on each call from AppUpdater's stored user value, and isNotificationEnabled supplies the
 * NotificationChannelEnabled flag used by several of them.
 */
package app.analytics;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.location.Location;
import android.os.Build;
import android.text.TextUtils;

import com.userexperior.UserExperior;

import androidx.core.app.NotificationManagerCompat;

import com.clevertap.android.sdk.CleverTapAPI;
import app.util.AppLogger;
import app.util.AppUpdater;
import app.util.DeviceInfo;
import app.util.EncryptedPrefs;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class EngagementTracker {

    public static final String TAG = AppLogger.tagFor(EngagementTracker.class);

    /**
     * Does nothing when CleverTapAPI.getDefaultInstance(context) returns null.
     */
    public static void pushProfile(Context context, Map<String, Object> map) {
        CleverTapAPI instance = CleverTapAPI.getDefaultInstance(context);
        if (instance != null) {
            // The map is passed on as given; no Identity or other fields are added here, unlike
            // registerUser.
            instance.pushProfile(map);
        }
    }

    /**
     * Fills profileUpdate with identity, registration and messaging fields and logs the user into
     * CleverTap with it. A non-null map from the caller is modified in place, so the caller sees
     * the added keys; a null map is replaced by a new HashMap. Example: mobile_number "9876543210"
     * gives Identity, Phone and Mobile all "+919876543210".
     */
    public static void registerUser(Context context, String mobile_number, Map<String, Object> profileUpdate, String mediaSource) {
        CleverTapAPI cleverTapInstance = CleverTapAPI.getDefaultInstance(context);
        Date dateTime = new Date();
        if (profileUpdate == null) {
            profileUpdate = new HashMap<>();
        }

        // Identity and Phone are only set for a non-empty number, whereas Mobile below is written
        // on every call.
        if (!TextUtils.isEmpty(mobile_number)) {
            profileUpdate.put("Identity", "+91" + mobile_number);
            profileUpdate.put("Phone", "+91" + mobile_number);
        }
        profileUpdate.put("Country", "India");
        profileUpdate.put("Mobile", "+91" + mobile_number);
        // Registration time is the current moment in pattern dd/MM/yy HH:mm:ss, using the device's
        // default locale.
        profileUpdate.put("RegistrationStartDate", new SimpleDateFormat("dd/MM/yy HH:mm:ss", Locale.getDefault()).format(dateTime));
        profileUpdate.put("AppVersion", AppUpdater.getInstance().getAppVersionName(context));
        profileUpdate.put("Platform", DeviceInfo.Companion.getPlatformName());
        // The three MSG- flags are set to true on every call, whatever the caller's map held.
        profileUpdate.put("MSG-email", true); //no i18n
        profileUpdate.put("MSG-push", true); //no i18n
        profileUpdate.put("MSG-sms", true); //no i18n
        profileUpdate.put("NotificationChannelEnabled", EngagementTracker.isNotificationEnabled(context)); //no i18n

        // Nothing is sent at all without a CleverTap instance, although profileUpdate has still been
        // filled.
        if (cleverTapInstance != null) {
            cleverTapInstance.onUserLogin(profileUpdate);
            cleverTapInstance.enableDeviceNetworkInfoReporting(true);
            // A failure reading or setting the location is only logged, so the FCM token push
            // below still runs.
            try {
                Location location = cleverTapInstance.getLocation();
                if (location != null) {
                    cleverTapInstance.setLocation(location);
                }
            } catch (Exception exception) {
                AppLogger.logError(TAG, "Error : " + exception.toString()); //no i18n
            }
            // The FCM token is read from EncryptedPrefs under the key "fcm_token" and passed with
            // true.
            cleverTapInstance.pushFcmRegistrationId(EncryptedPrefs.obtain(context).getString("fcm_token"), true); //no i18n
        }
    }

    public static boolean isNotificationEnabled(Context context) {
        // From Android O, the result also depends on the "FENTAVEX-01" channel. It is false when
        // that channel has not been created yet, or when its importance is IMPORTANCE_NONE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE); //no i18n
            NotificationChannel channel = null;
            if (notificationManager != null) {
                channel = notificationManager.getNotificationChannel("FENTAVEX-01"); //no i18n
            }
            return NotificationManagerCompat.from(context).areNotificationsEnabled()
                    && channel != null && channel.getImportance() != NotificationManager.IMPORTANCE_NONE;
        } else {
            // Earlier releases take the result of NotificationManagerCompat.areNotificationsEnabled().
            return NotificationManagerCompat.from(context).areNotificationsEnabled();
        }
    }

    /**
     * Sets the UserExperior user identifier to "+91" plus the number, then sends a profile built
     * like registerUser's. It is built in a fresh copy, so the caller's map is not changed, and it
     * gains media_source when that is non-empty. Any exception, including one from a null
     * mediaSource, is caught and printed, and then no properties are sent.
     */
    public static void trackUserExperiorProperties(Context context, String mobile_number, Map<String, Object> updateUserProperties, String mediaSource) {
        try {
            UserExperior.setUserIdentifier("+91" + mobile_number); //no i18n
            HashMap<String, Object> profileUpdate = new HashMap<>();

            // Caller entries go in first, so the fixed keys below overwrite any caller value with
            // the same name.
            if (updateUserProperties != null) {
                profileUpdate.putAll(updateUserProperties);
            }

            if (!TextUtils.isEmpty(mobile_number)) {
                profileUpdate.put("Identity", "+91" + mobile_number);
                profileUpdate.put("Phone", "+91" + mobile_number);
            }

            if (!mediaSource.isEmpty()) {
                profileUpdate.put("media_source", mediaSource);
            }

            profileUpdate.put("Country", "India");
            profileUpdate.put("Mobile", "+91" + mobile_number);
            Date dateTime = new Date();
            profileUpdate.put("RegistrationStartDate", new SimpleDateFormat("dd/MM/yy HH:mm:ss", Locale.getDefault()).format(dateTime));
            profileUpdate.put("AppVersion", AppUpdater.getInstance().getAppVersionName(context));
            profileUpdate.put("Platform", DeviceInfo.Companion.getPlatformName());
            profileUpdate.put("MSG-email", true); //no i18n
            profileUpdate.put("MSG-push", true); //no i18n
            profileUpdate.put("MSG-sms", true); //no i18n
            profileUpdate.put("NotificationChannelEnabled", EngagementTracker.isNotificationEnabled(context)); //no i18n

            UserExperior.setUserProperties(profileUpdate);

        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Convenience form with no extra attributes; appflyermobile is passed through as the media
     * source, so it must not be null.
     */
    public static void trackAppsFlyerEvent(Context context, String event_name, String appflyermobile) {
        trackAppsFlyerEventWithData(context, event_name, null, appflyermobile);
    }


    /**
     * Builds the AppsFlyer event from a copy of the caller's attributes. It adds
     * af_customer_user_id, media_source when non-empty, and yr_device_details from the device
     * signature. EventLogger then sends it as "af_" plus the name. A null media_source throws
     * inside the try, so the event is dropped with only a printed stack trace.
     */
    public static void trackAppsFlyerEventWithData(Context context, String event_name, Map<String, Object> eventAttributes, String media_source) {
        try {
            String mobile_number = (String) AppUpdater.getInstance().getUserValue(context, "mobile_number");
            Map<String, Object> eventValues = new HashMap<>();
            if (eventAttributes != null) {
                eventValues.putAll(eventAttributes);
            }
            if (!TextUtils.isEmpty(mobile_number)) {
                eventValues.put("af_customer_user_id", mobile_number);
            }
            if (!media_source.isEmpty()) {
                eventValues.put("media_source", media_source);
            }
            eventValues.put("af_customer_user_id", mobile_number);
            eventValues.put("yr_device_details",DeviceInfo.Companion.getDeviceSignature()); //no i18n
            EventLogger.logAppsFlyerEvent(context, event_name, eventValues);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }


    /**
     * Builds the CleverTap event with Phone as "+91" plus the stored number, media_source when
     * non-empty, the current time, the notification flag and the device signature. EventLogger
     * prefixes the name with "ct_". Example: stored number "9876543210" and event "login" yield
     * "ct_login" with Phone "+919876543210".
     */
    public static void trackCleverTapEvent(Context context,String event_name,Map<String, Object> eventAttributes,String media_source) {
        try {
            String mobile_number = (String) AppUpdater.getInstance().getUserValue(context, "mobile_number"); //no i18n
            Map<String, Object> eventValues = new HashMap<>();
            if (eventAttributes != null) {
                eventValues.putAll(eventAttributes);
            }

            if (!TextUtils.isEmpty(mobile_number)) {
                eventValues.put("Phone", "+91" + mobile_number);
            }

            if (!media_source.isEmpty()) {
                eventValues.put("media_source", media_source);
            }

            // Unlike the UserExperior event, Date here is a java.util.Date object, not a formatted
            // string.
            eventValues.put("Date", new Date());
            eventValues.put("NotificationChannelEnabled",EngagementTracker.isNotificationEnabled(context));
            eventValues.put("yr_device_details",DeviceInfo.Companion.getDeviceSignature());
            EventLogger.logCleverTapEvent(context, event_name, eventValues);

        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }


    /**
     * Sends one event to AppsFlyer, CleverTap, UserExperior and Firebase in that order. Each
     * tracker copies eventAttributes into its own map and catches its own exceptions. The caller's
     * map is therefore not changed, and a failure in one service does not stop the later ones.
     */
    public static void trackAllEvents(Context context,String event_name,Map<String, Object> eventAttributes,String media_source) {
        try {
            EngagementTracker.trackAppsFlyerEventWithData(context,event_name,eventAttributes,media_source);
            EngagementTracker.trackCleverTapEvent(context,event_name,eventAttributes,media_source);
            EngagementTracker.trackUserExperiorEvent(context,event_name,eventAttributes,media_source);
            EngagementTracker.trackFirebaseEvent(context,event_name,eventAttributes,media_source);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Builds the Firebase event with the raw stored number under Mobile, without the "+91" prefix;
     * no date or notification flag is added. EventLogger turns every value into a string and logs
     * it under "fb_" plus the name.
     */
    public static void trackFirebaseEvent(Context context, String event_name, Map<String, Object> eventAttributes, String media_source) {
        try {
            String mobile_number = (String) AppUpdater.getInstance().getUserValue(context, "mobile_number"); //no i18n
            Map<String, Object> eventValues = new HashMap<>();
            if (eventAttributes != null) {
                eventValues.putAll(eventAttributes);
            }

            if (!TextUtils.isEmpty(mobile_number)) {
                eventValues.put("Mobile", mobile_number);
            }

            if (!media_source.isEmpty()) {
                eventValues.put("media_source", media_source);
            }

            eventValues.put("yr_device_details",DeviceInfo.Companion.getDeviceSignature());
            EventLogger.logFirebaseEvent(context, event_name, eventValues);

        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }


    /**
     * Builds the UserExperior event like the CleverTap one, but Date is the current day as a
     * yyyy/MM/dd string in the default locale, and the name gets the "ue_" prefix.
     */
    public static void trackUserExperiorEvent(Context context, String event_name, Map<String, Object> eventAttributes, String media_source) {
        try {
            String mobile_number = (String) AppUpdater.getInstance().getUserValue(context, "mobile_number"); //no i18n
            Map<String, Object> eventValues = new HashMap<>();
            if (eventAttributes != null) {
                eventValues.putAll(eventAttributes);
            }

            if (!TextUtils.isEmpty(mobile_number)) {
                eventValues.put("Phone", "+91" + mobile_number);
            }
            Date dateTime = new Date();
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault()); //no i18n
            if (!media_source.isEmpty()) {
                eventValues.put("media_source", media_source);
            }
            eventValues.put("Date", dateFormat.format(dateTime));
            eventValues.put("NotificationChannelEnabled",EngagementTracker.isNotificationEnabled(context));
            eventValues.put("yr_device_details",DeviceInfo.Companion.getDeviceSignature());
            EventLogger.logUserExperiorEvent(context, event_name, eventValues);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }
}
