/*
 * Extends the integration's VAST wrapper so that, after the superclass landing-page handling, a
 * click event task goes to the integration. The constructor binds the inner superclass to the
 * task's integration.
 */
package com.dralatec.traceback.integrations.smaato;

import com.smaato.soma.video.VASTAdListener;
import com.smaato.soma.video.VASTView;

import org.json.JSONObject;

/** The VAST wrapper that also reports the video's click. */
final class TrackingVastAdListener extends SmaatoVideoIntegration.VastAdListenerWrapper {

    final SetVastAdListenerTask task;

    TrackingVastAdListener(SetVastAdListenerTask task, VASTAdListener delegate, JSONObject params, VASTView view) {
        task.integration.super(delegate, params, view);
        this.task = task;
    }

    @Override
    public void onWillOpenLandingPage() {
        super.onWillOpenLandingPage();
        task.integration.onCallbackReceived(new VastClickEventTask(this));
    }
}
