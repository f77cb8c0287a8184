/*
 * Callback with one method for a text message and one signalling completion.
 */
package app.callback;

public interface StatusCallback {
    void onMessage(String message);

    void onComplete();

}
