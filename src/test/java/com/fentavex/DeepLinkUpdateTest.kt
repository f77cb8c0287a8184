/*
 * Runs deep links and update prompts through real screens under Robolectric, with the HostRule
 * backend. Web deep links reach a WebViewActivity through the JavaScript interface it registers.
 * Push and attribution links are planted in CleverTap or the shared DeepLinkHandler, and each test
 * reads the URL of the screen started next. Update checks either let a screen fetch the version
 * from the backend, or store an AppUpdate as JSON and call checkForUpdate, then read which dialog
 * buttons are visible.
 */
package com.fentavex

import android.app.Activity
import android.content.Intent
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import app.catalogue.AppDialogs
import app.deeplink.DeepLinkHandler
import app.util.AppUpdater
import app.util.EncryptedPrefs
import app.util.JsBridge
import com.clevertap.android.sdk.CleverTapAPI
import com.fentavex.common.ui.WebViewActivity
import com.fentavex.domain.model.AppUpdate
import com.fentavex.host.BackendServer
import com.fentavex.presentation.register.SplashActivity
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.Date

/** Deep links and the app update. */
@RunWith(RobolectricTestRunner::class)
class DeepLinkUpdateTest {
    @get:Rule
    val host = HostRule()
    private val backend get() = host.backend
    private val app get() = AppHost.app
    private val shop = "https://shop.fentavex.example/"

    @Before
    fun setUp() {
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION)
    }

    /**
     * Every page starts on the shop URL, and links that cannot be resolved are expected to open a
     * new screen on this same URL.
     */
    private fun page(): WebViewActivity = AppHost.start(WebViewActivity::class.java,
        Intent(app, WebViewActivity::class.java).putExtra("WEB_URL", shop)).get()

    /**
     * Returns the object the screen registered under the JavaScript name "Android", so tests call
     * its handler just as page script would.
     */
    private fun WebViewActivity.bridge() = shadowOf(findViewById<WebView>(R.id.webView)!!).getJavascriptInterface("Android") as JsBridge

    /** The page's web deep link: the URL the opened screen loads, and whether the calling screen closed. */
    private fun webLink(json: String): Pair<String?, Boolean> {
        val screen = page()
        screen.bridge().webEventCallbackHandler("web_deeplink", json)
        AppHost.idle()
        return shadowOf(screen).nextStartedActivity?.getStringExtra("WEB_URL") to screen.isFinishing
    }

    @Test
    fun pushPayloadOpensItsPageFromTheSplash() {
        // The auth token and the clicked payload are in place before the splash starts, so the
        // "app-cart" path must be kept until the splash runs.
        AppUpdater.instance!!.putUserValue(app, "auth_token", "token")
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION)
        CleverTapAPI.getDefaultInstance(app)!!.ctPushNotificationListener.onNotificationClickedPayloadReceived(hashMapOf("path" to "app-cart"))
        val splash = AppHost.start(SplashActivity::class.java, Intent(Intent.ACTION_MAIN)).get()
        // Idles long enough for the splash to forward, after which the handler's handled flag is
        // expected to be cleared.
        AppHost.idle(2800)
        assertEquals(app.getString(R.string.cart_url), shadowOf(splash).nextStartedActivity.getStringExtra("WEB_URL"))
        assertTrue(splash.isFinishing)
        assertFalse(DeepLinkHandler.getInstance().isHandled())
    }

    @Test
    fun pathsOpenTheirPages() {
        val search = app.getString(R.string.search_result_url)
        // Worked example: a bare path such as "mens-wear" becomes search_result_url plus
        // "category_ids=mens-wear", and the calling screen closes.
        assertEquals(search + "category_ids=mens-wear" to true, webLink("""{"path":"mens-wear"}"""))
        assertEquals(search + "bucket_id=famous", webLink("""{"path":"famous"}""").first)
        assertEquals(search + "q=saree", webLink("""{"path":"search-result","searchKey":"q","searchValue":"saree"}""").first)
        // Search values are percent-encoded: "silk saree & dupatta" gives
        // "silk%20saree%20%26%20dupatta", with spaces as %20 and the ampersand as %26, so it
        // cannot start another query parameter.
        assertEquals(search + "q=silk%20saree%20%26%20dupatta",
            webLink("""{"path":"search-result","searchKey":"q","searchValue":"silk saree & dupatta"}""").first)
        assertEquals(app.getString(R.string.wishlist_url), webLink("""{"path":"app-wishlist"}""").first)
        assertEquals(app.getString(R.string.notifications_url), webLink("""{"path":"account-notifications"}""").first)
        assertEquals(app.getString(R.string.account_profile_url), webLink("""{"path":"account-profile"}""").first)
        // A "webview" action URL on the shop host opens as given. One on another host, an unknown
        // path or a body that is not JSON all open the shop URL instead.
        assertEquals(shop + "faq", webLink("""{"path":"webview","actionUrl":"${shop}faq"}""").first)
        assertEquals(shop, webLink("""{"path":"webview","actionUrl":"https://help.example.org/faq"}""").first)
        assertEquals(shop, webLink("""{"path":"no-such-page"}""").first)
        assertEquals(shop, webLink("not json").first)

        val screen = page()
        // The plain "deeplink" event opens the page but leaves the calling screen running.
        screen.bridge().webEventCallbackHandler("deeplink", """{"path":"app-categories"}""")
        assertEquals(app.getString(R.string.categories_url), shadowOf(screen).nextStartedActivity.getStringExtra("WEB_URL"))
        assertFalse(screen.isFinishing)
    }

    /** An AppsFlyer link as FentavexApplication's listener keeps it: type 0, a URI. */
    private fun appsFlyerLink(uri: String): List<String?> {
        DeepLinkHandler.getInstance().apply { setHandled(true); setLinkType(0); setPendingUrl(uri) }
        val screen = page()
        DeepLinkHandler.getInstance().openPendingUrl(screen)
        AppHost.idle(800)
        val opened = ArrayList<String?>()
        // Drains started intents until the queue returns null, so a test sees whether more than
        // one page opened.
        while (true) opened.add((shadowOf(screen).nextStartedActivity ?: break).getStringExtra("WEB_URL"))
        return opened
    }

    @Test
    fun categoryAndBannerLinksAreResolvedFirst() {
        val search = app.getString(R.string.search_result_url)
        // Only the resolved page opens, not home first.
        assertEquals(listOf(search + "category_ids=sarees&cid=11"), appsFlyerLink("https://shop.fentavex.example/category/sarees"))
        assertEquals(listOf(search + "bucket_id=diwali-sale"), appsFlyerLink("https://shop.fentavex.example/banner/diwali-sale"))
        // An expired banner, or any banner while offline, falls back to the shop URL.
        assertEquals(listOf(shop), appsFlyerLink("https://shop.fentavex.example/banner/expired-offer"))
        AppHost.offline()
        assertEquals(listOf(shop), appsFlyerLink("https://shop.fentavex.example/banner/diwali-sale"))
    }

    private fun update(force: Boolean, code: Int = 5, endDate: Date? = null) = AppUpdate().apply {
        appVersionCode = code; appPackageName = "com.fentavex"; isForceUpdate = force
        forceUpdateTitle = "Update required"; forceUpdateMessage = "Please update"; forceUpdateActionButton1 = "Update now"
        optionalUpdateTitle = "New version"; optionalUpdateMessage = "Update?"; optionalUpdateActionButton1 = "Update"
        optionalUpdateActionButton2 = "Later"; optionalUpdateEndDate = endDate
    }

    /**
     * Stores the update as Gson JSON under "app_update", the entry checkForUpdate is expected to
     * act on.
     */
    private fun cache(update: AppUpdate) = EncryptedPrefs.obtain(app)!!.putString("app_update", Gson().toJson(update))

    private fun updateDialog(activity: Activity): Pair<Boolean, Boolean>? {
        // Cleared first so a dialog left showing by an earlier check is not read as this check's
        // result.
        AppDialogs.dialog = null
        AppUpdater.instance!!.checkForUpdate(activity)
        // Returns null when no dialog is showing; otherwise the pair tells whether "update now"
        // and "later" are visible.
        val dialog = AppDialogs.dialog?.takeIf { it.isShowing } ?: return null
        return (dialog.findViewById<View>(R.id.tvUpdateNow)!!.visibility == View.VISIBLE) to
            (dialog.findViewById<View>(R.id.tvUpdateLater)!!.visibility == View.VISIBLE)
    }

    @Test
    fun foregroundFetchesTheUpdateAndTheScreenOffersIt() {
        // The FCM token is stored before the screen starts, so the version request is expected to
        // carry it in the FCM-Token header.
        EncryptedPrefs.obtain(app)!!.putString("fcm_token", "fcm-token-1")
        val screen = page()
        AppHost.idleUntil { AppDialogs.dialog?.isShowing == true }
        assertTrue(backend.requests.any { it.requestUrl!!.encodedPath == "/api/v1/app/version" && it.getHeader("FCM-Token") == "fcm-token-1" })
        val dialog = AppDialogs.dialog!!
        assertEquals("New version available", dialog.findViewById<TextView>(R.id.tvTitle)!!.text.toString())
        assertEquals(View.VISIBLE, dialog.findViewById<View>(R.id.tvUpdateLater)!!.visibility)
        val market = app.getString(R.string.play_store_schema) + "com.fentavex"
        // A resolver for the store URI is registered so the click below can start a store intent:
        // ACTION_VIEW on play_store_schema plus the app package.
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_VIEW, android.net.Uri.parse(market)),
            android.content.pm.ResolveInfo().apply { activityInfo = android.content.pm.ActivityInfo().apply { packageName = "com.android.vending"; name = "Store" } })
        dialog.findViewById<View>(R.id.tvUpdateNow)!!.performClick()
        val store = shadowOf(screen).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, store.action)
        assertEquals(market, store.dataString)
    }

    @Test
    fun updateRules() {
        val screen = page()
        cache(update(force = true))
        // A forced update shows only the update button.
        assertEquals(true to false, updateDialog(screen))

        // An optional update ending a day from now offers both buttons, and an immediate second
        // check shows nothing.
        cache(update(force = false, endDate = Date(System.currentTimeMillis() + 86_400_000)))
        assertEquals(true to true, updateDialog(screen))
        assertNull(updateDialog(screen))

        // Resetting the last soft prompt time to 0 lets an optional prompt show again. With its
        // end date already passed, it shows only the update button, like a forced one.
        EncryptedPrefs.obtain(app)!!.putLong("key_last_soft_update_pop_up_appear_time", 0)
        cache(update(force = false, endDate = Date(System.currentTimeMillis() - 1000)))
        assertEquals(true to false, updateDialog(screen))

        // With version code 1 no dialog shows, and the cached entry is replaced by an empty
        // string.
        cache(update(force = true, code = 1))
        assertNull(updateDialog(screen))
        assertEquals("", EncryptedPrefs.obtain(app)!!.getString("app_update"))
    }
}
