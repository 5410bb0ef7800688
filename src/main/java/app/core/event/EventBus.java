package app.core.event;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The scale SDK's internal event bus: listeners register for an event class, and a posted event
 * reaches every listener of its class, in the poster's thread, in order of registration.
 */
public final class EventBus {

    public interface EventListener {
        void onEvent(BusEvent event);
    }

    private static final Map<Class<?>, List<EventListener>> LISTENERS = new ConcurrentHashMap<>();

    private EventBus() {
    }

    /** Readies the bus; listeners already registered stay. */
    public static void init() {
    }

    /** Drops every listener. */
    public static void release() {
        LISTENERS.clear();
    }

    public static void register(Class<? extends BusEvent> type, EventListener listener) {
        List<EventListener> list = LISTENERS.get(type);
        if (list == null) {
            list = new CopyOnWriteArrayList<>();
            List<EventListener> existing = LISTENERS.putIfAbsent(type, list);
            if (existing != null) {
                list = existing;
            }
        }
        if (!list.contains(listener)) {
            list.add(listener);
        }
    }

    public static void subscribe(Class<? extends BusEvent> type, EventListener listener) {
        register(type, listener);
    }

    public static void unregister(EventListener listener) {
        for (List<EventListener> list : LISTENERS.values()) {
            list.remove(listener);
        }
    }

    public static void post(BusEvent event) {
        if (event == null) {
            return;
        }
        List<EventListener> list = LISTENERS.get(event.getClass());
        if (list == null) {
            return;
        }
        for (EventListener listener : new ArrayList<>(list)) {
            listener.onEvent(event);
        }
    }

    public static void publish(BusEvent event) {
        post(event);
    }
}
