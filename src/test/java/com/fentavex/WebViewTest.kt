/*
 * Exercises WebViewActivity in several ways. It checks how the page is loaded with cookies, and
 * how the title and back arrow follow the intent extras. It checks which links stay in the web
 * view, and what the JavaScript bridge named Android does for the page. It also covers the offline
 * dialog driven by connectivity broadcasts, and ApiErrorHandler's toasts and redirect to log in.
 * Every screen is started through page(), and the web view's clients and bridge are reached
 * through Robolectric shadows and called directly, as the platform would call them.
 */
package com.fentavex

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.ConnectivityManager
import android.net.Uri
import android.view.View
import android.webkit.CookieManager
import android.webkit.PermissionRequest
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.TextView
import app.catalogue.AppDialogs
import app.catalogue.ProgressDialogFragment
import app.util.ApiErrorHandler
import app.util.AppUpdater
import app.util.JsBridge
import com.fentavex.common.ui.WebViewActivity
import com.fentavex.presentation.register.LoginActivity
import com.fentavex.presentation.register.OnBoardingActivity
import com.userexperior.UserExperior
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import retrofit2.Response

/** Home, the page's calls, connectivity, API errors. */
@RunWith(RobolectricTestRunner::class)
class WebViewTest {
    /**
     * Links on this URL's host keep loading inside the web view, as the second test checks with
     * the cart page.
     */
    private val pageUrl = "https://shop.fentavex.example/offers"

    @Before
    fun setUp() = AppHost.prepare()

    /**
     * With IS_BACK_BUTTON true, the page shows a back arrow and finishes on back. With false, it
     * is the home form: title and arrow are gone, and back is handed to the page.
     */
    private fun page(back: Boolean, title: String): WebViewActivity = AppHost.start(WebViewActivity::class.java,
        Intent(AppHost.app, WebViewActivity::class.java).putExtra("IS_BACK_BUTTON", back)
            .putExtra("WEB_TITLE", title).putExtra("WEB_URL", pageUrl)).get()

    private fun WebViewActivity.webView() = findViewById<WebView>(R.id.webView)!!
    /**
     * The bridge is looked up under the name Android. The cast fails if some other object was
     * registered under that name.
     */
    private fun WebViewActivity.bridge() = shadowOf(webView()).getJavascriptInterface("Android") as JsBridge

    @Test
    fun pageLoadsWithHeadersTitleAndBackBehaviour() {
        val activity = page(back = true, title = "Offers")
        assertEquals(pageUrl, shadowOf(activity.webView()).lastLoadedUrl)
        // The app's headers are also set as cookies for the page URL, which is why OS-Name=Android
        // appears in the cookie string.
        assertTrue(CookieManager.getInstance().getCookie(pageUrl).contains("OS-Name=Android"))
        assertEquals("Offers", activity.findViewById<TextView>(R.id.tvTitle)!!.text.toString())
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.ivBack)!!.visibility)
        shadowOf(activity.webView()).webViewClient.onPageStarted(activity.webView(), pageUrl, null)
        AppHost.idle()
        // AppDialogs.progressFragment holds the spinner while a page loads and is null again once
        // the page has finished.
        assertTrue(AppDialogs.progressFragment!!.isAdded)
        shadowOf(activity.webView()).webViewClient.onPageFinished(activity.webView(), pageUrl)
        AppHost.idle()
        assertNull(AppDialogs.progressFragment)
        // A page that finishes before the spinner's add has run leaves no spinner behind.
        shadowOf(activity.webView()).webViewClient.onPageStarted(activity.webView(), pageUrl, null)
        shadowOf(activity.webView()).webViewClient.onPageFinished(activity.webView(), pageUrl)
        AppHost.idle()
        assertNull(AppHost.fragment(activity, ProgressDialogFragment::class.java))
        activity.onBackPressed()
        assertTrue(activity.isFinishing)

        val home = page(back = false, title = "")
        assertEquals(View.GONE, home.findViewById<View>(R.id.tvTitle)!!.visibility)
        assertEquals(View.GONE, home.findViewById<View>(R.id.ivBack)!!.visibility)
        home.onBackPressed()
        // On the home form the back press becomes a javascript: call to deviceBackPressed, and the
        // activity stays open.
        assertFalse(home.isFinishing)
        assertEquals("javascript:deviceBackPressed()", shadowOf(home.webView()).lastLoadedUrl)
    }

    @Test
    fun onlyShopPagesLoadInTheWebViewAndTheirPermissionRequestsAreGranted() {
        val activity = page(back = false, title = "")
        val client = shadowOf(activity.webView()).webViewClient
        client.shouldOverrideUrlLoading(activity.webView(), "https://shop.fentavex.example/cart")
        assertEquals("https://shop.fentavex.example/cart", shadowOf(activity.webView()).lastLoadedUrl)
        // A browser is registered for the outside URL so that the view intent has an activity to
        // resolve to.
        shadowOf(AppHost.app.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_VIEW, Uri.parse("https://example.org/")),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "org.browser"; name = "Browser" } })
        client.shouldOverrideUrlLoading(activity.webView(), "https://example.org/")
        // An outside link leaves lastLoadedUrl at the cart page and goes out instead as a view
        // intent whose data is that URL.
        assertEquals("https://shop.fentavex.example/cart", shadowOf(activity.webView()).lastLoadedUrl)
        assertEquals("https://example.org/", shadowOf(activity).nextStartedActivity.dataString)

        val answers = ArrayList<String>()
        // The request comes from the page's own origin and asks for video capture. The answer list
        // shows it is granted with exactly that resource, and deny is never called.
        shadowOf(activity.webView()).webChromeClient.onPermissionRequest(object : PermissionRequest() {
            override fun getOrigin() = Uri.parse(pageUrl)
            override fun getResources() = arrayOf(RESOURCE_VIDEO_CAPTURE)
            override fun grant(resources: Array<String>) { answers.add("grant ${resources.toList()}") }
            override fun deny() { answers.add("deny") }
        })
        assertEquals(listOf("grant [${PermissionRequest.RESOURCE_VIDEO_CAPTURE}]"), answers)
    }

    @Test
    fun pageCallsReachTheApp() {
        AppUpdater.instance!!.putUserValue(AppHost.app, "auth_token", "token")
        // A second activity is opened first, so the exit call below can be seen finishing it as
        // well.
        val other = AppHost.onboarding()
        val activity = page(back = true, title = "")
        val bridge = activity.bridge()

        // The third argument picks the tracker. CT sends viewed to CleverTap and not to
        // UserExperior, UE sends liked to UserExperior, and an empty type sends opened to both. In
        // each case the JSON fields become the event's attributes.
        bridge.pushEventHandler("viewed", """{"sku":"SKU-1"}""", "CT")
        bridge.pushEventHandler("liked", """{"sku":"SKU-2"}""", "UE")
        bridge.pushEventHandler("opened", "{}", "")
        // The profile JSON's keys become CleverTap profile fields, so City reads Pune.
        bridge.pushProfileHandler("""{"City":"Pune"}""")
        assertEquals("SKU-1", AppHost.cleverTapEvent("ct_viewed")!!["sku"])
        assertEquals("SKU-2", UserExperior.events["ue_liked"]!!["sku"])
        assertTrue(AppHost.cleverTapEvent("ct_opened") != null && UserExperior.events.containsKey("ue_opened"))
        assertFalse(UserExperior.events.containsKey("ue_viewed"))
        assertEquals("Pune", AppHost.cleverTapProfile("City"))

        shadowOf(AppHost.app.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_VIEW, Uri.parse("https://example.org")),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "org.browser"; name = "Browser" } })
        // browserLinkHandler opens the URL outside the app as a view intent, which resolves to the
        // browser registered just above.
        bridge.browserLinkHandler("https://example.org")
        assertEquals("https://example.org", shadowOf(activity).nextStartedActivity.dataString)

        // A logout event clears the login and opens onboarding on its register fragment, chosen
        // through the onboarding_launch_screen extra.
        bridge.webEventCallbackHandler("logout", null)
        assertTrue(!AppUpdater.instance!!.isLoggedIn(activity))
        val onboarding = shadowOf(activity).nextStartedActivity
        assertEquals(OnBoardingActivity::class.java.name, onboarding.component!!.className)
        assertEquals("register_fragment", onboarding.getStringExtra("onboarding_launch_screen"))

        // An empty event name changes nothing, and the page stays open.
        bridge.webEventCallbackHandler("", null)
        assertFalse(activity.isFinishing)
        // exitCallBackHandler finishes both this page and the onboarding activity opened earlier;
        // both are checked after idle.
        bridge.exitCallBackHandler()
        AppHost.idle()
        assertTrue(activity.isFinishing && other.isFinishing)
    }

    @Test
    fun finishAndExitFromWeb() {
        val activity = page(back = true, title = "")
        // With a back arrow shown, finish_web and exit_from_web both finish the page.
        activity.bridge().webEventCallbackHandler("finish_web", null)
        assertTrue(activity.isFinishing)
        val another = page(back = true, title = "")
        another.bridge().webEventCallbackHandler("exit_from_web", null)
        assertTrue(another.isFinishing)
        // The page calls in on its bridge thread; the web view is touched on the main thread only.
        val home = page(back = false, title = "")
        Thread { home.bridge().webEventCallbackHandler("exit_from_web", null) }.apply { start(); join() }
        assertEquals(pageUrl, shadowOf(home.webView()).lastLoadedUrl)
        AppHost.idle()
        // On the home form, exit_from_web ends as the same deviceBackPressed call as the back
        // button, loaded only once the main looper has run.
        assertEquals("javascript:deviceBackPressed()", shadowOf(home.webView()).lastLoadedUrl)
    }

    @Test
    fun offlineShowsTheDialogUntilBackOnlineThenReloads() {
        val activity = page(back = false, title = "")
        val request = object : WebResourceRequest {
            override fun getUrl() = Uri.parse(pageUrl)
            override fun isForMainFrame() = true
            override fun isRedirect() = false
            override fun hasGesture() = false
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }
        shadowOf(activity.webView()).webViewClient.onReceivedError(activity.webView(), request, object : WebResourceError() {
            override fun getErrorCode() = -2
            override fun getDescription() = "offline"
        })
        val connectivity = AppHost.app.getSystemService(ConnectivityManager::class.java)!!
        // The current network is kept so the shadow can restore it later, bringing the device back
        // online.
        val online = connectivity.activeNetworkInfo
        AppHost.offline()
        // The connectivity broadcast goes to this activity alone. With no active network it shows
        // the no_network dialog.
        AppHost.broadcastTo(activity, Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        assertEquals(activity.getString(R.string.no_network), AppHost.dialogTitle())
        // Pressing the positive button while still offline leaves the same dialog showing.
        AppDialogs.dialog!!.findViewById<View>(R.id.positive_but)!!.performClick()
        assertEquals(activity.getString(R.string.no_network), AppHost.dialogTitle())

        shadowOf(connectivity).setActiveNetworkInfo(online)
        AppHost.broadcastTo(activity, Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        // Back online, the next broadcast closes the dialog and reloads the web view exactly once.
        assertNull(AppHost.dialogTitle())
        assertEquals(1, shadowOf(activity.webView()).reloadInvocations)
    }

    /**
     * Builds a failed Retrofit response with the given HTTP status and a JSON body, which is what
     * ApiErrorHandler is handed.
     */
    private fun error(code: Int, json: String) = Response.error<Any>(code, json.toResponseBody("application/json".toMediaType()))

    @Test
    fun apiErrorsShowTheirMessageOrSendToLogIn() {
        val activity = page(back = true, title = "")
        // The body's message becomes the toast with {Rs.} replaced by the rupee sign: "Minimum
        // order is {Rs.}100" shows as "Minimum order is ₹100".
        ApiErrorHandler.showResponseError(activity, error(500, """{"code":500,"message":"Minimum order is {Rs.}100"}"""))
        assertEquals("Minimum order is ₹100", ShadowToast.getTextOfLatestToast())
        // A body that is not JSON falls back to server_down_message, and no other screen is
        // opened.
        ApiErrorHandler.showResponseError(activity, error(502, "<html>bad gateway</html>"))
        assertEquals(activity.getString(R.string.server_down_message), ShadowToast.getTextOfLatestToast())
        assertNull(AppHost.next(activity))

        // Each of these body codes, sent with HTTP 403, has the same effect. It opens
        // LoginActivity, shows the message as a toast and finishes the page.
        for (code in listOf(403, 403106, 403107)) {
            val screen = page(back = true, title = "")
            ApiErrorHandler.showResponseError(screen, error(403, """{"code":$code,"message":"Session expired"}"""))
            assertTrue(AppHost.next(screen) is LoginActivity)
            assertEquals("Session expired", ShadowToast.getTextOfLatestToast())
            assertTrue(screen.isFinishing)
        }
    }
}
