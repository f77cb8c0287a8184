/*
 * Abstract base for the security layout's binding; it takes twelve views from SecurityBinding but
 * stores none of them, so apart from the subclass's scrollView no view fields are exposed.
 */
package app.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.imageview.ShapeableImageView;
import com.google.android.material.textfield.TextInputLayout;

public abstract class BaseSecurityBinding extends ViewDataBinding {
  public BaseSecurityBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button button, Guideline divideGuideLine, ConstraintLayout header, ImageView ivAppLogo,
      ShapeableImageView ivSecurity1, ShapeableImageView ivSecurity2,
      ShapeableImageView ivSecurity3, ImageView ivUser, TextInputLayout tilEmail,
      TextInputLayout tilLastName, TextInputLayout tilName, TextView tvSelectImage) {
    // Only the base ViewDataBinding state is set up; each view argument is discarded.
    super(_bindingComponent, _root, _localFieldCount);
  }
}
