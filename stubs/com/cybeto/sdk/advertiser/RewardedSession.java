// Stand-in for a part of the Bee7 ads SDK that is not in this repository: the session in which a publisher sent the user to this app for a reward.
package com.cybeto.sdk.advertiser;

import org.json.JSONException;
import org.json.JSONObject;

class RewardedSession {

    final String publisherAppId;
    final int bee7Points;

    RewardedSession(String publisherAppId, int bee7Points) {
        this.publisherAppId = publisherAppId;
        this.bee7Points = bee7Points;
    }

    RewardedSession(RewardedSession other) {
        this(other.publisherAppId, other.bee7Points);
    }

    JSONObject toJson() throws JSONException {
        return new JSONObject().put("publisherAppId", publisherAppId).put("bee7Points", bee7Points);
    }

    static RewardedSession fromJson(JSONObject json) {
        return new RewardedSession(json.optString("publisherAppId", null), json.optInt("bee7Points"));
    }

    @Override
    public String toString() {
        return "RewardedSession{" + publisherAppId + ", " + bee7Points + "}";
    }
}
