/*
 * Base activity that screens extend to get fine-location permission handling, a transparent status
 * bar, an exit broadcast receiver, a connectivity receiver and navigation to home or onboarding.
 * requestLocationPermission stores a callback and either calls it at once or requests the
 * permission with code 1007. onRequestPermissionsResult then calls the callback on grant, or
 * counts denials in permissionDenialCount, capped at 3, and shows a rationale dialog. That
 * dialog's positive button asks again below 3 and opens the app settings at 3. onResume asks once
 * per start for any screen other than splash and onboarding; onStart refreshes the flag that
 * guards this. The exit receiver lives from onCreate to onDestroy, and the connectivity receiver
 * from onStart to onStop, except on login and splash.
 */
package app.catalogue;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.fentavex.R;
import com.fentavex.common.ui.WebViewActivity;
import com.fentavex.presentation.register.LoginActivity;
import com.fentavex.presentation.register.OnBoardingActivity;
import com.fentavex.presentation.register.SplashActivity;
import com.fentavex.receiver.NetworkConnectivityReceiver;

import app.deeplink.DeepLinkHandler;
import app.onboarding.LocationPermissionListener;
import app.onboarding.PermissionGrantCallback;
import app.util.AppLogger;

/**
 * Base activity providing location permission handling, receivers,
 * a transparent status bar and opening the home screen.
 */
public class LocationPermissionActivity extends AppCompatActivity {

    // LOG TAG
    static {
        AppLogger.tagFor(LocationPermissionActivity.class);
    }

    /**
     * Set to this in onCreate; the instanceof checks in onStart, onResume and onStop use it to
     * tell which subclass is running.
     */
    public Activity hostActivity;
    public ExitReceiver exitReceiver;
    /**
     * Doubles as a once-per-start guard: onStart sets it to the real grant state, and onResume
     * sets it true before asking so a resume during the request does not ask again.
     */
    public boolean hasLocationPermission = false;
    public BroadcastReceiver connectivityReceiver = null;
    /**
     * Called only when a request with code 1004 returns its first two results granted.
     */
    public PermissionGrantCallback grantListener; // listener for permission grant result
    public LocationPermissionListener pendingGrantCallback;
    /**
     * Subclasses can set this false to stop the automatic permission request in onResume.
     */
    public boolean checkPermissionOnResume = true;
    /**
     * Ranges from 0 to 3; it is set to 3 at once on a permanent denial or a cancelled request, and
     * the rationale dialog's positive button opens settings when it has reached 3.
     */
    public int permissionDenialCount = 0;

    /**
     * Requests fine location permission from the user.
     * Stores the listener which will be called later if permission is granted.
     *
     * @param cb Listener to be called after permission result.
     */
    public void requestLocationPermission(LocationPermissionListener cb) {
        try {
            pendingGrantCallback = cb;
            // If the permission is already granted the callback runs synchronously; otherwise it
            // runs later from onRequestPermissionsResult under code 1007. A null callback is
            // allowed.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                if (pendingGrantCallback != null) {
                    pendingGrantCallback.onEvent();
                }
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1007);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Applies a transparent status bar using system UI flags.
     */
    public final void applyTransparentStatusBar(Window window) {
        // From API 21 the content is laid out behind a transparent status bar; on KitKat only the
        // translucent flag is available; older versions are left unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView()
                    .setSystemUiVisibility(
                            View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    );
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * Checks whether fine location permission is currently granted.
     *
     * @return true if location permission is granted, else false.
     */
    public boolean checkLocationPermission() {
        // Checks the permission for this app's own process.
        return checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Receiver that finishes this activity when the exit broadcast arrives.
     */
    public class ExitReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Finishes whichever subclass instance receives the exit action registered in
            // onCreate.
            finish();
        }
    }

    /**
     * Opens this app's details page in the system settings.
     */
    public void openAppSettings() {
        try {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            // Relies on hostActivity, which onCreate sets, to build the package URI for the app's
            // details page; any failure is only printed.
            intent.setData(Uri.fromParts("package", hostActivity.getPackageName(), null));
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the home screen by launching the WebViewActivity with the configured home URL.
     */
    public void openHome() {
        // A deep link that is waiting to be opened takes priority over the home URL: it is opened
        // and this activity finishes.
        if (DeepLinkHandler.Companion.getInstance().isHandled()) {
            DeepLinkHandler.Companion.getInstance().openPendingUrl(LocationPermissionActivity.this);
            finish();
        } else {
            try {
                Intent intent = new Intent(LocationPermissionActivity.this, WebViewActivity.class);
                intent.putExtra("IS_BACK_BUTTON", false);
                intent.putExtra("WEB_TITLE", "");
                intent.putExtra("WEB_URL", getString(R.string.home_url));
                // NEW_TASK together with CLEAR_TASK replaces the whole back stack, so back from
                // home cannot return to this screen.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Opens the onboarding screen by launching the OnBoardingActivity.
     */
    public void openOnboarding(String onBoardingUrl) {
        try {
            Intent intent = new Intent(LocationPermissionActivity.this, OnBoardingActivity.class);
            intent.putExtra("onboarding_launch_screen", onBoardingUrl);
            // Clears the back stack the same way as openHome, so onboarding becomes the only
            // screen in the task.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Explains why location is needed; after three denials the positive action opens the app settings.
     */
    public void showPermissionRationale() {
        try {
            // The current denial count is passed to the dialog so it can reflect how many times
            // the user has refused.
            AppDialogs.showPermissionDialog(
                    LocationPermissionActivity.this,
                    getString(R.string.locationTitle), getString(R.string.locationMessage), permissionDenialCount,
                    new DialogButtonListener() {
                        @Override
                        public void onPositive(@NonNull Dialog dialog) {
                            dialog.dismiss();
                            // Example: after the third denial the count is 3, so the positive
                            // button opens settings instead of asking again, which the system
                            // would no longer show.
                            if(getPermissionDenialCount(LocationPermissionActivity.this) >= 3){
                                openAppSettings();
                            } else {
                                ActivityCompat.requestPermissions(
                                        LocationPermissionActivity.this,
                                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                                        1007
                                );
                            }
                        }

                        @Override
                        public void onNegative(@NonNull Dialog dialog) {
                            dialog.dismiss();
                        }
                    }
            );
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showSettingsDialog(boolean isDismiss) {
        try {
            // With isDismiss true either button ends the process; the positive button opens
            // settings first. With false, the negative button does nothing, not even dismissing
            // the dialog.
            AppDialogs.showCustomDialog(
                    LocationPermissionActivity.this,
                    getString(R.string.app_name),
                    getString(R.string.setting_permission_msg),
                    getString(R.string.permission_title),
                    null,
                    new DialogButtonListener() {
                        @Override
                        public void onPositive(@NonNull Dialog dialog) {
                            openAppSettings();
                            dialog.dismiss();
                            if (isDismiss) {
                                android.os.Process.killProcess(android.os.Process.myPid());
                            }
                        }

                        @Override
                        public void onNegative(@NonNull Dialog dialog) {
                            if (isDismiss) {
                                dialog.dismiss();
                                android.os.Process.killProcess(android.os.Process.myPid());
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows or hides the loading dialog.
     *
     * @param isShowLoadingDialog true to show loading dialog, false to hide.
     */
    public void showLoadingDialog(Boolean isShowLoadingDialog) {
        // A null Boolean fails to unbox and throws; the catch then dismisses the progress dialog,
        // so null acts like false.
        try {
            if (isShowLoadingDialog) {
                AppDialogs.showProgressDialog(
                        LocationPermissionActivity.this,
                        getString(R.string.loading)
                );
            } else {
                AppDialogs.dismissProgressDialog();
            }
        } catch (Exception e) {
            AppDialogs.dismissProgressDialog();
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hiding the title bar
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Set up transparent status bar
        Window window = getWindow();
        applyTransparentStatusBar(window);
        hostActivity = this;
        exitReceiver = new ExitReceiver();
        // Only created here; onStart registers it and onStop unregisters it.
        connectivityReceiver = new NetworkConnectivityReceiver();

        // Register exit receiver with intent filter
        registerReceiver(exitReceiver, new IntentFilter(
                "com.fentavex.intent.action.EXIT_APP"));

    }

    @Override
    public void onDestroy() {
        if (exitReceiver != null) {
            unregisterReceiver(exitReceiver);
        }
        super.onDestroy();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the new intent so later getIntent() calls return it instead of the launching one.
        this.setIntent(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar's up arrow behaves exactly like the back key.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // For code 1004 both results, in request order, must be granted before grantListener runs;
        // any denial or an empty result opens the settings dialog without ending the process.
        if (requestCode == 1004) {
            if (grantResults.length > 0) {
                boolean locationAccepted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                boolean backgroundLocationAccepted = grantResults[1] == PackageManager.PERMISSION_GRANTED;
                if (locationAccepted && backgroundLocationAccepted) {
                    if (grantListener != null) {
                        grantListener.onResult();
                    }
                } else {
                    // Permission settings dialog
                    showSettingsDialog(false);
                }
            } else {
                // Permission settings dialog
                showSettingsDialog(false);
            }
        } else if (requestCode == 1007) {
            // Check If the permission is accepted
            if (grantResults.length > 0) {
                boolean granted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                // Approved
                if (granted) {
                    if (pendingGrantCallback != null) {
                        pendingGrantCallback.onEvent();
                    }
                } else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                    // True means the user denied but can still be asked. Example: starting at 0,
                    // three such denials raise the count to 1, 2 and 3, and further denials keep
                    // it at 3.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                        if (permissionDenialCount >= 3) {
                            permissionDenialCount=3;
                        }else {
                            permissionDenialCount=permissionDenialCount+1;
                        }
                        // User denied location permission
                        showPermissionRationale();  // Explain the need again
                    } else {
                        // False right after a denial means the system will not ask again, so the
                        // count jumps to 3 and the dialog's positive button leads to settings.
                        permissionDenialCount=3;
                        // Permanently denied
                        showPermissionRationale();   // Guide to settings
                    }
                }
            } else {
                // An empty result array means the request was interrupted; it is treated like a
                // permanent denial.
                permissionDenialCount=3;
                // Permission request was cancelled
                showPermissionRationale();
            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            if (checkPermissionOnResume) {
                // Splash and onboarding screens never trigger the automatic request.
                if (!(hostActivity instanceof SplashActivity)
                        && !(hostActivity instanceof OnBoardingActivity)) {
                    if (!hasLocationPermission) {
                        hasLocationPermission = true;
                        requestLocationPermission(null);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStart() {
        if (!(hostActivity instanceof LoginActivity)
                && !(hostActivity instanceof SplashActivity)) {
            // Registered before super.onStart; the condition matches the one in onStop, so the
            // receiver is only unregistered on screens where it was registered.
            registerReceiver(connectivityReceiver, new IntentFilter(
                    ConnectivityManager.CONNECTIVITY_ACTION));
        }
        super.onStart();
        // Refreshes the grant state on each start, which re-arms the request in onResume while
        // permission is still missing.
        hasLocationPermission = checkLocationPermission();

    }

    @Override
    public void onStop() {
        if (connectivityReceiver != null) {
            if (!(hostActivity instanceof LoginActivity)
                    && !(hostActivity instanceof SplashActivity)) {
                unregisterReceiver(connectivityReceiver);
            }
        }
        super.onStop();
    }

    /**
     * Static accessor for the same field; the rationale dialog's callback reads the count through
     * it.
     */
    public static int getPermissionDenialCount(LocationPermissionActivity activity){
        return activity.permissionDenialCount;
    }

}
