// Stand-in for a part of the Bee7 ads SDK that is not in this repository: the advertiser configuration the backend sends.
package com.cybeto.sdk.advertiser;

import android.content.Context;

import com.cybeto.sdk.common.AbstractConfiguration;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

class AdvertiserConfiguration extends AbstractConfiguration {

    private final JSONObject json;
    private final long configurationTimestamp;

    AdvertiserConfiguration(Context context, JSONObject json, long configurationTimestamp) {
        this.json = json;
        this.configurationTimestamp = configurationTimestamp;
    }

    long getConfigurationTimestamp() {
        return configurationTimestamp;
    }

    Set<String> getActiveEventGroups() {
        Set<String> groups = new HashSet<>();
        JSONArray array = json.optJSONArray("activeEventGroups");
        for (int i = 0; array != null && i < array.length(); i++) {
            groups.add(array.optString(i));
        }
        return groups;
    }

    boolean isEventsEnabled() {
        return json.optBoolean("eventsEnabled", false);
    }

    int getEventsIntervalSeconds() {
        return json.optInt("eventsIntervalSeconds", 60);
    }

    String getReportingId() {
        return json.optString("reportingId", null);
    }

    int getEventsBatchSize() {
        return json.optInt("eventsBatchSize", 10);
    }

    String getEventsBaseUrl() {
        return json.optString("eventsBaseUrl", null);
    }

    @Override
    public String toString() {
        return json.toString();
    }
}
