/*
 * Full-screen translucent spinner dialog with an animated loader image and a message line, used by
 * AppDialogs. Callers set the message, listener and timer flag before adding it, and onCreateView
 * applies them. With the flag on, a 15-second countdown starts; at its end it calls the listener
 * and then dismisses the fragment. Detaching cancels the countdown.
 */
package app.catalogue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.fentavex.R;
import com.fentavex.common.ui.CustomTextView;

import app.util.AppUpdater;

import androidx.fragment.app.DialogFragment;

import com.bumptech.glide.Glide;

public class ProgressDialogFragment extends DialogFragment {
    public TimeoutListener listener;
    public Activity activity;
    public CustomTextView titleView;

    public TimeoutTimer timer;
    public String message;
    /**
     * Read only in onCreateView, so it must be set before the fragment is added to take effect.
     */
    public boolean autoStartTimer = false;

    public static ProgressDialogFragment newInstance() {
        return new ProgressDialogFragment();
    }

    public void setListener(TimeoutListener listener) {
        this.listener = listener;
    }

    /**
     * Changes the text only after onCreateView has set titleView; before that, use setMessage.
     * Null or empty text is ignored.
     */
    public void setTitle(String message) {
        try {
            if (titleView != null && !TextUtils.isEmpty(message)) {
                titleView.setText(message);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setAutoStartTimer(boolean autoStartTimer) {
        this.autoStartTimer = autoStartTimer;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for the timer and onStart alive checks; the host must be an Activity or the cast
        // throws.
        activity = (Activity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // style 1: dialog without title
        setStyle(1, android.R.style.Theme_Translucent_NoTitleBar);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dialog_validating, container);


        titleView = (CustomTextView) view.findViewById(R.id.txtVwTitle);

        if (autoStartTimer) {
            // 15000 ms in total with 1000 ms ticks; only onFinish does any work.
            timer = new TimeoutTimer(15000L, 1000L);
            timer.start();
            // Reset so a second onCreateView on this instance does not start another timer over
            // the first.
            autoStartTimer = false;
        }

        ImageView progressIcon = (ImageView) view.findViewById(R.id.progress_bar);
        Glide.with(this).load(R.raw.fentavex_loader).into(progressIcon);

        if (!TextUtils.isEmpty(message)) {
            titleView.setText(message);
        }

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (timer != null) {
            // Stops the countdown so onFinish can't call the listener after the fragment has left
            // its activity.
            timer.cancel();
        }

        activity = null;
    }

    @Override
    public void onStart() {
        super.onStart();
        try {
            if (activity != null && !activity.isFinishing()) {
                Dialog dialog = getDialog();
                if (dialog != null) {
                    // On API 21 and up, the window draws its own status bar area in a transparent
                    // color so the translucent dialog reaches the top.
                    if (Build.VERSION.SDK_INT >= 21) {
                        Window window = dialog.getWindow();
                        if (window != null) {
                            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                            window.setStatusBarColor(AppUpdater.getColorCompat(getActivity(), R.color.transparent));
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public class TimeoutTimer extends CountDownTimer {
        public TimeoutTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {
            // The listener runs even when the activity is gone; only the dismiss depends on the
            // alive check.
            if (listener != null) {
                listener.onTimeout();
            }
            //checking Activity is Alive or not
            if (AppUpdater.getInstance().isActivityAlive(activity)) {
                dismissAllowingStateLoss();
            }

        }
    }
}
