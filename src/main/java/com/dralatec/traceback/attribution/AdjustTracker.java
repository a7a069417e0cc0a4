/*
 * Polls the Adjust SDK's default instance on the main looper every five seconds until it has an
 * attribution. The attribution's fields then go into a string map, which is passed with the Adjust
 * device id to the callback, and the handler and task are dropped. decodeChars builds the strings
 * the class passes on from a static character table and a four-number descriptor.
 */
package com.dralatec.traceback.attribution;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.dralatec.traceback.LogUtils;
import com.dralatec.traceback.SafeRunnable;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public final class AdjustTracker implements AttributionSource {
    /**
     * The source characters that decodeChars copies from, using arr[0] as the start and arr[1] as
     * the length.
     */
    private static char[] table = new char[]{};
    Runnable pollTask;
    Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Read under the AdjustTracker.class lock before each reschedule; while true, a null
     * attribution leads to another try.
     */
    boolean polling = true;

    @Override
    public final void start(Context context, final AttributionCallback callback) {
        // Each run makes one check and either reports or schedules the next check.
        this.pollTask = new SafeRunnable() {
            @Override
            public final void safeRun() {
                try {
                    AdjustAttribution adjustAttribution = Adjust.getDefaultInstance().getAttribution();
                    if (adjustAttribution != null) {
                        callback.onAttribution(decodeChars("", new int[]{}, true).intern(), AdjustTracker.fieldsToMap(adjustAttribution), AdjustTracker.getAdid());

                        // Clearing both fields ends the cycle, so the callback fires at most once
                        // per start.
                        handler = null;
                        pollTask = null;
                    } else {
                        synchronized (AdjustTracker.class) {
                            if (polling) {
                                // Retries every 5000 ms: if attribution appears at 12 s, the
                                // checks at 0, 5 and 10 s find nothing, and the one at 15 s
                                // reports.
                                handler.postDelayed(pollTask, 5000L);
                            }
                        }
                    }
                } catch (Throwable ignored) {
                }
            }
        };
        // The first check is posted, not run, so start returns at once from any thread; pollTask
        // is assigned before this post, so the posted runnable sees it.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    AdjustTracker.this.handler.post(AdjustTracker.this.pollTask);
                } catch (Throwable ignored) {
                }
            }
        });
    }

    /**
     * Only the class's own declared fields, static ones included, are read; inherited ones are
     * not.
     */
    static Map<String, String> fieldsToMap(Object o) {
        Map<String, String> map = new HashMap<String, String>();
        Field[] fields = o.getClass().getDeclaredFields();
        int count = fields.length;

        for (int index = 0; index < count; ++index) {
            Field field = fields[index];

            try {
                // Fields that field.get cannot read without setAccessible, or whose value is not a
                // String, throw here and are left out of the map.
                if (field.get(o) != null) {
                    map.put(field.getName(), (String) field.get(o));
                }
            } catch (Exception ignored) {
            }
        }
        return map;
    }

    /**
     * Any failure from the Adjust call is logged and becomes null, which the caller passes on as
     * the device id.
     */
    static String getAdid() throws UnsupportedEncodingException {
        try {
            return Adjust.getAdid();
        } catch (Throwable e) {
            LogUtils.LogError(decodeChars("", new int[]{}, false).intern(), decodeChars("", new int[]{}, false).intern(), e);
            return null;
        }
    }

    /**
     * Decodes a string from the obfuscated character table.
     */
    static String decodeChars(String str, int[] arr, boolean reverse) throws UnsupportedEncodingException {
        byte[] bytes;
        if (str != null) {
            // ISO-8859-1 turns each char into exactly one byte, so bytes[j] lines up with position
            // j; bytes must hold at least offset entries.
            bytes = str.getBytes("ISO-8859-1");
        } else {
            bytes = null;
        }

        char[] chars;

        // arr must hold at least four numbers: the start in table, the length, the amount
        // subtracted from each char, and the rotation.
        int primary = arr[0];
        int offset = arr[1];
        int checksum = arr[2];
        int shift = arr[3];

        // Copies table[primary] through table[primary + offset - 1].
        System.arraycopy(table, primary, (chars = new char[offset]), 0, offset);

        if (bytes != null) {
            // Decode
            char previous = '\0';
            char[] decoded = new char[offset];

            for (int j = 0; j < offset; ++j) {
                // Each output char is twice the input char minus the previous output, plus 1 where
                // the byte is 1; previous starts at 0. With chars {5, 7} and bytes {1, 0}: 11 - 0
                // = 11, then 14 - 11 = 3.
                if (bytes[j] == 1) {
                    decoded[j] = (char) ((chars[j] << 1) + 1 - previous);
                } else {
                    decoded[j] = (char) ((chars[j] << 1) - previous);
                }

                previous = decoded[j];
            }

            chars = decoded;
        }

        // Shift chars
        if (shift > 0) {
            char[] copy = new char[offset];
            System.arraycopy(chars, 0, copy, 0, offset);
            System.arraycopy(copy, 0, chars, offset - shift, shift);
            System.arraycopy(copy, shift, chars, 0, offset - shift);
        }

        // Reverse chars
        if (reverse) {
            char[] reversed = new char[offset];

            for (int j = 0; j < offset; ++j) {
                reversed[j] = chars[offset - j - 1];
            }
            chars = reversed;
        }

        // Subtract the offset value from every char
        if (checksum > 0) {
            // The loop body is empty and the update clause subtracts arr[2] from each char; char
            // arithmetic wraps, so 100 minus 3 gives 97.
            for (int j = 0; j < offset; chars[j] -= arr[2], ++j) {
            }
        }

        return new String(chars);
    }
}
