// Stand-in for the data binding runtime: the binding component type the binding classes take.
package e.k;

public interface d_2 {
}
