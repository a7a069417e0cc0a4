/*
 * Wraps RemoteConfig and holds back listeners until the first load call. load asks RemoteConfig to
 * load through the given loader, then marks the manager as loaded and notifies every listener
 * queued until then. Listeners added afterwards are called straight away on the adding thread. The
 * getters read through to RemoteConfig on each call, so they return whatever it holds at that
 * moment.
 */
package com.dralatec.traceback.attribution;

import java.util.ArrayList;
import java.util.List;

/**
 * The SDK settings the server delivers (RemoteConfig). Listeners are told once the settings have been asked for,
 * at once when that has already happened.
 */
public final class SettingsManager {

    /**
     * 24 × 60 × 60 × 1000 = 86,400,000 ms, one day; the L suffix keeps the product in long
     * arithmetic.
     */
    private static final long MAX_AGE_MS = 24 * 60 * 60 * 1000L;

    private final RemoteConfig config;
    private final List<ResponseCallback> pending = new ArrayList<>();
    /**
     * Guarded by this; once true it never returns to false, so each registration is answered
     * exactly once.
     */
    private boolean loaded;
    private boolean enabled = true;

    SettingsManager(RemoteConfig config) {
        this.config = config;
    }

    /** Asks for the settings through the loader; they replace the defaults when they arrive. */
    final void load(ContentLoader loader) {
        // loaded is set after config.load returns, not when the server's data arrives, so
        // listeners may read values that are later replaced.
        config.load(loader);
        List<ResponseCallback> waiting;
        synchronized (this) {
            loaded = true;
            // The pending list is snapshotted and cleared under the lock and the callbacks run
            // outside it; a second load call finds the list empty and only repeats config.load.
            waiting = new ArrayList<>(pending);
            pending.clear();
        }
        for (ResponseCallback callback : waiting) {
            callback.onSettingsReceived(this);
        }
    }

    final void addListener(ResponseCallback callback) {
        synchronized (this) {
            if (!loaded) {
                pending.add(callback);
                return;
            }
        }
        // Runs on the caller's thread without holding the manager's monitor.
        callback.onSettingsReceived(this);
    }

    /**
     * enabled starts as true and changes only through setEnabled.
     */
    final synchronized boolean isEnabled() {
        return enabled;
    }

    final synchronized void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /** How long loaded content stays fresh. */
    final long getMaxAgeMs() {
        return MAX_AGE_MS;
    }

    /** Names of the connectors to skip. */
    final List<String> getCategories() {
        // Read on each call, so SettingsApplyTask sees the list as RemoteConfig holds it at that
        // moment.
        return config.getExcluded();
    }

    /** Package prefixes and depth of the first level of a web-view client search, then of the second. */
    final List<String> getFilters() {
        return config.getKeys();
    }

    final int getEventCount() {
        return config.getLimit();
    }

    final List<String> getQueuedEvents() {
        return config.getPending();
    }

    final int getPendingCount() {
        return config.getRetryCount();
    }
}
