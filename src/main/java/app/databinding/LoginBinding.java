/*
 * Binds the login layout: a static table gives each id a slot, the short constructor maps the
 * inflated tree into a fourteen-slot array with the root in slot 0, and the long constructor casts
 * each slot to the type its base expects. It then keeps the root ScrollView, tags the root with
 * this binding and requests a rebind. With no expressions to bind, the dirty flag only records
 * whether a rebind is pending.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ScrollView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.fentavex.R;

public class LoginBinding extends BaseLoginBinding {

  public static final ViewDataBinding.IncludedLayouts sIncludes;

  public static final SparseIntArray sViewsWithIds;

  static {
    sIncludes = null;
    // Slot numbers start at 1 because slot 0 is the root; each slot's index must match the cast
    // used for it in the constructor below.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.divideGuideLine, 1);
    sViewsWithIds.put(R.id.header, 2);
    sViewsWithIds.put(R.id.ivAppLogo, 3);
    sViewsWithIds.put(R.id.tvWelcomeBack, 4);
    sViewsWithIds.put(R.id.ivUser, 5);
    sViewsWithIds.put(R.id.cntLytPhoneNumber, 6);
    sViewsWithIds.put(R.id.labelPhoneNumber, 7);
    sViewsWithIds.put(R.id.imgViewPhone, 8);
    sViewsWithIds.put(R.id.etMobileNumber, 9);
    sViewsWithIds.put(R.id.txtViewTermCondition, 10);
    sViewsWithIds.put(R.id.btnLogin, 11);
    sViewsWithIds.put(R.id.tvNewUser, 12);
    sViewsWithIds.put(R.id.tvRegister, 13);
  }

  public final ScrollView scrollView;

  public long mDirtyFlags = -1L;

  public LoginBinding(DataBindingComponent bindingComponent, View root) {
    // Size 14 is the root plus thirteen ids; an id absent from the inflated tree leaves its slot
    // null.
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 14, sIncludes, sViewsWithIds));
  }

  public LoginBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        , (android.widget.Button) bindings[11]
        , (androidx.constraintlayout.widget.ConstraintLayout) bindings[6]
        , (androidx.constraintlayout.widget.Guideline) bindings[1]
        , (android.widget.EditText) bindings[9]
        , (androidx.constraintlayout.widget.ConstraintLayout) bindings[2]
        , (android.widget.ImageView) bindings[8]
        , (android.widget.ImageView) bindings[3]
        , (android.widget.ImageView) bindings[5]
        , (android.widget.TextView) bindings[7]
        , (android.widget.TextView) bindings[12]
        , (android.widget.TextView) bindings[13]
        , (android.widget.TextView) bindings[4]
        , (android.widget.TextView) bindings[10]
        );
    this.scrollView = (android.widget.ScrollView) bindings[0];
    this.scrollView.setTag(null);
    setRootTag(root);
    markDirty();
  }

  @Override
  public void executeBindings() {
    synchronized(this) {
        // No expressions are bound, so running the bindings just clears the flag.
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
   * Writes 1L under the lock and calls requestRebind() after leaving it.
   */
  public void markDirty() {
    synchronized(this) {
        mDirtyFlags = 1L;
    }
    requestRebind();
  }
}
