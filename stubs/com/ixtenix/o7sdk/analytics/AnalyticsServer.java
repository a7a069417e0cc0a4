// Stand-in for the maker's analytics server, which is not reachable here: it receives the events the SDK sends,
// prints one line per event and keeps them.
package com.ixtenix.o7sdk.analytics;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class AnalyticsServer {

    private static final List<JSONObject> received = new ArrayList<>();

    public static synchronized void receive(List<JSONObject> events) {
        for (JSONObject event : events) {
            System.out.println("Analytics " + event);
            received.add(event);
        }
    }

    public static synchronized List<JSONObject> getReceived() {
        return new ArrayList<>(received);
    }
}
