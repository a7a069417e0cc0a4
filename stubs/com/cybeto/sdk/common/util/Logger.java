// Stand-in for a part of the Bee7 ads SDK that is not in this repository: the SDK's debug log, with MessageFormat placeholders.
package com.cybeto.sdk.common.util;

import android.util.Log;

import java.text.MessageFormat;

public class Logger {

    public static void debug(String tag, String msgFormat, Object... args) {
        Log.d(tag, MessageFormat.format(msgFormat, args));
    }

    public static void debug(String tag, Throwable t, String msgFormat, Object... args) {
        Log.d(tag, MessageFormat.format(msgFormat, args), t);
    }
}
