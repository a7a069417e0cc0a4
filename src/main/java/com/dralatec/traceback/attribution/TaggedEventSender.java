/*
 * Posts a named event through LocalEventManager with an empty JSON payload plus a caller-supplied
 * object, where the name joins EventType.EVENT_PREFIX, a decoded string and the tag fixed at
 * construction. decodeString rebuilds string constants at runtime by mixing a key block and a step
 * block with CipherMixer and XOR-ing with the encoded chars and the static factor. counterA and
 * counterB change modulo 128 on each call and select branches.
 */
package com.dralatec.traceback.attribution;

import android.content.Context;

import com.dralatec.traceback.LocalEventManager;
import com.dralatec.traceback.LogUtils;
import com.dralatec.traceback.integrations.smaato.CipherMixer;

import org.json.JSONObject;

public final class TaggedEventSender {
    private Context context;

    private String tag;

    public TaggedEventSender(Context context, String tag) {
        // Holds the application context rather than the given one, so a shorter-lived Context such
        // as an Activity is not retained.
        this.context = context.getApplicationContext();
        this.tag = tag;
    }

    protected final void postEvent(Object obj) {
        String logTag = decodeString('\0', "", "", 997572102, "").intern();
        String logMessage = decodeString('\0', "", "", 0, "").intern();
        LogUtils.LogDebug(logTag, logMessage);
        String eventName = EventType.EVENT_PREFIX + decodeString('\uca37', "", "", -1673514230, "").intern() + this.tag;
        // The payload is always a fresh empty JSONObject; obj travels as a separate argument to
        // post.
        LocalEventManager.post(this.context, eventName, new JSONObject(), obj);
        int state = counterA + 51;
        counterB = state % 128;
        switch (state % 2 != 0 ? '?' : 26) {
            case '?':
                return;
            default:
                ((Object) null).hashCode();
                return;
        }
    }

    /**
     * Only the low 16 bits of factor affect decoding, because each result is cast to char.
     */
    private static long factor = 2601490351288042944L;

    private static int counterA = 0;

    private static int counterB = 1;

    // Decodes a string constant by mixing two key blocks and XOR-ing them with the encoded chars.
    private static String decodeString(char keyMask, String stepText, String encoded, int stepOffset, String keyText) {
        int state = counterA + 11;
        counterB = state % 128;
        // keyText, stepText and encoded are null-checked here, yet keyChars and stepChars are
        // cloned and encodedChars' length read unconditionally, so all three must be non-null;
        // keyText needs at least one char and stepText at least three.
        char[] keyChars = keyText != null ? keyText.toCharArray() : null;
        char[] encodedChars = encoded != null ? encoded.toCharArray() : null;
        char[] stepChars;
        if (stepText == null) {
            stepChars = null;
        } else {
            int entryState = counterB + 17;
            counterA = entryState % 128;
            stepChars = stepText.toCharArray();
            int exitState = counterA + 73;
            counterB = exitState % 128;
        }
        char[] keyBlock = keyChars.clone();
        char[] stepBlock = stepChars.clone();
        // Per-call tweaks: keyMask is XOR-ed into the first key char and stepOffset added to the
        // third step char, so one key text can decode different constants.
        keyBlock[0] ^= keyMask;
        stepBlock[2] += (char) stepOffset;
        int length = encodedChars.length;
        char[] result = new char[length];
        int pos = 0;
        while (pos < length) {
            int loopState = counterB + 43;
            counterA = loopState % 128;
            switch (loopState % 2 != 0 ? (char) 13 : 5) {
                case 13:
                    CipherMixer.mix(keyBlock, stepBlock, pos);
                    result[pos] = (char) ((keyBlock[(pos << 3) << 4] ^ encodedChars[pos]) + factor);
                    pos += 123;
                    break;
                default:
                    CipherMixer.mix(keyBlock, stepBlock, pos);
                    // CipherMixer.mix first advances both blocks for this pos; the key index then
                    // cycles as (pos + 3) % 4, e.g. pos 0 reads keyBlock[3] and pos 1 reads
                    // keyBlock[0].
                    result[pos] = (char) (keyBlock[(pos + 3) % 4] ^ encodedChars[pos] ^ factor);
                    pos++;
                    break;
            }
        }
        return new String(result);
    }
}
