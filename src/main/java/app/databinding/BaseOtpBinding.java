/*
 * Abstract base for the OTP layout's binding: it takes eleven views from OtpBinding's mapped array
 * and keeps three as public final fields: the button, the pin entry view and the resend text.
 */
package app.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.ViewDataBinding;

import com.fentavex.common.ui.PinEntryView;

public abstract class BaseOtpBinding extends ViewDataBinding {
  public final Button button;

  public final PinEntryView pinEntryView;

  public final TextView textView;

  public BaseOtpBinding(Object _bindingComponent, View _root, int _localFieldCount, Button button,
      ConstraintLayout cntLytPhoneNumber, Guideline divideGuideLine, PinEntryView edtTxtCode,
      ConstraintLayout header, ImageView ivAppLogo, TextView txtViewAlreadyRegistered,
      TextView txtViewResend, ImageView txtViewTermCondition, TextView txtVwOtpLabel,
      ImageView txtFentavex) {
    super(_bindingComponent, _root, _localFieldCount);
    this.button = button;
    // Fields are named by type, not by id: pinEntryView holds edtTxtCode and textView holds
    // txtViewResend.
    this.pinEntryView = edtTxtCode;
    this.textView = txtViewResend;
  }
}
