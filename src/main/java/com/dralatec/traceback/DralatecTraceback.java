/*
 * Static entry point for the host app. Consent must be set before initialization, because
 * initialize reads the flag once and passes its value on. Every other call forwards to the
 * AgentCore singleton inside a SafeRunnable run on the caller's own thread. setAdListener and
 * shutdown need initialize to have run first; before that, AgentCore's fields are null and the
 * failure is only logged.
 */
package com.dralatec.traceback;

import android.app.Activity;

import com.dralatec.traceback.attribution.AgentCore;

/**
 * The tracking SDK's public facade. Each call runs in a SafeRunnable: when the SDK cannot start or act, it logs
 * the failure and the host app goes on.
 */
public class DralatecTraceback {

    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static final DralatecTraceback instance = new DralatecTraceback();

    /**
     * Read only when initialize runs; changing it later does not reach AgentCore.
     */
    private boolean userConsent;

    public static DralatecTraceback getInstance() {
        return instance;
    }

    public void setUserConsent(boolean consent) {
        userConsent = consent;
    }

    /** Starts the SDK for the app without collecting the advertising id; testMode turns on its debug log. */
    public void initializeWithoutGAIDCollection(final Activity activity, final String appIdentifier,
                                                final String userId, boolean testMode) {
        // Set before the work starts, so startup's own debug lines follow the flag; it stays set
        // even if startup fails.
        LogUtils.logDebug = testMode;
        // run() is called directly, not posted, so startup happens synchronously on the calling
        // thread, which then waits for the whole AgentCore build.
        new SafeRunnable() {
            @Override
            public void safeRun() {
                AgentCore.getInstance().initialize(activity, appIdentifier, userId, userConsent);
            }
        }.run();
    }

    public void setAdListener(final AdListener listener) {
        new SafeRunnable() {
            @Override
            public void safeRun() {
                // Before initialize, AgentCore has no ad-event tracker, so this throws inside the
                // SafeRunnable and the listener is dropped with only a log line.
                AgentCore.getInstance().setAdListener(listener);
            }
        }.run();
    }

    public void shutdown() {
        new SafeRunnable() {
            @Override
            public void safeRun() {
                // Runs AgentCore's shutdown on this thread; before initialize it fails and is
                // logged.
                AgentCore.getInstance().shutdown();
            }
        }.run();
    }
}
