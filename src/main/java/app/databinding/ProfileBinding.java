/*
 * Binds the profile form layout: a static table gives eleven ids slots 1 to 11, the short
 * constructor maps the inflated tree into a twelve-slot array with the root ScrollView in slot 0,
 * and the long constructor passes the cast views to BaseProfileBinding. It ends by tagging the
 * root with this binding and marking it dirty. The dirty flag is the only mutable state, and it is
 * read and written under this object's lock.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ScrollView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.fentavex.R;

public class ProfileBinding extends BaseProfileBinding {

  public static final ViewDataBinding.IncludedLayouts sIncludes;

  public static final SparseIntArray sViewsWithIds;

  static {
    sIncludes = null;
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.ivAppLogo, 1);
    sViewsWithIds.put(R.id.txtVwNamaste, 2);
    sViewsWithIds.put(R.id.txtVwNamasteSubTitle, 3);
    sViewsWithIds.put(R.id.guidelineVerticalCenter, 4);
    sViewsWithIds.put(R.id.txtVwFirstName, 5);
    sViewsWithIds.put(R.id.edtTxtFirstName, 6);
    sViewsWithIds.put(R.id.txtVwLastName, 7);
    sViewsWithIds.put(R.id.edtTxtLastName, 8);
    sViewsWithIds.put(R.id.txtVwEmail, 9);
    sViewsWithIds.put(R.id.edtTxtEmail, 10);
    sViewsWithIds.put(R.id.btnProceed, 11);
  }

  public final ScrollView scrollView;

  public long mDirtyFlags = -1L;

  public ProfileBinding(DataBindingComponent bindingComponent, View root) {
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds));
  }

  public ProfileBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Arguments follow the base parameter order rather than the table: for example, slot 10
    // (edtTxtEmail) comes before slot 6 (edtTxtFirstName) because the base lists email first.
    super(bindingComponent, root, 0
        , (android.widget.Button) bindings[11]
        , (com.fentavex.common.ui.CustomEditText) bindings[10]
        , (com.fentavex.common.ui.CustomEditText) bindings[6]
        , (com.fentavex.common.ui.CustomEditText) bindings[8]
        , (androidx.constraintlayout.widget.Guideline) bindings[4]
        , (android.widget.ImageView) bindings[1]
        , (com.fentavex.common.ui.CustomTextView) bindings[9]
        , (com.fentavex.common.ui.CustomTextView) bindings[5]
        , (com.fentavex.common.ui.CustomTextView) bindings[7]
        , (com.fentavex.common.ui.CustomTextView) bindings[2]
        , (com.fentavex.common.ui.CustomTextView) bindings[3]
        );
    this.scrollView = (android.widget.ScrollView) bindings[0];
    this.scrollView.setTag(null);
    setRootTag(root);
    // Overwrites the initial all-ones flag with 1 and schedules a rebind.
    markDirty();
  }

  @Override
  public void executeBindings() {
    synchronized(this) {
        // Clearing to 0 is the whole binding step; hasPendingBindings then returns false until
        // markDirty runs again.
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
   * Overwrites the flags with 1L and calls requestRebind() after the lock is released.
   */
  public void markDirty() {
    synchronized(this) {
        mDirtyFlags = 1L;
    }
    requestRebind();
  }
}
