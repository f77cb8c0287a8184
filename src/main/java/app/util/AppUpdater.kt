/*
 * Manages two caches kept in EncryptedPrefs. For app updates, cacheUpdate stores the server's
 * AppUpdate as JSON under "app_update" with a computed optional end date. checkForUpdate later
 * reads it back, drops it once the installed version code catches up, and otherwise shows a forced
 * dialog or a soft dialog at most once a day. A soft dialog becomes forced after its end date, and
 * the dialog's positive button opens the store listing. For user data, a map under "user_object"
 * is loaded lazily into userData, read by getUserValue and getUserString, written through by
 * putUserValue and reset by clearUserData.
 */
package app.util

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.net.Uri
import android.os.Build
import android.text.TextUtils
import android.widget.Toast
import androidx.core.content.ContextCompat
import app.catalogue.AppDialogs
import app.catalogue.DialogButtonListener
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.fentavex.R
import com.fentavex.domain.model.AppUpdate
import java.lang.reflect.Type
import java.util.Calendar
import java.util.Date
import java.util.HashMap
import java.util.concurrent.TimeUnit

class AppUpdater {
    val tag = AppLogger.tagFor(AppUpdater::class.java)
    /**
     * In-memory copy of the "user_object" map. Null means not loaded yet, and every reader reloads
     * it from prefs in that state.
     */
    var userData: HashMap<String?, Any?>? = null

    companion object {
        @JvmStatic
        var instance: AppUpdater? = null
            /**
             * The synchronized getter builds the single instance on first read. The private setter
             * keeps outside code from replacing it.
             */
            @Synchronized get() {
                if (field == null) {
                    field = AppUpdater()
                }
                return field
            }
            private set

        /**
         * Returns the color for a resource, or -1 without a context
         */
        @JvmStatic
        fun getColorCompat(context: Context?, resId: Int): Int {
            // As a packed ARGB int, -1 is 0xFFFFFFFF, which is opaque white.
            var bgColor: Int = -0x1
            if (context != null) {
                bgColor = ContextCompat.getColor(context, resId);
            }
            return bgColor
        }
    }

    /**
     * Checks the cached app update and shows the update dialog when needed
     */
    fun checkForUpdate(activity: Activity?) {
        activity ?: return
        val appUpdate = getCachedUpdate(activity)
        if (appUpdate != null) {
            val remoteVersionCode = appUpdate.appVersionCode
            val localVersionCode = getAppVersionCode(activity)
            // Remote version not newer, for example remote 42 against installed 42: the cached
            // entry is erased so the prompt stops for good.
            if (remoteVersionCode <= localVersionCode) {
                val secureSharedPref = EncryptedPrefs.obtain(activity)!!
                secureSharedPref.putString("app_update", null)
                return
            }
            if (appUpdate.isForceUpdate) {
                showUpdateDialog(activity, appUpdate)
            } else {
                // Calling this uses up the day's allowance, because a true result also stamps the
                // current time.
                var showSoftUpdate = shouldShowSoftUpdate(activity)
                if (showSoftUpdate) {
                    val optionalUpdateEndDate = appUpdate.optionalUpdateEndDate!!
                    val currentDate = Date()
                    // Example: cached on day 0 with daysToUpdate 7, the end date is day 7, so on
                    // day 8 the forced variant is shown. The flag is set only on this in-memory
                    // copy and is not saved.
                    if (optionalUpdateEndDate != null && currentDate.after(optionalUpdateEndDate)) {
                        appUpdate.isForceUpdate = true
                    }
                    showUpdateDialog(activity, appUpdate)
                }
            }
        }
    }

    /**
     * Clears the user data in memory and in preferences
     */
    fun clearUserData(context: Context?) {
        if (userData != null) {
            // Setting userData to null makes the next read reload from prefs, and the stored entry
            // is removed below.
            userData!!.clear()
            userData = null
        }
        if (context != null) {
            val sharedPreferences = EncryptedPrefs.obtain(context)
            sharedPreferences?.remove("user_object")
        }
    }

    /**
     * Gets the appUpdate from shared preferences if it exists
     */
    fun getCachedUpdate(context: Context?): AppUpdate? {
        var appUpdate: AppUpdate? = null
        try {
            // A null context or a missing prefs object throws into the outer catch, so the method
            // returns null.
            val securedSharedPref = EncryptedPrefs.obtain(context!!)!!
            val jsonString = securedSharedPref.getString("app_update")
            if (!TextUtils.isEmpty(jsonString)) {
                val gson = Gson()
                val type: Type = AppUpdateTypeToken().type
                try {
                    appUpdate = gson.fromJson(jsonString, type)
                } catch (e: JsonSyntaxException) {
                    val secureSharedPref = EncryptedPrefs.obtain(context)!!
                    secureSharedPref.putString("app_update", null)
                    AppLogger.logException(tag, e.toString(), e)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return appUpdate
    }

    /**
     * Returns the app version code
     */
    fun getAppVersionCode(context: Context): Long {
        val packageInfo = getPackageInfo(context)
        var versionCode: Long?
        versionCode = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            packageInfo?.longVersionCode
        } else {
            packageInfo?.versionCode?.toLong()
        }
        return versionCode ?: 0
    }

    /**
     * Returns the app version name
     */
    fun getAppVersionName(context: Context): String? {
        val packageInfo = getPackageInfo(context)
        return packageInfo?.versionName
    }

    /**
     * Gets value from user data in memory
     */
    fun getUserValue(context: Context?, key: String): Any? {
        if (userData == null) {
            val secureSharedPref = EncryptedPrefs.obtain(context!!)!!
            // getUserObject may give null. In that case the lookup below returns null, and the
            // load is tried again on the next call.
            userData = secureSharedPref.getUserObject("user_object")
        }
        if (userData != null && userData!!.containsKey(key)) {
            return userData!![key]
        }
        return null;
    }

    /**
     * Returns the package info of the app
     */
    fun getPackageInfo(context: Context): PackageInfo? {
        var packageInfo: PackageInfo?
        try {
            packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
        } catch (e: Exception) {
            // Any lookup failure is rethrown with the tag as prefix, so it propagates through
            // getAppVersionCode and getAppVersionName.
            throw IllegalStateException(tag + e.toString())
        }
        return packageInfo
    }

    /**
     * Gets value from user data in memory
     */
    fun getUserString(context: Context?, key: String): String? {
        if (userData == null) {
            val secureSharedPref = EncryptedPrefs.obtain(context!!)!!
            userData = secureSharedPref.getUserObject("user_object")
        }
        if (userData != null && userData!!.containsKey(key)) {
            // A missing key or an unloaded map gives "" here, unlike getUserValue's null. A stored
            // value that is not a String throws ClassCastException.
            return userData!![key] as String?
        }
        return ""
    }

    /**
     * Checks if activity is valid
     */
    fun isActivityAlive(activity: Activity?): Boolean {
        if (activity == null) {
            return false
        }
        return !activity.isFinishing && !activity.isDestroyed
    }

    /**
     * Checks if app is sideloaded
     */
    fun isSideloaded(context: Context): Boolean {
        var isPlayStoreInstalled: Boolean
        try {
            // An empty or null installer name, or any throwable while reading it, counts as
            // sideloaded.
            val installer = context.packageManager.getInstallerPackageName(context.packageName)
            isPlayStoreInstalled = !TextUtils.isEmpty(installer)
        } catch (t: Throwable) {
            isPlayStoreInstalled = false
            AppLogger.logException(tag, t.toString(), t)
        }
        return !isPlayStoreInstalled
    }

    /**
     * Checks if user is logged in
     */
    fun isLoggedIn(context: Context): Boolean {
        val authToken: String?
        try {
            // A stored auth_token that is not a String fails the cast and is reported as logged
            // out.
            authToken = getUserValue(context, "auth_token") as String?
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }
        return !TextUtils.isEmpty(authToken)
    }

    /**
     * Checks if this is a Play Store build that was not installed by a store
     */
    fun isPlayStoreBuild(context: Context): Boolean {
        val buildType = "playStore"
        // buildType is fixed, so the comparison always holds and the result equals
        // isSideloaded(context).
        return if ("playStore".equals(buildType, ignoreCase = true)) {
            isSideloaded(context)
        } else{
            false
        }
    }

    /**
     * Allows soft update only once per day
     */
    fun shouldShowSoftUpdate(context: Context?): Boolean {
        val secureSharedPref = EncryptedPrefs.obtain(context!!)!!
        val lastTimeME = secureSharedPref.getLong("key_last_soft_update_pop_up_appear_time")
        // A stored value of 0 is treated as never shown and skips the interval check.
        if (lastTimeME != 0L) {
            val currentTimeME = System.currentTimeMillis()
            // DAYS.convert truncates, so 23h59m gives 0 and suppresses the dialog, while 30 hours
            // gives 1 and allows it.
            val timeDiffInDays = TimeUnit.DAYS.convert(currentTimeME - lastTimeME, TimeUnit.MILLISECONDS)
            if (timeDiffInDays < 1) {
                return false
            }
        }
        // The time is stamped before the dialog is shown, so a caller that receives true is
        // expected to show it.
        secureSharedPref.putLong("key_last_soft_update_pop_up_appear_time", System.currentTimeMillis())
        return true
    }

    /**
     * Launches the Play Store
     */
    private fun launchPlayStore(context: Context, packageName: String) {
        try {
            // First the store URL resource plus the package name is tried. If nothing resolves it,
            // the schema resource plus the package name is tried, and only then the not-found
            // toast is shown.
            var intent = Intent(Intent.ACTION_VIEW, Uri.parse(context.getString(R.string.play_store_url_for_package_name) + packageName));
            var theActivity = intent.resolveActivity(context.packageManager);
            if (theActivity != null) {
                context.startActivity(intent);
            } else {
                intent = Intent(Intent.ACTION_VIEW, Uri.parse(context.getString(R.string.play_store_schema) + packageName));
                theActivity = intent.resolveActivity(context.packageManager)
                if (theActivity != null) {
                    context.startActivity(intent)
                } else {
                    Toast.makeText(context, context.resources.getString(R.string.play_store_app_not_found_message), Toast.LENGTH_SHORT).show()
                }
            }
        } catch (e: Exception) {
            AppLogger.logException(tag, e.toString(), e)
        }
    }

    /**
     * Opens the specified URL.
     *
     * @param context The context to start the activity.
     */
    fun openUrl(context: Context, url: String?) {
        if(url == null || url.isEmpty()){
            return
        }
        val uri = Uri.parse(url)
        val intent: Intent = Intent(Intent.ACTION_VIEW,uri)
        val theActivity = intent.resolveActivity(context.packageManager)
        if (theActivity != null) {
            context.startActivity(intent)
        } else {
            // resolveActivity can return null when handlers are not visible to this app, so the
            // start is still attempted and only a thrown exception shows the toast.
            try{
                context.startActivity(intent)
            }catch(e: Exception){
                Toast.makeText(context, context.resources.getString(R.string.browser_app_not_found_message), Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Sets a value in the user data and saves it
     */
    fun putUserValue(context: Context?, key: String, value: Any?) {
        if (userData == null) {
            // When nothing is stored, an empty map is created. Each put then rewrites the whole
            // map to prefs.
            val secureSharedPref = EncryptedPrefs.obtain(context!!)!!
            userData = secureSharedPref.getUserObject("user_object")
            if (userData == null) {
                userData = HashMap()
            }
        }
        userData!![key] = value
        // context is required here even when userData is already loaded, so a null context throws.
        EncryptedPrefs.obtain(context!!)!!.putUserObject("user_object", userData)
    }

    /**
     * Caches the appUpdate in shared preferences
     */
    fun cacheUpdate(context: Context?, appUpdate: AppUpdate?) {
        if (appUpdate == null) {
            return
        }
        try {
            // End date is now plus daysToUpdate days at the same time of day. For example,
            // daysToUpdate 3 set on the 10th gives the 13th.
            val calendar = Calendar.getInstance()
            calendar.time = Date()
            val days = appUpdate.daysToUpdate
            calendar.add(Calendar.DATE, days)
            try {
                appUpdate.optionalUpdateEndDate = calendar.time
            } catch (e: Exception) {
                appUpdate.optionalUpdateEndDate = null
            }

            var currentAppUpdate: AppUpdate? = null
            val instance = AppUpdater.instance
            if (instance != null) {
                currentAppUpdate = instance.getCachedUpdate(context)
            }
            // A cached entry with the same non-empty lastUpdatedOn (case-insensitive) and the same
            // daysToUpdate is kept. This stops repeated fetches from pushing its end date forward.
            if (currentAppUpdate != null && !TextUtils.isEmpty(currentAppUpdate.lastUpdatedOn
                    ) && currentAppUpdate.lastUpdatedOn.equals(appUpdate.lastUpdatedOn, ignoreCase = true)
                && currentAppUpdate.daysToUpdate == appUpdate.daysToUpdate
            ) {
                return
            }
            val gsonStr: String = Gson().toJson(appUpdate)
            val secureSharedPref = EncryptedPrefs.obtain(context!!)!!
            secureSharedPref.putString("app_update", gsonStr)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Shows the update dialog with various details
     */
    fun showUpdateDialog(activity: Activity, appUpdate: AppUpdate) {
        try {
            var updateTitle: String; var updateMessage: String ; var displayPositiveButtonText : String; var displayNeutralButtonText : String;
            // The forced variant uses one button and a blank neutral text, and the optional
            // variant uses both. A null text throws, is caught, and no dialog appears.
            if(appUpdate.isForceUpdate) {
                updateTitle =  appUpdate.forceUpdateTitle!!;
                updateMessage =  appUpdate.forceUpdateMessage!!;
                displayPositiveButtonText =  appUpdate.forceUpdateActionButton1!!;
                displayNeutralButtonText =  "";
            }
            else{
                updateTitle =  appUpdate.optionalUpdateTitle!!;
                updateMessage =  appUpdate.optionalUpdateMessage!!;
                displayPositiveButtonText =  appUpdate.optionalUpdateActionButton1!!;
                displayNeutralButtonText =  appUpdate.optionalUpdateActionButton2!!;
            }
            AppDialogs.showUpdateDialog(activity, updateTitle, updateMessage, displayPositiveButtonText, displayNeutralButtonText, appUpdate.isForceUpdate, object :DialogButtonListener{
                override fun onNegative(dialog: Dialog) {
                    dialog.dismiss();
                }

                override fun onPositive(dialog: Dialog) {
                    dialog.dismiss();
                    // Only the positive button leads to the store. The negative button just
                    // dismisses.
                    launchPlayStore(activity, appUpdate.appPackageName!!);
                }
            })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
