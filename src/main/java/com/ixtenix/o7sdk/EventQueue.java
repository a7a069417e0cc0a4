/*
 * Collects analytics events from any thread and sends them as one batch per flush.
 */
package com.ixtenix.o7sdk;

import com.ixtenix.o7sdk.analytics.AnalyticsServer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/** Analytics events waiting to be sent; a flush hands them all to the analytics server. */
class EventQueue {

    private final List<JSONObject> events = new ArrayList<>();

    synchronized void add(JSONObject event) {
        events.add(event);
    }

    void flush() {
        List<JSONObject> batch;
        synchronized (this) {
            // Copying and clearing under the lock and then sending outside it keeps add from
            // waiting on the send, and no event is sent twice.
            batch = new ArrayList<>(events);
            events.clear();
        }
        if (!batch.isEmpty()) {
            AnalyticsServer.receive(batch);
        }
    }
}
