/*
 * Turns a layout resource id into the binding for an already inflated root view. getDataBinder
 * checks the id against seven layouts in turn and builds the matching binding with the given
 * component and root. Binding names need not follow layout names: fragment_registration yields
 * ProfileBinding and activity_on_boarding yields FrameBinding. Any other id throws
 * IllegalArgumentException carrying that id rather than returning null.
 */
package androidx.databinding;

import android.view.View;

import com.fentavex.R;

import app.databinding.FrameBinding;
import app.databinding.LoginBinding;
import app.databinding.OtpBinding;
import app.databinding.PermissionBinding;
import app.databinding.PhoneNumberBinding;
import app.databinding.ProfileBinding;
import app.databinding.WebViewFragmentBinding;

/** The app's layouts and the binding class of each, as the data binding compiler generates it. */
public class DataBinderMapperImpl {

    public static ViewDataBinding getDataBinder(DataBindingComponent component, View root, int layoutId) {
        if (layoutId == R.layout.activity_on_boarding) return new FrameBinding(component, root);
        if (layoutId == R.layout.activity_webview) return new WebViewFragmentBinding(component, root);
        if (layoutId == R.layout.fragment_enter_number) return new PhoneNumberBinding(component, root);
        if (layoutId == R.layout.fragment_login) return new LoginBinding(component, root);
        if (layoutId == R.layout.fragment_verify_otp) return new OtpBinding(component, root);
        if (layoutId == R.layout.fragment_registration) return new ProfileBinding(component, root);
        if (layoutId == R.layout.fragment_permission) return new PermissionBinding(component, root);
        throw new IllegalArgumentException("No binding for layout " + layoutId);
    }
}
