// Stand-in for a part of the Bee7 ads SDK that is not in this repository: the claim of a reward that an advertiser app hands to the publisher app.
package com.cybeto.sdk.common;

import org.json.JSONException;
import org.json.JSONObject;

public class ClaimData {

    private final String advertiserAppId;
    private final String publisherAppId;
    private final int bee7Points;

    public ClaimData(String advertiserAppId, String publisherAppId, int bee7Points) {
        this.advertiserAppId = advertiserAppId;
        this.publisherAppId = publisherAppId;
        this.bee7Points = bee7Points;
    }

    public JSONObject toJson() {
        try {
            return new JSONObject().put("advertiserAppId", advertiserAppId).put("publisherAppId", publisherAppId)
                    .put("bee7Points", bee7Points);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
