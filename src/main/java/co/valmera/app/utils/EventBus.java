package co.valmera.app.utils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/** The app's screens that take part in chat announcements; held weakly, so a closed screen drops out. */
public class EventBus {
    private static final EventBus INSTANCE = new EventBus();
    private final List<WeakReference<Object>> subscribers = new ArrayList<>();

    public static EventBus getInstance() {
        return INSTANCE;
    }

    public synchronized void register(Object subscriber) {
        for (WeakReference<Object> reference : subscribers) {
            if (reference.get() == subscriber) return;
        }
        subscribers.add(new WeakReference<>(subscriber));
    }
}
