/*
 * Reports device facts from Build: a slash-joined, lowercased signature plus raw manufacturer,
 * model, OS release and a fixed platform name. It also checks connectivity. The signature is
 * swapped for a fixed-prefix string only when the brand is samsung, the device name contains
 * "cs02", and the build ID lacks the expected ending.
 */
package app.util

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import java.util.Locale
import java.util.regex.Pattern

class DeviceInfo {
    companion object {
        fun getDeviceSignature(): String {
            val deviceInformation = Build.MANUFACTURER + "/" + Build.MODEL + "/" + Build.PRODUCT + "/" + Build.DEVICE + "/" + Build.VERSION.SDK_INT + "/" + System.getProperty("os.version")
            var deviceInformationString = deviceInformation.lowercase(Locale.ROOT)
            val id = Build.ID.toString()
            // Matches an ID ending in an uppercase letter, then a letter from A to M, then a
            // digit. "XAB1" matches, while "XYZ1" does not because Z is outside A to M.
            val p = Pattern.compile(".*[A-Z][A-M][0-9]\$")
            val itest = p.matcher(id)
            if (Build.BRAND.lowercase(Locale.ROOT) == "samsung") {
                val installed = Build.DEVICE.lowercase(Locale.ROOT)
                if (installed.contains("cs02")) {
                    if (!itest.find()) {
                        // The replacement string is not lowercased, so model, product and device
                        // keep their original case.
                        val deviceInfo = "yeshen/simulator/" + Build.MODEL + "/" + Build.PRODUCT + "/" + Build.DEVICE + "/" + Build.VERSION.SDK_INT + "/" + System.getProperty("os.version")
                        deviceInformationString = deviceInfo
                    }
                }
            }
            return deviceInformationString
        }

        fun getManufacturer(): String {
            val manufacturer = Build.MANUFACTURER;
            return manufacturer;
        }

        fun getModel(): String {
            val model = Build.MODEL;
            return model;
        }

        fun getOsVersion(): String {
            val osVersion = Build.VERSION.RELEASE;
            return osVersion;
        }

        fun getPlatformName(): String {
            val platformName = "Android";
            return platformName;
        }

		fun isNetworkAvailable(context: Context): Boolean {
            try {
                val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                // From API 23, availability means the active network has a cellular, Wi-Fi,
                // Ethernet or VPN transport. Before that, any active network counts.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    val network = connectivityManager.activeNetwork
                    if (network != null) {
                        val capabilities =
                            connectivityManager.getNetworkCapabilities(network)
                        // A null capabilities object throws here and ends in the catch, which
                        // returns false.
                        val result = capabilities!!.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                            || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)
                        return result
                    }
                } else {
                    val activeNetwork = connectivityManager.activeNetworkInfo
                    return activeNetwork != null
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // Reached when there is no active network on API 23+ or when an exception was caught.
            return false
        }
    }
}
