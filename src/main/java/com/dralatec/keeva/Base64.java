/*
 * Encodes bytes through the platform android.util.Base64, keeping the standard alphabet and
 * padding.
 */
package com.dralatec.keeva;

/** Base64 without line breaks, so that the result fits inside a JSON string. */
public final class Base64 {
    public static String encode(byte[] data) {
        return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
    }
}
