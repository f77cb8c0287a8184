/*
 * Abstract base for the login layout's binding: the constructor takes thirteen views in a fixed
 * order and keeps five as public final fields, which LoginBinding fills from its mapped slots and
 * callers read directly. Rebind bookkeeping is left to ViewDataBinding and the subclass.
 */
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
  /**
   * Set from slot 11 in LoginBinding, the view with id btnLogin.
   */
  public final Button button;

  /**
   * Set from slot 9 in LoginBinding, the view with id etMobileNumber.
   */
  public final EditText editText;

  public final TextView tvNewUser;

  public final TextView tvRegister;

  public final TextView txtViewTermCondition;

  /**
   * Five of thirteen views are stored; the header, guideline, logo, ivUser and label views are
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
    this.tvNewUser = tvNewUser;
    this.tvRegister = tvRegister;
    this.txtViewTermCondition = txtViewTermCondition;
  }
}
