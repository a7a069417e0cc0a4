/*
 * Runs the advertiser side on a single background executor: loads and saves the rewarded session
 * and configuration, fetches new configuration, opens publisher apps to claim rewards, and queues
 * tracking events. init must come before start. init builds the database and state store; start
 * builds the backend client that the loading and fetching code uses. Public post* methods queue
 * their work on the executor and report through a HandlerTaskFeedbackWrapper. The rejected flag is
 * loaded from the store in postLoadState; fetchNewConfig only persists a rejection, so the flag
 * changes on the next load. GMS failure reports are throttled through shared preferences and sent
 * on a separate backend client.
 */
package com.cybeto.sdk.advertiser;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.os.Build;
import android.util.Pair;

import com.cybeto.sdk.common.AbstractConfiguration;
import com.cybeto.sdk.common.AbstractWorker;
import com.cybeto.sdk.common.ClaimData;
import com.cybeto.sdk.common.Reward;
import com.cybeto.sdk.common.event.TrackingEvent;
import com.cybeto.sdk.common.event.TrackingEventHelper;
import com.cybeto.sdk.common.task.HandlerTaskFeedbackWrapper;
import com.cybeto.sdk.common.task.TaskFeedback;
import com.cybeto.sdk.common.util.Logger;
import com.cybeto.sdk.common.util.Utils;
import com.cybeto.sdk.publisher.PromoHelper;

import java.util.ArrayList;

import org.json.JSONObject;

final class AdvertiserWorker extends AbstractWorker<AdvertiserConfiguration> {

    private final static String THREAD_NAME = "AdvertiserWorker";

    private AdvertiserStateStore stateStore;
    private AdvertiserBackendCommunication backendCommunication;
    /**
     * Cached result of the last postLoadState; read by isRejected and written only on the executor
     * thread.
     */
    private boolean rejected;
    /**
     * Shared-preferences file holding the time of the last GMS failure report.
     */
    private static final String PREF_GMS_EVENT = "bee7gmsevent";

    public void init() {
        Logger.debug(TAG, "Init...");
        AdvertiserDatabase db = new AdvertiserDatabase(getContext(), getApiKey());
        stateStore = new AdvertiserStateStore(db);
        setDatabase(db);
        setStateStore(stateStore);
        super.init(THREAD_NAME);
    }

    @Override
    public void start() {
        Logger.debug(TAG, "Starting...");
        backendCommunication = new AdvertiserBackendCommunication(getContext(), getApiKey(), getUserAgent(), isAdvertisingOptOut());
        backendCommunication.setTestVendorId(getTestVendorId());
        backendCommunication.setPlatform(platform);
        backendCommunication.setProxyEnabled(isProxyEnabled());
        setBackendCommunication(backendCommunication);
        super.start();
        // Called after super.start() and tags tracking events with this app's package name.
        trackingEventHelper.setAdvertiserId(getContext().getPackageName());
        Logger.debug(TAG, "Started");
    }

    /**
     * The outcome is one of onError, onCancel (device rejected) or onFinish. onFinish carries null
     * when no configuration is stored, otherwise the session and configuration pair.
     */
    public void postLoadState(final TaskFeedback<Pair<RewardedSession, AdvertiserConfiguration>> feedback) {
        final HandlerTaskFeedbackWrapper<Pair<RewardedSession, AdvertiserConfiguration>> feedbackWrapper = new HandlerTaskFeedbackWrapper<Pair<RewardedSession, AdvertiserConfiguration>>(feedback);
        // Waits 1 ms normally but 1500 ms the first time, before promo data has ever been marked
        // as requested; the run then marks it, so later loads use the short delay.
        int time = 1;
        if (!PromoHelper.hasRequestedPromoData(getContext())) {
            time = 1500;
        }
        executor.postDelayed(new Runnable() {
            @Override
            public void run() {
                Logger.debug(TAG, "Loading state...");
                feedbackWrapper.onStart();
                PromoHelper.setRequestedPromoData(getContext());
                try {
                    // A rejected device stops here and never loads the session or configuration.
                    rejected = stateStore.loadRejectedStatus();
                } catch (Exception e) {
                    Logger.debug(TAG, e, "Error loading rejected status");
                    feedbackWrapper.onError(e);
                    return;
                }
                if (rejected) {
                    Logger.debug(TAG, "Loading state canceled: rejected");
                    feedbackWrapper.onCancel();
                } else {
                    RewardedSession session;
                    AdvertiserConfiguration config;
                    try {
                        session = stateStore.loadSession();
                        config = loadConfig();
                    } catch (Exception e) {
                        Logger.debug(TAG, e, "Error loading state");
                        feedbackWrapper.onError(e);
                        return;
                    }
                    Logger.debug(TAG, "Loaded state: session={0}, config={1}", session, config);
                    if (config == null) {
                        feedbackWrapper.onFinish(null);
                    } else {
                        // Applies the loaded configuration's event settings and events base URL
                        // before reporting finish, so listeners see the trackers already
                        // configured.
                        trackingEventHelper.setActiveGroupIds(config.getActiveEventGroups());
                        trackingEventHelper.setEventsEnabled(config.isEventsEnabled());
                        trackingEventHelper.setEventsIntervalSeconds(config.getEventsIntervalSeconds());
                        trackingEventHelper.setReportingId(config.getReportingId());
                        trackingEventHelper.setEventsBatchSize(config.getEventsBatchSize());
                        backendCommunication.setEventBaseUrl(config.getEventsBaseUrl());
                        feedbackWrapper.onFinish(new Pair<RewardedSession, AdvertiserConfiguration>(session, config));
                    }
                }
            }
        }, time);
    }

    public void postSaveSession(final RewardedSession rewardedSession) {
        // Saves without a reward, so a save failure posts no fail event.
        postSaveSession(rewardedSession, null, 0);
    }

    public void postSaveSession(final RewardedSession rewardedSession, final Reward reward, final long campaignId) {
        // Builds a new session object from the argument, so the queued task works on its own
        // instance rather than the caller's object.
        final RewardedSession session = new RewardedSession(rewardedSession);
        // The reward is rebuilt with the given campaign id; it stays null when no reward is
        // passed.
        final Reward sessionReward = reward != null ? new Reward(reward.getBee7Points(), reward.getAppId(), campaignId) : null;
        executor.post(new Runnable() {
            @Override
            public void run() {
                Logger.debug(TAG, "Saving session {0}...", session);
                try {
                    stateStore.saveSession(session);
                } catch (Exception e) {
                    final String errorMsg = "Failed to save session: ";
                        // A save failure is reported as a reward-earn failure only when a reward
                        // was given, then logged; nothing is rethrown.
                        if (reward != null) postRewardEarnFailEvent(sessionReward,errorMsg, campaignId);
                    Logger.debug(TAG, e, "{0}", errorMsg);
                    return;
                }
                Logger.debug(TAG, "Saved session");
            }
        });
    }

    @Override
    protected AdvertiserConfiguration fetchNewConfig(AdvertiserConfiguration oldConfiguration) throws Exception {
        AdvertiserConfiguration configuration;
        try {
            configuration = super.fetchNewConfig(oldConfiguration);
        } catch (AdvertiserBackendCommunication.RejectedException e) {
            Logger.debug(TAG, "Rejected by backend");
            stateStore.saveRejectedStatus(true);
            configuration = null;
        }
        return configuration;
    }

    @Override
    protected JSONObject fetchConfig(AdvertiserConfiguration oldConfiguration) throws Exception {
        // With no previous configuration the timestamp is 0, which asks for a configuration with
        // no prior response.
        long lastResponseTs = (oldConfiguration == null ? 0 : oldConfiguration.getConfigurationTimestamp());
        String storeId = Utils.getStoreId(getContext());
        return backendCommunication.fetchConfig(getAdvertisingId(), lastResponseTs, false, storeId);
    }

    @Override
    protected AdvertiserConfiguration createConfig(JSONObject jsonObject, long lastResponseTs) throws Exception {
        return new AdvertiserConfiguration(getContext(), jsonObject, lastResponseTs);
    }

    @Override
    public String getAdvertisingId() {
        return super.getAdvertisingId();
    }

    /**
     * Claims on the executor and reports finish once claimReward returns; an app that fails to
     * open does not count as an error, because claimReward logs and swallows that failure.
     */
    public void postClaimReward(
            final int bee7Points,
            final String publisherAppId,
            final String publisherStartUrl,
            final TaskFeedback<Void> feedback)
    {
        final HandlerTaskFeedbackWrapper<Void> feedbackWrapper = new HandlerTaskFeedbackWrapper<Void>(feedback);
        executor.post(new Runnable() {
            @Override
            public void run() {
                Logger.debug(TAG, "Claiming reward in publisher {0} with points {1}...", publisherAppId, bee7Points);
                feedbackWrapper.onStart();
                try {
                    claimReward(bee7Points, publisherAppId, publisherStartUrl);
                } catch (Exception e) {
                    Logger.debug(TAG, e, "Error claiming reward");
                    feedbackWrapper.onError(e);
                    return;
                }
                Logger.debug(TAG, "Claimed reward");
                feedbackWrapper.onFinish(null);
            }
        });
    }

    protected void claimReward(int bee7Points, String publisherAppId, String publisherStartUrl) throws ActivityNotFoundException {
        final ClaimData claimData = prepareClaimData(bee7Points, publisherAppId);
        String claimDataJson = claimData.toJson().toString();
        String claimDataJsonBase64 = Utils.encodeToBase64(claimDataJson);
        // The claim data JSON is Base64-encoded and appended as the bee7claimdata query parameter.
        // publisherStartUrl is expected to carry no query string of its own, since "?" is always
        // added.
        String format = publisherStartUrl + "?bee7claimdata=" + claimDataJsonBase64;
        try {
            Utils.openApp(getContext(), publisherAppId, format);
        } catch (Exception e) {
            Logger.debug(TAG, e, "Failed to open url.");
        }
    }

    protected ClaimData prepareClaimData(int bee7Points, String publisherAppId) {
        // This app's package name identifies the advertiser in the claim.
        String advertiserAppId = getContext().getPackageName();
        ClaimData claimData = new ClaimData(advertiserAppId, publisherAppId, bee7Points);
        return claimData;
    }

    public void postRewardEarnFailEvent(final Reward reward, final String reason, final long campaignId) {
        executor.post(new Runnable() {
            @Override
            public void run() {
                trackingEventHelper.addAdvertiserRewardEarnFail(reward, reason, campaignId);
            }
        });
    }

    public void postRewardEarnEvent(final Reward reward, final long campaignId) {
        executor.post(new Runnable() {
            @Override
            public void run() {
                trackingEventHelper.addAdvertiserRewardEarn(reward, campaignId);
            }
        });
    }

    /**
     * A start of 0 means the session start was never marked, so the event is dropped with only a
     * log line.
     */
    public void postAppSessionEvent(final String appId, final long start, final long end) {
        if (start == 0) {
            Logger.debug(TAG, "Failed to fire app session event because start was not marked.");
        }  else {
            executor.post(new Runnable() {
                @Override
                public void run() {
                    trackingEventHelper.addAdvertiserAppSession(appId, start, end);
                }
            });
        }
    }

    public boolean isRejected() {
        return rejected;
    }

    @Override
    protected void reportGMSFailure(int code) {
        // A stored timestamp of 0 or less means no report was ever sent.
        long lastEventTs = getContext().getSharedPreferences(PREF_GMS_EVENT, Context.MODE_PRIVATE).getLong("LAST_EVENT_TS", 0);
        // report at most once every 5 days
        if (lastEventTs <= 0 || (System.currentTimeMillis() - lastEventTs) >= (5 * 24 * 60 * 60 * 1000)) {
            String adId = "unknown";
            String appV = "";
            try {
                appV = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionName;
            } catch (Exception e) {
                Logger.debug(TAG, "Failed to get app version" + e.getMessage());
            }
            // Nothing is sent while offline, and the timestamp is not updated, so the next call
            // tries again.
            if (Utils.isOnline(getContext())) {
                int networkType;
                if (Utils.isBroadbandNetwork(getContext())) {
                    // 2 for a broadband network, 1 otherwise.
                    networkType = 2;
                } else {
                    networkType = 1;
                }
                TrackingEvent te = new TrackingEvent(networkType, Utils.isRooted(), System.currentTimeMillis(), AbstractConfiguration.EventsGroup.GMS.toString(),
                        TrackingEventHelper.EventType.CLIENT_GMS_FAILED.toString(), Utils.getPlatform(), adId, "", getContext().getPackageName(), "", "",
                        "", getContext().getPackageName(), appV, "5.0.3",
                        Build.VERSION.RELEASE, Build.MODEL, String.valueOf(code), "", 0, 0, "", "", 0, -1, -1, -1, -1, "", "");
                te.setSequenceNumber(System.currentTimeMillis());
                ArrayList<TrackingEvent> tes = new ArrayList<TrackingEvent>(1);
                tes.add(te);
                // Uses a separate backend client created with optedOut false, not the worker's
                // client, so this call works even before start().
                AdvertiserBackendCommunication abc = new AdvertiserBackendCommunication(getContext(), getApiKey(), getUserAgent(), false);
                try {
                    abc.sendTrackingEvents(tes, adId, TrackingEventHelper.AppType.ADVERTISER.toString(), false, Utils.getStoreId(getContext()));
                    // The timestamp is saved only after a successful send, so a failed send is
                    // retried on the next call rather than waiting five days.
                    getContext().getSharedPreferences(PREF_GMS_EVENT, Context.MODE_PRIVATE).edit().putLong("LAST_EVENT_TS", System.currentTimeMillis()).commit();
                } catch (Exception e) {
                    Logger.debug(TAG, e, "Failed to send gms failed event");
                }
            }
        }
    }

    @Override
    public String getUserAgent() {
        // Appends the advertiser token and library version to the base user agent.
        return USER_AGENT+" Bee7Advertiser/5.0.3";
    }
}
