/*
 * Runs one JavaScript snippet in the bridge's WebView and arranges for its result to reach the
 * given callback. safeRun registers the callback under a fresh random UUID before touching the
 * WebView. It then either fails at once with the stored initError when no WebView exists, or loads
 * a URL built from a prefix and JsBridge.buildScript, so the page can report back under that id. A
 * null or empty script does nothing, and the callback is never called.
 */
package com.dralatec.traceback.attribution;

import android.text.TextUtils;

import com.dralatec.traceback.JsCallback;
import com.dralatec.traceback.SafeRunnable;

import java.io.UnsupportedEncodingException;
import java.util.UUID;

final class EvaluateRunnable extends SafeRunnable {
    private static int base = 191;
    private JsBridge bridge;
    private JsCallback callback;
    private String script;

    EvaluateRunnable(JsBridge bridge, String script, JsCallback callback) {
        this.bridge = bridge;
        this.script = script;
        this.callback = callback;
    }

    @Override
    public final void safeRun() throws UnsupportedEncodingException {
        if (!TextUtils.isEmpty(this.script)) {
            String randomUUID = UUID.randomUUID().toString();
            this.bridge.callbacks.put(randomUUID, this.callback);
            if (this.bridge.webView == null) {
                // The entry is removed again so the map does not keep a callback that no script
                // will ever answer.
                this.bridge.callbacks.remove(randomUUID);
                this.callback.onError(decryptString(28, false, "", 14, 279).intern() + this.bridge.initError);
                return;
            }
            this.bridge.webView.loadUrl(decryptString(11, true, "", 10, 294).intern() + JsBridge.buildScript(randomUUID, this.script));
        }
    }

    /**
     * Adds shift minus base to each of the first length chars, rotates the result left by
     * rotation, and reverses it unless keepOrder is set. Example: with length 4 and rotation 1,
     * [a,b,c,d] becomes [b,c,d,a], and reversing gives [a,d,c,b].
     */
    private static String decryptString(int length, boolean keepOrder, String encoded, int rotation, int shift) {
        char[] encodedChars;
        if (encoded != null) {
            encodedChars = encoded.toCharArray();
        } else {
            encodedChars = null;
        }
        char[] cArr = new char[length];
        for (int i = 0; i < length; i++) {
            cArr[i] = (char) (encodedChars[i] + shift);
            cArr[i] -= base;
        }
        // Rotate left by the given amount
        if (rotation > 0) {
            char[] copy = new char[length];
            System.arraycopy(cArr, 0, copy, 0, length);
            System.arraycopy(copy, 0, cArr, length - rotation, rotation);
            System.arraycopy(copy, rotation, cArr, 0, length - rotation);
        }
        if (!keepOrder) {
            char[] reversed = new char[length];
            for (int i = 0; i < length; i++) {
                reversed[i] = cArr[length - i - 1];
            }
            cArr = reversed;
        }
        return new String(cArr);
    }
}
