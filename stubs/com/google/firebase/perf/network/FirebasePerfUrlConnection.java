// Stand-in for Firebase Performance's URL instrumentation (the only served firebase-perf needs
// API-30 resources): hands back the connection it is given.
package com.google.firebase.perf.network;

public class FirebasePerfUrlConnection {
    /**
     * Records no timing, unlike Firebase, which returns wrapped connections.
     */
    public static Object instrument(Object connection) {
        return connection;
    }
}
