/*
 * Abstract base for the permission layout's binding; it receives eight views from
 * PermissionBinding and exposes only the MaterialButton as a public field.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.button.MaterialButton;

public abstract class BasePermissionBinding extends ViewDataBinding {
  public final MaterialButton button;

  /**
   * The guideline, header, logo and four text views are dropped after the super call; nothing here
   * keeps a reference to them.
   */
  public BasePermissionBinding(Object _bindingComponent, View _root, int _localFieldCount,
      MaterialButton button, Guideline divideGuideLine, ConstraintLayout header,
      ImageView ivAppLogo, TextView tvContacts, TextView tvLocation, TextView tvPermissionTitle,
      TextView tvStorage) {
    super(_bindingComponent, _root, _localFieldCount);
    this.button = button;
  }
}
