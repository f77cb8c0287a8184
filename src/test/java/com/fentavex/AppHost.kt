/*
 * Sets up the test runtime as a device would before each test, then drives the app and reads it.
 * prepare first runs newProcess to drop state that earlier tests left in static fields, then
 * installs the keystore provider, the manifest's providers and the installer name. idle and
 * idleUntil advance the main looper while real time passes, so background threads and HTTP can
 * finish. start, next, answerPicker and broadcastTo drive screens, and the remaining getters read
 * what they show. HostRule wraps server start, prepare and server stop around each test.
 */
package com.fentavex

import android.app.Activity
import android.content.Intent
import android.database.sqlite.SQLiteDatabase
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.FileProvider
import androidx.fragment.app.FragmentActivity
import androidx.startup.InitializationProvider
import app.catalogue.AppDialogs
import app.catalogue.BottomPopupDialog
import app.deeplink.DeepLinkHandler
import app.onboarding.OnboardingViewModel
import app.util.AppConfig
import app.util.AppUpdater
import app.util.EncryptedPrefs
import app.util.EventManager
import com.clevertap.android.sdk.CleverTapAPI
import com.fentavex.host.AndroidKeyStoreProvider
import com.fentavex.host.BackendServer
import com.fentavex.presentation.register.OnBoardingActivity
import com.squareup.picasso.PicassoProvider
import java.time.Duration
import org.json.JSONObject
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/**
 * The host's part, as the system does it on a device: the keystore, the manifest's content
 * providers, the store installer; then starting activities and reading what they show.
 */
object AppHost {
    /**
     * Read on every use, so it is the Application of the test now running.
     */
    val app: FentavexApplication get() = RuntimeEnvironment.getApplication() as FentavexApplication

    /** The backend and opt-in service stand-in, with the opt-in account the app is set up with. */
    fun backend(): BackendServer =
        BackendServer(app.getString(R.string.gupshup_userid), app.getString(R.string.gupshup_password)).start()

    /**
     * The default installer name makes the app look installed from the store; null records no
     * installer.
     */
    fun prepare(installer: String? = "com.android.vending") {
        newProcess()
        // The system names the app's process after its package; Robolectric leaves the name unset
        // when the manifest's application has meta-data, and WorkManager then runs nothing.
        app.applicationInfo.processName = app.packageName
        // A plain JVM has no Android keystore; this registers a provider for it.
        AndroidKeyStoreProvider.install()
        // Runs the androidx startup initializers the manifest declares under that authority, as
        // app start does on a device.
        Robolectric.setupContentProvider(InitializationProvider::class.java, "com.fentavex.androidx-startup")
        Robolectric.setupContentProvider(PicassoProvider::class.java, "com.fentavex.com.squareup.picasso")
        app.packageManager.setInstallerPackageName(app.packageName, installer)
    }

    /**
     * Robolectric keeps one class loader for many tests: drops the process-wide state that a new
     * process would not have (singletons, the open dialog, the pending deep link, the location).
     */
    fun newProcess() {
        for (type in listOf(EncryptedPrefs::class.java, AppUpdater::class.java, OnboardingViewModel::class.java,
                EventManager::class.java)) {
            // Each listed class must keep a static field named exactly instance; a renamed one
            // makes getDeclaredField throw NoSuchFieldException.
            type.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        }
        com.userexperior.UserExperior.events.clear()
        // CleverTap keeps its instances in a static; the app's onCreate set up its push on the last
        // test's one, so that setup runs again on a fresh instance of this Application.
        (CleverTapAPI::class.java.getDeclaredField("instances").apply { isAccessible = true }.get(null) as MutableMap<*, *>?)?.clear()
        app.initPushNotifications()
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        // A dialog kept from the last test would otherwise be read by dialogTitle.
        AppDialogs.dialog = null
        AppDialogs.progressFragment = null
        AppDialogs.validatingFragment = null
        // These feed the State and City headers of getCommonHeaders.
        AppConfig.state = ""
        AppConfig.city = ""
        AppConfig.mediaSource = ""
        // Unlike the classes above, this singleton stays and only has its fields reset.
        DeepLinkHandler.getInstance().apply { setHandled(false); setPendingUrl(null); setLinkType(0); setSkipFinish(false) }
    }

    /**
     * Runs the main looper for ms of real time (at least one step), moving its clock along, while
     * background work (threads, HTTP) goes on.
     */
    fun idle(ms: Long = 0) {
        // Wall-clock deadline: with ms 0 the loop still runs once, and with ms 50 it runs about
        // three times. Each pass advances the looper clock 20 ms and sleeps 20 ms so background
        // threads get real time.
        val end = System.currentTimeMillis() + ms
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(20)
        } while (System.currentTimeMillis() < end)
        // A last pass runs whatever is due at the final clock time.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Idles until the condition holds, or the time is up: background work (coroutines, HTTP) goes on meanwhile. */
    fun idleUntil(ms: Long = 10000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + ms
        // The condition is checked before each 50 ms idle; on timeout this returns quietly and the
        // caller's assertion reports the failure.
        while (!condition() && System.currentTimeMillis() < end) idle(50)
    }

    /** The data of the event CleverTap has queued under that name, once its background work has stored it. */
    fun cleverTapEvent(name: String): JSONObject? {
        var data: JSONObject? = null
        val file = app.getDatabasePath("clevertap")
        idleUntil {
            // The file appears only once CleverTap has stored something. Each pass reopens it
            // read-only and scans every row, so with several events of one name the last row read
            // wins.
            if (file.exists()) SQLiteDatabase.openDatabase(file.path, null, SQLiteDatabase.OPEN_READONLY).use { db ->
                db.rawQuery("SELECT data FROM events", null).use { rows ->
                    while (rows.moveToNext()) JSONObject(rows.getString(0)).takeIf { it.getString("evtName") == name }
                        ?.let { data = it.getJSONObject("evtData") }
                }
            }
            data != null
        }
        return data
    }

    /** A profile value CleverTap holds, once its background work has stored it. */
    fun cleverTapProfile(key: String): Any? {
        // Throws when no default instance exists; on timeout the value read is null.
        val cleverTap = CleverTapAPI.getDefaultInstance(app)!!
        idleUntil { cleverTap.getProperty(key) != null }
        return cleverTap.getProperty(key)
    }

    fun <T : Activity> start(type: Class<T>, intent: Intent? = null): ActivityController<T> {
        // setup drives create, start, resume and visible; one idle step then runs what those
        // posted.
        val controller = Robolectric.buildActivity(type, intent ?: Intent(app, type)).setup()
        idle()
        return controller
    }

    /** Starts the activity the given one asked for last, as the system would. */
    fun next(from: Activity): Activity? {
        // Reading nextStartedActivity also removes that intent, so every skipped one is gone.
        var intent = shadowOf(from).nextStartedActivity ?: return null
        // Screens of other apps (the system's pickers) are not this app's to start.
        while (intent.component?.packageName != app.packageName) {
            // An implicit intent has no component, so its package is null and it is skipped too;
            // the loop only stops on a component of this package, which the !! below relies on.
            intent = shadowOf(from).nextStartedActivity ?: return null
        }
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        return start(type, intent).get()
    }

    /** The texts of the visible TextViews (EditTexts and buttons included), top to bottom. */
    fun texts(root: View): List<String> {
        val out = ArrayList<String>()
        fun walk(v: View) {
            // A view that is not VISIBLE hides its whole subtree.
            if (v.visibility != View.VISIBLE) return
            if (v is TextView) {
                // Empty text falls back to the hint: an empty field hinted "Phone" yields "Phone".
                val t = v.text?.toString().takeUnless { it.isNullOrEmpty() } ?: v.hint?.toString()
                if (!t.isNullOrEmpty()) out.add(t)
            }
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(root)
        return out
    }

    /**
     * Simple class names of the support manager's fragments; any other activity yields an empty
     * list.
     */
    fun fragments(activity: Activity): List<String> =
        (activity as? FragmentActivity)?.supportFragmentManager?.fragments?.map { it.javaClass.simpleName } ?: emptyList()

    /** The message of the newest bottom popup, if one is showing. */
    fun bottomMessage(activity: Activity): String? =
        (activity.fragmentManager.findFragmentByTag(AppDialogs.TAG) as? BottomPopupDialog)
            ?.view?.findViewById<TextView>(R.id.message_txt_vw)?.text?.toString()

    /**
     * Null when no fragment of that type is attached; an activity that isn't a FragmentActivity
     * throws ClassCastException.
     */
    fun <T> fragment(activity: Activity, type: Class<T>): T? =
        (activity as FragmentActivity).supportFragmentManager.fragments.filterIsInstance(type).firstOrNull()

    /** Onboarding as SplashActivity opens it, on the given screen. */
    fun onboarding(screen: String = "register_fragment"): Activity = start(OnBoardingActivity::class.java,
        Intent(app, OnBoardingActivity::class.java).putExtra("onboarding_launch_screen", screen)).get()

    /** The title of the shared AppDialogs dialog when it is showing. */
    fun dialogTitle(): String? = AppDialogs.dialog?.takeIf { it.isShowing }
        ?.findViewById<TextView>(R.id.title)?.text?.toString()

    /**
     * getActiveNetworkInfo then returns null.
     */
    fun offline() = shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)

    /** Answers the request another app's screen (a system picker) was opened for, as that screen would. */
    fun answerPicker(activity: Activity, resultCode: Int, data: Intent?) {
        // Takes the next for-result request; the activity must have started one, or reading its
        // intent fails.
        val request = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(request.intent, resultCode, data)
        idle()
    }

    /**
     * Delivers a broadcast to the receivers a screen registered, with the screen as their context,
     * as Android does (Robolectric would hand them its base context instead).
     */
    fun broadcastTo(activity: Activity, intent: Intent) {
        for (wrapper in shadowOf(app).registeredReceivers) {
            // Only receivers registered with this screen's base context for this action are
            // called.
            if (wrapper.context === activity.baseContext && wrapper.intentFilter.hasAction(intent.action)) {
                wrapper.broadcastReceiver.onReceive(activity, intent)
            }
        }
        idle()
    }
}

/** Each test with the backend stand-in running and the host prepared; the server stops after it. */
class HostRule : org.junit.rules.ExternalResource() {
    /**
     * Set in before; reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var backend: BackendServer

    override fun before() {
        backend = AppHost.backend()
        AppHost.prepare()
    }

    override fun after() = backend.stop()
}
