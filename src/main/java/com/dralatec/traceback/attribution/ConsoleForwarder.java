/*
 * Mirrors console output from the bridge's WebView into the debug log. Both console hooks funnel
 * into logConsole, which joins the level, message, line and source with separator strings from
 * decryptString, and then defer to WebChromeClient's own handling. The ConsoleMessage hook
 * prefixes the message level, while the older three-argument hook passes an empty level.
 */
package com.dralatec.traceback.attribution;

import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;

import com.dralatec.traceback.LogUtils;
import com.dralatec.traceback.integrations.smaato.CipherMixer;

final class ConsoleForwarder extends WebChromeClient {
    private static char mask = '\u9d96';
    private JsBridge bridge;

    ConsoleForwarder(JsBridge bridge) {
        this.bridge = bridge;
    }

    @Override
    public final boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        logConsole(new StringBuilder().append(consoleMessage.messageLevel()).append(decryptString('\u7111', "\0\0\0\0", "", -1326418534, "").intern()).toString(), consoleMessage.sourceId(), consoleMessage.lineNumber(), consoleMessage.message());
        // Returning the superclass result keeps WebChromeClient's default answer about whether the
        // message was handled.
        return super.onConsoleMessage(consoleMessage);
    }

    @Override
    public final void onConsoleMessage(String message, int lineNumber, String sourceId) {
        logConsole("", sourceId, lineNumber, message);
        super.onConsoleMessage(message, lineNumber, sourceId);
    }

    private static void logConsole(String level, String source, int line, String message) {
        LogUtils.LogDebug(decryptString('\ue7d9', "\0\0\0\0", "", 0, "").intern(), new StringBuilder().append(level).append(message).append(decryptString('\ue8a9', "\0\0\0\0", "", 186628515, "").intern()).append(line).append(decryptString('\uf487', "\0\0\0\0", "", -1660910419, "").intern()).append(source).toString());
    }

    /**
     * Clones seed and key so the caller's arrays are never changed. It xors salt into the first
     * state char and adds offset to the third key char. Then, for each position i, CipherMixer.mix
     * advances state and counter, and the encoded char is xored with state[(i + 3) % 4] and mask.
     */
    private static String decryptString(char salt, String key, String encoded, int offset, String seed) {
        char[] seedChars;
        char[] encodedChars;
        char[] keyChars;
        if (seed != null) {
            seedChars = seed.toCharArray();
        } else {
            seedChars = null;
        }
        if (encoded != null) {
            encodedChars = encoded.toCharArray();
        } else {
            encodedChars = null;
        }
        if (key != null) {
            keyChars = key.toCharArray();
        } else {
            keyChars = null;
        }
        char[] state = seedChars.clone();
        char[] counter = keyChars.clone();
        state[0] ^= salt;
        counter[2] += (char) offset;
        int length = encodedChars.length;
        char[] result = new char[length];
        for (int i = 0; i < length; i++) {
            CipherMixer.mix(state, counter, i);
            result[i] = (char) (encodedChars[i] ^ state[(i + 3) % 4] ^ mask);
        }
        return new String(result);
    }
}
