// Stand-in for the Singular SDK's attribution callback (not served by any registry here).
package net.singular.sdk;

import org.json.JSONObject;

public interface AttributionDataHandler {
    void handle(JSONObject attributionData);
}
