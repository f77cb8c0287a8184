/*
 * Exposes methods that page script calls through a web view JavaScript interface, and turns each
 * call into native actions. String arguments from the page are checked for emptiness, stripped of
 * square brackets or parsed as JSON. They are then routed to the activity, to the ShareListener
 * callbacks, to AppUpdater, to DeepLinkHandler or to EngagementTracker. getEventValues turns a
 * JSON object string into the attribute map that all the tracking calls share. The activity and
 * listener passed in are kept for the bridge's lifetime and used on whatever thread the calls
 * arrive on.
 */
package app.util

import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import android.webkit.JavascriptInterface
import app.analytics.EngagementTracker
import app.deeplink.DeepLinkHandler
import app.catalogue.LocationPermissionActivity
import com.google.gson.Gson
import com.fentavex.domain.model.ShareData
import org.json.JSONException
import org.json.JSONObject

/**
 * webViewCallback receives share, download and message results. The activity is the context for
 * tracking calls and also the target of navigation.
 */
class JsBridge(
   val activity: Activity,
   val webViewCallback: ShareListener
) {
    private val tag : String = AppLogger.tagFor(JsBridge::class.java)

    /**
     * Null, empty and unknown types are all ignored.
     */
    @JavascriptInterface
    fun webEventCallbackHandler(type: String?, `var`: String?) {
        if (TextUtils.isEmpty(type))
            return

        // deeplink and web_deeplink both need a non-null second argument, because !! throws on
        // null. They differ only in the flag passed on to setSkipFinish: true for deeplink, false
        // for web_deeplink.
        when (type) {
            "logout" -> {
                // Clears user data, then opens onboarding with "register_fragment" only when the
                // activity is a LocationPermissionActivity; logoutCallbackHandler takes the same
                // steps.
                AppUpdater.instance?.clearUserData(activity)
                val isFromDeepLink = activity is LocationPermissionActivity
                if( isFromDeepLink ) {
                    (activity as LocationPermissionActivity).openOnboarding("register_fragment")
                }
            }
            // Bridge calls arrive on a background thread; back handling touches views and the web view.
            "exit_from_web" -> activity.runOnUiThread { activity.onBackPressed() }
            "deeplink" -> openDeepLink(`var`!!, true)
            "web_deeplink" -> openDeepLink(`var`!!, false)
            "finish_web" -> activity.finish()
        }
    }

    @JavascriptInterface
    fun shareProductHandler(data: String?) {
        AppLogger.logInfo(tag, "Share Image data Received :- $data")

        if (TextUtils.isEmpty(data)) return

        // Every bracket is removed, so "[ProductDeactivated]" matches the check below and sends a
        // message instead of share data.
        val str = data?.replace("[", "")?.replace("]", "")
        if( !TextUtils.isEmpty(data) && str == "ProductDeactivated" ) {
            webViewCallback.onMessageReceived("This product is no longer available")
            return;
        }

        // Gson parses data exactly as received, not the bracket-stripped str.
        val shareData: ShareData? = Gson().fromJson<ShareData>(data, ShareData::class.java)
        if (shareData != null) {
            webViewCallback.onShareDataReady(shareData)
        }
    }

    @JavascriptInterface
    fun downloadProductHandler(data: String?) {
        AppLogger.logInfo(tag, "Download Image data Received :- ${data?.replace("[", "")?.replace("]", "")}")
        if (TextUtils.isEmpty(data))  return

        // Every [ and ] is dropped, not just the outer pair, so "[a,b]" becomes "a,b".
        val str = data?.replace("[", "")?.replace("]", "")
        webViewCallback.onProductRequested(str)
    }

    @JavascriptInterface
    fun exitCallBackHandler() {
        AppLogger.logInfo(tag, "exitCallBackHandler ****** ")
        // Any receiver registered for this action handles the exit; if none is registered, the
        // broadcast has no effect.
        activity.sendBroadcast(Intent("com.fentavex.intent.action.EXIT_APP"))
    }

    @JavascriptInterface
    fun browserLinkHandler(url: String) {
        // Does nothing when AppUpdater.instance is null.
        AppUpdater.instance?.openUrl(activity, url)
    }

    @JavascriptInterface
    fun pushEventHandler(
        eventName: String,
        attributes: String,
        eventType: String
    ) {
        if (TextUtils.isEmpty(eventName))
            return
        AppLogger.logInfo(
            tag,
            "pushEventHandler : eventName:-" + eventName + "\n" +
                    "eventType:-" + eventType + "\n" +
                    "attributes:-" + attributes
        )

        // An empty eventType sends the event to every tracker. Otherwise the code is matched
        // ignoring case, so "ct" equals "CT", and an unknown code drops the event.
        if (TextUtils.isEmpty(eventType)) {
            EngagementTracker.trackAllEvents(
                activity,
                eventName,
                getEventValues(attributes),
                AppConfig.mediaSource
            )
        } else if (eventType.equals("CT", ignoreCase = true)) {
            EngagementTracker.trackCleverTapEvent(
                activity,
                eventName,
                getEventValues(attributes),
                AppConfig.mediaSource
            )
        } else if (eventType.equals("AF", ignoreCase = true)) {
            EngagementTracker.trackAppsFlyerEventWithData(
                activity,
                eventName,
                getEventValues(attributes),
                AppConfig.mediaSource
            )
        } else if (eventType.equals("FB", ignoreCase = true)) {
            EngagementTracker.trackFirebaseEvent(
                activity,
                eventName,
                getEventValues(attributes),
                AppConfig.mediaSource
            )
        } else if (eventType.equals("UE", ignoreCase = true)) {
            EngagementTracker.trackUserExperiorEvent(
                activity,
                eventName,
                getEventValues(attributes),
                AppConfig.mediaSource
            )
        }

    }

    @JavascriptInterface
    fun pushProfileHandler(attributes: String) {
        if (TextUtils.isEmpty(attributes)) {
            return
        }
        EngagementTracker.pushProfile(
            activity,
            getEventValues(attributes)
        )
    }

    @JavascriptInterface
    fun logoutCallbackHandler(data: String?) {

        AppUpdater.instance?.clearUserData(activity)
        val isFromDeepLink = activity is LocationPermissionActivity
        if( isFromDeepLink ) {
            (activity as LocationPermissionActivity).openOnboarding("register_fragment")
        }
    }
    private fun getEventValues(data: String?): Map<String, Any> {
        // Each value is read with getString, so numbers and nested objects become text: {"qty":2}
        // gives qty -> "2". On a JSON error the keys read so far stay in the map, and null or
        // empty data gives an empty map.
        val attributes: MutableMap<String, Any> = HashMap()
        try {
            AppLogger.logInfo(tag, "before getEventValues data Received :- $data")

            if (!TextUtils.isEmpty(data)) {
                try {
                    val json = JSONObject(data!!)
                    val keys = json.keys()
                    while (keys.hasNext()) {
                        val fieldName = keys.next()
                        val fieldValue = json.getString(fieldName)
                        attributes[fieldName] = fieldValue
                    }
                } catch (ex: JSONException) {
                    AppLogger.logException(tag, ex.toString(), ex)
                }
            }
            AppLogger.logInfo(tag, "getEventValues data Received :- $attributes")
        } catch (e: Exception) {
            e.printStackTrace()
        }
        AppLogger.logInfo(tag, "getEventValues data Received :- $attributes")
        return attributes
    }

    private fun openDeepLink(uri: String, finish: Boolean) {
        if (TextUtils.isEmpty(uri))
            return
        // All three setters act on the shared DeepLinkHandler instance before openPendingUrl runs
        // with this activity. Link type 2 and the finish flag are passed through unchanged.
        DeepLinkHandler.getInstance().setLinkType(2)
        DeepLinkHandler.getInstance().setPendingUrl( uri)
        DeepLinkHandler.getInstance().setSkipFinish(finish)
        DeepLinkHandler.getInstance().openPendingUrl(activity)
    }



}
