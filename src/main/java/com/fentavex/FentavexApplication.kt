/*
 * Sets up the application process at startup. It stops early if required split APKs are missing,
 * then loads the native library, forces light mode, and sets up CleverTap push, AppsFlyer
 * attribution and UserExperior recording. Push clicks and AppsFlyer deep links both write into the
 * shared DeepLinkHandler singleton (handled flag, link type, pending URL), which other code reads
 * later. The class also observes the process lifecycle, so each return to the foreground enqueues
 * a DeviceInfoWorker job. Exceptions in each setup step are caught and logged or printed rather
 * than rethrown.
 */
package com.fentavex

import android.app.Application
import android.os.Build
import androidx.appcompat.app.AppCompatDelegate
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.appsflyer.AppsFlyerConversionListener
import com.appsflyer.AppsFlyerLib
import com.appsflyer.deeplink.DeepLinkListener
import com.appsflyer.deeplink.DeepLinkResult
import com.google.android.play.core.missingsplits.MissingSplitsManagerFactory
import com.userexperior.UserExperior
import com.fentavex.service.DeviceInfoWorker
import app.deeplink.DeepLinkHandler
import app.util.AppConfig
import app.util.AppLogger
import app.zenvalix.PushTemplateNotificationHandler
import com.clevertap.android.sdk.ActivityLifecycleCallback
import com.clevertap.android.sdk.CleverTapAPI
import com.clevertap.android.sdk.pushnotification.CTPushNotificationListener
import org.json.JSONObject

class FentavexApplication : Application(), LifecycleObserver {

    val logTag = AppLogger.tagFor(FentavexApplication::class.java)

    /**
     * Backed by the native-lib library loaded in onCreate; calling it before that load succeeds
     * throws UnsatisfiedLinkError.
     */
    external fun fetchProdApiKey(): String

    /**
     * CleverTap callback for notification clicks. A null or empty payload is ignored; otherwise
     * the whole payload map is serialised to a JSON string and stored as the pending URL with link
     * type 3.
     */
    object NotificationClickCallback : CTPushNotificationListener {
        override fun onNotificationClickedPayloadReceived(payload: HashMap<String, Any>?) {
            if (!payload.isNullOrEmpty()) {
                DeepLinkHandler.getInstance().setHandled(true)
                val jsonObject = JSONObject(payload)
                DeepLinkHandler.getInstance().setLinkType(3)
                DeepLinkHandler.getInstance().setPendingUrl(jsonObject.toString())
            }
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onAppBackgrounded() {
        AppLogger.logInfo(logTag, "App in background")
    }

    /**
     * Fires on each process-level ON_START, when the app becomes visible again, so device info is
     * queued on every return to the foreground.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onAppForegrounded() {
        enqueueDeviceInfoWorker()

        AppLogger.logInfo(logTag, "App in foreground")
    }

    override fun onCreate() {
        try {
            // When required splits are missing, the app is disabled and onCreate returns before
            // super.onCreate and all SDK setup run.
            if (MissingSplitsManagerFactory.create(this).disableAppIfMissingRequiredSplits()) {
                return
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        ActivityLifecycleCallback.register(this)
        super.onCreate()
        try {
            // Every following step shares this try, so a failed library load also skips night
            // mode, the lifecycle observer, push, AppsFlyer and recording setup.
            System.loadLibrary("native-lib")
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
            // Registering with the process lifecycle is what makes onAppForegrounded and
            // onAppBackgrounded fire.
            ProcessLifecycleOwner.get().lifecycle.addObserver(this)
            initPushNotifications()
            initAppsFlyer()
            startUserRecording()
        } catch (e: Exception) {
            e.printStackTrace()
        } catch (e: UnsatisfiedLinkError) {
            // A failed library load is an Error, not an Exception.
            e.printStackTrace()
        }
    }

    fun initAppsFlyer() {
        try {
            AppsFlyerLib.getInstance().init(
                    getString(R.string.apps_flyer_app_key),
                    object : AppsFlyerConversionListener {
                        override fun onConversionDataSuccess(conversionData: Map<String, Any>) {
                        }

                        override fun onConversionDataFail(errorMessage: String) {
                            AppLogger.logInfo(logTag, "error getting conversion data: $errorMessage")
                        }

                        override fun onAppOpenAttribution(conversionData: MutableMap<String, String>) {
                            AppLogger.logInfo(logTag, "success onAppOpenAttribution : $conversionData")
                        }

                        override fun onAttributionFailure(errorMessage: String) {
                            AppLogger.logInfo(logTag, "error onAttributionFailure : $errorMessage")
                        }
                    },
                    applicationContext
            )
            AppsFlyerLib.getInstance().setAppInviteOneLink("YOUR_ONELINK_ID")
            // The deep-link listener is subscribed before start is called below, so it is already
            // in place when the SDK starts.
            AppsFlyerLib.getInstance().subscribeForDeepLink(object : DeepLinkListener {
                override fun onDeepLinking(deepLinkResult: DeepLinkResult) {
                    AppLogger.logInfo(logTag, "onDeepLinking : $deepLinkResult")
                    // Only a FOUND result with a non-empty deep link value is acted on; any other
                    // result is just logged above.
                    if (deepLinkResult.status.toString() == "FOUND") {
                        val deepLink = deepLinkResult.deepLink
                        if (!deepLink.deepLinkValue.isNullOrEmpty()) {
                            try {
                                // Marks the link as pending with type 0, as opposed to type 3 used
                                // for push clicks.
                                DeepLinkHandler.getInstance().setHandled(true)
                                DeepLinkHandler.getInstance().setLinkType(0)
                                DeepLinkHandler.getInstance().setPendingUrl(deepLink.deepLinkValue.toString())

                                // Records the attribution source in the shared AppConfig alongside
                                // the pending link.
                                AppConfig.mediaSource = deepLink.mediaSource.toString()

                                AppLogger.logInfo(logTag, "subscribeForDeepLink: ${deepLink.deepLinkValue}")
                            } catch (e: Exception) {
                                AppLogger.logInfo(logTag, "error onDeepLinking: $e")
                            }
                        }
                    }
                }
            })
            AppsFlyerLib.getInstance().start(this)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun initPushNotifications() {
        try {
            CleverTapAPI.setNotificationHandler(PushTemplateNotificationHandler())
            // Notification channel groups and channels exist only from Android 8.0 (API 26), so
            // older devices skip this block.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                CleverTapAPI.createNotificationChannelGroup(applicationContext, "FENTAVEX-01", "ACMESHOP")
                CleverTapAPI.createNotificationChannel(applicationContext,
                        "FENTAVEX-01",
                        "ACMESHOP",
                        "Acmeshop is running", 5, "FENTAVEX-01", true
                )
            }
            CleverTapAPI.setDebugLevel(CleverTapAPI.LogLevel.OFF)
            // getDefaultInstance can return null, in which case the safe call skips this and
            // NotificationClickCallback is not attached.
            CleverTapAPI.getDefaultInstance(this)?.setCTPushNotificationListener(NotificationClickCallback)
        } catch (e: Exception) {
            AppLogger.logError(logTag, "Error : $e")
        }
    }

    fun startUserRecording() {
        try {
            UserExperior.startRecording(applicationContext, applicationContext.resources.getString(R.string.user_experior_sdk_key))
        } catch (e: Exception) {
            AppLogger.logError(logTag, "Error : $e")
        }
    }

    /**
     * Queues a one-off DeviceInfoWorker run under a unique name. With REPLACE, a pending or
     * running job of that name is cancelled and replaced, so repeated foregrounding leaves at most
     * one queued job.
     */
    fun enqueueDeviceInfoWorker() {
        AppLogger.logDebugWithStart(logTag, "startRegisterWorker()")
        try {
            val request: OneTimeWorkRequest = OneTimeWorkRequest.Builder(DeviceInfoWorker::class.java)
                    .addTag("DEVICE_INFO_WORKER")
                    .build()
            WorkManager.getInstance(this).enqueueUniqueWork(
                    "DEVICE_INFO_WORKER",
                    ExistingWorkPolicy.REPLACE,
                    request
            )
        } catch (e: Exception) {
            AppLogger.logException(logTag, "Error : $e", e)
        }
        // The end log runs even when enqueueing failed, because the exception is caught above.
        AppLogger.logDebugWithEnd(logTag, "startRegisterWorker()")
    }
}
