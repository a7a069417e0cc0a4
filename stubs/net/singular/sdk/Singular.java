// Stand-in for the Singular SDK (not served by any registry here). Attribution data is asked for only once the SDK
// is initialised (its one static boolean field, which the tracking SDK reads); nothing initialises it here, and no
// attribution server is reachable, so the data handed out stays empty.
package net.singular.sdk;

import org.json.JSONObject;

public final class Singular {

    private static boolean initialized;

    public static void getAttributionData(AttributionDataHandler handler) {
        handler.handle(new JSONObject());
    }
}
