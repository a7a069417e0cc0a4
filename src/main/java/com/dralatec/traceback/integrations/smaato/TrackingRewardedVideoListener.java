/*
 * Extends the integration's rewarded-video wrapper so that the start, completion and landing-page
 * callbacks each first run the superclass handling. Each then hands a matching event task to the
 * integration through onCallbackReceived. The wrapper is an inner class of the integration, so the
 * constructor binds it to the task's integration instance.
 */
package com.dralatec.traceback.integrations.smaato;

import com.smaato.soma.video.RewardedVideoListener;
import com.smaato.soma.video.VASTView;

import org.json.JSONObject;

/** The rewarded-video wrapper that also reports the video's start, completion and click. */
final class TrackingRewardedVideoListener extends SmaatoVideoIntegration.RewardedVideoListenerWrapper {

    final SetRewardedListenerTask task;

    TrackingRewardedVideoListener(SetRewardedListenerTask task, RewardedVideoListener delegate, JSONObject params, VASTView view) {
        task.integration.super(delegate, params, view);
        this.task = task;
    }

    @Override
    public void onRewardedVideoStarted() {
        // The superclass handling runs before the event task is handed over, in all three
        // callbacks.
        super.onRewardedVideoStarted();
        task.integration.onCallbackReceived(new RewardedStartedEventTask(this));
    }

    @Override
    public void onRewardedVideoCompleted() {
        super.onRewardedVideoCompleted();
        task.integration.onCallbackReceived(new RewardedCompletedEventTask(this));
    }

    @Override
    public void onWillOpenLandingPage() {
        super.onWillOpenLandingPage();
        task.integration.onCallbackReceived(new RewardedClickEventTask(this));
    }
}
