/*
 * Runnable that AttributionInitializer.start posts to the main thread to hand a stored referrer to
 * the listener once. If one is saved, it builds a map holding the raw string under one key plus
 * every pair parseParams found, reports it with a label and a null third argument, then clears the
 * stored value so a later run does nothing.
 */
package com.dralatec.traceback.attribution;

import android.content.Context;

import com.dralatec.traceback.SafeRunnable;

import java.util.HashMap;
import java.util.Map;

final class ReferrerTask extends SafeRunnable {

    private AttributionCallback listener;
    private Context context;
    private AttributionInitializer owner;
    private static long xorKey = -7459920420778241166L;

    ReferrerTask(AttributionInitializer initializer, Context context, AttributionCallback listener) {
        this.owner = initializer;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public final void safeRun() {
        String referrer = AttributionInitializer.savedReferrer(context);
        if (referrer != null) {
            Map referrerParams = new HashMap();
            referrerParams.put(decode("").intern(), referrer);
            referrerParams.putAll(AttributionInitializer.parseParamsInline(referrer));
            listener.onAttribution(decode("").intern(), referrerParams, null);
            AttributionInitializer.saveReferrer(context, null);
        }
    }

    // The first char of the input is the per-string key for the rest
    private static String decode(String obj) {
        char[] charArray = obj != null ? obj.toCharArray() : null;
        char first = charArray[0];
        char[] decoded = new char[charArray.length - 1];
        for (int i = 1; i < charArray.length; i++) {
            // Each output char combines the first char times position i with the char there and
            // xorKey, keeping the low 16 bits.
            decoded[i - 1] = (char) (((first * i) ^ charArray[i]) ^ xorKey);
        }
        String decodedString = new String(decoded);
        return decodedString;
    }
}
