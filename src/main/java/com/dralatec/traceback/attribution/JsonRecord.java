/*
 * Wraps a JSON object that must hold a nested object and a top-level string field, and the
 * constructor throws for input that lacks them. The nested object must carry a string field and a
 * non-zero long field. Accessors read from the nested object. compareTo orders records by the
 * nested long, then by a nested int. equals and hashCode compare only the top-level string. Every
 * field name is produced by decodeString from slices of one shared char table.
 */
package com.dralatec.traceback.attribution;

import org.json.JSONException;
import org.json.JSONObject;

public final class JsonRecord implements Comparable<JsonRecord> {
    private JSONObject json; private boolean persistent;

    // Orders by timestamp, then by count.
    @Override
    public final int compareTo(JsonRecord other) {
        // Ties on readTimestamp fall through to readCount: equal timestamps with counts 2 and 3
        // give -1.
        long timestamp = readTimestamp(); long otherTimestamp = other.readTimestamp();
        if (timestamp < otherTimestamp) {
            return -1;
        }
        if (timestamp > otherTimestamp) {
            return 1;
        }
        long count = readCount(); long otherCount = other.readCount();
        if (count < otherCount) {
            return -1;
        }
        return count == otherCount ? 0 : 1;
    }

    private static long xorKey = 7319608102474971522L;
    private static char[] keyChars = {};

    public JsonRecord(JSONObject json, boolean persistent) throws JSONException {
        if (json == null) {
            throw new NullPointerException(decodeString(19, 24, '\0').intern());
        }
        // With org.json, getJSONObject, getString and getLong throw JSONException on a missing
        // key, so an absent field also makes the constructor fail.
        if (json.getJSONObject(decodeString(0, 8, '\0').intern()) == null) {
            throw new JSONException(decodeString(43, 32, '\0').intern());
        }
        if (json.getJSONObject(decodeString(0, 8, '\0').intern()).getString(decodeString(75, 4, '\ua6bf').intern()) == null) {
            throw new JSONException(decodeString(79, 24, '\u7546').intern());
        }
        // Only an exact 0 is rejected: a value of 0 throws, while 1 passes.
        if (json.getJSONObject(decodeString(0, 8, '\0').intern()).getLong(decodeString(8, 2, '\0').intern()) == 0L) {
            throw new JSONException(decodeString(103, 21, '\ue061').intern());
        }
        if (json.getString(decodeString(12, 4, '\0').intern()) == null) {
            throw new JSONException(decodeString(124, 24, '\uf670').intern());
        }
        this.json = json;
        this.persistent = persistent;
    }

    public final synchronized JSONObject getJson() {
        return this.json;
    }

    /**
     * Takes the same instance lock as getJson while JsonUtils.truncateStrings works on the object
     * with the given max.
     */
    public final synchronized void dispatch(int max) {
        if (json != null) {
            JsonUtils.truncateStrings(json, max);
        }
    }

    public final JSONObject getPayload() {
        return getJson().optJSONObject(decodeString(0, 8, '\0').intern());
    }

    private long readTimestamp() {
        return getJson().optJSONObject(decodeString(0, 8, '\0').intern()).optLong(decodeString(8, 2, '\0').intern());
    }

    private long readCount() {
        // optInt yields 0 for a missing field, and its result widens to long for compareTo.
        return getJson().optJSONObject(decodeString(0, 8, '\0').intern()).optInt(decodeString(10, 2, '\0').intern());
    }

    public final String getIdentifier() {
        return getJson().optString(decodeString(12, 4, '\0').intern());
    }

    public final String getLabel() {
        // Passing null as the fallback makes a missing label come back as null rather than an
        // empty string.
        return getJson().optJSONObject(decodeString(0, 8, '\0').intern()).optString(decodeString(16, 3, '\ueca2').intern(), null);
    }

    public final void setLabel(String label) {
        try {
            // A JSONException from put is caught and ignored, so a failed write is not reported to
            // the caller.
            getJson().optJSONObject(decodeString(0, 8, '\0').intern()).put(decodeString(16, 3, '\ueca2').intern(), label);
        } catch (JSONException e) {
        }
    }

    @Override
    public final String toString() {
        return getJson().toString();
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        // Requires the exact same class and compares only the top-level string. Two records with
        // different nested payloads but the same string are equal, which matches hashCode.
        if (other != null && this.getClass() == other.getClass()) {
            return getJson().optString(decodeString(12, 4, '\0').intern()).
                    equals(((JsonRecord) other).getJson().optString(decodeString(12, 4, '\0').intern()));
        }
        return false;
    }

    @Override
    public final int hashCode() {
        if (getJson() == null) {
            return 0;
        }
        return getJson().optString(decodeString(12, 4, '\0').intern()).hashCode();
    }

    // Decodes a string stored in keyChars.
    private static String decodeString(int start, int characterCount, char salt) {
        char[] cipherCharBuffer = new char[characterCount];
        for (int i = 0; i < characterCount; i++) {
            // Each char is the table char at start+i XOR i*xorKey XOR salt, computed as a long and
            // cut to 16 bits. At i=0 the xorKey term is zero, so only salt changes the first char.
            cipherCharBuffer[i] = (char) (keyChars[start + i] ^ i * xorKey ^ salt);
        }
        return new String(cipherCharBuffer);
    }
}
