/*
 * Callback run when a timed progress dialog's countdown ends.
 */
package app.catalogue;

public interface TimeoutListener {
    void onTimeout();
}
