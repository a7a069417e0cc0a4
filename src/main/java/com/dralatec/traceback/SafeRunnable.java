/*
 * run calls safeRun and catches every Throwable, Errors included, so callers never see a failure.
 */
package com.dralatec.traceback;

/** A Runnable whose failures are logged and swallowed, so that the SDK never takes its host down. */
public abstract class SafeRunnable implements Runnable {

    public abstract void safeRun() throws Exception;

    @Override
    public void run() {
        try {
            safeRun();
        } catch (Throwable t) {
            // Logged through LogError, so the failure appears even when debug logging is off.
            LogUtils.LogError("SafeRunnable", "task failed: " + t, t);
        }
    }
}
