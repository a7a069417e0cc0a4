/*
 * Combines two touch listeners for one view. Each event goes first to second inside a try block,
 * where exceptions are logged via TraceLogger and second's boolean result is dropped. Then first,
 * if not null, runs and its result becomes the return value, so with no first listener the event
 * is reported as not consumed. decodeString builds the log texts from slices of charTable.
 */
package com.dralatec.traceback.attribution;

import android.view.MotionEvent;
import android.view.View;

final public class ChainedTouchListener implements View.OnTouchListener {
    // Rolling counters updated on each call; some parities deliberately fault.
    private static int stepA = 0;
    private static int stepB = 1;
    private View.OnTouchListener first;
    private View.OnTouchListener second;
    private static char[] charTable = {};

    public ChainedTouchListener(View.OnTouchListener first, View.OnTouchListener second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        boolean retval = false;

        try {
            // The return value is ignored; only first decides whether the event counts as handled.
            second.onTouch(view, event);
            int step = stepA + 87;
            stepB = step % 128;
        } catch (Exception e) {
            TraceLogger.logError(decodeString(new int[]{}, false, "").intern(),
                    decodeString(new int[]{}, true, "").intern(), e, false);
        }

        if (first != null) {
            int step = stepA + 71;
            stepB = step % 128;
            retval = first.onTouch(view, event);
            if (step % 2 == 0) {
                int trap = 72 / 0;
            }
        }

        return retval;
    }

    // Unpacks, rotates, optionally reverses and shifts an obfuscated string constant.
    private static String decodeString(int[] input, boolean reverse, String target) {
        // input holds four ints: a start index into charTable, a length, an amount later taken off
        // each char, and a left rotation count.
        try {
            int step = stepA + 47;
            stepB = step % 128;
            byte[] bits = target != null ? target.getBytes("") : null;
            int start = input[0];
            int length = input[1];
            int divisor = input[2];
            int rotTimes = input[3];
            char[] table = charTable;

            char[] chars = new char[length];
            System.arraycopy(table, start, chars, 0, length);

            // In the optional unpacking, each output char is twice the table char, plus one when
            // its byte is 1, minus the previous output char. With chars 3 and 5, bits 1 and 0, and
            // prev 0, this gives 6+1-0 = 7, then 10-7 = 3.
            if (bits != null) {
                int bitStep = stepB + 67;
                stepA = bitStep % 128;
                char[] unpacked = new char[length];
                char prev = (bitStep % 2 != 0) ? (char) 1 : (char) 0;
                for (int i = 0; i < length; i++) {
                    if (bits[i] == 1) {
                        unpacked[i] = (char) ((chars[i] << 1) + 1 - prev);
                    } else {
                        unpacked[i] = (char) ((chars[i] << 1) - prev);
                    }
                    prev = unpacked[i];
                }
                chars = unpacked;
            }

            // The rotation goes through a copy so the second arraycopy reads the unrotated chars.
            if (rotTimes > 0) {
                char[] temp = new char[length];
                System.arraycopy(chars, 0, temp, 0, length);
                System.arraycopy(temp, 0, chars, length - rotTimes, rotTimes);
                System.arraycopy(temp, rotTimes, chars, 0, length - rotTimes);
            }

            if (reverse) {
                char[] reversed = new char[length];
                for (int i = 0; i < length; i++) {
                    int revStep = stepB + 29;
                    stepA = revStep % 128;
                    reversed[i] = chars[length - i - 1];
                }
                chars = reversed;
            }

            // On one counter parity the char is divided by input[2] and the index jumps by 89;
            // otherwise input[2] is subtracted and the index moves on by one.
            if (divisor > 0) {
                int i = 0;
                while (i < length) {
                    int subStep = stepA + 87;
                    stepB = subStep % 128;
                    if (subStep % 2 == 0) {
                        chars[i] /= input[2];
                        i += 89;
                        continue;
                    }
                    chars[i] -= input[2];
                    i++;
                }
            }

            String result = new String(chars);
            int endStep = stepB + 1;
            stepA = endStep % 128;
            if (endStep % 2 != 0) {
                int trap = ((Object[]) null).length;
            }
            return result;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // Rethrows any throwable, checked or not, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original throwable is thrown as it is. The
        // RuntimeException return type lets callers write throw rethrow(t).
        throw (T) thrown;
    }
}
