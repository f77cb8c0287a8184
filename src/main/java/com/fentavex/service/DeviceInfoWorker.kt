/*
 * Background job that sends device info to the backend and caches any app update the backend
 * returns. If an FCM token is already stored, it sends at once. Otherwise it fetches a token
 * asynchronously, stores it, passes it to CleverTap and only then sends. Sending is skipped when
 * offline, and the response arrives on a callback, so doWork returns success before the token
 * fetch or the request finishes.
 */
package com.fentavex.service

import android.content.Context
import android.text.TextUtils

import androidx.work.Worker
import androidx.work.WorkerParameters

import com.google.firebase.messaging.FirebaseMessaging
import com.fentavex.domain.model.AppUpdate
import com.fentavex.domain.model.GenericResponse

import app.network.ApiClient
import app.util.AppLogger
import app.util.AppUpdater
import app.util.DeviceInfo
import app.util.EncryptedPrefs
import app.util.EventManager

import com.clevertap.android.sdk.CleverTapAPI

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class DeviceInfoWorker(val context: Context, workerParams: WorkerParameters) : Worker(context, workerParams) {

    private val tag = AppLogger.tagFor(DeviceInfoWorker::class.java)

    override fun doWork(): Result {
        val prefs: EncryptedPrefs? = EncryptedPrefs.obtain(context)
        // The !! throws if no preferences instance is obtained, and that exception escapes doWork.
        val fcmToken: String? =  prefs!!.getString("fcm_token")

        if (!TextUtils.isEmpty(fcmToken)){
            sendDeviceInfo()
            return Result.success()
        }else {
            try {
                // This listener runs after doWork has returned, so its outcome never changes the
                // Result.
                FirebaseMessaging.getInstance().token.addOnCompleteListener{
                    if (it.isSuccessful.not()){
                        AppLogger.logException(
                            tag, "Fetching FCM registration token failed", it.exception
                        )
                        // Nothing is stored on failure, so the next run sees an empty token and
                        // fetches again.
                        return@addOnCompleteListener
                    }
                    // Successfully fetched FCM registration token
                    val token = it.result
                    AppLogger.logInfo(tag, "FCM registration token : $token")

                    // save token to preferences
                    val preferences : EncryptedPrefs? = EncryptedPrefs.obtain(context)
                    preferences?.putString("fcm_token", token)

                    CleverTapAPI.getDefaultInstance(context)?.pushFcmRegistrationId(token, true)

                    // send device info
                    sendDeviceInfo()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        return Result.success()
    }

    private fun sendDeviceInfo(){
        if (!DeviceInfo.isNetworkAvailable(context)){
            return
        }
        try{
            var callback = object : Callback<GenericResponse<AppUpdate>> {
                override fun onResponse(call: Call<GenericResponse<AppUpdate>>, response: Response<GenericResponse<AppUpdate>>) {
                    if (response.isSuccessful){
                        AppLogger.logDebug(tag, "Response: $response")

                        // A body code of 0 counts as success, and a null body gives null, which
                        // does not equal 0.
                        val success = response.body()?.code == 0
                        if (success && response.body() != null && response.body()?.data != null){
                            AppUpdater.instance?.cacheUpdate(context, response.body()?.data)

                            // The event is sent after cacheUpdate, so the notification follows the
                            // cached data.
                            EventManager.getInstance().send(EventManager.AppEvent.NOTIFY_APP_UPDATE, null)
                        }
                    }
                }

                override fun onFailure(call: Call<GenericResponse<AppUpdate>>, t: Throwable) {
                    AppLogger.logDebug(tag, "Throwable: $t Message : ${t.message}")
                }
            }

            // A null anywhere in this chain skips the request silently, and enqueue reports the
            // outcome through the callback.
            ApiClient.getInstance()?.createApiInterface(context)?.executeGetDeviceInfo()?.enqueue(callback)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

}
