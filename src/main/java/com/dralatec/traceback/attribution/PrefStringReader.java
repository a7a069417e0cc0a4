/*
 * Returns a string read from the app's SharedPreferences and caches it in static fields so later
 * calls skip the work. On the first call, readStoredValue probes for a class by name and records
 * one of three marker strings depending on the branch taken and whether the probe threw. It reads
 * the preference only when that marker equals one specific value. Every name, key and marker comes
 * from decodeChars, which builds each string by shifting characters, rotating the array and
 * optionally reversing it.
 */
package com.dralatec.traceback.attribution;

import android.content.Context;

public final class PrefStringReader {
    private static int toggleIndex = 0;
    private static int offsetKey = 25;
    private static int slotIndex = 1;
    /**
     * Holds the preference string once it has been found; null means it has not been read yet or
     * the key was absent.
     */
    private static String cachedValue = null;
    /**
     * Holds the result of the one-time class probe; once it is non-null, the probe is never run
     * again.
     */
    private static String cachedMarker = null;

    static {
        int counter = toggleIndex + 79;
        slotIndex = counter % 128;
        switch (counter % 2 == 0 ? 26 : 12) {
            case 26:
                int length = ((Object[]) null).length;
                break;
            default:
                break;
        }
    }

    // Probes for a class once, then loads and caches the stored preference value when the marker matches.
    public static String readStoredValue(Context context) {
        // A non-null cachedValue short-circuits everything, so only the first successful lookup
        // touches SharedPreferences.
        switch (cachedValue == null ? 0 : 1) {
            case 1:
                break;
            default:
                switch (cachedMarker == null ? 0 : 1) {
                    case 0:
                        int counter = toggleIndex + 3;
                        slotIndex = counter % 128;
                        int parity = counter % 2;
                        // Any throwable inside this block, whether from Class.forName or from
                        // decoding, falls through to the catch and sets the fallback marker
                        // instead.
                        try {
                            if (parity == 0) {
                                Class.forName(decodeChars(117, false,
                                        "",
                                        107, 90).intern());
                                cachedMarker = decodeChars(3, true, "", 3, 32362).intern();
                            } else {
                                Class.forName(decodeChars(25, true,
                                        "",
                                        13, 121).intern());
                                cachedMarker = decodeChars(4, false, "", 4, 137).intern();
                            }
                        } catch (Throwable e) {
                            cachedMarker = decodeChars(5, true, "", 3, 129).intern();
                        }
                        break;
                    default:
                        break;
                }
                // The preference is read only when the marker matches the value assigned after the
                // second probe succeeds, since both calls use the same decode arguments.
                switch (cachedMarker.equals(decodeChars(4, false, "", 4, 137).intern()) ? 1 : 0) {
                    case 0:
                        break;
                    default:
                        // Mode 0 is Context.MODE_PRIVATE. A missing key returns null, which leaves
                        // cachedValue null, so the next call reads the preference again while
                        // keeping the cached marker.
                        cachedValue = context.getSharedPreferences(decodeChars(8, true, "", 4,
                                129).intern(), 0).getString(decodeChars(4, true, "", 2, 134).intern(), null);
                        break;
                }
                break;
        }
        String value = cachedValue;
        int counter = slotIndex + 79;
        toggleIndex = counter % 128;
        return value;
    }

    // Decodes an obfuscated string: shifts each char by the key, rotates by the given amount and optionally reverses it.
    private static String decodeChars(int count, boolean reversed, String source, int rotate, int key) {
        Object src;
        switch (source != null ? 1 : 0) {
            case 1:
                src = source.toCharArray();
                break;
            default:
                src = source;
                break;
        }
        // A null source leaves chars null, so the loop throws as soon as count is above zero.
        char[] chars = (char[]) src;
        char[] out = new char[count];
        int idx = 0;
        while (idx < count) {
            int tmp = slotIndex + 85;
            toggleIndex = tmp % 128;
            if (tmp % 2 != 0) {
                out[idx] = (char) (key >>> chars[idx]);
                out[idx] -= offsetKey;
                idx += 87;
            } else {
                // Each character is the source character plus key minus offsetKey (25); for
                // example, 'a' (97) with key 3 gives 97 + 3 - 25 = 75.
                out[idx] = (char) (chars[idx] + key);
                out[idx] -= offsetKey;
                idx++;
            }
        }
        // Rotation requires rotate to be at most count, otherwise System.arraycopy throws.
        if (rotate > 0) {
            int tmp = toggleIndex + 99;
            slotIndex = tmp % 128;
            if (tmp % 2 == 0) {
                char[] copy = new char[count];
                System.arraycopy(out, 0, copy, 0, count);
                System.arraycopy(copy, 0, out, count % rotate, rotate);
                System.arraycopy(copy, rotate, out, 0, count >>> rotate);
            } else {
                char[] copy = new char[count];
                System.arraycopy(out, 0, copy, 0, count);
                // This branch moves the first rotate characters to the end; with count 5 and
                // rotate 2, "abcde" becomes "cdeab".
                System.arraycopy(copy, 0, out, count - rotate, rotate);
                System.arraycopy(copy, rotate, out, 0, count - rotate);
            }
        }
        char[] result;
        // Reversal fills a new array from the back, so "cdeab" becomes "baedc".
        if (reversed) {
            result = new char[count];
            int j = 0;
            while (true) {
                switch (j < count ? 1 : 0) {
                    case 0:
                        int tmp2 = slotIndex + 125;
                        toggleIndex = tmp2 % 128;
                        break;
                    default:
                        result[j] = out[count - j - 1];
                        j++;
                        continue;
                }
                break;
            }
        } else {
            result = out;
        }
        // The result is not interned here, and every caller interns it.
        return new String(result);
    }
}
