// Stand-in for the push/engagement SDK: registers its activity lifecycle callback.
package f.b.a.b;

import android.app.Application;

public class b {
    public static Application application;

    public static void a(Application app) {
        application = app;
    }
}
