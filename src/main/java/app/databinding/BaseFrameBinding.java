/*
 * Abstract base that keeps one FrameLayout for its subclass; FrameBinding passes its root view
 * here, so frameLayout is the root of the layout.
 */
package app.databinding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.databinding.ViewDataBinding;

public abstract class BaseFrameBinding extends ViewDataBinding {
  public final FrameLayout frameLayout;

  public BaseFrameBinding(Object _bindingComponent, View _root, int _localFieldCount,
      FrameLayout frameLayout) {
    super(_bindingComponent, _root, _localFieldCount);
    this.frameLayout = frameLayout;
  }
}
