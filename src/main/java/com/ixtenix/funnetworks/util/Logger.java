/*
 * A process-wide switch for debug logging, on until setEnabled(false) is called; while on,
 * messages go to Log.d under the caller's tag.
 */
package com.ixtenix.funnetworks.util;

import android.util.Log;

/** The SDK's debug log: writes through android.util.Log while SDK logging is on (O7SDK.setEnableLogs). */
public class Logger {

    private static boolean enabled = true;

    public static void setEnabled(boolean enabled) {
        Logger.enabled = enabled;
    }

    public static void debug(String tag, String message) {
        if (enabled) {
            Log.d(tag, message);
        }
    }
}
