/*
 * The contract through which an attribution source hands back its result.
 */
package com.dralatec.traceback.attribution;

import java.util.Map;

/** Receives one attribution source's data. */
public interface AttributionCallback {
    /**
     * deviceId is the id the source reports with, such as the AppsFlyer UID.
     */
    void onAttribution(String source, Map<String, String> data, String deviceId);
}
