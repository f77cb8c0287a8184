// Stand-in for the data binding runtime (androidx.databinding is not served): the members the
// app's binding classes call.
package androidx.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;

public abstract class ViewDataBinding {

    /** Included layouts of a binding; no layout of the app includes another. */
    public static class IncludedLayouts {
    }

    private final View root;

    protected ViewDataBinding(Object bindingComponent, View root, int localFieldCount) {
        this.root = root;
    }

    /**
     * Maps the views of root into an array: index 0 is the root, every other view whose id
     * viewsWithIds names goes to its index.
     */
    protected static Object[] mapBindings(DataBindingComponent bindingComponent, View root,
            int numBindings, IncludedLayouts includes, SparseIntArray viewsWithIds) {
        Object[] bindings = new Object[numBindings];
        bindings[0] = root;
        mapViews(root, bindings, viewsWithIds);
        return bindings;
    }

    private static void mapViews(View view, Object[] bindings, SparseIntArray viewsWithIds) {
        // Views are matched only by id here, whereas the library also maps views by their binding
        // tags and included layouts.
        if (viewsWithIds != null && view.getId() != View.NO_ID) {
            int index = viewsWithIds.get(view.getId(), -1);
            if (index > 0 && bindings[index] == null) {
                bindings[index] = view;
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                mapViews(group.getChildAt(i), bindings, viewsWithIds);
            }
        }
    }

    /** Tags the root with this binding. */
    protected void setRootTag(View root) {
        root.setTag(this);
    }

    /** Runs the pending bindings. */
    protected void requestRebind() {
        // Runs the bindings at once, whereas the library posts them to the next frame.
        if (hasPendingBindings()) {
            executeBindings();
        }
    }

    /** Executes the bindings. */
    public abstract void executeBindings();

    /** Whether bindings are pending. */
    public abstract boolean hasPendingBindings();

    public View getRoot() {
        return root;
    }
}
