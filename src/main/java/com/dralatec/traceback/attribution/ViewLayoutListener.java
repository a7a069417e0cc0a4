/*
 * Forwards each layout change of a watched View to LayoutBinder.onViewLayout with the bound
 * binder, and reports anything thrown there through TraceLogger instead of letting it reach the
 * framework's layout pass. decodeString rebuilds the log tag and message at runtime using
 * CharScrambler and the static factor. Counters seqA and seqB change modulo 128 on each call and
 * select branches.
 */
package com.dralatec.traceback.attribution;

import android.view.View;

import com.dralatec.traceback.integrations.smaato.CharScrambler;

final class ViewLayoutListener implements View.OnLayoutChangeListener {

    private LayoutBinder mBinder;

    ViewLayoutListener(LayoutBinder layoutBinder) {
        this.mBinder = layoutBinder;
    }

    @Override
    public final void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        int state = seqA + 43;
        seqB = state % 128;
        int parity = state % 2;
        try {
            // Only the view is passed on; the eight coordinates are dropped, so any geometry the
            // binder needs comes from the view itself.
            LayoutBinder.onViewLayout(this.mBinder, view);
            switch (parity != 0 ? 'G' : '9') {
                case 'G':
                    break;
                default:
                    int trap = 20 / 0;
                    break;
            }
        } catch (Throwable th) {
            String tag = decodeString("").intern();
            String message = decodeString("").intern();
            TraceLogger.logError(tag, message, th, false);
            return;
        }
        int exitState = seqB + 37;
        seqA = exitState % 128;
        switch (exitState % 2 != 0 ? (char) 23 : 'U') {
            case 'U':
                return;
            default:
                int length = ((Object[]) null).length;
                return;
        }
    }

    private static long factor = 270692457452565344L;

    private static int seqA = 0;

    private static int seqB = 1;

    // Deciphers the text, then removes the position-dependent mask after the 4-char header.
    private static String decodeString(String str) {
        Object obj;
        if (str == null) {
            obj = str;
        } else {
            int entryState = seqB + 119;
            seqA = entryState % 128;
            obj = str.toCharArray();
            if (entryState % 2 != 0) {
                ((Object) null).hashCode();
            }
        }
        // deciphered must be non-null and hold at least the four header chars, because its length
        // is read and the header is stripped below.
        char[] deciphered = CharScrambler.unscramble(factor, (char[]) obj);
        int state = seqA + 107;
        seqB = state % 128;
        // The first four deciphered chars serve as a repeating mask: each later char is XOR-ed
        // with deciphered[pos % 4] and with factor times its offset past the header, truncated to
        // 16 bits. For example, pos 5 uses mask char 1 and factor * 1, while pos 8 uses mask char
        // 0 and factor * 4.
        int pos = 4;
        while (pos < deciphered.length) {
            int loopState = seqB + 13;
            seqA = loopState % 128;
            long offset = pos - 4;
            deciphered[pos] = (char) (deciphered[pos] ^ deciphered[pos % 4] ^ factor * offset);
            pos++;
        }
        return new String(deciphered, 4, deciphered.length - 4);
    }
}
