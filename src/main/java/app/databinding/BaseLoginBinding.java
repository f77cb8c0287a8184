package app.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.ViewDataBinding;

public abstract class BaseLoginBinding extends ViewDataBinding {
  public final Button button;

  public final EditText editText;

  public final TextView firstTextView;

  public final TextView secondTextView;

  public final TextView thirdTextView;

  /**
   * Five of thirteen views are stored: firstTextView is tvNewUser, secondTextView tvRegister,
   * thirdTextView txtViewTermCondition; the header, guideline, logo, ivUser and label views are
   * not kept.
   */
  public BaseLoginBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button button, ConstraintLayout cntLytPhoneNumber, Guideline divideGuideLine,
      EditText editText, ConstraintLayout header, ImageView imgViewPhone, ImageView ivAppLogo,
      ImageView ivUser, TextView labelPhoneNumber, TextView tvNewUser, TextView tvRegister,
      TextView tvWelcomeBack, TextView txtViewTermCondition) {
    super(_bindingComponent, _root, _localFieldCount);
    this.button = button;
    this.editText = editText;
    this.firstTextView = tvNewUser;
    this.secondTextView = tvRegister;
    this.thirdTextView = txtViewTermCondition;
  }
}
