package com.dralatec.traceback.attribution;

import android.media.MediaPlayer;

import com.dralatec.traceback.integrations.smaato.GridMath;

public final class ListenerChain implements MediaPlayer.OnCompletionListener {

    private static int branchCounter = 0;
    private static int branchSeed = 1;
    private static char[] dict = {};
    private static char mask = 5;

    private MediaPlayer.OnCompletionListener secondListener;
    private MediaPlayer.OnCompletionListener firstListener;

    /**
     * Constructs a <code>MediaPlayer.OnCompletionListener</code> that chains two listeners together:
     * <code>secondListener</code> is notified first (its exceptions are logged), then
     * <code>firstListener</code> if it is not <code>null</code>.
     */
    public ListenerChain(MediaPlayer.OnCompletionListener firstListener, MediaPlayer.OnCompletionListener secondListener) {
        this.secondListener = firstListener;
        this.firstListener = secondListener;
    }

    @Override
    public final void onCompletion(MediaPlayer mediaPlayer) {
        int _next = branchCounter + 111;
        branchSeed = _next % 128;

        try {
            firstListener.onCompletion(mediaPlayer);
        } catch (Exception e) {
            String _decodeString1 = decodeString("", (byte) 112, 29).intern();
            String _decodeString2 = decodeString("", (byte) 79, 33).intern();
            TraceLogger.logError(_decodeString1, _decodeString2, e, false);
        }
        if (secondListener != null) {
            int _next1 = branchCounter + 9;
            branchSeed = _next1 % 128;
            if (_next1 % 2 != 0) {
                secondListener.onCompletion(mediaPlayer);
            } else {
                secondListener.onCompletion(mediaPlayer);
                throw null;
            }
        }
    }

    /**
     * Decodes an obfuscated string with a digraph substitution over <code>dict</code>.
     */
    private static String decodeString(String str, byte shift, int length) {
        int _next = branchSeed + 1;
        branchCounter = _next % 128;
        if (_next % 2 != 0) {
            throw null;
        }
        char[] cryptoByteArray = str != null ? str.toCharArray() : null;

        char[] alphabet = dict;
        char gridKey = mask;
        char[] originalArray = new char[length];
        if (length % 2 != 0) {
            length--;
            originalArray[length] = (char) (cryptoByteArray[length] - shift);
        }
        if (length > 1) {
            int _next1 = branchCounter + 113;
            branchSeed = _next1 % 128;

            for (int index = 0; index < length; index += 2) {
                int _next2 = branchSeed + 1;
                branchCounter = _next2 % 128;

                char first = cryptoByteArray[index];
                char second = cryptoByteArray[index + 1];
                if (first == second) {
                    originalArray[index] = (char) (first - shift);
                    originalArray[index + 1] = (char) (second - shift);
                } else {
                    int column1 = GridMath.columnOf(first, gridKey);
                    int row1 = GridMath.rowOf(first, gridKey);
                    int column2 = GridMath.columnOf(second, gridKey);
                    int row2 = GridMath.rowOf(second, gridKey);
                    if (row1 == row2) {
                        int shifted1 = GridMath.previousIndex(column1, gridKey);
                        int shifted2 = GridMath.previousIndex(column2, gridKey);
                        originalArray[index] = alphabet[GridMath.multiplyAdd(shifted1, row1, gridKey)];
                        originalArray[index + 1] = alphabet[GridMath.multiplyAdd(shifted2, row2, gridKey)];
                    } else if (column1 != column2) {
                        originalArray[index] = alphabet[GridMath.multiplyAdd(column1, row2, gridKey)];
                        originalArray[index + 1] = alphabet[GridMath.multiplyAdd(column2, row1, gridKey)];
                    } else {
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
