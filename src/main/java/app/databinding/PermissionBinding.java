/*
 * Binds the permission layout: a static table gives its eight ids slots 1 to 8, the short
 * constructor maps the inflated tree into a nine-slot array whose slot 0 is the root ScrollView,
 * and the long constructor passes the cast views on to BasePermissionBinding. After tagging the
 * root and marking it dirty, the only state left is the dirty flag, which markDirty sets to 1 and
 * executeBindings clears.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ScrollView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.fentavex.R;

public class PermissionBinding extends BasePermissionBinding {

  public static final ViewDataBinding.IncludedLayouts sIncludes;

  public static final SparseIntArray sViewsWithIds;

  static {
    sIncludes = null;
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.divideGuideLine, 1);
    sViewsWithIds.put(R.id.header, 2);
    sViewsWithIds.put(R.id.ivAppLogo, 3);
    sViewsWithIds.put(R.id.tvPermissionTitle, 4);
    sViewsWithIds.put(R.id.tvLocation, 5);
    sViewsWithIds.put(R.id.tvStorage, 6);
    sViewsWithIds.put(R.id.tvContacts, 7);
    sViewsWithIds.put(R.id.btnNext, 8);
  }

  public final ScrollView scrollView;

  public long mDirtyFlags = -1L;

  public PermissionBinding(DataBindingComponent bindingComponent, View root) {
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
  }

  public PermissionBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // The MaterialButton comes from slot 8 (btnNext), and the text views follow the base order
    // rather than the table's: slot 7 (tvContacts) comes before slot 5 (tvLocation).
    super(bindingComponent, root, 0
        , (com.google.android.material.button.MaterialButton) bindings[8]
        , (androidx.constraintlayout.widget.Guideline) bindings[1]
        , (androidx.constraintlayout.widget.ConstraintLayout) bindings[2]
        , (android.widget.ImageView) bindings[3]
        , (android.widget.TextView) bindings[7]
        , (android.widget.TextView) bindings[5]
        , (android.widget.TextView) bindings[4]
        , (android.widget.TextView) bindings[6]
        );
    this.scrollView = (android.widget.ScrollView) bindings[0];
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
   * Writes 1L under the lock, then calls requestRebind outside it.
   */
  public void markDirty() {
    synchronized(this) {
        mDirtyFlags = 1L;
    }
    requestRebind();
  }
}
