/*
 * Base fragment for screens that open pages in WebViewActivity, check fine-location permission and
 * network, go home, and show or hide a loading dialog. Every helper works through the activity
 * captured in onAttach, so each needs the fragment attached first. The lifecycle overrides only
 * delegate to the superclass.
 */
package app.catalogue;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.fentavex.R;
import com.fentavex.common.ui.WebViewActivity;

import app.deeplink.DeepLinkHandler;
import app.util.AppLogger;
import app.util.DeviceInfo;

public class LocationWebFragment extends Fragment {

    // LOG TAG
    static {
        AppLogger.tagFor(LocationPermissionActivity.class);
        // Turns on vector drawables loaded from resources in compat widgets for the whole process,
        // once when this class loads.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    public Activity hostActivity;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The cast throws if the fragment is attached to a context that is not an Activity.
        hostActivity = (Activity) context;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    public void openWebPage(String webUrl, String webTitle,
                               boolean back) {
        try {
            Intent intent = new Intent(hostActivity, WebViewActivity.class);
            intent.putExtra("IS_BACK_BUTTON", back);
            // No task flags are set, so the page opens on top of the current screen and the
            // permission prompt is turned off for it.
            intent.putExtra("IS_MANDATORY_PERMISSION_SHOW", false);
            intent.putExtra("WEB_TITLE", webTitle);
            intent.putExtra("WEB_URL", webUrl);
            startActivity(intent);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public FragmentActivity getLifecycleActivity() {
        // Like getActivity(), returns null while the fragment is not attached.
        return getActivity();
    }

    public boolean hasLocationPermission() {
        // Needs hostActivity from onAttach; it asks for the app's own fine-location grant.
        return hostActivity.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED;
    }

    public boolean ensureNetworkAvailable(Context context) {
        if (!DeviceInfo.Companion.isNetworkAvailable(context)) {
            // Returns false after showing the dialog so the caller can skip work that needs the
            // network.
            AppDialogs.showNoNetworkDialog(hostActivity);
            return false;
        }
        return true;
    }

    public void openHome() {
        // A waiting deep link takes priority; opening it also finishes the host activity.
        // Otherwise the home page replaces the whole task.
        if (DeepLinkHandler.Companion.getInstance().isHandled()) {
            DeepLinkHandler.Companion.getInstance().openPendingUrl(hostActivity);
            hostActivity.finish();
        } else {
            try {
                Intent intent = new Intent(hostActivity, WebViewActivity.class);
                intent.putExtra("IS_BACK_BUTTON", false);
                intent.putExtra("WEB_TITLE", "");
                intent.putExtra("WEB_URL", getString(R.string.home_url));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Shows or hides the loading dialog.
     *
     * @param isShowLoadingDialog true to show loading dialog, false to hide.
     */
    public void showLoading(Boolean isShowLoadingDialog) {
        try {
            // A null Boolean throws on unboxing; unlike the activity version, the catch only
            // prints and does not dismiss an open progress dialog.
            if (isShowLoadingDialog) {
                AppDialogs.showProgressDialog(
                        hostActivity,
                        getString(R.string.wait)
                );
            } else {
                AppDialogs.dismissProgressDialog();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
