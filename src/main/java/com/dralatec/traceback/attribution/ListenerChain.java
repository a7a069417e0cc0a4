/*
 * Lets one media-player completion event reach two listeners. onCompletion calls secondListener
 * first, and any Exception it throws is caught and handed to TraceLogger.logError with a tag and
 * message built by decodeString, so firstListener, when not null, still runs afterwards.
 * decodeString rebuilds text by reading characters in pairs and mapping each pair through GridMath
 * row, column and index helpers onto dict, with mask as the grid parameter. branchCounter and
 * branchSeed are static, so every instance shares them, and each call updates them modulo 128.
 */
package com.dralatec.traceback.attribution;

import android.media.MediaPlayer;

import com.dralatec.traceback.integrations.smaato.GridMath;

public final class ListenerChain implements MediaPlayer.OnCompletionListener {

    private static int branchCounter = 0;
    private static int branchSeed = 1;
    /**
     * dict is the alphabet that grid positions index into, and mask is passed to every GridMath
     * call as the grid parameter.
     */
    private static char[] dict = {};
    private static char mask = 5;

    /**
     * firstListener may be null and is then skipped, but secondListener is called with no null
     * check.
     */
    private MediaPlayer.OnCompletionListener firstListener;
    private MediaPlayer.OnCompletionListener secondListener;

    /**
     * Constructs a <code>MediaPlayer.OnCompletionListener</code> that chains two listeners together:
     * <code>secondListener</code> is notified first (its exceptions are logged), then
     * <code>firstListener</code> if it is not <code>null</code>.
     */
    public ListenerChain(MediaPlayer.OnCompletionListener firstListener, MediaPlayer.OnCompletionListener secondListener) {
        this.firstListener = firstListener;
        this.secondListener = secondListener;
    }

    @Override
    public final void onCompletion(MediaPlayer mediaPlayer) {
        int step = branchCounter + 111;
        branchSeed = step % 128;

        // The exception is logged rather than rethrown, so a failure in secondListener does not
        // stop firstListener from being notified.
        try {
            secondListener.onCompletion(mediaPlayer);
        } catch (Exception e) {
            String tag = decodeString("", (byte) 112, 29).intern();
            String message = decodeString("", (byte) 79, 33).intern();
            TraceLogger.logError(tag, message, e, false);
        }
        if (firstListener != null) {
            int nextStep = branchCounter + 9;
            branchSeed = nextStep % 128;
            if (nextStep % 2 != 0) {
                firstListener.onCompletion(mediaPlayer);
            } else {
                firstListener.onCompletion(mediaPlayer);
                throw null;
            }
        }
    }

    /**
     * Decodes an obfuscated string with a digraph substitution over <code>dict</code>.
     */
    private static String decodeString(String str, byte shift, int length) {
        int step = branchSeed + 1;
        branchCounter = step % 128;
        if (step % 2 != 0) {
            throw null;
        }
        char[] cryptoByteArray = str != null ? str.toCharArray() : null;

        char[] alphabet = dict;
        char gridKey = mask;
        char[] originalArray = new char[length];
        // With an odd length the last character has no partner and is only shifted back by shift.
        // For example, length 33 decodes index 32 alone and pairs indices 0 to 31.
        if (length % 2 != 0) {
            length--;
            originalArray[length] = (char) (cryptoByteArray[length] - shift);
        }
        if (length > 1) {
            int nextStep = branchCounter + 113;
            branchSeed = nextStep % 128;

            for (int index = 0; index < length; index += 2) {
                int lastStep = branchSeed + 1;
                branchCounter = lastStep % 128;

                char first = cryptoByteArray[index];
                char second = cryptoByteArray[index + 1];
                // A pair of identical characters skips the grid and is only shifted back by shift.
                if (first == second) {
                    originalArray[index] = (char) (first - shift);
                    originalArray[index + 1] = (char) (second - shift);
                } else {
                    int column1 = GridMath.columnOf(first, gridKey);
                    int row1 = GridMath.rowOf(first, gridKey);
                    int column2 = GridMath.columnOf(second, gridKey);
                    int row2 = GridMath.rowOf(second, gridKey);
                    // When both characters share a row, each column steps to its previous index
                    // within that row.
                    if (row1 == row2) {
                        int shifted1 = GridMath.previousIndex(column1, gridKey);
                        int shifted2 = GridMath.previousIndex(column2, gridKey);
                        originalArray[index] = alphabet[GridMath.multiplyAdd(shifted1, row1, gridKey)];
                        originalArray[index + 1] = alphabet[GridMath.multiplyAdd(shifted2, row2, gridKey)];
                    } else if (column1 != column2) {
                        originalArray[index] = alphabet[GridMath.multiplyAdd(column1, row2, gridKey)];
                        originalArray[index + 1] = alphabet[GridMath.multiplyAdd(column2, row1, gridKey)];
                    } else {
                        // When both characters share a column, each row steps to its previous
                        // index within that column.
                        int shifted1 = GridMath.previousIndex(row1, gridKey);
                        int shifted2 = GridMath.previousIndex(row2, gridKey);
                        originalArray[index] = alphabet[GridMath.multiplyAdd(column1, shifted1, gridKey)];
                        originalArray[index + 1] = alphabet[GridMath.multiplyAdd(column2, shifted2, gridKey)];
                    }
                }
            }
        }

        return new String(originalArray);
    }
}
