// Stand-in for a part of the Bee7 ads SDK that is not in this repository: one tracking event, as sent to the backend.
package com.cybeto.sdk.common.event;

import org.json.JSONException;
import org.json.JSONObject;

public class TrackingEvent {

    private static final String[] KEYS = {"networkType", "rooted", "timestamp", "group", "type", "platform",
            "advertisingId", "reportingId", "advertiserId", "publisherId", "sessionId", "rewardId", "appId",
            "appVersion", "libVersion", "osVersion", "deviceModel", "detail", "reason", "bee7Points", "campaignId",
            "placement", "creativeId", "start", "end", "x", "y", "size", "extra", "note"};

    private final Object[] values;
    private long sequenceNumber;

    public TrackingEvent(int networkType, boolean rooted, long timestamp, String group, String type, String platform,
                         String advertisingId, String reportingId, String advertiserId, String publisherId,
                         String sessionId, String rewardId, String appId, String appVersion, String libVersion,
                         String osVersion, String deviceModel, String detail, String reason, long bee7Points,
                         long campaignId, String placement, String creativeId, long start, long end, long x, long y,
                         long size, String extra, String note) {
        values = new Object[]{networkType, rooted, timestamp, group, type, platform, advertisingId, reportingId,
                advertiserId, publisherId, sessionId, rewardId, appId, appVersion, libVersion, osVersion, deviceModel,
                detail, reason, bee7Points, campaignId, placement, creativeId, start, end, x, y, size, extra, note};
    }

    public void setSequenceNumber(long sequenceNumber) {
        this.sequenceNumber = sequenceNumber;
    }

    public String getGroup() {
        return (String) values[3];
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject().put("sequence", sequenceNumber);
        for (int i = 0; i < KEYS.length; i++) {
            json.put(KEYS[i], values[i]);
        }
        return json;
    }
}
