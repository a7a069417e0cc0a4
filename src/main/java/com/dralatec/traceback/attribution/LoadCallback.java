/*
 * Handles settings delivered by SettingsManager for one pending request. It decides once per
 * ContentLoader whether refreshing is allowed, and when it is, starts a LoadTask with this
 * request's URL, cache key and listener.
 */
package com.dralatec.traceback.attribution;

import com.dralatec.traceback.OnValueReceivedListener;

final class LoadCallback implements ResponseCallback {

    final ContentLoader outer;
    private String cacheKey;
    private String url;
    private OnValueReceivedListener listener;

    LoadCallback(ContentLoader outer, String cacheKey, String url, OnValueReceivedListener listener) {
        this.outer = outer;
        this.cacheKey = cacheKey;
        this.url = url;
        this.listener = listener;
    }

    @Override
    public final void onSettingsReceived(SettingsManager configuration) {
        synchronized (outer) {
            // Only the first delivery evaluates isWithin with that delivery's max age. Later
            // callbacks reuse the result even if the max age changes, and the lock keeps two
            // callbacks from both evaluating it.
            if (!outer.loaded) {
                outer.enabled = outer.cache.isWithin(cacheKey, configuration.getMaxAgeMs());
                outer.loaded = true;
            }
        }
        // A refresh needs both the server-side flag and the stored result. enabled is read outside
        // the lock after it has been set.
        if (configuration.isEnabled() && outer.enabled) {
            AppUtils.executeTask(new LoadTask(this), url, cacheKey, listener);
        }
    }
}
