/*
 * Logs errors and messages through LogUtils and forwards them to an EventSender held by a weak
 * reference. The public entry points find the caller's line number by reading a fixed depth in the
 * current stack trace, then pass through dispatchLog or logMessage. Those methods write the local
 * log lines and, if a listener is still reachable, hand it the tag, message, line info and stack
 * text. Forwarding needs setListener to have been called first. Every failure inside these methods
 * is caught and ends the call silently, so logging never throws to the caller.
 */
package com.dralatec.traceback.attribution;

import android.text.TextUtils;
import android.util.Log;

import com.dralatec.traceback.LogUtils;
import com.dralatec.traceback.integrations.smaato.CipherMixer;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public final class TraceLogger {
    /**
     * The weak reference means the logger does not keep the listener alive; once it is collected,
     * forwarding stops without any error.
     */
    private static WeakReference<EventSender> listenerRef;
    private static int flipIndex = 0;
    private static int flopIndex = 1;
    /**
     * Is XORed into every decoded character; only its low 16 bits survive the cast to char.
     */
    private static long seedValue = 695558498244837291L;

    public static void setListener(EventSender eventSender) {
        listenerRef = new WeakReference<>(eventSender);
        int i = flipIndex + 125;
        flopIndex = i % 128;
        switch (i % 2 == 0 ? 80 : 81) {
            case 80:
                int i2 = 95 / 0;
                break;
            default:
                break;
        }
    }

    /**
     * Both branches make the same call, with hideMsg false.
     */
    public static void logError(String tag, String msg, Throwable e, boolean logRemotely) {
        int i = flopIndex + 115;
        flipIndex = i % 128;
        char c = i % 2 != 0 ? 'c' : '&';
        try {
            switch (c) {
                case '&':
                    logErrorWithLine(tag, msg, e, logRemotely, false);
                    break;
                default:
                    logErrorWithLine(tag, msg, e, logRemotely, false);
                    break;
            }
        } catch (Throwable th) {
            return;
        }
        int i2 = flipIndex + 49;
        flopIndex = i2 % 128;
    }

    public static void logErrorWithLine(String tag, String msg, Throwable e, boolean logRemotely, boolean hideMsg) {
        int lineNumber;
        logged:
        {
            try {
                // Reads a fixed depth in the stack, so adding or removing a wrapper method between
                // the caller and this line changes which line number is reported. A shallower
                // stack throws, and the method returns without logging anything.
                lineNumber = Thread.currentThread().getStackTrace()[4].getLineNumber();
                // When logRemotely is false, a decoded prefix plus the line number is logged,
                // followed by the message together with the throwable. When it is true, the
                // message is logged alone, and the throwable is logged afterwards only if it is
                // non-null.
                switch (!logRemotely ? 30 : 1) {
                    case 1:
                        LogUtils.LogError(tag, msg);
                        if (e != null) {
                            break;
                        }
                        break logged;
                    default:
                        LogUtils.LogError(tag, decodeString('\u33f3', "", "", 1789651491, "").intern() + lineNumber);
                        LogUtils.LogError(tag, msg, e);
                        break logged;
                }
            } catch (Throwable th) {
                return;
            }
            // Only reached when the plain message was logged and a throwable is present
            int i = flopIndex + 15;
            flipIndex = i % 128;
            try {
                switch (i % 2 != 0 ? 92 : 16) {
                    case 92:
                        LogUtils.LogError(tag, decodeString('\0', "", "", 1, "").intern(), e);
                        break;
                    default:
                        LogUtils.LogError(tag, decodeString('\0', "", "", 0, "").intern(), e);
                        break;
                }
            } catch (Throwable th) {
                return;
            }
            int i2 = flopIndex + 111;
            flipIndex = i2 % 128;
        }
        try {
            // Every path that does not throw reaches this call. With hasStack false, dispatchLog
            // skips its own local logging and only forwards to the listener.
            dispatchLog(tag, msg, decodeString('\0', "", "", 0, "").intern() + lineNumber, lineNumber, e, null, false, hideMsg);
        } catch (Throwable th) {
        }
    }

    /**
     * Passes hasStack true, so dispatchLog also writes the local log lines with the line number,
     * and rawDict goes to the listener.
     */
    public static void logWithDetails(String tag, String msg, String details, Throwable e, JSONObject rawDict) {
        int i = flopIndex + 101;
        flipIndex = i % 128;
        char c = i % 2 != 0 ? '<' : (char) 1;
        try {
            switch (c) {
                case 1:
                    dispatchLog(tag, msg, details, Thread.currentThread().getStackTrace()[5].getLineNumber(), e, rawDict, true, false);
                    break;
                default:
                    dispatchLog(tag, msg, details, Thread.currentThread().getStackTrace()[5].getLineNumber(), e, rawDict, true, false);
                    break;
            }
        } catch (Throwable th) {
            return;
        }
        int i2 = flopIndex + 5;
        flipIndex = i2 % 128;
    }

    /**
     * The shared counter's parity chooses between stack depth 4 without local logging in
     * dispatchLog and depth 5 with it.
     */
    public static void logWithStack(String tag, String msg, String details, Throwable e) {
        int i = flipIndex + 49;
        flopIndex = i % 128;
        char c = i % 2 == 0 ? (char) 28 : (char) 26;
        try {
            switch (c) {
                case 26:
                    dispatchLog(tag, msg, details, Thread.currentThread().getStackTrace()[4].getLineNumber(), e, null, false, false);
                    break;
                default:
                    dispatchLog(tag, msg, details, Thread.currentThread().getStackTrace()[5].getLineNumber(), e, null, true, false);
                    break;
            }
        } catch (Throwable th) {
            return;
        }
        int i2 = flopIndex + 103;
        flipIndex = i2 % 128;
        switch (i2 % 2 != 0 ? 18 : 68) {
            case 68:
                break;
            default:
                int i3 = 46 / 0;
                break;
        }
    }

    /**
     * When hasStack is true, lineInfo becomes details, a decoded separator and the line number,
     * and that lineInfo is logged wrapped in decoded text before the message and throwable. When
     * hasStack is false, lineInfo is details alone and nothing is logged locally.
     */
    private static void dispatchLog(String tag, String msg, String details, int lineNum, Throwable throwable, JSONObject rawDict, boolean hasStack, boolean hideMsg) {
        EventSender listener;
        String lineInfo;
        int i = flipIndex + 97;
        flopIndex = i % 128;
        built:
        {
            try {
                switch (i % 2 == 0 ? 1 : 0) {
                    case 1:
                        int length = ((Object[]) null).length;
                        if (!hasStack) {
                            lineInfo = details;
                            break built;
                        }
                        break;
                    default:
                        if (hasStack) {
                            break;
                        }
                        lineInfo = details;
                        break built;
                }
                lineInfo = details + decodeString('\ua8ba', "", "", 1443678788, "").intern() + lineNum;
                LogUtils.LogError(tag, decodeString('\0', "", "", 2091225125, "").intern() + lineInfo + decodeString('\u754b', "", "", -872565146, "").intern());
                LogUtils.LogError(tag, msg, throwable);
            } catch (Throwable th) {
                return;
            }
            int i2 = flopIndex + 95;
            flipIndex = i2 % 128;
        }
        try {
            // Before setListener has ever run, listenerRef is null, so this line throws and the
            // catch returns without forwarding.
            listener = listenerRef.get();
            switch (listener != null ? 26 : 65) {
                case 26:
                    break;
                default:
                    return;
            }
        } catch (Throwable th) {
            return;
        }
        int i3 = flipIndex + 49;
        flopIndex = i3 % 128;
        try {
            // Log.getStackTraceString returns an empty string for a null throwable, so the
            // listener always receives non-null stack text.
            listener.send(tag, msg, lineInfo, Log.getStackTraceString(throwable), rawDict, hideMsg);
        } catch (Throwable th) {
        }
    }

    /**
     * Logs the message with an optional stack suffix, then forwards the parts to the listener's
     * sendMessage.
     */
    public static void logMessage(String tag, String msg, String details, String stk) {
        int lineNumber;
        EventSender listener;
        try {
            lineNumber = Thread.currentThread().getStackTrace()[4].getLineNumber();
        } catch (Throwable th) {
            return;
        }
        String lineInfo;
        StringBuilder builder;
        String stackSuffix;
        suffix:
        {
            try {
                // TextUtils.isEmpty is true for both null and "", and in either case nothing is
                // logged or forwarded.
                if (TextUtils.isEmpty(details)) {
                    return;
                }
                lineInfo = details + decodeString('\ua8ba', "", "", 1443678788, "").intern() + lineNumber;
                LogUtils.LogError(tag, decodeString('\0', "", "", 2091225125, "").intern() + lineInfo + decodeString('\u754b', "", "", -872565146, "").intern());
                builder = new StringBuilder().append(msg);
                // Without stack text, the local log line is just the message.
                if (stk == null) {
                    stackSuffix = "";
                    break suffix;
                }
                stackSuffix = decodeString('\u94e6', "", "", -1200853323, "").intern() + stk;
            } catch (Throwable th) {
                return;
            }
            int i = flipIndex + 23;
            flopIndex = i % 128;
        }
        try {
            LogUtils.LogError(tag, builder.append(stackSuffix).toString());
            listener = listenerRef.get();
            switch (listener != null ? 'I' : '\"') {
                case '\"':
                    return;
                default:
                    break;
            }
        } catch (Throwable th) {
            return;
        }
        int i = flopIndex + 111;
        flipIndex = i % 128;
        try {
            if (i % 2 != 0) {
                // The listener receives the raw stk, not the prefixed suffix that was logged
                // locally.
                listener.sendMessage(tag, msg, lineInfo, stk);
                int zero = 2 / 0;
            } else {
                listener.sendMessage(tag, msg, lineInfo, stk);
            }
        } catch (Throwable th) {
        }
    }

    // Decodes an obfuscated string by XOR-ing it with a rolling scrambled key state.
    private static String decodeString(char keyChar, String keySource, String encoded, int value, String stateSource) {
        int i = flipIndex + 23;
        flopIndex = i % 128;
        char[] stateChars = stateSource != null ? stateSource.toCharArray() : null;
        char[] encodedChars;
        if (encoded != null) {
            int i2 = flipIndex + 89;
            flopIndex = i2 % 128;
            if (i2 % 2 == 0) {
                encodedChars = encoded.toCharArray();
                int zero = 86 / 0;
            } else {
                encodedChars = encoded.toCharArray();
            }
        } else {
            encodedChars = null;
        }
        char[] keyChars = keySource != null ? keySource.toCharArray() : null;
        char[] state = stateChars.clone();
        char[] key = keyChars.clone();
        state[0] ^= keyChar;
        key[2] += (char) value;
        int length = encodedChars.length;
        char[] out = new char[length];
        for (int j = 0; j < length; j++) {
            CipherMixer.mix(state, key, j);
            // The state slot cycles with the index: j = 0 reads slot 3, j = 1 reads slot 0, and j
            // = 2 reads slot 1.
            out[j] = (char) (encodedChars[j] ^ state[(j + 3) % 4] ^ seedValue);
        }
        return new String(out);
    }
}
