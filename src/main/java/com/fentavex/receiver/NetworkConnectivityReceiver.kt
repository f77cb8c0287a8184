/*
 * Responds to connectivity broadcasts: when offline it shows a no-network dialog over a live
 * activity, and when online it dismisses that dialog and reloads the page if the receiving context
 * is a web view screen.
 */
package com.fentavex.receiver

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.fentavex.common.ui.WebViewActivity

import app.util.DeviceInfo
import app.catalogue.AppDialogs

class NetworkConnectivityReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        try {
            context?.let {
                val isAvailable = DeviceInfo.isNetworkAvailable(it)
                if (!isAvailable) {
                    if (it is Activity && !it.isDestroyed)
                        AppDialogs.showNoNetworkDialog(it)
                    // This return exits onReceive, so an offline broadcast never dismisses the
                    // dialog or reloads.
                    return
                }

                AppDialogs.dismissDialog()
                if (it is WebViewActivity && !it.isDestroyed) {
                    it.reloadWebView()
                }

            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


}
