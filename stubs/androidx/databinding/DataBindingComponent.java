// Stand-in for the data binding runtime: the binding component type the binding classes take.
package androidx.databinding;

public interface DataBindingComponent {
}
