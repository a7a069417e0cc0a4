// Stand-in for a part of the Bee7 ads SDK that is not in this repository: keeps a worker's state in its database, among it the last configuration and when it came.
package com.cybeto.sdk.common;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbstractStateStore {

    protected final AbstractDatabase db;

    protected AbstractStateStore(AbstractDatabase db) {
        this.db = db;
    }

    public void saveConfig(JSONObject json, long timestamp) {
        db.put("config", json.toString());
        db.put("configTs", timestamp);
    }

    /** The stored configuration, or null when there is none. */
    public JSONObject loadConfigJson() throws JSONException {
        String json = db.getString("config");
        return json == null ? null : new JSONObject(json);
    }

    public long loadConfigTimestamp() {
        return db.getLong("configTs");
    }
}
