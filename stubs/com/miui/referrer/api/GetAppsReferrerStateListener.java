// Stand-in for the Xiaomi install referrer library (not served): only the listener interface
// that AppsFlyer's Xiaomi referrer class implements, so that class links. Without the library's
// client class AppsFlyer finds no Xiaomi referrer and skips it, as it does on other devices.
package com.miui.referrer.api;

public interface GetAppsReferrerStateListener {
    void onGetAppsReferrerSetupFinished(int responseCode);

    void onGetAppsServiceDisconnected();
}
