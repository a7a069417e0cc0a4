/*
 * Puts a TrackingRewardedVideoListener on a rewarded VASTView, wrapping the listener already set
 * there. The current listener comes from the view's getter or, on SDKs without that getter, from a
 * reflective field read. An existing RewardedVideoListenerWrapper is left in place rather than
 * wrapped again.
 */
package com.dralatec.traceback.integrations.smaato;

import com.smaato.soma.video.RewardedVideoListener;
import com.smaato.soma.video.VASTView;
import com.dralatec.traceback.SafeRunnable;

import org.json.JSONObject;

final class SetRewardedListenerTask extends SafeRunnable {

    final SmaatoVideoIntegration integration;
    private JSONObject params;
    private VASTView view;

    SetRewardedListenerTask(SmaatoVideoIntegration integration, VASTView view, JSONObject params) {
        this.integration = integration;
        this.view = view;
        this.params = params;
    }

    @Override
    public final void safeRun() {
        RewardedVideoListener li = null;
        try {
            li = this.view.getRewardedVideoListener();
        } catch (NoSuchMethodError e) {
            // The getter is missing, so the listener is read from the view's field.
            li = (RewardedVideoListener) SmaatoVideoIntegration.readVastAdListener(this.integration, this.view);
        }
        // A null listener is not a wrapper either, so it also gets wrapped, and the wrapper skips
        // calls to a null delegate.
        if (!(li instanceof SmaatoVideoIntegration.RewardedVideoListenerWrapper)) {
            TrackingRewardedVideoListener wrapper = new TrackingRewardedVideoListener(this, li, this.params, this.view);
            try {
                this.view.setRewardedVideoListener(wrapper);
            } catch (NoSuchMethodError e) {
                // SDKs lacking setRewardedVideoListener receive the wrapper through
                // setVastAdListener instead.
                this.view.setVastAdListener(wrapper);
            }
        }
    }
}
