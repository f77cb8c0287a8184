/*
 * Shows a message in a bottom panel with up to two optional action buttons and an optional
 * auto-dismiss timer. Callers set the public fields or setters before the dialog is shown, because
 * onCreateView reads them once to bind the layout. The timer's handler and runnable are static, so
 * every instance shares them: onCreateView creates them, onPause removes the pending post,
 * onResume posts again, and onDestroy or the timer itself clears them. An action click cancels the
 * timer, dismisses, then calls that button's listener. A tap on the root layout or the timer
 * firing calls the timeout listener while visible, then dismisses; the back key dismisses and
 * calls the cancel listener.
 */
package app.catalogue;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fentavex.R;
import com.fentavex.common.ui.CustomTextView;

import app.util.AppUpdater;

public class BottomPopupDialog extends DialogFragment implements View.OnClickListener {

    /**
     * Applied to the popup panel in onCreateView with no sentinel check, so the default -1 is used
     * as a real color; as an ARGB int that is opaque white.
     */
    public int backgroundColor = -1;

    /**
     * Set in onAttach and cleared in onDetach; onStart uses it to resolve the status bar color.
     */
    public Activity hostActivity;
    public FirstActionListener firstActionListener;
    public SecondActionListener secondActionListener;
    public TimeoutListener timeoutListener;
    public CancelListener cancelListener;

    public String firstActionLabel;
    public String secondActionLabel;
    /**
     * -1 keeps the layout's own text color; any other value is applied to both action buttons.
     */
    public int actionColor = -1;
    /**
     * Any value of zero or below also skips the timer, since onCreateView and onResume both test
     * for a value above zero.
     */
    public long autoDismissDelayMs = -1; // -1 disables autoDismiss
    public String messageText;
    /**
     * Used only when not -1, so a message color whose int value is -1 (opaque white) cannot be set
     * through this field.
     */
    public int messageColor = -1;
    /**
     * Static and shared by every instance; null whenever no timer has been created or after it
     * fired or the dialog was destroyed.
     */
    public static Handler dismissHandler;
    public static Runnable dismissRunnable;

    /**
     * Callback interfaces
     */
    public interface FirstActionListener {
        void onAction();
    }

    public interface SecondActionListener {
        void onAction();
    }

    public interface TimeoutListener {
        void onTimeout();
    }

    /**
     * Returns a dialog with all defaults; configuration goes through the public fields and
     * setters, not an arguments bundle.
     */
    public static BottomPopupDialog newInstance() {
        return new BottomPopupDialog();
    }

    /**
     * Set background color
     */
    public void setBackgroundColor(int color) {
        this.backgroundColor = color;
    }

    /**
     * The delay is in milliseconds; the same listener is also called when the user taps the root
     * layout.
     */
    public void setAutoDismiss(long delayMs, TimeoutListener listener) {
        this.autoDismissDelayMs = delayMs;
        this.timeoutListener = listener;
    }

    public void setMessage(String message) {
        this.messageText = message;
    }

    public void setMessageColor(int messageColor) {
        this.messageColor = messageColor;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        super.onAttach(activity);
        // Kept for onStart, which needs a context to resolve the status bar color.
        this.hostActivity = activity;
    }

    /**
     * Handles clicks on the action buttons and on the root layout.
     */
    @Override
    public void onClick(View view) {
        // Each branch cancels the pending auto-dismiss first, so a timeout cannot fire after the
        // user has already acted.
        int viewId = view.getId();

        // If no listener is set the click is ignored and the dialog stays open, although the timer
        // keeps running.
        if (viewId == R.id.first_action_txt_vw) {
            if (firstActionListener != null) {
                if (dismissHandler != null) {
                    dismissHandler.removeCallbacks(dismissRunnable);
                }
                // Dismisses only while the host activity is alive; the state-loss variant avoids
                // the exception that dismiss() throws once state has been saved. The listener runs
                // after the dismiss, so it may show another dialog.
                if (AppUpdater.getInstance().isActivityAlive(getActivity())) {
                    dismissAllowingStateLoss();
                    firstActionListener.onAction();
                }
            }

        } else if (viewId == R.id.second_action_txt_vw) {
            if (secondActionListener != null) {
                if (dismissHandler != null) {
                    dismissHandler.removeCallbacks(dismissRunnable);
                }
                if (AppUpdater.getInstance().isActivityAlive(getActivity())) {
                    dismissAllowingStateLoss();
                    secondActionListener.onAction();
                }
            }

        } else if (viewId == R.id.root_layout) {
            // A tap outside the panel counts as a timeout, so the same listener runs as when the
            // timer fires.
            if (dismissHandler != null && dismissRunnable != null) {
                dismissHandler.removeCallbacks(dismissRunnable);
            }
            if (isVisible()) {
                if (timeoutListener != null) {
                    timeoutListener.onTimeout();
                }
            }
            if (AppUpdater.getInstance().isActivityAlive(getActivity())) {
                dismissAllowingStateLoss();
            }
        }
    }

    /**
     * Handle back key press
     */
    private boolean onBackKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Returning true consumes the back key so the dialog does not also cancel itself; other
        // keys return false and get default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            dismiss();
            if (cancelListener != null) {
                cancelListener.onCancel();
            }
            return true;
        }
        return false;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The translucent, title-less theme lets the inflated root layout cover the whole window,
        // which makes the outside-tap handling on root_layout work.
        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Translucent_NoTitleBar);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dialog_bottom_popup, container);

        // Clicking the root layout dismisses the popup
        RelativeLayout rootLayout = view.findViewById(R.id.root_layout);
        // This listener is what turns a tap on the backdrop into a dismissal, because onResume
        // turns off cancel-on-touch-outside.
        rootLayout.setOnClickListener(this);

        RelativeLayout bottomPopup = view.findViewById(R.id.bottom_popup);
        // Always applied; with no color set this is the -1 default.
        bottomPopup.setBackgroundColor(backgroundColor);

        CustomTextView messageTxt = view.findViewById(R.id.message_txt_vw);
        messageTxt.setText(messageText);

        // Override the message color if explicitly set
        if (messageColor != -1) {
            messageTxt.setTextColor(messageColor);
        }

        // Setup first action button (visible only if a label is set)
        TextView firstActionView = (CustomTextView) view.findViewById(R.id.first_action_txt_vw);
        // With an empty or null label the button keeps its visibility from the layout and gets no
        // click listener.
        if (firstActionView != null && !TextUtils.isEmpty(firstActionLabel)) {
            firstActionView.setText(firstActionLabel);
            firstActionView.setOnClickListener(this);
            if (actionColor != -1) {
                firstActionView.setTextColor(actionColor);
            }
            firstActionView.setVisibility(View.VISIBLE);
        }

        // Setup second action button (visible only if a label is set)
        TextView secondActionView = (CustomTextView) view.findViewById(R.id.second_action_txt_vw);
        if (secondActionView != null && !TextUtils.isEmpty(secondActionLabel)) {
            secondActionView.setText(secondActionLabel);
            secondActionView.setOnClickListener(this);
            if (actionColor != -1) {
                secondActionView.setTextColor(actionColor);
            }
            secondActionView.setVisibility(View.VISIBLE);
        }

        // Setup auto dismiss after the given delay
        if (autoDismissDelayMs > 0) {
            // The handler uses the calling thread's looper, the main thread here; creating it
            // replaces any handler and runnable left by another instance.
            dismissHandler = new Handler();
            dismissRunnable = () -> {
                dismissWithTimeout();
            };
            // onResume, which runs soon after, posts the same runnable again with the full delay.
            dismissHandler.postDelayed(dismissRunnable, autoDismissDelayMs);
        }

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the pending post and clears the shared fields so the runnable cannot reach a
        // destroyed fragment.
        if (dismissHandler != null && dismissRunnable != null) {
            dismissHandler.removeCallbacks(dismissRunnable);
            dismissHandler = null;
            dismissRunnable = null;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        hostActivity = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removes the pending post but keeps the fields, so onResume can post again; the countdown
        // restarts from the full delay instead of continuing.
        if (dismissHandler != null && dismissRunnable != null) {
            dismissHandler.removeCallbacks(dismissRunnable);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Dialog dialog = getDialog();
        // Outside touches must not cancel the dialog, because backdrop taps are routed through
        // onClick to the timeout path instead.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnKeyListener((di, keyCode, event) -> onBackKey(di, keyCode, event));
        // Reschedule the auto dismiss if a delay is set
        if (autoDismissDelayMs > 0) {
            // Posts again only when the shared fields still exist, so a timer that already fired
            // and cleared them is not restarted.
            if (dismissHandler != null && dismissRunnable != null) {
                dismissHandler.postDelayed(dismissRunnable, autoDismissDelayMs);
            }
        }

    }

    @Override
    public void onStart() {
        try {
            // A BadTokenException from showing into a window whose token is no longer valid is
            // caught and only printed.
            super.onStart();
            Dialog dialog = getDialog();
            // Status bar color APIs exist from API 21; on older versions the window is left
            // unchanged.
            if (dialog != null && android.os.Build.VERSION.SDK_INT >= 21) {
                Window window = dialog.getWindow();
                if (window != null) {
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    // Status bar in the overlay color
                    window.setStatusBarColor(AppUpdater.getColorCompat(
                            hostActivity, R.color.overlay_light_grey));
                }
            }
        } catch (WindowManager.BadTokenException e) {
            e.printStackTrace();
        }
    }

    /**
     * Dialog automatically dismiss after Timer
     */
    private void dismissWithTimeout() {
        // Follows the same steps as a backdrop tap, then clears the shared fields so later onPause
        // and onDestroy skip the removal.
        if (isVisible()) {
            if (timeoutListener != null) {
                timeoutListener.onTimeout();
            }
        }
        if (AppUpdater.getInstance().isActivityAlive(getActivity())) {
            dismissAllowingStateLoss();
        }
        // Clear the timer
        dismissHandler = null;
        dismissRunnable = null;
    }
}
