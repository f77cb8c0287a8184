/*
 * Launch screen that checks the device, starts location lookup and push setup, then routes to
 * onboarding or home after a fixed delay. onCreate requests location updates whose callback
 * reverse-geocodes each fix into AppConfig.state and AppConfig.city, runs the device checks, sets
 * up CleverTap and the FCM token, and sends a device-details event and a one-time first-launch
 * event. onStart repeats the checks and, when they pass, schedules SplashTimerTask, which after
 * 2500 ms cancels the timer and calls navigateToNextScreen on the UI thread. onDestroy cancels the
 * shared timer and unregisters the location callback.
 */
package com.fentavex.presentation.register

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Resources
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.os.Bundle
import android.os.Looper
import android.view.InflateException
import android.widget.Toast
import app.analytics.EngagementTracker
import app.util.AppConfig
import app.util.AppLogger
import app.util.AppUpdater
import app.util.EncryptedPrefs
import app.catalogue.LocationPermissionActivity
import app.util.getCommonHeaders
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.messaging.FirebaseMessaging
import androidx.core.content.ContextCompat
import com.clevertap.android.sdk.CleverTapAPI
import com.google.firebase.crashlytics.internal.common.CommonUtils
import java.io.IOException
import java.util.Locale
import java.util.Timer
import java.util.TimerTask

class SplashActivity : LocationPermissionActivity() {

    /**
     * Set by scheduleTimer and cleared by cancelSplashTimer; null means no splash countdown is
     * pending.
     */
    var timer: Timer? = null
    /**
     * Built in startLocationUpdates and used both for the settings request and the update request.
     */
    var locationRequest: LocationRequest? = null
    /**
     * Registered in startLocationUpdates and removed in onDestroy; each delivered result geocodes
     * only its last location, and the !! throws if that is null.
     */
    val locationCallback = object : LocationCallback() {
        override fun onLocationResult(locationResult: LocationResult) {
            //save location details of the latest location
            saveLocationDetails(locationResult.lastLocation!!)
        }
    }

    /**
     * Runs on the Timer's own background thread, so the work is posted to the UI thread before
     * touching the activity; cancelling first lets the timer thread end and turns later cancel
     * calls into no-ops.
     */
    inner class SplashTimerTask : TimerTask() {
        override fun run() {
            runOnUiThread(object : Runnable {
                override fun run() {
                    AppLogger.logDebug(logTag, "Splash Timer Completed")
                    cancelSplashTimer()
                    navigateToNextScreen()
                }
            })
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        try {

            // Called from onCreate on the main thread, runOnUiThread executes the block at once,
            // so Looper.myLooper() inside returns the main looper.
            runOnUiThread {
                startLocationUpdates()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            AppConfig.state = ""
            AppConfig.city = ""
        }
        // When CommonUtils.isRooted() is true the toast and exit broadcast go out and push setup is skipped;
        // the same check in onStart keeps the timer from starting.
        if (CommonUtils.isRooted()) {
            Toast.makeText(this, "Bazaro App is not allowed to install on rooted device.", Toast.LENGTH_LONG).show()
            val broadcastIntent = Intent("com.fentavex.intent.action.EXIT_APP")
            sendBroadcast(broadcastIntent)
        } else if (AppUpdater.instance?.isPlayStoreBuild(this) == true) {
            Toast.makeText(this, "Please install from Google Play", Toast.LENGTH_LONG).show()

            val broadcastIntent = Intent("com.fentavex.intent.action.EXIT_APP")
            sendBroadcast(broadcastIntent)
        } else {
            // These two exception types turn a push-setup failure into the same toast and exit
            // broadcast.
            try {
                initPushServices()
            } catch (ex: Resources.NotFoundException) {
                AppLogger.logException(logTag, ex.toString(), ex)
                Toast.makeText(this, "Please install from Google Play", Toast.LENGTH_LONG).show()
                val broadcastIntent = Intent("com.fentavex.intent.action.EXIT_APP")
                sendBroadcast(broadcastIntent)
            } catch (ex: InflateException) {
                AppLogger.logException(logTag, ex.toString(), ex)
                Toast.makeText(this, "Please install from Google Play", Toast.LENGTH_LONG).show()
                val broadcastIntent = Intent("com.fentavex.intent.action.EXIT_APP")
                sendBroadcast(broadcastIntent)
            }
        }

        // Event failures are only logged, so they do not interrupt the splash flow.
        try {
            val headers = getCommonHeaders(applicationContext)
            EngagementTracker.trackAllEvents(applicationContext, "yr_device_details", headers, AppConfig.mediaSource)
        } catch (ex: Exception) {
            AppLogger.logException(logTag, "Error : $ex", ex)
        }

        // Runs after the device checks, so it executes even when an exit broadcast has been sent.
        trackFirstLaunch()
    }

    /**
     * Runs on every start, so each return to this screen reruns the checks and schedules a new
     * 2500 ms countdown.
     */
    override fun onStart() {
        super.onStart()

        if (CommonUtils.isRooted()) {
            Toast.makeText(this, "Bazaro App is not allowed to install on rooted device.", Toast.LENGTH_LONG).show()
            val broadcastIntent = Intent("com.fentavex.intent.action.EXIT_APP")
            sendBroadcast(broadcastIntent)
        } else if (AppUpdater.instance?.isPlayStoreBuild(this) == true) {
            Toast.makeText(this, "Please install from Google Play", Toast.LENGTH_LONG).show()

            val broadcastIntent = Intent("com.fentavex.intent.action.EXIT_APP")
            sendBroadcast(broadcastIntent)
        } else {
            startSplashTimer()
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        AppLogger.logDebug(SplashActivity.logTag, "onNewIntent: intent: $intent")
        // Replacing the stored intent makes later getIntent calls see the newest launch data.
        setIntent(intent)
    }

    override fun onDestroy() {
        // Stops a pending navigation and further location delivery so neither reaches a destroyed
        // activity.
        cancelSplashTimer()
        LocationServices.getFusedLocationProviderClient(this).removeLocationUpdates(locationCallback)
        super.onDestroy()
    }

    override fun onBackPressed() {
        cancelSplashTimer()
        super.onBackPressed()
    }

    fun startSplashTimer() {
        scheduleTimer()
    }

    /**
     * The null check and reset let the timer task, the back press and onDestroy each call this in
     * any order.
     */
    fun cancelSplashTimer() {
        if (timer != null) {
            timer!!.cancel()
            timer = null
        }
    }

    fun scheduleTimer() {
        AppLogger.logDebug(logTag, "Splash Timer Started")

        // Milliseconds; Timer.schedule takes a Long, hence the conversion below.
        val delay = 2500
        val task = SplashTimerTask()
        timer = Timer()
        timer!!.schedule(task, delay.toLong())
    }

    /**
     * Order matters: a logged-out user goes to onboarding with register_fragment even when
     * location permission is granted, a logged-in user with permission goes home, and otherwise
     * onboarding opens on the permission screen. AppUpdater.instance must be non-null, since the
     * !! throws otherwise.
     */
    private fun navigateToNextScreen() {
        when {
            !AppUpdater.instance!!.isLoggedIn(this) -> {
                openOnboarding("register_fragment")
            }
            checkLocationPermission()-> {
                openHome()
            }
            else -> {
                openOnboarding("permission_fragment")
            }
        }
    }

    @SuppressLint("WrongConstant", "MissingPermission")
    private fun startLocationUpdates() {
        try {
            //create location request object
            locationRequest = LocationRequest()
            // Asks for high-accuracy fixes with a 1000 ms interval and a 5000 ms fastest interval.
            locationRequest!!.priority = LocationRequest.PRIORITY_HIGH_ACCURACY
            locationRequest!!.interval = 1000
            locationRequest!!.fastestInterval = (5000).toLong()

            //create client for checking the location settings
            val client = LocationServices.getSettingsClient(this)

            //create settings object to check if location settings are enabled on user device or not
            val builder = LocationSettingsRequest.Builder()
            builder.addLocationRequest(locationRequest!!)

            val locationSettingsRequest = builder.build()
            val task = client.checkLocationSettings(locationSettingsRequest)

            // location updates are requested only when both permissions are granted
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(
                            this, Manifest.permission.ACCESS_COARSE_LOCATION
                    ) != PackageManager.PERMISSION_GRANTED
            ) {
                return
            }

            //create and register fusedLocationProviderClient to fetch location data via service
            val fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(this)
            // Results arrive on the calling thread's looper, the main looper here, until
            // removeLocationUpdates runs in onDestroy.
            fusedLocationProviderClient.requestLocationUpdates(locationRequest!!, locationCallback, Looper.myLooper())
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun saveLocationDetails(location: Location) {
        try {
            val longitude = location.longitude
            val latitude = location.latitude

            // Changes the process-wide default locale to English (India) before building the
            // Geocoder, which affects every later default-locale lookup in the app.
            Locale.setDefault(Locale("en", "IN"))
            val geocoder = Geocoder(this, Locale.getDefault())

            //get the value of address
            var addresses: List<Address> = ArrayList()
            try {
                // Asks for at most one result; an IOException leaves the list empty, and a null
                // return throws on !! into the outer catch.
                addresses = geocoder.getFromLocation(latitude, longitude, 1)!!
            } catch (e: IOException) {
                e.printStackTrace()
            }

            if (addresses.size > 0) {
                val address = addresses[0].getAddressLine(0)

                //reset the stored area values
                AppConfig.state = ""
                AppConfig.city = ""

                // match with regex expression
                if (addresses[0].adminArea?.matches(AppConfig.nameRegex.toRegex()) == true) {
                    AppConfig.state = addresses[0].adminArea!!
                }

                // match with regex expression
                if (addresses[0].subAdminArea?.matches(AppConfig.nameRegex.toRegex()) == true) {
                    // Example: a null subAdminArea makes ?.matches yield null, so the == true test
                    // fails and city stays empty; state is handled the same way.
                    AppConfig.city = addresses[0].subAdminArea!!
                }
            } else {
                // No address found, including after a geocoder IOException, clears both values.
                AppConfig.state = ""
                AppConfig.city = ""
            }
        } catch (e: Exception) {
            e.printStackTrace()
            AppConfig.state = ""
            AppConfig.city = ""
        }
    }

    /**
     * A null CleverTap instance skips the profile push, and the FCM token arrives later in a
     * listener, so this try only catches synchronous setup errors. The instance lookup sits
     * outside the try, so its exceptions reach the handlers in onCreate.
     */
    fun initPushServices() {
        val api = CleverTapAPI.getDefaultInstance(applicationContext)
        try {
            if (api != null) {
                val map = HashMap<String, Any>()
                // Records whether notifications are enabled as a profile property.
                map["NotificationChannelEnabled"] = EngagementTracker.isNotificationEnabled(applicationContext)
                api.pushProfile(map)

                api.enableDeviceNetworkInfoReporting(true)
                // Reads the instance's current location and writes it back only when one is
                // present.
                val location = api.location
                if (location != null) {
                    api.location = location
                }
            }

            val firebaseMessaging = FirebaseMessaging.getInstance()
            firebaseMessaging.token
                    .addOnCompleteListener(object : OnCompleteListener<String> {
                        override fun onComplete(task: Task<String>) {
                            // On failure the token is neither stored nor passed to CleverTap.
                            if (!task.isSuccessful) {
                                AppLogger.logException(logTag, "Fetching FCM registration token failed", task.exception)
                                return
                            }

                            // Get new FCM registration token
                            val token = task.result
                            AppLogger.logInfo(logTag, "FCM registration token received")

                            // An empty token is not saved to prefs but is still passed to CleverTap.
                            if (token.isNotEmpty()) {
                                // obtain may return null, in which case the token is not stored.
                                val editor = EncryptedPrefs.obtain(this@SplashActivity)
                                editor?.putString("fcm_token", token)
                            }

                            // A separate lookup using the activity context; a null instance skips
                            // the registration.
                            val tokenApi = CleverTapAPI.getDefaultInstance(this@SplashActivity)
                            tokenApi?.pushFcmRegistrationId(token, true)
                        }
                    })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Sends the first-time-user event once: only an explicit false flag triggers it, and a null
     * editor or null value skips both the event and the write. Example: the first launch reads
     * false, sends the event and stores true; the next launch reads true and does nothing.
     */
    fun trackFirstLaunch() {
        try {
            val encFactory = EncryptedPrefs
            val editor = encFactory.obtain(applicationContext)
            val isReturningUser = editor?.getBoolean("is_returning_user")
            if (isReturningUser == false) {
                EngagementTracker.trackAppsFlyerEvent(applicationContext, "P1_First_Time_User_C", AppConfig.mediaSource)
                encFactory.obtain(applicationContext)?.putBoolean("is_returning_user", true)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    companion object {
        /**
         * Shared tag for every log call here, including the static reference in onNewIntent.
         */
        val logTag = AppLogger.tagFor(
                SplashActivity::class.java
        )
    }
}
