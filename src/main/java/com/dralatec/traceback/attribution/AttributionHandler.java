/*
 * Receives attribution data from the Singular SDK, turns the JSON into a string map and passes it
 * to the listener, then sets the tracker's attributionSent flag so that AttributionRunnable does
 * no further requests. handle and decodeString advance static counters held in this class
 * (switchIndex, cipherIndex) and in AttributionTracker (opIndex, nextIndex), each kept in 0..127
 * by "% 128". Any Throwable inside handle is caught and sent to TraceLogger, so nothing escapes
 * back into the SDK that made the callback.
 */
package com.dralatec.traceback.attribution;

import net.singular.sdk.AttributionDataHandler;

import org.json.JSONObject;

import java.util.Map;

final class AttributionHandler implements AttributionDataHandler {

    /**
     * Set once by the constructor; it gets the converted map together with a name produced by
     * AttributionTracker.decodeString.
     */
    private AttributionCallback listener;

    AttributionHandler(AttributionTracker tracker, AttributionCallback listener) {
        this.tracker = tracker;
        this.listener = listener;
    }

    /**
     * Each call first advances the counters: cipherIndex 1 gives tmp 78, so switchIndex becomes
     * 78, and since 78 is even switchVal is false.
     */
    public final void handle(JSONObject jsonObject) {
        int tmp = cipherIndex + 77;
        switchIndex = tmp % 128;
        boolean switchVal = tmp % 2 != 0;
        try {
            Map attribution = JsonUtils.toStringMap(jsonObject);
            int step = AttributionTracker.nextIndex + 33;
            AttributionTracker.opIndex = step % 128;
            listener.onAttribution(AttributionTracker.decodeString('\uf5e9', "\0\0\0\0", "", 0, "").intern(), attribution, null);
            // This is set only after onAttribution returns without throwing, so a listener failure
            // leaves the flag false.
            tracker.attributionSent = true;
            int nextStep = AttributionTracker.nextIndex + 11;
            AttributionTracker.opIndex = nextStep % 128;
            if (nextStep % 2 != 0) {
                Object[] trap = null;
                int length = trap.length;
            }
            if (switchVal) {
                Object[] trap = null;
                int length = trap.length;
            }
        } catch (Throwable t) {
            TraceLogger.logError(decodeString(null, "", null, 127).intern(), decodeString(null, "", null, 127).intern(), t, false);
        }
    }

    private AttributionTracker tracker;
    /**
     * These statics are shared by every instance and by both methods; each counter update stores a
     * value mod 128.
     */
    private static int switchIndex = 0;private static int cipherIndex = 1;private static char[] cipherTable = {};
    /**
     * The static block sets both mode flags and the offset that decodeString subtracts from each
     * table entry.
     */
    private static boolean useAltMode = true;private static boolean reverseMode = true;private static int cipherOffset;static {
        useAltMode = true;
        reverseMode = true;
        cipherOffset = 141;
    }

    // Decodes a string by looking up reversed codes in the cipher table
    private static String decodeString(int[] codes, String byteText, String charText, int i) {
        try {
            char[] chars = null;
            if (charText != null) {
                int i2 = switchIndex + 59;
                cipherIndex = i2 % 128;
                if (i2 % 2 == 0) {
                }
                chars = charText.toCharArray();
            }

            byte[] bytes = byteText != null ? byteText.getBytes("") : null;
            char[] table = cipherTable;
            int offset = cipherOffset;
            // With useAltMode set to true by the static block, this branch is the one taken: it
            // reads bytes from the end, so for length 3 result[0] comes from bytes[2], uses each
            // byte plus i as a table index and subtracts the offset.
            if (useAltMode) {
                int length = bytes.length;
                char[] result = new char[length];
                for (int index = 0; index < length; index++) {
                    result[index] = (char) (table[bytes[length - 1 - index] + i] - offset);
                }
                return new String(result);
            } else if (reverseMode) {
                int length = chars.length;
                char[] result = new char[length];
                int i5 = cipherIndex + 9;
                switchIndex = i5 % 128;
                for (int index = 0; index < length; index++) {
                    result[index] = (char) (table[chars[length - 1 - index] - i] - offset);
                }
                return new String(result);
            } else {
                int length = codes.length;
                char[] result = new char[length];
                int index = 0;
                while (index < length) {
                    int i7 = cipherIndex + 49;
                    switchIndex = i7 % 128;
                    if (i7 % 2 != 0) {
                        result[index] = (char) (table[codes[length >> index] >>> i] * offset);
                        index += 39;
                    } else {
                        result[index] = (char) (table[codes[length - 1 - index] - i] - offset);
                        index++;
                    }
                }
                return new String(result);
            }
        } catch (Throwable t) {
            // Every failure is passed to the caller as it is, without wrapping.
            throw sneakyRethrow(t);
        }
    }

    /**
     * The cast to T is erased at runtime, so a checked exception is thrown without being declared;
     * the RuntimeException return type only lets callers write "throw".
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyRethrow(Throwable exception) throws T {
        throw (T) exception;
    }


}
