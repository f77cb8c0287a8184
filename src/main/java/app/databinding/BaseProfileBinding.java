/*
 * Abstract base for the profile form's binding: ProfileBinding passes eleven mapped views, and
 * this class keeps the proceed button and the three CustomEditText fields for first name, last
 * name and email.
 */
package app.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.ViewDataBinding;

import com.fentavex.common.ui.CustomEditText;
import com.fentavex.common.ui.CustomTextView;

public abstract class BaseProfileBinding extends ViewDataBinding {
  public final Button button;

  public final CustomEditText emailEditText;

  public final CustomEditText firstNameEditText;

  public final CustomEditText lastNameEditText;

  public BaseProfileBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button button, CustomEditText edtTxtEmail, CustomEditText edtTxtFirstName,
      CustomEditText edtTxtLastName, Guideline guidelineVerticalCenter, ImageView ivAppLogo,
      CustomTextView txtVwEmail, CustomTextView txtVwFirstName, CustomTextView txtVwLastName,
      CustomTextView txtVwNamaste, CustomTextView txtVwNamasteSubTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.button = button;
    // Parameter names follow layout ids while fields follow their role, so edtTxtEmail becomes
    // emailEditText and so on; the other seven views are not stored.
    this.emailEditText = edtTxtEmail;
    this.firstNameEditText = edtTxtFirstName;
    this.lastNameEditText = edtTxtLastName;
  }
}
