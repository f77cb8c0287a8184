/*
 * Hosts a WebView that loads a shop URL from the launching intent and acts as the native side of
 * the page's bridge, which asks for catalogues, watermarked image downloads and product shares.
 * Page requests reach LoginViewModel, and its replies return through the onboardingState observer
 * to the handle* methods. handleWatermarkResponse fetches each watermarked image and either saves
 * it to the gallery or shares it, depending on the downloading flag. A product share runs as a
 * chain of activity results: an image share (request 105 or 106), then a delayed text share to the
 * same package (101), then a success report to the view model. Expired tokens are refreshed, and
 * the product request still held in pendingProductId is then sent again.
 */
package com.fentavex.common.ui

import android.Manifest
import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.content.ContentValues
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.text.TextUtils
import android.view.View
import android.view.Window
import android.webkit.CookieManager
import android.webkit.PermissionRequest
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.ViewModelProvider
import app.analytics.EngagementTracker
import app.catalogue.AppDialogs
import app.catalogue.LocationPermissionActivity
import app.catalogue.CatalogDialog
import app.catalogue.CatalogViewItem
import app.databinding.BaseWebViewBinding
import app.login.FileChooserDialogFragment
import app.ui.dialog.MessageDialogFragment
import app.login.LoginFactory
import app.login.LoginViewModel
import app.onboarding.ActivityResultListener
import app.onboarding.OnboardingViewModel.OnboardingState
import app.util.ApiErrorHandler
import app.util.AppConfig
import app.util.AppLogger
import app.util.AppUpdater
import app.util.EventManager
import app.util.JsBridge
import app.util.ShareListener
import app.util.getCommonHeaders
import app.common.FileChooserListener
import com.google.firebase.perf.network.FirebasePerfUrlConnection
import com.fentavex.R
import com.fentavex.domain.model.CatalogImageResponse
import com.fentavex.domain.model.ShareApp
import com.fentavex.domain.model.ShareData
import com.fentavex.domain.model.VerifyOTPResponse
import com.fentavex.domain.model.WaterMarkImageRequest
import com.fentavex.domain.model.WaterMarkImageResponse
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream
import java.net.URL
import java.net.URLConnection
import java.util.ArrayList
import java.util.HashMap
import java.util.Timer
import java.util.TimerTask

class WebViewActivity : LocationPermissionActivity(), View.OnClickListener, ShareListener,
    EventManager.EventListener, ActivityResultListener, FileChooserListener,
    CatalogDialog.DownloadCallback, MessageDialogFragment.ButtonListener {

    /**
     * Log tag that every AppLogger call in this activity uses; showFileChooser also uses it as the
     * chooser fragment's tag.
     */
    private val tag = AppLogger.tagFor(WebViewActivity::class.java)
    /**
     * Null until onCreate inflates the layout, so every view access goes through safe calls.
     */
    private var binding: BaseWebViewBinding? = null

    private var viewModel: LoginViewModel? = null
    /**
     * Callback from the WebView's file chooser, held from onShowFileChooser until a result
     * arrives. It must be answered exactly once, then cleared, so the page can open another
     * chooser.
     */
    private var filePathCallback: ValueCallback<Array<Uri>>? = null
    /**
     * Request code given to FileChooserDialogFragment; the two result callbacks compare against it
     * to know the result belongs to the page's file input.
     */
    private val fileChooserRequestCode = 1002;

    /**
     * Chooses what handleWatermarkResponse does with fetched bitmaps: true saves them to the
     * gallery (download), false writes them to app storage and shares them. onDownloadRequested
     * sets it; onShareDataReady and onMessageReceived reset it.
     */
    private var downloading: Boolean = false

    /**
     * Error from the most recent load, cleared when a page starts. Decides whether the WebView is
     * shown after loading and whether reconnecting or reloadWebView reloads.
     */
    private var lastError: WebResourceError? = null

    /**
     * Product whose catalogue was last requested. It is kept after the request so
     * requestPendingProduct can send it again once a token refresh succeeds.
     */
    private var pendingProductId: String? = ""
    /**
     * Product being shared, kept across the image-share round trip so the text share, the tracking
     * id and the success report can use it.
     */
    private var shareData: ShareData? = null


    /**
     * Catalogue dialog built from handleCatalogResponse; onDownloadRequested dismisses it before
     * starting a download.
     */
    var productDialog: CatalogDialog? = null


    // shares the product details text after a short delay
    private fun shareProductAfterDelay(packageName: String) {
        // Runs after an image share returns, and follows it with the product text sent to the same
        // package.
        try {
            AppDialogs.showProgressDialog(
                this,
                getString(R.string.msg_share_product_dtls)
            )
            // A one-shot Timer delays the text share by 1000 ms; its task runs on the timer's own
            // thread, so the dialog dismissal is posted back to the UI thread.
            val handler = Timer()
            handler.schedule(object : TimerTask() {
                override fun run() {
                    runOnUiThread { AppDialogs.dismissProgressDialog() }
                    // Normalises the product text in three passes. Example: "Size:  M\n~Price: 10"
                    // loses the newline, then the double space, giving "Size:M~Price: 10", and
                    // each "~" then becomes a line break, giving "Size:M" and "Price: 10" on two
                    // lines.
                    var s = shareData?.productDetails?.replace(
                        "\n", "", true
                    )
                    s = s?.replace("  ", "", true)
                    s = s?.replace("~", "\n", true)
                    // Sent with request code 101, so its result lands in the last branch of
                    // onActivityResult and reports the share.
                    shareTextTo(packageName, s)
                    // Stops the timer's thread once the single run is done.
                    handler.cancel()
                }
            }, 1000)
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    fun reloadWebView() {
        try {
            // Reloads only after a failed load; a page that loaded fine is left alone.
            if (lastError != null) {
                binding?.webView?.reload()
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    override fun onFileChooserResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        // Results for any other request code take the else branch, which rejects the pending
        // upload with null.
        if (requestCode == fileChooserRequestCode) {
            // With no pending callback there is nothing to answer, so the result is dropped.
            if (null == filePathCallback) return;
            try {

                // Only a RESULT_OK with a data Uri counts as a chosen file; cancel or a missing
                // intent yields null.
                val result =
                    if (intent == null || resultCode != RESULT_OK) {
                        null // any other result isn't good
                    } else {
                        // Try to get the Uri directly from the result
                        intent.data
                    }


                // The WebView expects an array of Uris, so a single pick is wrapped; null tells
                // the page the choice was cancelled.
                if (result != null) {
                    filePathCallback?.onReceiveValue(arrayOf(result))
                } else {
                    filePathCallback?.onReceiveValue(null)
                    Toast.makeText(this, "Failed to Upload Image", Toast.LENGTH_LONG).show()
                }
            } catch (e: Exception) {
                AppLogger.logError(tag, "Error : ${e}")
            }
            // Cleared even when delivery threw, so the next onShowFileChooser starts fresh.
            filePathCallback = null

        } else {
            // An unexpected request code still answers any waiting callback, so the page's file
            // input is not left blocked.
            filePathCallback?.onReceiveValue(null)
            filePathCallback = null
            Toast.makeText(this, "Failed to Upload Image", Toast.LENGTH_LONG).show()
        }
    }

    override fun onActivityResultReceived(requestCode: Int, resultCode: Int, intent: Intent?) {
        // Same handling as onFileChooserResult, reached through the ActivityResultListener route;
        // both must answer the callback in the same way.
        if (requestCode == fileChooserRequestCode) {
            if (null == filePathCallback) return;
            try {

                val result =
                    if (intent == null || resultCode != RESULT_OK) {
                        null // any other result isn't good
                    } else {
                        // Try to get the Uri directly from the result
                        intent.data
                    }


                if (result != null) {
                    filePathCallback?.onReceiveValue(arrayOf(result))
                } else {
                    filePathCallback?.onReceiveValue(null)
                    Toast.makeText(this, "Failed to Upload Image", Toast.LENGTH_LONG).show()
                }
            } catch (e: Exception) {
                AppLogger.logError(tag, "Error : ${e}")
            }
            filePathCallback = null

        } else {
            filePathCallback?.onReceiveValue(null)
            filePathCallback = null
            Toast.makeText(this, "Failed to Upload Image", Toast.LENGTH_LONG).show()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)

        AppLogger.logInfo(tag, "Share data -> ${intent?.extras}")
        // A cancelled share stops the chain here, so no text share and no success report follow.
        if (resultCode == RESULT_CANCELED) {
            return
        } else if (requestCode == 105) {
            shareProductAfterDelay("com.whatsapp")
        } else if (requestCode == 106) {
            shareProductAfterDelay("com.whatsapp.w4b")
        } else {
            // Any other non-cancelled result, including 101 from shareTextTo, reports a finished
            // share. The product id must parse as an Int.
            shareData?.productId?.let { viewModel?.shareProductSuccess(it.toInt()) }
        }
    }

    override fun onBackPressed() {
        // When the back button is shown (IS_BACK_BUTTON), back closes the screen; otherwise it is
        // passed to the page's deviceBackPressed function and the page decides.
        if (binding?.imageView?.visibility == View.VISIBLE) {
            finish()
        } else {
            binding?.webView?.loadUrl("javascript:deviceBackPressed()")
        }


    }

    override fun onClick(v: View?) {
        // Finishes only for a view whose id is R.id.ivBack; setupFromIntent registers this
        // listener on the imageView.
        if (v?.id == R.id.ivBack) {
            finish()
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The binding must exist before setupFromIntent, which writes to its views.
        binding = DataBindingUtil.setContentView(this, R.layout.activity_webview)
        val window: Window = this.window
        window.statusBarColor = ContextCompat.getColor(this, R.color.dark_red)

        // setupFromIntent creates viewModel, so it must run before observeViewModel; otherwise the
        // safe calls there would skip every observer.
        setupFromIntent()
        observeViewModel()
    }

    override fun onDestroy() {
        // Matches the subscription made in observeViewModel, so the event bus does not keep a
        // destroyed activity.
        EventManager.getInstance().unsubscribe(EventManager.AppEvent.NOTIFY_APP_UPDATE, this)
        super.onDestroy()
    }

    override fun onStart() {
        super.onStart()
        // The update check is posted 100 ms later on the main looper instead of running inside
        // onStart.
        Handler(Looper.getMainLooper()).postDelayed({
            AppUpdater.instance?.checkForUpdate(this)
        }, 100)
    }

    private fun observeViewModel() {
        try {

            // Subscribes this activity for NOTIFY_APP_UPDATE, which onEvent handles; onDestroy
            // removes it.
            EventManager.getInstance().subscribe(EventManager.AppEvent.NOTIFY_APP_UPDATE, this)
            // Resets the state before observing, because LiveData hands its current value to a new
            // observer, and a state left from an earlier screen would otherwise be replayed.
            viewModel?.onboardingState?.value = null
            // Every reply for the page's requests arrives here and is sent to the matching
            // handler. States not listed are ignored.
            viewModel?.onboardingState?.observe(this) {
                when (it) {
                    is OnboardingState.WaterMarkImageSuccess -> {
                        handleWatermarkResponse(it.response)
                    }

                    is OnboardingState.CatalogImageSuccess -> {
                        handleCatalogResponse(it.response)
                    }

                    is OnboardingState.TokenExpireSuccess -> {
                        // Token expiry starts a refresh; its reply comes back as
                        // RefreshTokenSuccess below.
                        runOnUiThread {
                            AppLogger.logInfo(tag, "Request Time---> : ${System.currentTimeMillis()}")
                            viewModel?.refreshToken()
                        }

                    }

                    is OnboardingState.RefreshTokenSuccess -> {
                        // Stores the new tokens and sends the held product request again.
                        handleVerifyOtpResponse(it.response)

                    }

                    is OnboardingState.ShareProductCountSuccess -> {
                        AppLogger.logInfo(tag, "Share product response : " + it.response.message)
                    }

                    is OnboardingState.ShareProductCountFail -> {
                        AppLogger.logInfo(
                            tag,
                            "Share product failure response : " + it.response
                        )
                    }
                    is OnboardingState.ERROR -> {
                        AppLogger.logInfo(
                            tag,
                            "Share product response : " + it.response
                        )

                        // ERROR passes the response to the shared API error handler;
                        // OnFailureState shows a generic failure dialog.
                        ApiErrorHandler.showResponseError(hostActivity, it.response)
                    }
                    is OnboardingState.OnFailureState -> {
                        AppDialogs.showSomethingWentWrong(hostActivity)
                    }
                    else -> {}
                }
            }

            // The view model drives the loading dialog, which is shown while true.
            viewModel?.dataReadyState?.observe(this) {
                showLoadingDialog(it)
            }

            // Losing the network shows a dialog; getting it back reloads the page only if the last
            // load had failed.
            viewModel?.loadingState?.observe(this@WebViewActivity) { isNetworkAvailable ->
                if (!isNetworkAvailable) {
                    AppDialogs.showNoNetworkDialog(this@WebViewActivity)
                } else {
                    if (lastError != null) {
                        binding?.webView?.reload()
                    }
                }
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }

    }

    //handle regenerated access token
    private fun handleVerifyOtpResponse(response: VerifyOTPResponse) {
        AppLogger.logInfo(tag, "Response Time---> : ${System.currentTimeMillis()}")
        // A full reply (refresh token, expiry and access token all present) is stored as
        // auth_token, refresh_token and token_expiry, and access_token is set to null. A reply
        // with only an access token stores just access_token. Any other reply changes nothing and
        // sends nothing again.
        if (!response.refreshToken.isNullOrEmpty() && !response.accessTokenExpiry.isNullOrEmpty() && !response.accessToken.isNullOrEmpty()) {
            AppUpdater.instance
                ?.putUserValue(applicationContext, "auth_token", response.accessToken)
            AppUpdater.instance?.putUserValue(applicationContext, "access_token", null)
            AppUpdater.instance
                ?.putUserValue(applicationContext, "refresh_token", response.refreshToken)
            AppUpdater.instance
                ?.putUserValue(applicationContext, "token_expiry", response.accessTokenExpiry)
            // Retries the catalogue request that may have failed when the token expired.
            requestPendingProduct()
        } else if (!response.accessToken.isNullOrEmpty()) {
            AppUpdater.instance
                ?.putUserValue(applicationContext, "access_token", response.accessToken)
            requestPendingProduct()
        }
    }


    //handle catalog images
    private fun handleCatalogResponse(response: List<CatalogImageResponse>) {
        // Running 1-based number across all products. Example: two products with 2 and 3 images
        // give items numbered 1 to 5.
        var count = 0
        AppLogger.logInfo(tag, "Response Time---> : ${System.currentTimeMillis()}")
        val pageList = mutableListOf<CatalogViewItem>()
        for (i in response.indices) {

            val productImg = response[i].productImg
            // Products with a null image list add no items and do not advance the count.
            if (productImg != null) {
                for (image in productImg) {
                    count++
                    pageList.add(
                        CatalogViewItem(
                            count,
                            image, response[i].id, response[i].productName,
                            response[i].categoryName, response[i].subCategoryName
                        )
                    )
                }
            }
        }
        // Clears the shared selection list that onDownloadRequested later reads, so only entries
        // added after this point are downloaded.
        AppConfig.pageList.clear()

        showLoadingDialog(false)

        // With no images at all, no dialog opens; the loading dialog has still been hidden.
        if (pageList.size != 0) {
            runOnUiThread {
                productDialog = CatalogDialog(this, this, pageList)
                productDialog!!.show()
                productDialog!!.setCanceledOnTouchOutside(false)
            }
        }

    }

//handle download /share button action for watermarking images

    override fun onDownloadRequested(isDownload: Boolean) {
        try {
            // From Android 10 the gallery is written through MediaStore, which needs no storage permission.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && ContextCompat.checkSelfPermission(
                    hostActivity,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                // Asks for read and write storage. The result arrives in
                // onRequestPermissionsResult under request code 5105, which calls this method
                // again with true.
                requestPermissions(
                    arrayOf(
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                    ),
                    5105
                )

            } else {
                // The catalogue dialog is closed for both actions; only a download goes on to
                // request watermarks.
                productDialog?.dismiss()
                if (isDownload) {
                    // Set before the request, so the watermark reply is saved to the gallery
                    // rather than shared.
                    downloading = isDownload
                    val pageList = arrayListOf<WaterMarkImageRequest>()
                    val mEvents = HashMap<String, Any?>()
                    for (page in AppConfig.pageList) {
                        val request = WaterMarkImageRequest()
                        val map = HashMap<String, String>()
                        request.productId = page.getProductId()
                        AppLogger.logInfo(tag, "s3Url---> : " + page.getImage())
                        request.productImgUrl = page.getImage()
                        request.type = "Download"

                        mEvents["Product Name"] = "" + page.getProductName()
                        mEvents["Main Category"] = "" + page.getCategory()
                        mEvents["Sub Category"] = "" + page.getSubCategory()
                        pageList.add(request)
                    }
                    AppLogger.logInfo(tag, "download -> : $mEvents")
                    EngagementTracker.trackAppsFlyerEventWithData(
                        applicationContext,
                        "download",
                        mEvents,
                        AppConfig.mediaSource
                    )
                    EngagementTracker.trackCleverTapEvent(
                        applicationContext,
                        "download",
                        mEvents,
                        AppConfig.mediaSource
                    )
                    EngagementTracker.trackUserExperiorEvent(
                        applicationContext,
                        "download",
                        mEvents,
                        AppConfig.mediaSource
                    )
                    runOnUiThread {
                        AppLogger.logInfo(
                            tag,
                            "Request Time---> : ${System.currentTimeMillis()}"
                        )
                        // Its reply arrives as WaterMarkImageSuccess and is handled by
                        // handleWatermarkResponse.
                        viewModel?.uploadWaterMarkImage(pageList)
                    }
                }
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }


    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Continues the download only when every requested permission was granted; an empty result
        // (an interrupted request) is ignored.
        if (requestCode == 5105 && grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
            onDownloadRequested(true)
        }
    }

    //handle watermark images
    private fun handleWatermarkResponse(response: ArrayList<WaterMarkImageResponse>) {

        AppLogger.logInfo(tag, "Response Time---> : ${System.currentTimeMillis()}")
        // Collects FileProvider Uris for the share path; it stays empty on the download path.
        val uris = arrayListOf<Uri>()
        // Overwritten by each gallery save, so after the loop it holds the result of the last
        // image saved.
        var downloded = false
        // Downloads run in a coroutine off the main thread; Toast calls in it are posted back with
        // runOnUiThread.
        GlobalScope.launch {
            showLoadingDialog(true)
            AppLogger.logInfo(tag, "showProgressBarVisibility---> : " + "true")
            for (`object` in response) {
                if (!`object`.image.isNullOrEmpty()) {
                    // Each image is fetched and awaited before the next starts, so images are
                    // handled one at a time, in response order.
                    val bitmap = GlobalScope.async {
                        var srcBmp: Bitmap? = null
                        try {
                            val url = URL(`object`.image)
                            // The connection is wrapped by Firebase Performance monitoring before
                            // use; any failure leaves srcBmp null and the image is skipped.
                            val conn = FirebasePerfUrlConnection.instrument(url.openConnection()) as URLConnection
                            conn.doInput = true
                            conn.connect()
                            srcBmp = conn.inputStream.use { BitmapFactory.decodeStream(it) }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                        srcBmp
                    }.await()


                    if (bitmap != null) {
                        if (downloading) {
                            // The download path writes straight to the shared gallery (see
                            // saveBitmapToGallery).
                            downloded = saveBitmapToGallery(bitmap);


                        } else {
                            try {
                                // The share path needs a content Uri. The authority must match a
                                // FileProvider declared for this package whose paths cover the
                                // app's external Downloads folder.
                                val authority = applicationContext.packageName.toString() + ".provider"
                                val file = saveBitmapToDownloads(bitmap)
                                val uri: Uri =
                                    FileProvider.getUriForFile(applicationContext, authority, file!!)
                                uris.add(uri)
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }

                    }
                }
            }
            // Hidden only after every image has been handled.
            showLoadingDialog(false)
            AppLogger.logInfo(tag, "showProgressBarVisibility---> : " + "false")

            // A download shows a toast only when the last save succeeded; a share opens the share
            // targets only when at least one Uri was made.
            if (downloading) {
                if (downloded) {
                    runOnUiThread {
                        AppLogger.logInfo(
                            tag,
                            "DownLoad Files---> : ${System.currentTimeMillis()}"
                        )

                        Toast.makeText(
                            this@WebViewActivity,
                            "Selected images successfully downloaded in folder named \"Fentavex\". Check your phone gallery for the folder",
                            Toast.LENGTH_SHORT
                        )
                            .show()
                    }
                }

            } else {

                if (uris.isNotEmpty()) {
                    shareImages(uris)
                }
            }

        }
    }

    override fun onEvent(
        event: EventManager.AppEvent?,
        data: Bundle?
    ) {
        try {
            // An update notice repeats the same delayed check that onStart runs.
            if (event == EventManager.AppEvent.NOTIFY_APP_UPDATE) {
                Handler(Looper.getMainLooper()).postDelayed({
                    AppUpdater.instance?.checkForUpdate(this)
                }, 100)
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }


    //save file in gallery
    private fun saveBitmapToGallery(image: Bitmap): Boolean {

        try {
            AppLogger.logInfo(tag, "Downloading File.. ")

            var uri: Uri? = null
            // From Android 10, images go to the primary external volume. On older versions, or if
            // no Uri is returned, the generic external images Uri is used.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                uri = MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY)
            }
            if (uri == null) {
                uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
            }
            val pathExtra = Environment.DIRECTORY_PICTURES + File.separator + "Fentavex"
            // Before Android 10 the file is written directly to a Fentavex folder at the root of
            // external storage. This path needs WRITE_EXTERNAL_STORAGE, which onDownloadRequested
            // checks first.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                val root = Environment.getExternalStorageDirectory()
                    .absolutePath + File.separator + "Fentavex" + File.separator
                val myDir = File(root)

                if (!myDir.exists()) {
                    // mkdir creates only this last folder; the storage root is expected to exist.
                    myDir.mkdir()
                }

                try {
                    // File names come from the current time in milliseconds, for example
                    // 1700000000000.jpg.
                    val name = "${System.currentTimeMillis()}.jpg"
                    val file = File(myDir, name)
                    file.createNewFile()
                    val outStream: OutputStream?
                    outStream = FileOutputStream(file)
                    // Quality 100 is the highest JPEG quality setting.
                    image.compress(Bitmap.CompressFormat.JPEG, 100, outStream)
                    outStream.flush()
                    outStream.close()
                    return true
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                    return false
                }
            } else {
                // From Android 10, MediaStore creates the entry under Pictures/Fentavex through
                // RELATIVE_PATH, with no storage permission needed.
                val values = ContentValues().apply {
                    put(MediaStore.Images.Media.DISPLAY_NAME, "${System.currentTimeMillis()}.jpg")
                    put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
                    put(MediaStore.Images.Media.WIDTH, image.width)
                    put(MediaStore.Images.Media.HEIGHT, image.height)
                    put(
                        MediaStore.Images.Media.RELATIVE_PATH, pathExtra
                    )
                }
                try {
                    val imageUri: Uri? =
                        contentResolver.insert(uri!!, values);

                    // The image bytes are written to the new entry's output stream, and use closes
                    // the stream.
                    imageUri?.let { url ->
                        val stream = contentResolver.openOutputStream(url)
                        stream.use { newStream ->
                            if (!image.compress(Bitmap.CompressFormat.JPEG, 100, newStream!!)) {
                                return false
                            }
                        }
                    }
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                    return false
                }
                return true

            }

        } catch (e: java.lang.Exception) {
            e.printStackTrace()

        }
        return false;
    }


    @SuppressLint("SetJavaScriptEnabled")
    private fun loadWebUrl(url: String) {
        try {
            // Remote debugging of the page is turned on only when the app is built debuggable.
            if (0 != applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) {
                WebView.setWebContentsDebuggingEnabled(true);
            }
            // Clients are attached before the first load so that start, error and file-chooser
            // callbacks cover it.
            binding?.webView?.webChromeClient = FileChooserChromeClient()

            binding?.webView?.webViewClient = PageWebViewClient()
            binding?.webView?.settings?.loadWithOverviewMode = true
            binding?.webView?.settings?.setSupportZoom(true)
            binding?.webView?.settings?.javaScriptEnabled = true
            // Exposes JsBridge to page scripts under the name Android; this activity is passed as
            // both arguments, so bridge calls reach the listener methods here.
            binding?.webView?.addJavascriptInterface(JsBridge(this, this), "Android")

            val cookieManager = CookieManager.getInstance()
            // Existing cookies are removed first, then each common header is set as a cookie for
            // the URL in name=value form.
            cookieManager.removeAllCookies(null)
            cookieManager.setAcceptCookie(true)
            for (entry in getCommonHeaders(applicationContext).entries) {
                cookieManager.setCookie(url, entry.key + "=" + entry.value)
            }
            val cookies = cookieManager.getCookie(url)
            AppLogger.logInfo("Cookie:--> ", cookies)

            // The page URL is loaded last, after settings, bridge and cookies are in place.
            binding?.webView?.loadUrl(url)

        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    private fun setupFromIntent() {
        val intent = intent
        // Defaults to true, so without the extra the back button shows and back finishes the
        // screen.
        val isBack = intent.getBooleanExtra("IS_BACK_BUTTON", true)
        // Sets the inherited checkPermissionOnResume flag from the extra, default true.
        checkPermissionOnResume = intent.getBooleanExtra("IS_MANDATORY_PERMISSION_SHOW", true)
        if (isBack) {
            binding?.imageView?.visibility = View.VISIBLE
        } else {
            binding?.imageView?.visibility = View.GONE
        }
        // A null or empty title hides the title view.
        val title = intent.getStringExtra("WEB_TITLE")
        if (!TextUtils.isEmpty(title)) {
            binding?.textView?.text = title
        } else {
            binding?.textView?.visibility = View.GONE
        }

        // Without WEB_URL nothing loads and no loading dialog appears.
        if (intent.hasExtra("WEB_URL")) {
            showLoadingDialog(true)
            val url = intent.getStringExtra("WEB_URL")
            if (url != null) {
                loadWebUrl(url)
            }
        }

        binding?.imageView?.setOnClickListener(this)

        // The view model is created here, after the first load has started, and observeViewModel
        // relies on it.
        val factory = LoginFactory.createViewModelFactory(application)
        viewModel = ViewModelProvider(this, factory)[LoginViewModel::class.java]

    }


    override fun onMessageReceived(message: String) {

        // A message from the page ends any download mode, so a later watermark reply is shared
        // rather than saved.
        downloading = false;

        runOnUiThread {
            AppLogger.logInfo(tag, "Share Button Click product diactivated---> : ${System.currentTimeMillis()}")
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
        }
    }

    override fun onShareDataReady(pshareData: ShareData?) {
        try {


            // Puts the flow in share mode and drops any held catalogue request, so a later token
            // refresh does not request it again.
            downloading = false;
            pendingProductId = ""
            val isWhatsapp = isPackageInstalled("com.whatsapp", application.packageManager)
            val isWhatsappBusiness =
                isPackageInstalled("com.whatsapp.w4b", application.packageManager)
            // Share data is kept and requests are sent only when at least one of the two packages
            // is installed; otherwise a prompt is shown.
            if (isWhatsapp || isWhatsappBusiness) {

                // Stored for the later text share, the tracking id and the success report.
                shareData = pshareData
                if (!shareData?.productImg.isNullOrEmpty()) {
                    val pageList = arrayListOf<WaterMarkImageRequest>()

                    shareData?.productImg?.forEach { item ->
                        val request = WaterMarkImageRequest()
                        request.productId = shareData?.productId
                        AppLogger.logInfo(tag, "s3Url---> : " + item)
                        request.productImgUrl = item
                        // Each product image becomes one "Share" watermark request under the same
                        // product id; with no images, nothing is sent.
                        request.type = "Share"
                        pageList.add(request)
                    }
                    runOnUiThread {
                        AppLogger.logInfo(tag, "Request Time---> : ${System.currentTimeMillis()}")
                        viewModel?.uploadWaterMarkImage(pageList)
                    }
                }
            } else {
                AppDialogs.showBottomMessage(
                    this,
                    getString(R.string.msg_whats_app_install)
                )
            }

        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    override fun onEventWithWatermarks(appShare: ShareApp?, data: Any?) {
        try {
            // The list is cast to ArrayList<Uri> without checking its elements. A null package
            // name throws, and the catch below absorbs it.
            if (appShare != null && data != null && data is ArrayList<*>) {
                shareImagesTo(appShare.packageName!!, data as ArrayList<Uri>?);

            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    override fun onShareAppWithText(appShare: ShareApp?, data: Any?) {
        try {
            // Only String data is shared; any other type is ignored.
            if (appShare != null && data != null && data is String) {
                shareTextTo(appShare.packageName!!, data);

            }

        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    override fun onProductRequested(productId: String) {
        try {
            pendingProductId = ""

            pendingProductId = productId
            // An empty id is stored but not requested.
            if (pendingProductId!!.isNotEmpty()) {
                requestPendingProduct()
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }


    private fun requestPendingProduct() {
        try {
            // Does nothing when no product is held. The id is not cleared after sending, so a
            // token refresh can send it again.
            pendingProductId?.takeIf { it.isNotEmpty() }?.let {
                runOnUiThread {
                    AppLogger.logInfo(tag, "Request Time---> : ${System.currentTimeMillis()}")
                    viewModel?.downloadCatalogue(it)
                }
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Tracks load state: lastError and the loading dialog are set in step with page start, error
     * and finish.
     */
    inner class PageWebViewClient : WebViewClient() {


        override fun onPageFinished(view: WebView, url: String) {
            super.onPageFinished(view, url)
            showLoadingDialog(false)
            AppUpdater.instance?.checkForUpdate(this@WebViewActivity)
            // A load that reported an error hides the WebView instead of showing the error page.
            view.visibility = (if (lastError == null) View.VISIBLE else View.GONE)
        }

        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            // Each new navigation clears the previous error, so only errors from this load count.
            lastError = null
            showLoadingDialog(true)
        }

        override fun onReceivedError(
            view: WebView?,
            request: WebResourceRequest?,
            error: WebResourceError?
        ) {
            super.onReceivedError(view, request, error)
            // This overload is reported for sub-resource errors as well as the main page, and any
            // of them sets lastError.
            lastError = error
            showLoadingDialog(false)

        }

        override fun shouldOverrideUrlLoading(
            view: WebView,
            url: String
        ): Boolean {
            // Only the shop's own pages load here, where the page bridge is exposed; other sites open in the browser.
            if (Uri.parse(url).host == Uri.parse(getString(R.string.home_url)).host) {
                // Links are matched only by host. With home_url on host H, a link to H/p/1 loads
                // here, and a link to any other host, or one with no host such as mailto:, is
                // opened through AppUpdater.
                view.loadUrl(url)
            } else {
                AppUpdater.instance?.openUrl(this@WebViewActivity, url)
            }
            // Always true, so the WebView never navigates on its own; every link goes through the
            // check above.
            return true
        }
    }

    inner class FileChooserChromeClient : WebChromeClient() {
        override fun onProgressChanged(view: WebView, newProgress: Int) {
            super.onProgressChanged(view, newProgress)
            // A fully loaded page dismisses the progress dialog, as well as the loading dialog
            // handled elsewhere.
            if (newProgress == 100) {
                AppDialogs.dismissProgressDialog()
            }
        }

        @TargetApi(21)
        override fun onShowFileChooser(
            mWebView: WebView,
            filePathCallback: ValueCallback<Array<Uri>>,
            fileChooserParams: FileChooserParams
        ): Boolean {
            // A chooser still waiting is answered with null first, because an unanswered callback
            // stops the page from opening another one.
            if (this@WebViewActivity.filePathCallback != null) {
                this@WebViewActivity.filePathCallback?.onReceiveValue(null);
                this@WebViewActivity.filePathCallback = null;
            }
            this@WebViewActivity.filePathCallback = filePathCallback;
            // Returning true tells the WebView the app will answer the callback; the answer comes
            // through onFileChooserResult or onActivityResultReceived.
            showFileChooser()
            return true;
        }

        @TargetApi(21)
        override fun onPermissionRequest(request: PermissionRequest?) {
            request?.let {
                // Grants exactly the resources the page asked for.
                it.grant(it.resources)
            }
        }
    }

    private fun showFileChooser() {
        // The chooser is a dialog fragment added by tag, with no container view.
        val ft: FragmentTransaction = (hostActivity as LocationPermissionActivity).supportFragmentManager.beginTransaction()
        val newFragment = FileChooserDialogFragment.createInstance()
        newFragment.callback = this
        // The request code lets onFileChooserResult match the reply to the held callback.
        newFragment.requestCode = fileChooserRequestCode
        ft.add(newFragment, tag)
        ft.commit()
    }

    private fun isPackageInstalled(packageName: String, packageManager: PackageManager): Boolean {
        return try {
            // Flags 0 fetch only basic package info; NameNotFoundException means the package is
            // missing.
            packageManager.getPackageInfo(packageName, 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }

    private fun saveBitmapToDownloads(image: Bitmap): File? {
        try {
            AppLogger.logInfo(tag, "Downloading File.. ")

            // App-specific external Downloads folder; writing there needs no storage permission.
            val externalFileDir =
                getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)
            val name = "${System.currentTimeMillis()}.jpeg"
            val file = File(externalFileDir, name)

            try {
                // Throws if the folder is unavailable. That is not an IOException, so the outer
                // catch returns null.
                if (!externalFileDir!!.exists()) {
                    externalFileDir.mkdirs()
                }
                if (!file.exists()) {
                    file.createNewFile()
                }
                val bitmap = image
                val bos = ByteArrayOutputStream()
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos)
                val bitmapData = bos.toByteArray()
                val fos = FileOutputStream(file)
                fos.write(bitmapData)
                fos.close()
            } catch (e: IOException) {
                AppLogger.logException(tag, "Error : $e", e)
            }

            // Returned files are turned into FileProvider Uris by handleWatermarkResponse.
            return file

        } catch (e: java.lang.Exception) {
            e.printStackTrace()
            return null
        }
    }

    private fun shareImages(uris: ArrayList<Uri>) {
        val isWhatsapp: Boolean
        val isWhatsappBusiness: Boolean

        try {
            isWhatsapp = isPackageInstalled("com.whatsapp", application.packageManager)
            isWhatsappBusiness =
                isPackageInstalled("com.whatsapp.w4b", application.packageManager)
            // With both packages installed the user picks one in a dialog; with one, it is used
            // directly, the w4b package taking precedence.
            if (isWhatsapp && isWhatsappBusiness) {
                AppDialogs.showLibraryFragment(
                    this,
                    getString(R.string.share),
                    getString(R.string.share_with),
                    false,
                    this, uris
                );

            } else if (isWhatsapp || isWhatsappBusiness) {

                if (isWhatsappBusiness) {
                    shareImagesTo("com.whatsapp.w4b", uris);
                } else {
                    shareImagesTo("com.whatsapp", uris)
                }
            } else {
                AppDialogs.showBottomMessage(
                    this,
                    getString(R.string.msg_whats_app_install)
                );
            }
        } catch (e: PackageManager.NameNotFoundException) {
            AppDialogs.showBottomMessage(
                this,
                getString(R.string.msg_whats_app_install)
            );
        }
    }

    private fun shareImagesTo(packageName: String, uris: ArrayList<Uri>?) {
        try {

            // A multi-image share aimed at a single package; the read-grant flag lets that app
            // open the FileProvider Uris.
            val shareIntent = Intent("android.intent.action.SEND_MULTIPLE")
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            shareIntent.setPackage(packageName);
            shareIntent.type = "image/*"
            // An empty or null list sends nothing and records no event.
            if (!uris.isNullOrEmpty()) {
                trackShareEvent("yr_share_image")
                shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);

                // The request code records which package was used, so onActivityResult sends the
                // text share to the same one.
                if (packageName == "com.whatsapp") {
                    startActivityForResult(shareIntent, 105);
                } else {
                    startActivityForResult(shareIntent, 106);
                }
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }

    }

    private fun shareTextTo(packageName: String, data: String?) {
        try {

            val sendIntent = Intent(Intent.ACTION_SEND)
            sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            sendIntent.setPackage(packageName);
            sendIntent.type = "text/plain"
            // Empty or null text is not sent, and then no 101 result comes back to report the
            // share.
            if (!TextUtils.isEmpty(data)) {
                trackShareEvent("yr_share_text");
                sendIntent.putExtra(Intent.EXTRA_TEXT, data);
                // Request code 101 falls into the last branch of onActivityResult, which reports
                // the share to the view model.
                startActivityForResult(sendIntent, 101)
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }

    }

    private fun trackShareEvent(event: String) {
        // Nothing is tracked without a share in progress; the product id must parse as an Int.
        shareData?.productId?.let {
            var eventMap = HashMap<String, Any>();
            eventMap["product_id"] = it.toInt();
            EngagementTracker.trackAllEvents(
                this,
                event,
                eventMap,
                AppConfig.mediaSource
            )
        }

    }
}
