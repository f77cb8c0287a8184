/*
 * Binds the OTP layout: a static table gives eleven ids slots 1 to 11, the short constructor maps
 * the inflated tree into a twelve-slot array with the root ScrollView in slot 0, and the long
 * constructor hands the cast slots to BaseOtpBinding in its parameter order. The constructor ends
 * by tagging the root with this binding and marking it dirty. executeBindings only resets the
 * flag, because nothing is bound from expressions.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ScrollView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.fentavex.R;

public class OtpBinding extends BaseOtpBinding {

  public static final ViewDataBinding.IncludedLayouts sIncludes;

  public static final SparseIntArray sViewsWithIds;

  static {
    sIncludes = null;
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.divideGuideLine, 1);
    sViewsWithIds.put(R.id.header, 2);
    sViewsWithIds.put(R.id.ivAppLogo, 3);
    sViewsWithIds.put(R.id.txtFentavex, 4);
    sViewsWithIds.put(R.id.txtViewTermCondition, 5);
    sViewsWithIds.put(R.id.cntLytPhoneNumber, 6);
    sViewsWithIds.put(R.id.txtVwOtpLabel, 7);
    sViewsWithIds.put(R.id.edtTxtCode, 8);
    sViewsWithIds.put(R.id.btnNext, 9);
    sViewsWithIds.put(R.id.txtViewAlreadyRegistered, 10);
    sViewsWithIds.put(R.id.txtViewResend, 11);
  }

  public final ScrollView scrollView;

  public long mDirtyFlags = -1L;

  public OtpBinding(DataBindingComponent bindingComponent, View root) {
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds));
  }

  /**
   * Slots are not passed in table order: for example, slot 9 (btnNext) goes first as the button
   * and slot 8 (edtTxtCode) goes fourth as the PinEntryView, matching the base parameter list.
   */
  public OtpBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // txtViewTermCondition (5) and txtFentavex (4) are cast to ImageView; a layout change to another
    // view type fails here.
    super(bindingComponent, root, 0
        , (android.widget.Button) bindings[9]
        , (androidx.constraintlayout.widget.ConstraintLayout) bindings[6]
        , (androidx.constraintlayout.widget.Guideline) bindings[1]
        , (com.fentavex.common.ui.PinEntryView) bindings[8]
        , (androidx.constraintlayout.widget.ConstraintLayout) bindings[2]
        , (android.widget.ImageView) bindings[3]
        , (android.widget.TextView) bindings[10]
        , (android.widget.TextView) bindings[11]
        , (android.widget.ImageView) bindings[5]
        , (android.widget.TextView) bindings[7]
        , (android.widget.ImageView) bindings[4]
        );
    this.scrollView = (android.widget.ScrollView) bindings[0];
    // Clears the layout tag on the root now that mapping has read it.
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
    // Read under the same lock that markDirty and executeBindings write under.
    synchronized(this) {
        if (mDirtyFlags != 0) {
            return true;
        }
    }
    return false;
  }

  /**
   * Sets 1L and calls requestRebind() after releasing the monitor on this.
   */
  public void markDirty() {
    synchronized(this) {
        mDirtyFlags = 1L;
    }
    requestRebind();
  }
}
