/*
 * Delivers int-keyed events to registered listeners through one shared instance. The listener map
 * is guarded by the instance lock; fireEvent copies the id's list under that lock and calls
 * listeners outside it, so a listener can add or remove listeners mid-delivery without a
 * ConcurrentModificationException, and such changes take effect from the next fire.
 */
package com.ixtenix.talkingfriends.event;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The app's event bus: listeners register per event id and hear each event fired under it, on the firing thread. */
public class EventBus {

    private static final EventBus instance = new EventBus();

    /**
     * Lists allow duplicates, so a listener added twice hears each event twice; an emptied list
     * stays in the map.
     */
    private final Map<Integer, List<EventListener>> listeners = new HashMap<>();

    public static EventBus getInstance() {
        return instance;
    }

    public synchronized void addListener(int eventId, EventListener listener) {
        List<EventListener> list = listeners.get(eventId);
        if (list == null) {
            list = new ArrayList<>();
            listeners.put(eventId, list);
        }
        list.add(listener);
    }

    /** Removes the listener from every event id it was added under. */
    public synchronized void removeListener(EventListener listener) {
        for (List<EventListener> list : listeners.values()) {
            list.remove(listener);
        }
    }

    public void fireEvent(int eventId, Object data) {
        List<EventListener> list;
        synchronized (this) {
            list = listeners.containsKey(eventId) ? new ArrayList<>(listeners.get(eventId)) : new ArrayList<EventListener>();
        }
        for (EventListener listener : list) {
            listener.onEvent(eventId, data);
        }
    }
}
