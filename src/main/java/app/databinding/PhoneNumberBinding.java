/*
 * Binds the phone-number layout: a static table gives fourteen ids slots 1 to 14, the short
 * constructor maps the inflated tree into a fifteen-slot array with the root ScrollView in slot 0,
 * and the long constructor casts each slot and hands the views to BasePhoneNumberBinding. It then
 * tags the root with this binding and marks it dirty. executeBindings only clears the flag, since
 * no expressions are bound.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ScrollView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.fentavex.R;

public class PhoneNumberBinding extends BasePhoneNumberBinding {

  public static final ViewDataBinding.IncludedLayouts sIncludes;

  public static final SparseIntArray sViewsWithIds;

  static {
    sIncludes = null;
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.divideGuideLine, 1);
    sViewsWithIds.put(R.id.header, 2);
    sViewsWithIds.put(R.id.ivAppLogo, 3);
    sViewsWithIds.put(R.id.txtFentavex, 4);
    sViewsWithIds.put(R.id.cntLytPhoneNumber, 5);
    sViewsWithIds.put(R.id.labelPhoneNumber, 6);
    sViewsWithIds.put(R.id.imgViewPhone, 7);
    sViewsWithIds.put(R.id.etMobileNumber, 8);
    sViewsWithIds.put(R.id.cntLytTnC, 9);
    sViewsWithIds.put(R.id.chkBoxIAgree, 10);
    sViewsWithIds.put(R.id.txtViewTermCondition, 11);
    sViewsWithIds.put(R.id.btnNext, 12);
    sViewsWithIds.put(R.id.txtViewAlreadyRegistered, 13);
    sViewsWithIds.put(R.id.txtViewSignIn, 14);
  }

  public final ScrollView scrollView;

  public long mDirtyFlags = -1L;

  public PhoneNumberBinding(DataBindingComponent bindingComponent, View root) {
    // Size 15 is the root plus fourteen ids; any id absent from the inflated layout leaves a null
    // slot.
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 15, sIncludes, sViewsWithIds));
  }

  public PhoneNumberBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Each cast must match the view's real type: slot 7 (imgViewPhone) is cast to TextView and
    // slot 4 to ImageView, so changing either view's type in the layout throws ClassCastException
    // here.
    super(bindingComponent, root, 0
        , (android.widget.Button) bindings[12]
        , (android.widget.CheckBox) bindings[10]
        , (androidx.constraintlayout.widget.ConstraintLayout) bindings[5]
        , (androidx.constraintlayout.widget.ConstraintLayout) bindings[9]
        , (androidx.constraintlayout.widget.Guideline) bindings[1]
        , (android.widget.EditText) bindings[8]
        , (androidx.constraintlayout.widget.ConstraintLayout) bindings[2]
        , (android.widget.TextView) bindings[7]
        , (android.widget.ImageView) bindings[3]
        , (android.widget.TextView) bindings[6]
        , (android.widget.TextView) bindings[13]
        , (android.widget.TextView) bindings[14]
        , (android.widget.TextView) bindings[11]
        , (android.widget.ImageView) bindings[4]
        );
    this.scrollView = (android.widget.ScrollView) bindings[0];
    // Clears the layout tag left on the root after mapping has read it.
    this.scrollView.setTag(null);
    setRootTag(root);
    markDirty();
  }

  @Override
  public void executeBindings() {
    synchronized(this) {
        mDirtyFlags = 0L;
    }
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
        if (mDirtyFlags != 0) {
            return true;
        }
    }
    return false;
  }

  /**
   * Overwrites the flag with 1L under the lock and calls requestRebind once the lock is released.
   */
  public void markDirty() {
    synchronized(this) {
        mDirtyFlags = 1L;
    }
    requestRebind();
  }
}
