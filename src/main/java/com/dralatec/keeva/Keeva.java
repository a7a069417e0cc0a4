/*
 * Keeps string entries in one private SharedPreferences file named by the caller. Reads take a
 * fresh snapshot through getAll, filter it by key prefix, and stop at a limit. Writes and removals
 * go through an editor and apply(). The machineSalt argument is accepted but not stored.
 */
package com.dralatec.keeva;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/** A named key-value store over the app's private shared preferences. */
public final class Keeva {

    private static final String TAG = "Keeva";

    private final SharedPreferences prefs;

    /** The salt only serves encrypted entries, which this store does not keep. */
    public Keeva(Context context, String storeName, String machineSalt) {
        prefs = context.getSharedPreferences(storeName, Context.MODE_PRIVATE);
    }

    public int countForNonEncryptedQuery(String prefix) {
        // Builds the full matching map just to take its size, so the cost grows with the whole
        // preference file, not the match count.
        return getForNonEncryptedQuery(prefix, Integer.MAX_VALUE).size();
    }

    public HashMap<String, String> getForNonEncryptedQuery(String prefix) {
        return getForNonEncryptedQuery(prefix, Integer.MAX_VALUE);
    }

    /** At most limit entries whose key starts with prefix. */
    public HashMap<String, String> getForNonEncryptedQuery(String prefix, int limit) {
        HashMap<String, String> result = new HashMap<>();
        // getAll gives no defined order, so when more keys match than the limit allows, which of
        // them are kept is not fixed.
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            // Testing the size first means a limit of 0 returns an empty map and the loop stops as
            // soon as the map is full.
            if (result.size() >= limit) {
                break;
            }
            // Values stored as ints, booleans, floats, longs or sets are skipped even when the key
            // matches; an empty prefix matches every key.
            if (entry.getKey().startsWith(prefix) && entry.getValue() instanceof String) {
                result.put(entry.getKey(), (String) entry.getValue());
            }
        }
        return result;
    }

    public String getForNonEncryptedKey(String key) {
        // Returns null for a missing key; SharedPreferences throws ClassCastException when the key
        // holds a non-string value.
        return prefs.getString(key, null);
    }

    public void removeForNonEncryptedKey(String key) {
        // apply() updates the in-memory copy at once and writes to disk later, so a read right
        // after sees the removal.
        prefs.edit().remove(key).apply();
    }

    public void putForNonEncryptedKey(String key, String value) {
        // Only the key is logged, never the value.
        if (KeevaConfig.logDebug) {
            Log.d(TAG, "put " + key);
        }
        prefs.edit().putString(key, value).apply();
    }
}
