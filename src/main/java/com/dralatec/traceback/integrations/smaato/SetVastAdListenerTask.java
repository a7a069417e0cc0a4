/*
 * Puts a TrackingVastAdListener on a non-rewarded VASTView and passes it the previous listener.
 * That listener is read through getVastAdListener, or reflectively when the getter is absent.
 * Nothing changes if the view already holds a VastAdListenerWrapper.
 */
package com.dralatec.traceback.integrations.smaato;

import com.smaato.soma.video.VASTAdListener;
import com.smaato.soma.video.VASTView;
import com.dralatec.traceback.SafeRunnable;

import org.json.JSONObject;

final class SetVastAdListenerTask extends SafeRunnable {
    final SmaatoVideoIntegration integration;
    private JSONObject params;
    private VASTView view;

    SetVastAdListenerTask(SmaatoVideoIntegration integration, VASTView view, JSONObject params) {
        this.integration = integration;
        this.view = view;
        this.params = params;
    }

    @Override
    public final void safeRun() {
        VASTAdListener li = null;
        try {
            li = this.view.getVastAdListener();
        } catch (NoSuchMethodError e) {
            // The getter is missing, so the listener is read from the view's field.
            li = SmaatoVideoIntegration.readVastAdListener(this.integration, this.view);
        }
        if (!(li instanceof SmaatoVideoIntegration.VastAdListenerWrapper)) {
            this.view.setVastAdListener(new TrackingVastAdListener(this, li, this.params, this.view));
        }
    }
}
