/*
 * Carries one loaded result to an OnValueReceivedListener: the constructor captures the listener,
 * the cache key and the content, and safeRun passes the key and the content to onValueReceived.
 */
package com.dralatec.traceback.attribution;

import com.dralatec.traceback.OnValueReceivedListener;
import com.dralatec.traceback.SafeRunnable;

/** Delivers content that LoadTask loaded, on the main thread. */
final class MainThreadResult extends SafeRunnable {

    private final OnValueReceivedListener listener;
    private final String cacheKey;
    private final String content;

    MainThreadResult(LoadTask outer, OnValueReceivedListener listener, String cacheKey, String content) {
        this.listener = listener;
        this.cacheKey = cacheKey;
        this.content = content;
    }

    @Override
    public final void safeRun() {
        // Runs on whatever thread executes this runnable, so the main-thread delivery depends on
        // where LoadTask posts it.
        listener.onValueReceived(cacheKey, content);
    }
}
