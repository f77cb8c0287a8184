/*
 * Drives the catalogue page end to end against the local backend. setUp signs a user in through
 * the app's own API client, and tests call the page's JS bridge directly. They then check requests
 * received, dialogs, toasts, started intents and saved media. Results of other apps' screens are
 * fed back with receiveResult, as the system would deliver them.
 */
package com.fentavex

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.net.Uri
import android.provider.MediaStore
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.CheckBox
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.login.FileChooserDialogFragment
import app.network.ApiClient
import app.onboarding.OnboardingViewModel
import app.ui.dialog.MessageDialogFragment
import app.util.AppUpdater
import app.util.JsBridge
import com.fentavex.common.ui.WebViewActivity
import com.fentavex.domain.model.RegisterRequest
import com.fentavex.host.BackendServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Catalogue download, share to WhatsApp, file upload from the page. */
@RunWith(RobolectricTestRunner::class)
class CatalogueShareTest {
    /**
     * JUnit needs a public rule, so the annotation targets the Kotlin property's getter.
     */
    @get:Rule
    val host = HostRule()
    private val backend get() = host.backend
    private val updater get() = AppUpdater.instance!!

    @Before
    fun setUp() {
        shadowOf(AppHost.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        // A signed-in user, with the tokens VerifyOtpFragment keeps, got through the app's own client.
        backend.users["9000000009"] = BackendServer.User("9000000009").apply { firstName = "Meena"; lastName = "Rao" }
        // Register, then verify, with the register token stored under access_token in between; the
        // session's tokens then go under auth_token and refresh_token, the keys getCommonHeaders
        // reads.
        val api = ApiClient.getInstance().createApiInterface(AppHost.app)!!
        val access = api.executeRegister(RegisterRequest().apply { phoneNumber = "9000000009" }).execute().body()!!.accessToken
        updater.putUserValue(AppHost.app, "access_token", access)
        val session = api.executeVerifyOtp(backend.otpOf("9000000009")).execute().body()!!
        updater.putUserValue(AppHost.app, "access_token", null)
        updater.putUserValue(AppHost.app, "auth_token", session.accessToken)
        updater.putUserValue(AppHost.app, "refresh_token", session.refreshToken)
    }

    private fun page(): WebViewActivity = AppHost.start(WebViewActivity::class.java,
        Intent(AppHost.app, WebViewActivity::class.java).putExtra("WEB_URL", "https://shop.fentavex.example/")).get()

    private fun WebViewActivity.webView() = findViewById<WebView>(R.id.webView)!!
    /**
     * The object the page registered as its Android JS interface; tests call its handlers as page
     * script would.
     */
    private fun WebViewActivity.bridge() = shadowOf(webView()).getJavascriptInterface("Android") as JsBridge
    /**
     * Encoded paths of every request the backend has received.
     */
    private fun paths() = backend.requests.map { it.requestUrl!!.encodedPath }

    /**
     * Each package is labelled with its own name, so chooser rows read as package names.
     */
    private fun installWhatsApp(vararg packages: String) = packages.forEach { name ->
        shadowOf(AppHost.app.packageManager).installPackage(PackageInfo().apply {
            packageName = name
            applicationInfo = ApplicationInfo().apply { packageName = name; nonLocalizedLabel = name }
        })
    }

    @Test
    fun catalogueImagesAreChosenAndSavedInTheGallery() {
        // With auth_token replaced, the download is expected to go through the refresh-token
        // endpoint before the images show.
        updater.putUserValue(AppHost.app, "auth_token", "expired")
        val activity = page()
        activity.bridge().downloadProductHandler("[101,102]")
        AppHost.idle(2000)
        assertTrue(paths().contains("/api/v1/user/login/refresh-token"))

        val dialog = ShadowDialog.getLatestDialog()
        assertEquals(false, OnboardingViewModel.getInstance().isLoading.value)
        val grid = dialog.findViewById<RecyclerView>(R.id.recycler_view)!!
        assertEquals(5, grid.adapter!!.itemCount)
        assertEquals(3, (grid.layoutManager as GridLayoutManager).spanCount)
        val download = dialog.findViewById<TextView>(R.id.tvDownload)!!
        download.performClick()
        // A download with nothing ticked only warns.
        assertEquals("Please select at least one image to proceed", ShadowToast.getTextOfLatestToast())

        // A RecyclerView creates child views only in a layout pass; without it getChildAt(1) is
        // null.
        grid.measure(0, 0); grid.layout(0, 0, 1000, 1000)
        // Ticks the second image, the only one to be saved.
        grid.getChildAt(1).findViewById<CheckBox>(R.id.cbSelect)!!.performClick()
        // From Android 10 the gallery takes the images without the storage permission.
        download.performClick()
        assertNull(shadowOf(activity).lastRequestedPermission)
        AppHost.idleUntil { ShadowToast.getTextOfLatestToast()?.startsWith("Selected images") == true }
        val watermark = backend.requests.last { it.requestUrl!!.encodedPath == "/api/v1/product/watermark-images" }
        assertTrue(watermark.body.readUtf8().contains("\"type\":\"Download\""))
        // single() fails unless exactly one MediaStore insert happened, one per ticked image.
        val saved = shadowOf(activity.contentResolver).insertStatements.single()
        assertEquals("Pictures/Fentavex", saved.contentValues.getAsString(MediaStore.Images.Media.RELATIVE_PATH))
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Selected images successfully downloaded"))
        assertEquals(false, OnboardingViewModel.getInstance().isLoading.value)
    }

    /**
     * Two image URLs, and details whose ~ splits the lines of the shared text.
     */
    private val product = """{"product_id":101,"product_name":"Cotton saree","product_details":"Cotton saree~Price {Rs.}499",
        "product_img_url":["http://localhost:8808/images/101-1.png","http://localhost:8808/images/101-2.png"]}"""

    @Test
    fun productIsSharedToTheOneWhatsAppThenCounted() {
        val activity = page()
        // This payload is expected to end in the unavailable toast, with no share.
        activity.bridge().shareProductHandler("[ProductDeactivated]")
        AppHost.idle()
        assertEquals("This product is no longer available", ShadowToast.getTextOfLatestToast())
        activity.bridge().shareProductHandler(product)
        AppHost.idle()
        // With no target app installed, a bottom popup asks for the install.
        assertEquals(activity.getString(R.string.msg_whats_app_install), AppHost.bottomMessage(activity))

        // With only one target installed, the share goes straight to it, without a chooser.
        installWhatsApp("com.whatsapp")
        activity.bridge().shareProductHandler(product)
        AppHost.idleUntil { shadowOf(activity).peekNextStartedActivityForResult()?.intent?.type == "image/*" }
        val images = shadowOf(activity).nextStartedActivityForResult
        assertEquals("com.whatsapp", images.intent.`package`)
        // One Uri per product_img_url entry, served through the app's own FileProvider authority.
        val uris = images.intent.getParcelableArrayListExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals(2, uris.size)
        assertEquals("com.fentavex.provider", uris[0].authority)

        // Reporting the image share done leads to the text share.
        shadowOf(activity).receiveResult(images.intent, Activity.RESULT_OK, null)
        AppHost.idle(1500)
        val text = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_SEND, text.intent.action)
        // The ~ in product_details becomes a newline: "Cotton saree~Price {Rs.}499" is sent as two
        // lines.
        assertEquals("Cotton saree\nPrice {Rs.}499", text.intent.getStringExtra(Intent.EXTRA_TEXT))
        shadowOf(activity).receiveResult(text.intent, Activity.RESULT_OK, null)
        AppHost.idle(1000)
        // Product 101 is counted once, after both shares return.
        assertEquals(1, backend.shareCounts[101])
    }

    @Test
    fun withBothWhatsAppsTheUserChooses() {
        // Both targets are installed, so the page must ask which one.
        installWhatsApp("com.whatsapp", "com.whatsapp.w4b")
        val activity = page()
        activity.bridge().shareProductHandler(product)
        AppHost.idleUntil { activity.supportFragmentManager.findFragmentByTag(MessageDialogFragment.fragmentTag) != null }
        val chooser = activity.supportFragmentManager.findFragmentByTag(MessageDialogFragment.fragmentTag) as MessageDialogFragment
        val rows = AppHost.texts((chooser.dialog as AlertDialog).window!!.decorView)
        assertTrue(rows.containsAll(listOf("com.whatsapp", "com.whatsapp.w4b")))
        val business = (chooser.dialog as AlertDialog).window!!.decorView.findViewWithText("com.whatsapp.w4b")
        business.performClick()
        AppHost.idle()
        assertEquals("com.whatsapp.w4b", shadowOf(activity).nextStartedActivityForResult.intent.`package`)
    }

    /**
     * findViewsWithText matches any text containing the query, ignoring case, so com.whatsapp
     * would also hit the com.whatsapp.w4b row. The equality filter keeps the exact one, and
     * first() throws when none matches.
     */
    private fun android.view.View.findViewWithText(text: String): android.view.View =
        ArrayList<android.view.View>().also { findViewsWithText(it, text, android.view.View.FIND_VIEWS_WITH_TEXT) }
            .first { (it as TextView).text.toString() == text }

    @Test
    fun pageFileInputGetsThePickedImageOrNothing() {
        val activity = page()
        // Starts as an empty array, not null, so the final assertNull proves the cancel delivered
        // null.
        var received: Array<Uri>? = arrayOf()
        val chrome = shadowOf(activity.webView()).webChromeClient
        // Opens the page's file input for one image, as WebView would, and returns the chooser
        // fragment it shows.
        fun choose(): FileChooserDialogFragment {
            chrome.onShowFileChooser(activity.webView(), ValueCallback { received = it }, object : WebChromeClient.FileChooserParams() {
                override fun getMode() = MODE_OPEN
                override fun getAcceptTypes() = arrayOf("image/*")
                override fun isCaptureEnabled() = false
                override fun getTitle() = null
                override fun getFilenameHint() = null
                override fun createIntent() = Intent(Intent.ACTION_GET_CONTENT)
            })
            AppHost.idle()
            return AppHost.fragment(activity, FileChooserDialogFragment::class.java)!!
        }
        val chooser = choose()
        val options = (chooser.dialog as AlertDialog).window!!.decorView
        assertTrue(AppHost.texts(options).containsAll(listOf("Camera", "Gallery")))
        options.findViewWithText("Gallery").performClick()
        AppHost.idle()
        val gallery = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_CHOOSER, gallery.intent.action)
        val picked = Uri.parse("content://media/external/images/media/7")
        // The activity hands this result to the fragment that started the picker, which passes the
        // Uri on to the page's callback.
        shadowOf(activity).receiveResult(gallery.intent, Activity.RESULT_OK, Intent().setData(picked))
        AppHost.idle()
        assertEquals(picked, received!!.single())

        // A second chooser, cancelled: the fragment reports RESULT_CANCELED, so the page's
        // callback gets null and the failure toast shows.
        choose().dialog!!.cancel()
        AppHost.idle()
        assertNull(received)
        assertEquals("Failed to Upload Image", ShadowToast.getTextOfLatestToast())
    }
}
