/*
 * Combines two click listeners so one view can notify both. Each click goes to second first,
 * inside a try block whose exceptions are logged through TraceLogger with texts from decodeString,
 * so a failing second listener does not block first. first then runs if it is not null; it sits
 * outside the try, so its exceptions reach the caller.
 */
package com.dralatec.traceback.attribution;

import android.view.View;

final public class ChainedClickListener implements View.OnClickListener {
    private View.OnClickListener first;
    private View.OnClickListener second;

    public ChainedClickListener(View.OnClickListener first, View.OnClickListener second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public final void onClick(View view) {
        int j = stepB + 75;
        stepA = j % 128;
        try {
            if (j % 2 != 0) {
                second.onClick(view);
                int length = ((Object[]) null).length;
            } else {
                second.onClick(view);
            }
        } catch (Exception e) {
            TraceLogger.logError(decodeString(24, true,
                    "", 6, 180).intern(),
                    decodeString(28, false, "", 21, 188).intern(), e, false);
        }
        // Only first is null-checked; a null second throws inside the try and is logged.
        if (first != null) {
            int next = stepB + 31;
            stepA = next % 128;

            first.onClick(view);
        }
    }

    private static int mask = 91;

    // Shift, rotate and optionally reverse an obfuscated string constant.
    private static String decodeString(int length, boolean reverseBuf, String input, int rotTimes, int addition) {
        // Builds a length-char string from input in three stages, each working on the output of
        // the one before.
        char[] source;
        if (input != null) {
            int step = stepA + 41;
            stepB = step % 128;
            source = input.toCharArray();
            if (step % 2 == 0) {
                ((ChainedClickListener) null).baseHashCode();
            }
        } else {
            source = null;
        }
        char target1[] = new char[length];

        // Each char becomes source[i] + addition - mask, wrapping within 16 bits.
        for (int i = 0; i < length; i++) {
            target1[i] = (char) (source[i] + addition);
            target1[i] -= mask;
        }


        // Rotates left by rotTimes: for "abcde" and rotTimes 2, the first two chars move to the
        // end, giving "cdeab".
        if (rotTimes > 0) {
            char[] temp = new char[length];
            System.arraycopy(target1, 0, temp, 0, length);
            System.arraycopy(temp, 0, target1, length - rotTimes, rotTimes);
            System.arraycopy(temp, rotTimes, target1, 0, length - rotTimes);
        }


        // Reversal comes last, after the shift and the rotation.
        if (reverseBuf) {
            int step = stepA + 59;
            stepB = step % 128;
            char[] reversed = new char[length];
            for (int i = (step % 2 == 0) ? 1 : 0; i < length; i++) {
                reversed[i] = target1[length - i - 1];
            }
            target1 = reversed;
        }

        return new String(target1);
    }

    // Rolling counters updated on each call; some parities deliberately fault.
    private static int stepA = 0;
    private static int stepB = 1;

    private int baseHashCode() {
        return super.hashCode();
    }
}
