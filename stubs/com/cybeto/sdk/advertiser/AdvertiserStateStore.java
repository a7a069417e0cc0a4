// Stand-in for a part of the Bee7 ads SDK that is not in this repository: keeps the advertiser's rejected flag and rewarded session.
package com.cybeto.sdk.advertiser;

import com.cybeto.sdk.common.AbstractStateStore;

import org.json.JSONException;
import org.json.JSONObject;

class AdvertiserStateStore extends AbstractStateStore {

    AdvertiserStateStore(AdvertiserDatabase db) {
        super(db);
    }

    boolean loadRejectedStatus() {
        return db.getBoolean("rejected");
    }

    void saveRejectedStatus(boolean rejected) {
        db.put("rejected", rejected);
    }

    /** The saved session, or null. */
    RewardedSession loadSession() throws JSONException {
        String json = db.getString("session");
        return json == null ? null : RewardedSession.fromJson(new JSONObject(json));
    }

    void saveSession(RewardedSession session) throws JSONException {
        db.put("session", session.toJson().toString());
    }
}
