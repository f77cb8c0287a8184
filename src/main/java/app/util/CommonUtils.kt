/*
 * Helpers shared by screens. getCommonHeaders gathers device, app, location and session values
 * into a header map. hideKeyboard closes the soft keyboard through a view's window token, and
 * isValidPhone checks a number's length. getCommonHeaders reads AppConfig, AppUpdater.instance and
 * EncryptedPrefs at call time, so its result follows whatever those hold then.
 */
package app.util

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.view.View
import android.view.inputmethod.InputMethodManager
import com.fentavex.FentavexApplication

fun getCommonHeaders(context: Context): Map<String, Any> {
    val headers: MutableMap<String, Any> = HashMap<String, Any>()
    // An exception stops the filling, but the headers gathered so far are still returned, so an
    // early failure leaves out every later header, tokens included.
    try {
        // A null device or version value is sent as an empty string rather than left out.
        headers["OS-Name"] = DeviceInfo.getPlatformName() ?: ""
        headers["OS-Version"] = DeviceInfo.getOsVersion() ?: ""
        headers["Model"] = DeviceInfo.getModel() ?: ""
        headers["Brand"] = DeviceInfo.getManufacturer() ?: ""
        headers["App-Version-Name"] = AppUpdater.instance?.getAppVersionName(context) ?: ""
        headers["App-Version-Code"] = AppUpdater.instance?.getAppVersionCode(context) ?: ""
        headers["State"] = AppConfig.state
        headers["City"] = AppConfig.city
        val fcmToken: String? = EncryptedPrefs.obtain(context)?.getString("fcm_token")
        if (fcmToken != null && !TextUtils.isEmpty(fcmToken)) {
            headers["FCM-Token"] = fcmToken
        }
        // Without the native library (its load failed at start) no key is sent.
        val prodApiKey = try { (context as FentavexApplication).fetchProdApiKey() } catch (e: UnsatisfiedLinkError) { null }
        // The cast above needs the application as context; any other context throws
        // ClassCastException, which the outer catch swallows, dropping this key and every header
        // after it. The inner catch is needed because UnsatisfiedLinkError is an Error, which
        // catching Exception does not stop.
        if (prodApiKey != null && !TextUtils.isEmpty(prodApiKey)) {
            headers["api_key"] = prodApiKey
        }
        val accessToken = AppUpdater.instance
            ?.getUserString(context, "access_token")
        if (accessToken != null && !TextUtils.isEmpty(accessToken)) {
            headers["X-Auth-Token"] = accessToken
        }
        val authToken = AppUpdater.instance
            ?.getUserString(context, "auth_token")
        // Both token keys write X-Auth-Token; when both are stored, auth_token's value wins
        // because it is written second.
        if (authToken != null && !TextUtils.isEmpty(authToken)) {
            headers["X-Auth-Token"] = authToken
        }
        val refreshToken = AppUpdater.instance
            ?.getUserString(context, "refresh_token")
        if (refreshToken != null && !TextUtils.isEmpty(refreshToken)) {
            headers["REFRESH_TOKEN"] = refreshToken
        }
        if ("playStore".equals("playStore", ignoreCase = true)) {
            headers["X-YARI-BUILD-CODE"] = "<PLAY_STORE_BUILD_CODE>"
        } else {
            headers["X-YARI-BUILD-CODE"] = "<BUILD_CODE>"
        }
    } catch (e: java.lang.Exception) {
        e.printStackTrace()
    }
    return headers
}

fun hideKeyboard(activity: Activity) {
    val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    //Find the currently focused view, so we can grab the correct window token from it.
    var view = activity.currentFocus
    //If no view currently has focus, create a new one, just so we can grab a window token from it
    if (view == null) {
        view = View(activity)
    }
    imm.hideSoftInputFromWindow(view.windowToken, 0)
}

fun isValidPhone(target: String?): Boolean {
    if (TextUtils.isEmpty(target) || target == null) {
        return false
    } else {
        // Exactly 10 characters after trimming: " 1234567890 " passes, "12345" fails; null and
        // empty fail before any trimming.
        return target.trim().toString().length==10
    }
}
