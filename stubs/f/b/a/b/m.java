// Stand-in for the push/engagement SDK (the instance the app reaches through m.A(context)): keeps
// what it is given (profile, events, token, location, channels, callbacks) in memory so a run can
// show it; sends nothing.
package f.b.a.b;

import android.content.Context;
import android.location.Location;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class m {

    /** Debug levels. */
    public enum j_2 { OFF, INFO, DEBUG }

    private static m instance;
    public static Object notificationHandler;
    public static j_2 debugLevel = j_2.OFF;
    public static final Map<String, String> channels = new HashMap<>();

    public final Map<String, Object> profile = new HashMap<>();
    public final List<String> events = new ArrayList<>();
    public final Map<String, Map<String, Object>> eventData = new HashMap<>();
    public String fcmToken;
    public boolean networkInfoReporting;
    public Location location;
    public f.b.a.b.z0.a clickCallback;

    public static synchronized m A(Context context) {
        if (instance == null) {
            instance = new m();
        }
        return instance;
    }

    public static void q0(Object handler) {
        notificationHandler = handler;
    }

    public static void n(Context context, String groupId, String groupName) {
        channels.put(groupId, groupName);
    }

    public static void m(Context context, String channelId, String channelName, String description,
            int importance, String groupId, boolean showBadge) {
        channels.put(channelId, channelName);
    }

    public static void n0(j_2 level) {
        debugLevel = level;
    }

    public void k0(f.b.a.b.z0.a callback) {
        clickCallback = callback;
    }

    public void d0(Map<String, Object> properties) {
        profile.putAll(properties);
    }

    public void W(Map<String, Object> properties) {
        profile.putAll(properties);
    }

    public void a0(String name, Map<String, Object> data) {
        events.add(name);
        eventData.put(name, data);
    }

    public void p(boolean enabled) {
        networkInfoReporting = enabled;
    }

    public Location G() {
        return location;
    }

    public void o0(Location newLocation) {
        location = newLocation;
    }

    public void b0(String token, boolean register) {
        fcmToken = token;
    }
}
