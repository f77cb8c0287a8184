/*
 * Abstract base for the phone-number layout's binding: PhoneNumberBinding passes fourteen mapped
 * views in a fixed order, and this class keeps five of them as public final fields: the button,
 * the checkbox, the number field and two text views.
 */
package app.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.ViewDataBinding;

public abstract class BasePhoneNumberBinding extends ViewDataBinding {
  public final Button button;

  /**
   * Set from slot 10 in PhoneNumberBinding, the view with id chkBoxIAgree.
   */
  public final CheckBox checkBox;

  /**
   * Set from slot 8, the view with id etMobileNumber.
   */
  public final EditText editText;

  public final TextView txtViewSignIn;

  public final TextView txtViewTermCondition;

  /**
   * Five of the fourteen views are stored.
   */
  public BasePhoneNumberBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button button, CheckBox checkBox, ConstraintLayout cntLytPhoneNumber,
      ConstraintLayout cntLytTnC, Guideline divideGuideLine, EditText editText, ConstraintLayout header,
      TextView imgViewPhone, ImageView ivAppLogo, TextView labelPhoneNumber,
      TextView txtViewAlreadyRegistered, TextView txtViewSignIn, TextView txtViewTermCondition,
      ImageView txtFentavex) {
    super(_bindingComponent, _root, _localFieldCount);
    this.button = button;
    this.checkBox = checkBox;
    this.editText = editText;
    this.txtViewSignIn = txtViewSignIn;
    this.txtViewTermCondition = txtViewTermCondition;
  }
}
