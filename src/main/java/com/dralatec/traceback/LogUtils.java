/*
 * Wraps android.util.Log with one static flag that gates debug lines only; errors always reach the
 * log.
 */
package com.dralatec.traceback;

import android.util.Log;

/** The SDK's local log: debug lines only while logDebug is on, errors always. */
public final class LogUtils {

    /**
     * Set from the testMode flag by DralatecTraceback.initializeWithoutGAIDCollection, and shared
     * by every caller.
     */
    public static boolean logDebug = false;

    public static void LogDebug(String tag, String message) {
        if (logDebug) {
            Log.d(tag, message);
        }
    }

    public static void LogDebug(String tag, String message, String details) {
        // Joins the two parts with no separator: "loaded" and "ok" become "loadedok".
        LogDebug(tag, message + details);
    }

    public static void LogError(String tag, String message) {
        Log.e(tag, message);
    }

    public static void LogError(String tag, String message, Throwable tr) {
        Log.e(tag, message, tr);
    }

    /** An error the integrating developer must see, whatever the debug setting. */
    public static void ExtLogError(String tag, String message) {
        // Writes the same line as LogError; only the intended reader differs.
        Log.e(tag, message);
    }
}
