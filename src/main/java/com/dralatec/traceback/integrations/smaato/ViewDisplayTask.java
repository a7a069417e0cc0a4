/*
 * Adds a UniversalAdEventListener to the SOMA view, built from the integration, event data and web
 * view this task was given. Each run adds a new listener, and nothing here checks for one added
 * earlier.
 */
package com.dralatec.traceback.integrations.smaato;

import com.dralatec.traceback.SafeRunnable;
import com.smaato.soma.BaseView;
import com.smaato.soma.internal.views.CustomWebView;

import org.json.JSONObject;

/** On the main thread: listens to the SOMA view so that each new ad it receives is reported again. */
final class ViewDisplayTask extends SafeRunnable {

    private final AbstractSmaatoIntegration integration;
    private final BaseView baseView;
    private final JSONObject eventData;
    private final CustomWebView webView;

    ViewDisplayTask(AbstractSmaatoIntegration integration, BaseView baseView, JSONObject eventData, CustomWebView webView) {
        this.integration = integration;
        this.baseView = baseView;
        this.eventData = eventData;
        this.webView = webView;
    }

    @Override
    public final void safeRun() {
        baseView.addEventListener(new UniversalAdEventListener(integration, eventData, webView));
    }
}
