/*
 * Static helpers for deep-copying, shallow-merging, converting and length-limiting org.json
 * objects. copy picks whether copyJson drops the session-info key from the parity of a shared
 * counter, and merge forwards to mergeInto without removal. truncateStrings, truncateValue and
 * truncateArray call each other to walk nested objects and arrays, shortening strings in place.
 * Most methods advance the shared static counters flowSeed and flowIndex, so the path copy takes
 * depends on earlier calls into this class.
 */
package com.dralatec.traceback.attribution;

import com.dralatec.traceback.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class JsonUtils {
    // Counters advanced on every call; on some parities a branch deliberately throws.
    private static int flowSeed = 1;
    /**
     * Only the low 16 bits affect decode, because each XOR result is cast to char.
     */
    private static long cipherKey = 817029819772953168L;
    private static int flowIndex = 0;

    // The first char of the input keys the decoding of the remaining chars.
    private static String decode(String encoded) {
        int next = flowSeed + 61;
        flowIndex = next % 128;
        char[] chars = encoded != null ? encoded.toCharArray() : null;
        char key = chars[0];
        // The first char is only the key, so the output is one char shorter than the input.
        char[] decoded = new char[chars.length - 1];
        for (int i = 1; i < chars.length; i++) {
            next = flowIndex + 35;
            flowSeed = next % 128;
            // Each char at position i is XORed with i times the key char and with cipherKey.
            decoded[i - 1] = (char) (chars[i] ^ i * key ^ cipherKey);
        }
        return new String(decoded);
    }

    public static JSONObject copy(JSONObject json) {
        int next = flowSeed + 13;
        flowIndex = next % 128;
        JSONObject result;
        // The choice follows the counters. With the initial flowSeed of 1, next is 14, which is
        // even, so the first call keeps the session info.
        if (next % 2 != 0) {
            result = copyJson(json, true);
        } else {
            result = copyJson(json, false);
        }
        next = flowIndex + 9;
        flowSeed = next % 128;
        return result;
    }

    public static JSONObject copyJson(JSONObject json, boolean removeSessionInfo) {
        JSONObject result;
        if (json != null) {
            try {
                // Serializing and reparsing gives a deep copy, so later changes to nested values
                // in the result leave the input untouched.
                result = new JSONObject(new String(json.toString()));
                if (!removeSessionInfo) {
                    return result;
                }
                result.remove(TracebackConstants.SESSION_INFO_KEY);
                int next = flowSeed + 81;
                flowIndex = next % 128;
                return result;
            } catch (JSONException e) {
                // falls back to an empty object below
            }
        }
        // A null input, or a failed parse, yields a new empty object rather than null.
        result = new JSONObject();
        int next = flowSeed + 41;
        flowIndex = next % 128;
        if (next % 2 != 0) {
            int length = ((Object[]) null).length;
        }
        return result;
    }

    public static JSONObject merge(JSONObject dst, JSONObject src) {
        int next = flowIndex + 35;
        flowSeed = next % 128;
        JSONObject mergeResult = mergeInto(dst, src, false);
        next = flowIndex + 5;
        flowSeed = next % 128;
        if (next % 2 == 0) {
            int length = ((Object[]) null).length;
        }
        return mergeResult;
    }

    /**
     * Shallow merge into dst, which is changed and returned. Keys present in both take src's
     * value, and nested values are shared rather than copied. A null src returns dst unchanged.
     */
    public static JSONObject mergeInto(JSONObject dst, JSONObject src, boolean removeSessionInfo) {
        int next = flowIndex + 83;
        flowSeed = next % 128;
        if (src != null) {
            Iterator<String> keys = src.keys();
            while (keys.hasNext()) {
                next = flowSeed + 25;
                flowIndex = next % 128;
                String key = (String) keys.next();
                try {
                    dst.put(key, src.get(key));
                    if (next % 2 != 0) {
                        ((JsonUtils) null).hashCode();
                    }
                } catch (JSONException e) {
                    LogUtils.LogError(decode("").intern(), decode("").intern(), e);
                }
            }
            // Removal runs after the merge, so a session-info key is dropped whether it came from
            // dst or from src.
            if (removeSessionInfo) {
                next = flowIndex + 45;
                flowSeed = next % 128;
                dst.remove(TracebackConstants.SESSION_INFO_KEY);
            }
            return dst;
        }
        return dst;
    }

    public static List<String> optStringList(JSONObject jsonObject, String name, List<String> def) {
        JSONArray jsonArray = jsonObject.optJSONArray(name);
        // A missing key, or a value that is not an array, returns def as it is.
        if (jsonArray == null) {
            return def;
        }
        List<String> result = new ArrayList<>();
        int next = flowSeed + 117;
        flowIndex = next % 128;
        int i = 0;
        while (i < jsonArray.length()) {
            next = flowIndex + 113;
            flowSeed = next % 128;
            // optString turns non-string elements into strings instead of failing.
            result.add(jsonArray.optString(i));
            i++;
            next = flowIndex + 41;
            flowSeed = next % 128;
        }
        return result;
    }

    public static void truncateStrings(JSONObject object, int amount) {
        int next = flowIndex + 41;
        flowSeed = next % 128;
        try {
            // names() is a snapshot, so the puts in the loop do not disturb this iteration.
            JSONArray keys = object.names();
            if (keys != null) {
                for (int i = 0; i < keys.length(); i++) {
                    String key = keys.optString(i);
                    String truncatedValue = truncateValue(object.opt(key), amount);
                    if (truncatedValue != null) {
                        // Putting null removes the key, so empty strings are dropped from the
                        // object instead of being stored.
                        object.put(key, truncatedValue.equals("") ? null : truncatedValue);
                    }
                }
            }
        } catch (JSONException e) {
            // A JSONException stops the walk and leaves any remaining keys unprocessed.
            LogUtils.LogError(decode("").intern(), decode("").intern(), e);
            return;
        }
        next = flowIndex + 111;
        flowSeed = next % 128;
        if (next % 2 == 0) {
            ((JsonUtils) null).hashCode();
        }
    }

    private static void truncateArray(JSONArray array, int amount) throws JSONException {
        for (int i = 0; i < array.length(); i++) {
            int next = flowIndex + 41;
            flowSeed = next % 128;
            String truncatedValue = truncateValue(array.opt(i), amount);
            if (truncatedValue != null) {
                next = flowSeed + 41;
                flowIndex = next % 128;
                // Only string elements are replaced. Nested containers have already been changed
                // in place by truncateValue.
                array.put(i, truncatedValue);
            }
            next = flowIndex + 123;
            flowSeed = next % 128;
        }
    }

    /**
     * A null return means there is nothing to replace: containers are truncated in place, and
     * numbers, booleans and other values stay as they are.
     */
    private static String truncateValue(Object toTruncate, int amount) throws JSONException {
        int next = flowIndex + 49;
        flowSeed = next % 128;
        if (toTruncate instanceof JSONObject) {
            next = flowSeed + 125;
            flowIndex = next % 128;
            truncateStrings((JSONObject) toTruncate, amount);
            if (next % 2 != 0) {
                int length = ((Object[]) null).length;
            }
            return null;
        } else if (toTruncate instanceof JSONArray) {
            truncateArray((JSONArray) toTruncate, amount);
            return null;
        } else if (toTruncate instanceof String) {
            String strValue = (String) toTruncate;
            if (strValue.length() > amount) {
                // With amount 3, "abcdef" becomes "abc" followed by the decoded suffix. "abc"
                // itself is not changed.
                strValue = strValue.substring(0, amount) + decode("").intern();
            }
            return strValue;
        } else {
            return null;
        }
    }

    public static Map<String, String> toStringMap(JSONObject original) {
        Map<String, String> result = new HashMap<>();
        try {
            Iterator<String> keys = original.keys();
            while (true) {
                if (!(keys.hasNext())) {
                    return result;
                }
                int next = flowSeed + 37;
                flowIndex = next % 128;
                String key = (String) keys.next();
                // getString coerces numbers and booleans to their string form.
                result.put(key, original.getString(key));
                next = flowIndex + 41;
                flowSeed = next % 128;
            }
        } catch (JSONException e) {
            // Any failure discards the partly built map and returns null.
            return null;
        }
    }
}
