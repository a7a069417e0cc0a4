/*
 * Reacts to the first connectivity broadcast after a failed or skipped load by unregistering
 * itself and queueing a new LoadCallback with the same cache key, URL and listener. The settings
 * check and the enabled flag are therefore applied again before another LoadTask starts.
 */
package com.dralatec.traceback.attribution;

import com.dralatec.traceback.LocalEvent;
import com.dralatec.traceback.OnValueReceivedListener;

import org.json.JSONObject;

final class RetryEvent extends LocalEvent {

    private LoadTask outer;
    private String url;
    private String cacheKey;
    private OnValueReceivedListener callback;

    RetryEvent(LoadTask outer, String url, String cacheKey, OnValueReceivedListener callback) {
        this.outer = outer;
        this.url = url;
        this.cacheKey = cacheKey;
        this.callback = callback;
    }

    @Override
    public final void onEvent(JSONObject eventData, Object... data) {
        // Unregistering first means later connectivity broadcasts do not queue duplicate loads for
        // this request. eventData and data are ignored.
        LocalBroadcaster.getInstance(outer.outer.outer.context).unregisterReceiver(getBroadcastReceiver());
        // The original ContentLoader is reached through the task and callback that created this
        // event, so the retry shares its store, flags and SettingsManager.
        outer.outer.outer.response.addListener(new LoadCallback(outer.outer.outer, cacheKey, url, callback));
    }
}
