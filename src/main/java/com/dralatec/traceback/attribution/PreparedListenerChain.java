/*
 * Forwards MediaPlayer's prepared callback to two listeners in turn. The primary listener is
 * optional and is skipped when null, and an exception from it propagates and skips the secondary
 * listener. Any exception from the secondary listener is caught and logged, so it never reaches
 * MediaPlayer.
 */
package com.dralatec.traceback.attribution;

import android.media.MediaPlayer;
import android.media.MediaPlayer.OnPreparedListener;

import com.dralatec.traceback.integrations.smaato.CipherMixer;

public final class PreparedListenerChain implements OnPreparedListener {

    private OnPreparedListener primaryListener;
    private OnPreparedListener secondaryListener;

    public PreparedListenerChain(OnPreparedListener primaryListener, OnPreparedListener secondaryListener) {
        this.primaryListener = primaryListener;
        this.secondaryListener = secondaryListener;
    }

    /**
     * Executes the listener chain.
     *
     * @param mediaPlayer the prepared player
     */
    @Override
    public final void onPrepared(MediaPlayer mediaPlayer) {
        if (primaryListener != null) {
            primaryListener.onPrepared(mediaPlayer);
        }
        // The secondary listener is not null-checked, so a null one raises a NullPointerException
        // that this catch logs like any other failure.
        try {
            secondaryListener.onPrepared(mediaPlayer);
        } catch (Exception e) {
            TraceLogger.logError(decodeLiteral('\u059b', "", "", -1808181375, "").intern(), decodeLiteral('\u1702', "", "", -1205216015, "").intern(), e, false);
        }
    }

    /**
     * Decodes an obfuscated string literal.
     */
    private static String decodeLiteral(char lengthMask, String prefix, String suffix, int offset, String result) {
        char[] stringModifiers = result != null ? result.toCharArray() : null;
        char[] entropy = suffix.toCharArray();
        char[] index = prefix.toCharArray();
        char[] tag = stringModifiers.clone();
        char[] pool = index.clone();
        tag[0] ^= lengthMask;
        pool[2] += (char) offset;
        int stringLength = entropy.length;
        char[] temp = new char[stringLength];

        for (int i = 0; i < stringLength; i++) {
            CipherMixer.mix(tag, pool, i);
            temp[i] = (char) (entropy[i] ^ tag[(i + 3) % 4] ^ translationKey);
        }

        return new String(temp);
    }

    private static final long translationKey = -7496831411278201356L;
}
