/*
 * Lazily created singleton keeping, per AppEvent, the listeners that send calls for that event.
 * subscribe, unsubscribe and send's copy share the instance lock, and delivery runs on the thread
 * that calls send.
 */
package app.util;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Process-wide events: send() reaches every listener subscribed to that event. */
public class EventManager {

    public enum AppEvent {
        NOTIFY_APP_UPDATE
    }

    public interface EventListener {
        void onEvent(AppEvent event, Bundle bundle);
    }

    /**
     * AppHost.newProcess clears this field by its name between tests, so it must keep the name
     * instance.
     */
    private static EventManager instance;

    private final Map<AppEvent, List<EventListener>> listeners = new HashMap<>();

    public static synchronized EventManager getInstance() {
        if (instance == null) {
            instance = new EventManager();
        }
        return instance;
    }

    public synchronized void subscribe(AppEvent event, EventListener listener) {
        List<EventListener> list = listeners.get(event);
        if (list == null) {
            list = new ArrayList<>();
            listeners.put(event, list);
        }
        // A listener subscribed twice keeps one entry and is called once per send.
        if (!list.contains(listener)) {
            list.add(listener);
        }
    }

    public synchronized void unsubscribe(AppEvent event, EventListener listener) {
        List<EventListener> list = listeners.get(event);
        if (list != null) {
            list.remove(listener);
        }
    }

    public void send(AppEvent event, Bundle bundle) {
        List<EventListener> list;
        synchronized (this) {
            // Copying under the lock and calling outside it lets a listener subscribe or
            // unsubscribe while being called; such changes apply from the next send. An event with
            // no subscribers yields an empty copy.
            list = listeners.containsKey(event) ? new ArrayList<>(listeners.get(event)) : new ArrayList<>();
        }
        for (EventListener listener : list) {
            listener.onEvent(event, bundle);
        }
    }
}
