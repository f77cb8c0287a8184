/*
 * Binds the security layout: a static table gives twelve ids slots 1 to 12, the short constructor
 * maps the inflated tree into a thirteen-slot array with the root ScrollView in slot 0, and the
 * long constructor passes the cast views to BaseSecurityBinding, which keeps none of them. The
 * root is then tagged with this binding and marked dirty, so scrollView and the dirty flag are the
 * only state this binding holds.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ScrollView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.fentavex.R;

public class SecurityBinding extends BaseSecurityBinding {

  public static final ViewDataBinding.IncludedLayouts sIncludes;

  public static final SparseIntArray sViewsWithIds;

  static {
    sIncludes = null;
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.divideGuideLine, 1);
    sViewsWithIds.put(R.id.header, 2);
    sViewsWithIds.put(R.id.ivAppLogo, 3);
    sViewsWithIds.put(R.id.ivUser, 4);
    sViewsWithIds.put(R.id.tilName, 5);
    sViewsWithIds.put(R.id.tilLastName, 6);
    sViewsWithIds.put(R.id.tilEmail, 7);
    sViewsWithIds.put(R.id.tvSelectImage, 8);
    // The three security images are listed 2, 1, 3, so ivSecurity2 takes slot 9 and ivSecurity1
    // slot 10; the constructor below reads them by these slot numbers.
    sViewsWithIds.put(R.id.ivSecurity2, 9);
    sViewsWithIds.put(R.id.ivSecurity1, 10);
    sViewsWithIds.put(R.id.ivSecurity3, 11);
    sViewsWithIds.put(R.id.btnNext, 12);
  }

  public final ScrollView scrollView;

  public long mDirtyFlags = -1L;

  public SecurityBinding(DataBindingComponent bindingComponent, View root) {
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 13, sIncludes, sViewsWithIds));
  }

  public SecurityBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // The TextInputLayout arguments run tilEmail (slot 7), tilLastName (slot 6), tilName (slot 5),
    // the reverse of the table order.
    super(bindingComponent, root, 0
        , (android.widget.Button) bindings[12]
        , (androidx.constraintlayout.widget.Guideline) bindings[1]
        , (androidx.constraintlayout.widget.ConstraintLayout) bindings[2]
        , (android.widget.ImageView) bindings[3]
        , (com.google.android.material.imageview.ShapeableImageView) bindings[10]
        , (com.google.android.material.imageview.ShapeableImageView) bindings[9]
        , (com.google.android.material.imageview.ShapeableImageView) bindings[11]
        , (android.widget.ImageView) bindings[4]
        , (com.google.android.material.textfield.TextInputLayout) bindings[7]
        , (com.google.android.material.textfield.TextInputLayout) bindings[6]
        , (com.google.android.material.textfield.TextInputLayout) bindings[5]
        , (android.widget.TextView) bindings[8]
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
   * Sets the flag to 1L under the lock, then calls requestRebind outside it.
   */
  public void markDirty() {
    synchronized(this) {
        mDirtyFlags = 1L;
    }
    requestRebind();
  }
}
