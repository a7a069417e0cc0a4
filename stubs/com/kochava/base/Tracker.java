// Stand-in for the Kochava SDK's Tracker (not served by any registry here). It holds what the tracking SDK reads:
// the device id, the attribution (empty until an attribution server has answered; none is reachable here) and, in
// its singleton, the attribution update listener field that the tracking SDK wraps.
package com.kochava.base;

import java.util.UUID;

public final class Tracker {

    private static final Tracker instance = new Tracker();

    private final String deviceId = "KA" + UUID.randomUUID().toString().replace("-", "");
    private String attribution = "";
    private AttributionUpdateListener attributionUpdateListener;

    public static String getDeviceId() {
        return instance.deviceId;
    }

    public static String getAttribution() {
        return instance.attribution;
    }
}
