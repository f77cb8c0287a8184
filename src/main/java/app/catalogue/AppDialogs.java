/*
 * Shows the app's dialogs and messages from static methods, keeping open ones in static fields so
 * later calls can reuse, update or dismiss them. The update, custom and permission dialogs share
 * the single dialog slot: while one is showing, another show call is dropped, and dismissDialog
 * closes whichever is open. Progress and validating spinners are ProgressDialogFragment instances
 * added through the support fragment manager of a LocationPermissionActivity, each with its own
 * field that the matching dismiss method clears; only the validating one runs the 15-second
 * timeout. Bottom messages and the library message dialog are added as new fragments and are not
 * tracked.
 */
package app.catalogue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.fentavex.R;
import com.fentavex.common.ui.CustomTextView;
import com.fentavex.domain.model.GenericResponse;

import app.network.ApiClient;
import app.ui.dialog.MessageDialogFragment;
import app.util.AppLogger;
import app.util.AppUpdater;
import app.util.DeviceInfo;

import retrofit2.Response;

public class AppDialogs {

    /**
     * Log tag, and also the fragment tag under which bottom messages and both spinners are added.
     */
    public static final String TAG = AppLogger.tagFor(AppDialogs.class);

    /**
     * Non-null from the show call until a dismiss. The show methods replace a reference that is
     * neither added nor visible.
     */
    public static ProgressDialogFragment progressFragment = null;
    /**
     * Holds the spinner from showValidatingDialog under the same rule as progressFragment. It is
     * not cleared when the fragment dismisses itself on timeout, so the next show call finds it no
     * longer added and replaces it.
     */
    public static ProgressDialogFragment validatingFragment = null;

    /**
     * Single slot shared by showUpdateDialog, showCustomDialog and showPermissionDialog. The
     * button lambdas read this field when clicked and pass it to the listener.
     */
    public static Dialog dialog = null;

    /**
     * Closes the shared dialog if it is showing but keeps the reference; the show methods build a
     * new one once it is no longer showing.
     */
    public static void dismissDialog() {
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void dismissValidatingDialog() {
        try {
            // A fragment whose add is still pending is dismissed too: its removal is queued after
            // the add, so it never stays on screen.
            if (validatingFragment != null) {
                // dismiss ProgressDialogFragment and release reference to it
                validatingFragment.dismissAllowingStateLoss();
                // Clearing the field makes the next showValidatingDialog create a fresh fragment
                // instead of retitling this one.
                validatingFragment = null;
            }
        } catch (Exception e) {
            AppLogger.logException(TAG, e.toString(), e);
        }
    }

    public static void dismissProgressDialog() {
        try {
            // Also when the add is still pending, as for the validating dialog above.
            if (progressFragment != null) {
                // dismiss ProgressDialogFragment and release reference to it
                progressFragment.dismissAllowingStateLoss();
                // Cleared so the next showProgressDialog builds a new fragment.
                progressFragment = null;
            }
        } catch (Exception e) {
            AppLogger.logException(TAG, e.toString(), e);
        }
    }

    public static void showBottomMessage(Activity activity, String message) {
        showBottomMessageWithCallback(activity, message, null);
    }

    /**
     * Builds a white bottom popup and hands timeoutListener, which is null from the other helpers,
     * to setAutoDismiss with a 5000 ms delay. The popup is added through the framework fragment
     * manager, not the support one that the spinners use.
     */
    public static void showBottomMessageWithCallback(Activity activity, String message, BottomPopupDialog.TimeoutListener timeoutListener) {
        if (!AppUpdater.getInstance().isActivityAlive(activity)) {
            return;
        }
        int mColor = AppUpdater.getColorCompat(activity, android.R.color.white);
        int mTextColor = AppUpdater.getColorCompat(activity, R.color.bottom_dialog_text);

        BottomPopupDialog popupDialogFragment = BottomPopupDialog.newInstance();
        popupDialogFragment.setMessage(message);
        popupDialogFragment.setBackgroundColor(mColor);
        popupDialogFragment.setMessageColor(mTextColor);
        popupDialogFragment.setAutoDismiss(5000L, timeoutListener);

        try {
            // Checked again right before the commit. commitAllowingStateLoss lets the add go
            // through even after the activity saved its state, and the popup is then not restored.
            if (AppUpdater.getInstance().isActivityAlive(activity)) {
                activity.getFragmentManager().beginTransaction()
                        .add(popupDialogFragment, TAG)
                        .commitAllowingStateLoss();
            }
        } catch (WindowManager.BadTokenException ex) {
            // Only a bad window token is caught here; other exceptions reach the caller.
            AppLogger.logError(TAG, "Error : " + ex.toString());
        }
    }

    /**
     * When the HTTP call succeeded, the body must be a GenericResponse and its message is used.
     * Otherwise, for example on a 404, the text comes from ApiClient's parsed error body.
     */
    public static void showResponseMessage(Activity activity, Response response) {
        String message;
        if (response.isSuccessful()) {
            message = ((GenericResponse) response.body()).getMessage();
        } else {
            message = ApiClient.Companion.getDefaultInstance().parseErrorResponse(activity, response).getMessage();
        }
        showBottomMessageWithCallback(activity, message, null);
    }

    /**
     * Builds a full-width, non-cancelable update dialog in the shared slot with the update theme.
     * forceUpdateEnabled hides the later button so only the positive action remains. If the
     * activity is null or finishing, the call only releases a slot that is not showing.
     */
    public static void showUpdateDialog(
            Activity activity,
            String title,
            String msg,
            String trueBtn,
            String falseBtn,
            boolean forceUpdateEnabled,
            DialogButtonListener dialogButtonListener) {
        try {
            if (activity != null && !activity.isFinishing()) {
                // A dialog that is already showing wins: this call is dropped, not queued, and its
                // listener never runs.
                if (dialog != null && dialog.isShowing()) {
                    // Nothing to do
                } else {
                    dialog = new Dialog(activity, R.style.updateAppDialoTheme);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.layout_update_app_dialog);

                    if (dialog.getWindow() != null) {
                        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
                        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
                        dialog.getWindow().setAttributes(layoutParams);
                    }

                    // Back presses and outside taps can't close it, so the listener's buttons or
                    // dismissDialog are the only ways out.
                    dialog.setCancelable(false);
                    dialog.setCanceledOnTouchOutside(false);

                    TextView tvTitle = (TextView) dialog.findViewById(R.id.tvTitle);
                    TextView tvMessage = (TextView) dialog.findViewById(R.id.tvMessage);
                    TextView tvUpdateNow = (TextView) dialog.findViewById(R.id.tvUpdateNow);
                    TextView tvUpdateLater = (TextView) dialog.findViewById(R.id.tvUpdateLater);

                    tvTitle.setText(title);
                    tvMessage.setText(msg);
                    tvUpdateNow.setText(trueBtn);
                    if (forceUpdateEnabled) {
                        tvUpdateLater.setVisibility(View.GONE);
                    } else {
                        tvUpdateLater.setVisibility(View.VISIBLE);
                        tvUpdateLater.setText(falseBtn);
                    }

                    // When clicked, the lambdas read the static field. It still holds this dialog,
                    // because no show call replaces a dialog that is showing.
                    tvUpdateNow.setOnClickListener(v -> dialogButtonListener.onPositive(dialog));
                    tvUpdateLater.setOnClickListener(v -> dialogButtonListener.onNegative(dialog));

                    dialog.show();
                }
            } else {
                // With no usable activity, a non-showing dialog is dropped so the slot no longer
                // refers to it; a showing one is left alone.
                if (dialog != null && !dialog.isShowing()) {
                    dialog = null;
                }
            }
        } catch (Exception e) {
            AppLogger.logException(TAG, e.toString(), e);
        }
    }

    /**
     * Single-button dialog built on showCustomDialog, where a null falseBtn hides the negative
     * button. The positive button closes the dialog only while a network is available, so the
     * no-network dialog's Retry keeps it open until connectivity returns.
     */
    public static void showSimpleDialog(Context context, String title, String message, String positiveButton) {
        try {
            showCustomDialog(context, title, message, positiveButton, null, new DialogButtonListener() {
                @Override
                public void onPositive(Dialog d) {
                    if (!DeviceInfo.Companion.isNetworkAvailable(context)) {
                        return;
                    }
                    d.dismiss();
                }

                @Override
                public void onNegative(Dialog d) {
                    d.dismiss();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same slot rules as showUpdateDialog, but with the default dialog theme and the custom_dialog
     * layout. A null falseBtn hides the negative button; any other value, even an empty one, shows
     * it.
     */
    public static void showCustomDialog(
            Context context,
            String title,
            String msg,
            String trueBtn,
            String falseBtn,
            DialogButtonListener dialogButtonListener) {

        try {
            if (context != null) {
                if (dialog != null && dialog.isShowing()) {
                    // Nothing to do
                } else {
                    dialog = new Dialog(context);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.custom_dialog);
                    if (dialog.getWindow() != null) {
                        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
                        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
                        dialog.getWindow().setAttributes(layoutParams);
                    }

                    dialog.setCancelable(false);
                    dialog.setCanceledOnTouchOutside(false);

                    CustomTextView titleView = (CustomTextView) dialog.findViewById(R.id.title);
                    CustomTextView messageView = (CustomTextView) dialog.findViewById(R.id.message);
                    CustomTextView positive_but = (CustomTextView) dialog.findViewById(R.id.positive_but);
                    CustomTextView negative_but = (CustomTextView) dialog.findViewById(R.id.negative_but);

                    titleView.setText(title);
                    messageView.setText(msg);
                    positive_but.setText(trueBtn);
                    if (falseBtn == null) {
                        negative_but.setVisibility(View.GONE);
                    } else {
                        negative_but.setVisibility(View.VISIBLE);
                        negative_but.setText(falseBtn);
                    }

                    positive_but.setOnClickListener(v -> dialogButtonListener.onPositive(dialog));
                    negative_but.setOnClickListener(v -> dialogButtonListener.onNegative(dialog));

                    dialog.show();
                }
            } else {
                if (dialog != null && !dialog.isShowing()) {
                    dialog = null;
                }
            }
        } catch (Exception e) {
            AppLogger.logException(TAG, e.toString(), e);
        }
    }

    /**
     * Permission prompt in the shared slot, where the close icon triggers onNegative. deniedCount
     * picks the button text: for example, 2 gives give_permission and 3 or more gives
     * enable_permission.
     */
    public static void showPermissionDialog(
            Context context,
            String title,
            String msg,
            int deniedCount,
            DialogButtonListener dialogButtonListener) {

        try {
            if (context != null) {
                if (dialog != null && dialog.isShowing()) {
                    // Nothing to do
                } else {
                    dialog = new Dialog(context);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.layout_permission_dialog);
                    if (dialog.getWindow() != null) {
                        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
                        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
                        dialog.getWindow().setAttributes(layoutParams);
                    }

                    dialog.setCancelable(false);
                    dialog.setCanceledOnTouchOutside(false);

                    TextView titleView = (TextView) dialog.findViewById(R.id.title);
                    TextView messageView = (TextView) dialog.findViewById(R.id.message);
                    TextView tvPermission = (TextView) dialog.findViewById(R.id.tvPermission);
                    ImageView closeBtn = (ImageView) dialog.findViewById(R.id.closeBtn);

                    titleView.setText(title);
                    messageView.setText(msg);

                    if (deniedCount >= 3) {
                        tvPermission.setText(context.getString(R.string.enable_permission));
                    } else {
                        tvPermission.setText(context.getString(R.string.give_permission));
                    }

                    tvPermission.setOnClickListener(v -> dialogButtonListener.onPositive(dialog));
                    closeBtn.setOnClickListener(v -> dialogButtonListener.onNegative(dialog));

                    dialog.show();
                }
            } else {
                if (dialog != null && !dialog.isShowing()) {
                    dialog = null;
                }
            }
        } catch (Exception e) {
            AppLogger.logException(TAG, e.toString(), e);
        }
    }

    /**
     * Does nothing for a null context. It goes through showSimpleDialog, so Retry dismisses only
     * once the network is back, and nothing shows while another shared dialog is open.
     */
    public static void showNoNetworkDialog(Context context) {
        if (context != null) {
            String title = context.getString(R.string.no_network);
            String message = context.getString(R.string.please_check_internet_connection);
            String positiveButton = context.getString(R.string.retry);
            showSimpleDialog(context, title, message, positiveButton);
        }
    }

    /**
     * There are three cases. Without a fragment, it creates one with the 15-second timer and the
     * listener. A held fragment that is not added is dismissed and replaced. Otherwise the shown
     * fragment just gets the new text through setTitle. The activity must be a
     * LocationPermissionActivity; for any other type the cast throws, the exception is logged and
     * nothing shows.
     */
    public static void showValidatingDialog(Activity activity, String message, TimeoutListener timeoutListener) {
        try {
            if (AppUpdater.getInstance().isActivityAlive(activity)) {
                if (validatingFragment == null) {
                    // Create and show ProgressDialogFragment
                    FragmentTransaction ft = ((LocationPermissionActivity) activity).getSupportFragmentManager().beginTransaction();
                    validatingFragment = ProgressDialogFragment.newInstance();
                    validatingFragment.setAutoStartTimer(true);
                    validatingFragment.setListener(timeoutListener);
                    validatingFragment.setMessage(message);
                    ft.add(validatingFragment, TAG);
                    ft.commit();
                } else if (!validatingFragment.isAdded() && !validatingFragment.isVisible()) {
                    AppLogger.logInfo(TAG, "ProgressDialogFragment is not Visible");

                    try {
                        // dismiss ProgressDialogFragment and release reference to it
                        validatingFragment.dismissAllowingStateLoss();
                        validatingFragment = null;
                    } catch (Exception e) {
                        AppLogger.logException(TAG, e.toString(), e);
                    }

                    // Create and show ProgressDialogFragment
                    FragmentTransaction ft = ((LocationPermissionActivity) activity).getSupportFragmentManager().beginTransaction();
                    validatingFragment = ProgressDialogFragment.newInstance();
                    validatingFragment.setAutoStartTimer(true);
                    validatingFragment.setListener(timeoutListener);
                    validatingFragment.setMessage(message);
                    ft.add(validatingFragment, TAG);
                    ft.commit();

                } else {
                    // setTitle changes the text only once the view exists and the message is
                    // non-empty; an empty message leaves the old text.
                    validatingFragment.setTitle(message);
                }
            }
        } catch (Exception e) {
            AppLogger.logException(TAG, "Error : " + e.toString(), e);
        }
    }

    /**
     * Same three cases as showValidatingDialog, but without a timer or listener, so the spinner
     * stays until dismissProgressDialog. It also can't be cancelled with back.
     */
    public static void showProgressDialog(Activity activity, String message) {
        try {
            if (AppUpdater.getInstance().isActivityAlive(activity)) {
                if (progressFragment == null) {
                    // Create and show ProgressDialogFragment
                    FragmentTransaction ft = ((LocationPermissionActivity) activity).getSupportFragmentManager().beginTransaction();
                    progressFragment = ProgressDialogFragment.newInstance();
                    progressFragment.setAutoStartTimer(false);
                    progressFragment.setMessage(message);
                    ft.add(progressFragment, TAG);
                    ft.commit();
                    // commit only schedules the add, so this flag is already set when the fragment
                    // later creates its dialog.
                    progressFragment.setCancelable(false);
                } else if (!progressFragment.isAdded() && !progressFragment.isVisible()) {
                    AppLogger.logInfo(TAG, "ProgressDialogFragment is not Visible");
                    try {
                        // dismiss ProgressDialogFragment and release reference to it
                        progressFragment.dismissAllowingStateLoss();
                        progressFragment = null;
                    } catch (Exception e) {
                        AppLogger.logException(TAG, e.toString(), e);
                    }

                    // Create and show ProgressDialogFragment
                    FragmentTransaction ft = ((LocationPermissionActivity) activity).getSupportFragmentManager().beginTransaction();
                    progressFragment = ProgressDialogFragment.newInstance();
                    progressFragment.setAutoStartTimer(false);
                    progressFragment.setMessage(message);
                    ft.add(progressFragment, TAG);
                    ft.commit();

                    progressFragment.setCancelable(false);
                } else {
                    try {
                        progressFragment.setTitle(message);
                    } catch (Exception e) {
                        AppLogger.logException(TAG, e.toString(), e);
                    }
                }
            }
        } catch (Exception e) {
            AppLogger.logException(TAG, "Error : " + e.toString(), e);
        }
    }

    /**
     * Shows the generic error string as a bottom message; a null activity shows nothing.
     */
    public static void showSomethingWentWrong(Activity activity) {
        if (activity != null) {
            String message = activity.getString(R.string.something_went_wrong);
            showBottomMessage(activity, message);
        }
    }

    /**
     * Every call adds a new MessageDialogFragment under the companion's tag, even if one is
     * already present, and passes data and the listener to its factory. It uses plain commit, so
     * it must run before the activity saves its state.
     */
    public static void showLibraryFragment(Activity activity,
                                           String title,
                                           String msg,
                                           Boolean cancelBtnVisible,
                                           MessageDialogFragment.ButtonListener dialogButtonListener,
                                           Object data) {

        if (!AppUpdater.getInstance().isActivityAlive(activity)) {
            return;
        }
        FragmentTransaction ft = ((LocationPermissionActivity) activity).getSupportFragmentManager().beginTransaction();

        MessageDialogFragment.Companion companion = MessageDialogFragment.Companion;
        Fragment existing = companion.newInstance(activity, title, msg, cancelBtnVisible, dialogButtonListener, data);
        String key = companion.getFragmentTag();
        ft.add(existing, key);
        ft.commit();
    }
}
