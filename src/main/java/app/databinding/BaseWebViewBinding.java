/*
 * Abstract base for the web view layout's binding: WebViewFragmentBinding passes six mapped views,
 * and this class keeps the back image, the title text and the WebView as public fields.
 */
package app.databinding;

import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.ViewDataBinding;

public abstract class BaseWebViewBinding extends ViewDataBinding {
  public final ImageView imageView;

  public final TextView textView;

  public final WebView webView;

  public BaseWebViewBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ConstraintLayout constraintLayout, ImageView imageView, Guideline leftGuideLine,
      Guideline rightGuideLine, TextView textView, WebView webView) {
    // The constraintLayout and guideline arguments are not kept.
    super(_bindingComponent, _root, _localFieldCount);
    this.imageView = imageView;
    this.textView = textView;
    this.webView = webView;
  }
}
