/*
 * Routes incoming links to a page in the app's web view, or to its home page. A link arrives as a
 * string through dispatchUrl, which parses it as JSON or as a URI depending on linkType, and then
 * handleDeepLink picks a path. That path comes from the URI host or last segment and can be
 * replaced by JSON or query keys; it is then mapped to a URL and WebViewActivity is started with
 * it. Category and banner URIs override that choice by asking the server and starting their page
 * from a network callback. The shared instance keeps pendingUrl, linkType, handled and skipFinish
 * between calls, so setLinkType must come before dispatchUrl and setSkipFinish before the page is
 * started.
 */
package app.deeplink

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import android.util.Patterns
import app.network.ApiClient
import app.util.AppConfig
import app.util.AppLogger
import app.util.DeviceInfo
import com.fentavex.R
import com.fentavex.common.ui.WebViewActivity
import com.fentavex.domain.model.BannerValidate
import com.fentavex.domain.model.SlugCategoryResponse
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class DeepLinkHandler {

    companion object {
        private val TAG = AppLogger.tagFor(DeepLinkHandler::class.java)
        /**
         * Created eagerly; every caller of getInstance shares the state fields below.
         */
        private val INSTANCE = DeepLinkHandler()

        fun getInstance(): DeepLinkHandler = INSTANCE
    }

    /**
     * Stored by setPendingUrl and replayed by openPendingUrl; dispatching does not clear it, so
     * each openPendingUrl call dispatches the same string again.
     */
    private var pendingUrl: String? = null
    /**
     * Chooses JSON or URI parsing in dispatchUrl and stays as set until setLinkType is called
     * again.
     */
    private var linkType: Int = 0
    /**
     * Every start path in this class resets it to false; only setHandled can make it true.
     */
    private var handled: Boolean = false
    /**
     * When true, the next page start leaves the calling Activity open; each start path then resets
     * it to false, so it covers one launch only.
     */
    private var skipFinish: Boolean = false

    /**
     * Does nothing when either argument is null. An unparsable JSON payload still reaches
     * handleDeepLink with no URI and no data, which falls back to path app-home.
     */
    fun dispatchUrl(context: Context?, url: String?) {
        if (context != null && url != null) {
            // Link types 1 to 3 carry a JSON payload instead of a URI
            if (linkType == 1 || linkType == 2 || linkType == 3) {
                var jsonObject: JSONObject? = null
                try {
                    jsonObject = JSONObject(url)
                } catch (e: JSONException) {
                    AppLogger.logException(TAG, e.toString(), e)
                    handleDeepLink(context, null, null)
                }

                if (jsonObject != null) {
                    handleDeepLink(context, null, jsonObject)
                }
            } else {
                // Any other linkType, including the default 0, treats the string as a URI.
                val uri = Uri.parse(url)
                handleDeepLink(context, uri, null)
            }
        }
    }

    /**
     * Uses whatever linkType is current at call time; it is a no-op when nothing is stored.
     */
    fun openPendingUrl(context: Context?) {
        pendingUrl?.let { dispatchUrl(context, it) }
    }

    /**
     * Builds one intent and starts it, finishing an Activity context unless skipFinish is set. The
     * path is resolved in three passes: from the URI, then from JSON and query keys, then from the
     * URI text for category, banner and product links. Each later pass wins over the earlier ones.
     */
    fun handleDeepLink(context: Context, uri: Uri?, jsonObject: JSONObject?) {
        try {
            var linkData = jsonObject
            AppLogger.logInfo(TAG, "ala Scheme: $linkData")

            val scheme: String?
            val host: String?
            var path: String? = null

            if (uri != null) {
                scheme = uri.scheme
                host = uri.host
                // Default for any scheme; http and https links keep the last segment, so a link
                // ending in /shop/mens-wear gives mens-wear.
                path = uri.lastPathSegment
                if (!TextUtils.isEmpty(scheme) && scheme!!.startsWith("http")) {
                    path = uri.lastPathSegment
                } else if (!TextUtils.isEmpty(scheme) && scheme.equals("fentavex", ignoreCase = true)) {
                    path = uri.host
                }

                AppLogger.logInfo(TAG, "Scheme: $scheme Host: $host Path: $path")

                // Query parameters are merged into the JSON data, which is created if absent, so a
                // query of path=app-wishlist overrides the URI-derived path below. A repeated name
                // keeps only its first value, since getQueryParameter returns the first.
                val queryParameterNames = uri.queryParameterNames
                if (queryParameterNames != null && queryParameterNames.size > 0) {
                    if (linkData == null) linkData = JSONObject()
                    for (query in queryParameterNames) {
                        try {
                            linkData.put(query, uri.getQueryParameter(query))
                        } catch (e1: JSONException) {
                            AppLogger.logException(TAG, e1.toString(), e1)
                        }
                    }
                }
            } else {
                // No URI means a JSON-only link; the keys below can still replace this default.
                path = "app-home"
            }

            if (linkData != null) {
                // Only the first present key is used, in the order path, af_sub1, targetDeeplink,
                // actionId. A JSONException while reading it resets the path to app-home.
                try {
                    if (linkData.has("path")) {
                        path = linkData.getString("path")
                    } else if (linkData.has("af_sub1")) {
                        path = linkData.getString("af_sub1")
                    } else if (linkData.has("targetDeeplink")) {
                        path = linkData.getString("targetDeeplink")
                    } else if (linkData.has("actionId")) {
                        path = linkData.getString("actionId")
                    }
                } catch (e1: JSONException) {
                    AppLogger.logError(TAG, e1.toString())
                    path = "app-home"
                }
            }

            // Reached by a URI with no last segment, or a custom-scheme URI with no host, when no
            // override key is present; nothing is started.
            if (path == null) return

            var intent: Intent? = null
            var url: String

            // Maps the path to a destination URL. Every web branch goes through buildWebIntent, so
            // an off-host or malformed URL still ends on the home page.
            when (path) {
                "home-and-kitchen", "mens-wear", "womens-wear", "kids-wear", "essentials" -> {
                    // For example, mens-wear gives the search_result_url string followed by
                    // category_ids=mens-wear.
                    url = buildQueryUrl(context, "category_ids", path)
                    intent = buildWebIntent(context, url, "")
                }
                "account-notifications" -> {
                    url = context.getString(R.string.notifications_url)!!
                    intent = buildWebIntent(context, url, "")
                }
                "famous", "offer-corner", "under-199" -> {
                    url = buildQueryUrl(context, "bucket_id", path)
                    intent = buildWebIntent(context, url, "")
                }
                "app-wishlist" -> {
                    url = context.getString(R.string.wishlist_url)!!
                    intent = buildWebIntent(context, url, "")
                }
                "app-categories" -> {
                    url = context.getString(R.string.categories_url)!!
                    intent = buildWebIntent(context, url, "")
                }
                "sale-banner" -> {
                    url = buildQueryUrl(context, "bucket_id", path)
                    intent = buildWebIntent(context, url, "")
                }
                "seasonal-offer" -> {
                    url = buildQueryUrl(context, "bucket_id", path)
                    intent = buildWebIntent(context, url, "")
                }
                "search-result" -> {
                    // A missing key leaves an empty string, so with neither key the URL is the
                    // search base followed by a bare =, which buildWebIntent then checks like any
                    // other URL.
                    var searchKey = ""
                    var searchValue = ""
                    try {
                        if (linkData != null && linkData.has("searchKey")) {
                            searchKey = linkData.getString("searchKey")
                        }
                        try {
                            if (linkData != null && linkData.has("searchValue")) {
                                searchValue = linkData.getString("searchValue")
                            }
                        } catch (e1: JSONException) {
                            AppLogger.logException(TAG, e1.toString(), e1)
                        } catch (e1: Exception) {
                            AppLogger.logError(TAG, e1.toString())
                        }
                    } catch (e1: JSONException) {
                        AppLogger.logException(TAG, e1.toString(), e1)
                    } catch (e1: Exception) {
                        AppLogger.logError(TAG, e1.toString())
                    }
                    url = buildQueryUrl(context, searchKey, searchValue)
                    intent = buildWebIntent(context, url, "")
                }
                "app-cart" -> {
                    url = context.getString(R.string.cart_url)!!
                    intent = buildWebIntent(context, url, "")
                }
                "app-home" -> intent = buildHomeIntent(context)
                "webview" -> {
                    // An absent actionUrl stays empty and leads home; a present one opens only if
                    // its host equals the home page host.
                    var actionUrl = ""
                    var actionPageTitle = ""
                    try {
                        if (linkData != null && linkData.has("actionUrl")) {
                            actionUrl = linkData.getString("actionUrl")
                        }
                        try {
                            if (linkData != null && linkData.has("actionPageTitle")) {
                                actionPageTitle = linkData.getString("actionPageTitle")
                            }
                        } catch (e1: JSONException) {
                            AppLogger.logException(TAG, e1.toString(), e1)
                        } catch (e1: Exception) {
                            AppLogger.logError(TAG, e1.toString())
                        }
                    } catch (e1: JSONException) {
                        AppLogger.logException(TAG, e1.toString(), e1)
                    } catch (e1: Exception) {
                        AppLogger.logError(TAG, e1.toString())
                    }
                    intent = buildWebIntent(context, actionUrl, actionPageTitle)
                }
                "account-profile" -> {
                    url = context.getString(R.string.account_profile_url)!!
                    intent = buildWebIntent(context, url, "")
                }
                else -> {
                    // These are substring tests. A path such as summer-sale-offer becomes
                    // bucket_id=summer-sale-offer. A path containing result reads bucket_id first,
                    // then category_ids, from the link data. Any other path goes home.
                    if (path.contains("sale-offer")) {
                        url = buildQueryUrl(context, "bucket_id", path)
                        intent = buildWebIntent(context, url, "")
                    } else if (path.contains("result")) {
                        // With no data, or neither key present, the URL is empty and
                        // buildWebIntent turns it into the home intent.
                        url = try {
                            if (linkData != null && linkData.has("bucket_id")) {
                                buildQueryUrl(context, "bucket_id", linkData.getString("bucket_id"))
                            } else if (linkData != null && linkData.has("category_ids")) {
                                buildQueryUrl(context, "category_ids", linkData.getString("category_ids"))
                            } else {
                                ""
                            }
                        } catch (e1: Exception) {
                            AppLogger.logError(TAG, e1.toString())
                            ""
                        }
                        intent = buildWebIntent(context, url, "")
                    } else {
                        intent = buildHomeIntent(context)
                    }
                }
            }

            // Clears the shared state and city on every link that gets this far, before any page
            // opens.
            val appConfig = AppConfig
            appConfig.state = ""
            appConfig.city = ""

            // Checked against the whole URI text, so these override the path mapping above, and
            // only the first match applies, in the order category, banner, product. For example, a
            // URI containing product/ with last segment 42 opens the pdp_result_url string
            // followed by 42.
            uri?.toString()?.let { uriString ->
                when {
                    uriString.contains("category/") -> {
                        // The returned value is null while the request is in flight, so the code
                        // below returns and the callback starts the page. When offline, the home
                        // intent is returned at once and started below.
                        intent = resolveCategoryIntent(context, path)
                    }
                    uriString.contains("banner/") -> {
                        intent = resolveBannerIntent(context, path)
                    }
                    uriString.contains("product/") -> {
                        intent = buildWebIntent(context, context.getString(R.string.pdp_result_url) + path, "")
                    }
                }
            }

            // Reset before any start, including the early return when the resolve is still
            // pending.
            handled = false
            // A pending resolve starts its page, finishes and resets skipFinish in its callback.
            if (intent == null) return

            // The builders set FLAG_ACTIVITY_NEW_TASK, which lets this start from a non-Activity
            // context.
            intent!!.putExtra("deep-link", true)
            context.startActivity(intent)
            // RESULT_OK reaches any caller that started this Activity for a result; skipFinish
            // keeps the Activity open once and is cleared right after.
            if (context is Activity && !skipFinish) {
                context.setResult(Activity.RESULT_OK)
                context.finish()
            }
            skipFinish = false

        } catch (ex: Exception) {
            AppLogger.logDebug(TAG, "Response catch: ${ex.message}")
            ex.printStackTrace()
        }
    }

    /**
     * Opens the home URL with no back button. NEW_TASK together with CLEAR_TASK makes it the only
     * activity in its task.
     */
    private fun buildHomeIntent(context: Context): Intent {
        val intent = Intent(context, WebViewActivity::class.java)
        intent.putExtra("IS_BACK_BUTTON", false)
        intent.putExtra("WEB_TITLE", "")
        intent.putExtra("WEB_URL", context.getString(R.string.home_url))
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        return intent
    }

    /**
     * The URL must be non-empty, match Patterns.WEB_URL and share its host with home_url; a link
     * to another domain, or an empty URL, yields buildHomeIntent. The title is passed through as
     * given, even when null.
     */
    private fun buildWebIntent(context: Context, url: String, title: String?): Intent {
        // Only pages on the shop's own host open in the app's web view; any other link goes home.
        return if (!TextUtils.isEmpty(url) && Patterns.WEB_URL.matcher(url).matches()
            && Uri.parse(url).host == Uri.parse(context.getString(R.string.home_url)).host) {
            val intent = Intent(context, WebViewActivity::class.java)
            intent.putExtra("WEB_URL", url)
            intent.putExtra("WEB_TITLE", title)
            intent.putExtra("IS_BACK_BUTTON", false)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            intent
        } else {
            buildHomeIntent(context)
        }
    }

    /**
     * Only the value is percent-encoded; the key and the search_result_url string are joined as
     * they are. For example, key bucket_id with value under 199 gives the base followed by
     * bucket_id=under%20199.
     */
    private fun buildQueryUrl(context: Context, key: String, value: String): String {
        return context.getString(R.string.search_result_url) + key + "=" + Uri.encode(value)
    }

    // The intent to open is started from the callback; the returned one is what is known before the response.
    fun resolveCategoryIntent(context: Context, slug: String): Intent? {
        // Set inside the callbacks, which run after this method has returned, so the return below
        // is null whenever the request was queued.
        var intentToLaunch: Intent? = null
        try {
            // Offline: no request is made, and the home intent is returned for handleDeepLink to
            // start.
            if (!DeviceInfo.isNetworkAvailable(context)) {
                return buildHomeIntent(context)
            }
            val apiInterface = ApiClient.getInstance()?.createApiInterface(context)
            val call = apiInterface?.executeGetSlugCategory(slug)
            call?.enqueue(object : Callback<SlugCategoryResponse> {
                override fun onFailure(call: Call<SlugCategoryResponse>, t: Throwable) {
                    AppLogger.logDebug(TAG, "Throwable: $t Message : ${t.message}")
                    intentToLaunch = buildHomeIntent(context)
                    startCategoryIntent(context, intentToLaunch!!)
                }

                override fun onResponse(call: Call<SlugCategoryResponse>, response: Response<SlugCategoryResponse>) {
                    if (response.isSuccessful) {
                        AppLogger.logDebug(TAG, "Response : $response")
                        if (response.body() != null && response.code() == 200) {
                            val data = response.body()
                            if (data != null) {
                                val categoryName = data.slug
                                val categoryId = data.id
                                // The slug from the response, not the one sent, goes into
                                // category_ids, and the id is appended as cid. For example, slug
                                // mens-wear with id 12 gives the base followed by
                                // category_ids=mens-wear&cid=12.
                                val url = buildQueryUrl(context, "category_ids", "$categoryName") + "&cid=" + categoryId
                                intentToLaunch = buildWebIntent(context, url, "")
                            } else {
                                intentToLaunch = buildHomeIntent(context)
                            }
                        } else {
                            intentToLaunch = buildHomeIntent(context)
                        }
                    } else {
                        intentToLaunch = buildHomeIntent(context)
                    }
                    // Every response outcome ends in a start; any non-200 status or empty body
                    // opens the home intent.
                    startCategoryIntent(context, intentToLaunch!!)
                }
            })
            return intentToLaunch
        } catch (e: Exception) {
            // A failure while setting up the call returns the home intent for handleDeepLink to
            // start.
            e.printStackTrace()
            return buildHomeIntent(context)
        }
    }

    // The intent to open is started from the callback; the returned one is what is known before the response.
    fun resolveBannerIntent(context: Context, deepLinkName: String): Intent? {
        // Set only inside the callbacks, so the value returned below is null whenever the request
        // was queued.
        var intentToLaunch: Intent? = null
        try {
            // Offline: no request is made, and the home intent is returned for handleDeepLink to
            // start.
            if (!DeviceInfo.isNetworkAvailable(context)) {
                return buildHomeIntent(context)
            }
            val apiInterface = ApiClient.getInstance()?.createApiInterface(context)
            val call = apiInterface?.executePostBannerValidate(deepLinkName)
            call?.enqueue(object : Callback<BannerValidate> {
                override fun onFailure(call: Call<BannerValidate>, t: Throwable) {
                    AppLogger.logDebug(TAG, "Throwable: $t Message : ${t.message}")
                    intentToLaunch = buildHomeIntent(context)
                    startBannerIntent(context, intentToLaunch!!)
                }

                override fun onResponse(call: Call<BannerValidate>, response: Response<BannerValidate>) {
                    if (response.isSuccessful) {
                        AppLogger.logDebug(TAG, "Response : $response")
                        if (response.body() != null && response.code() == 200) {
                            val data = response.body()
                            // Only a body whose Status is true opens the bucket named by the
                            // server's deepLinkName; a false or null Status goes home.
                            if (data != null && data.Status == true) {
                                val deepLinkNameVal = data.deepLinkName
                                val url = buildQueryUrl(context, "bucket_id", "$deepLinkNameVal")
                                intentToLaunch = buildWebIntent(context, url, "")
                            } else {
                                intentToLaunch = buildHomeIntent(context)
                            }
                        } else {
                            intentToLaunch = buildHomeIntent(context)
                        }
                    } else {
                        intentToLaunch = buildHomeIntent(context)
                    }
                    // Every outcome, successful or not, ends in exactly one start.
                    startBannerIntent(context, intentToLaunch!!)
                }
            })
            return intentToLaunch
        } catch (e: Exception) {
            e.printStackTrace()
            return buildHomeIntent(context)
        }
    }

    /**
     * Runs the same start sequence as the end of handleDeepLink, but from the network callback. It
     * uses the context captured when the link arrived and reads skipFinish at callback time, so a
     * setSkipFinish made in between takes effect.
     */
    fun startCategoryIntent(context: Context, intent: Intent) {
        AppLogger.logDebug(TAG, "Response 4: $intent")
        handled = false
        intent.putExtra("deep-link", true)
        context.startActivity(intent)
        if (context is Activity && !skipFinish) {
            context.setResult(Activity.RESULT_OK)
            context.finish()
        }
        skipFinish = false
    }

    /**
     * Does the same as startCategoryIntent and is called from the banner callbacks.
     */
    fun startBannerIntent(context: Context, intent: Intent) {
        AppLogger.logDebug(TAG, "Response 4: $intent")
        handled = false
        intent.putExtra("deep-link", true)
        context.startActivity(intent)
        if (context is Activity && !skipFinish) {
            context.setResult(Activity.RESULT_OK)
            context.finish()
        }
        skipFinish = false
    }

    /**
     * False after any start made by this class; it is true only after setHandled(true) with no
     * start since.
     */
    fun isHandled(): Boolean = handled

    fun setPendingUrl(pendingUrl: String?) {
        this.pendingUrl = pendingUrl
    }

    /**
     * Takes effect on the next dispatchUrl or openPendingUrl call.
     */
    fun setLinkType(linkType: Int) {
        this.linkType = linkType
    }

    fun setHandled(handled: Boolean) {
        this.handled = handled
    }

    /**
     * Applies to the next page start only, including one started later from a network callback.
     */
    fun setSkipFinish(skipFinish: Boolean) {
        this.skipFinish = skipFinish
    }
}
