// Stand-in for a part of the Bee7 ads SDK that is not in this repository: builds the worker's tracking events, keeps those
// of an active group while events are on, and sends them to the backend in batches.
package com.cybeto.sdk.common.event;

import android.content.Context;
import android.os.Build;
import android.os.Handler;

import com.cybeto.sdk.common.AbstractBackendCommunication;
import com.cybeto.sdk.common.AbstractConfiguration;
import com.cybeto.sdk.common.Reward;
import com.cybeto.sdk.common.util.Logger;
import com.cybeto.sdk.common.util.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public class TrackingEventHelper {

    private static final String TAG = "TrackingEventHelper";

    public enum EventType {
        CLIENT_GMS_FAILED, ADVERTISER_REWARD_EARN, ADVERTISER_REWARD_EARN_FAIL, ADVERTISER_APP_SESSION
    }

    public enum AppType {
        ADVERTISER, PUBLISHER
    }

    private final Context context;
    private final AbstractBackendCommunication backend;
    private final Handler executor;
    private final List<TrackingEvent> pending = new ArrayList<>();
    private String advertiserId;
    private Set<String> activeGroupIds = Collections.emptySet();
    private boolean eventsEnabled;
    private int eventsIntervalSeconds = 60;
    private String reportingId;
    private int eventsBatchSize = 10;
    private boolean flushScheduled;

    public TrackingEventHelper(Context context, AbstractBackendCommunication backend, Handler executor) {
        this.context = context;
        this.backend = backend;
        this.executor = executor;
    }

    public void setAdvertiserId(String advertiserId) {
        this.advertiserId = advertiserId;
    }

    public void setActiveGroupIds(Set<String> activeGroupIds) {
        this.activeGroupIds = activeGroupIds;
    }

    public void setEventsEnabled(boolean eventsEnabled) {
        this.eventsEnabled = eventsEnabled;
    }

    public void setEventsIntervalSeconds(int eventsIntervalSeconds) {
        this.eventsIntervalSeconds = eventsIntervalSeconds;
    }

    public void setReportingId(String reportingId) {
        this.reportingId = reportingId;
    }

    public void setEventsBatchSize(int eventsBatchSize) {
        this.eventsBatchSize = eventsBatchSize;
    }

    public void addAdvertiserRewardEarn(Reward reward, long campaignId) {
        add(EventType.ADVERTISER_REWARD_EARN, reward.getAppId(), "", reward.getBee7Points(), campaignId, 0, 0);
    }

    public void addAdvertiserRewardEarnFail(Reward reward, String reason, long campaignId) {
        add(EventType.ADVERTISER_REWARD_EARN_FAIL, reward.getAppId(), reason, reward.getBee7Points(), campaignId, 0, 0);
    }

    public void addAdvertiserAppSession(String appId, long start, long end) {
        add(EventType.ADVERTISER_APP_SESSION, appId, "", 0, 0, start, end);
    }

    private void add(EventType type, String appId, String reason, long points, long campaignId, long start, long end) {
        String group = AbstractConfiguration.EventsGroup.ADVERTISER.toString();
        if (!eventsEnabled || !activeGroupIds.contains(group)) {
            return;
        }
        TrackingEvent event = new TrackingEvent(Utils.isBroadbandNetwork(context) ? 2 : 1, Utils.isRooted(),
                System.currentTimeMillis(), group, type.toString(), Utils.getPlatform(), "", reportingId, advertiserId,
                "", "", "", appId, "", "5.0.3", Build.VERSION.RELEASE, Build.MODEL, "", reason, points, campaignId,
                "", "", start, end, -1, -1, -1, "", "");
        event.setSequenceNumber(System.currentTimeMillis());
        synchronized (this) {
            pending.add(event);
            if (pending.size() < eventsBatchSize) {
                if (!flushScheduled) {
                    flushScheduled = true;
                    executor.postDelayed(this::flush, eventsIntervalSeconds * 1000L);
                }
                return;
            }
        }
        flush();
    }

    private void flush() {
        List<TrackingEvent> batch;
        synchronized (this) {
            flushScheduled = false;
            batch = new ArrayList<>(pending);
            pending.clear();
        }
        if (batch.isEmpty()) {
            return;
        }
        try {
            backend.sendTrackingEvents(batch, null, AppType.ADVERTISER.toString(), false, Utils.getStoreId(context));
        } catch (Exception e) {
            Logger.debug(TAG, e, "Failed to send {0} events", batch.size());
            synchronized (this) {
                pending.addAll(0, batch);
            }
        }
    }
}
