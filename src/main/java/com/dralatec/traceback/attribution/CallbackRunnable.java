/*
 * Delivers the outcome of one script evaluation back to the Java caller that asked for it. It
 * removes the callback registered under the id from the bridge's shared callbacks map, so each id
 * is answered at most once. It then routes the result string to onError or onResult depending on a
 * prefix produced by decryptString. decryptString builds text by indexing the static table with
 * the input characters taken in reverse and shifted by the offset, then subtracting base.
 */
package com.dralatec.traceback.attribution;

import com.dralatec.traceback.JsCallback;
import com.dralatec.traceback.SafeRunnable;

import java.io.UnsupportedEncodingException;

final class CallbackRunnable extends SafeRunnable {
    private static char[] table = {};
    private static boolean useBytes = true;
    private static boolean useChars = true;
    private static int base = 168;

    private JsInterface jsInterface;

    private String version;

    private String result;

    CallbackRunnable(JsInterface jsInterface, String version, String result) {
        this.jsInterface = jsInterface;
        this.version = version;
        this.result = result;
    }

    @Override
    public final void safeRun() throws UnsupportedEncodingException {
        // Removing the entry instead of reading it means a second result for the same id finds
        // null and is ignored, and an unknown id is dropped silently.
        JsCallback jsCallback = jsInterface.bridge.callbacks.remove(version);
        if (jsCallback != null) {
            // Results carrying the error prefix are reported as errors without the prefix
            if (result != null && result.startsWith(decryptString(null, "", null, 127).intern())) {
                jsCallback.onError(result.substring(decryptString(null, "", null, 127).intern().length()));
                return;
            }
            jsCallback.onResult(result);
        }
    }

    /**
     * Chooses one of three inputs by the static flags: bytesText when useBytes is set, else
     * charsText when useChars is set, else codes. Each input is read from last to first, so output
     * position i comes from input position length - 1 - i.
     */
    private static String decryptString(int[] codes, String bytesText, String charsText, int offset) throws UnsupportedEncodingException {
        char[] chars;
        if (charsText != null) {
            chars = charsText.toCharArray();
        } else {
            chars = null;
        }
        byte[] bytes;
        if (bytesText != null) {
            bytes = bytesText.getBytes("ISO-8859-1");
        } else {
            bytes = null;
        }
        char[] lookup = table;
        int shift = base;
        if (useBytes) {
            int length = bytes.length;
            char[] out = new char[length];
            for (int i = 0; i < length; i++) {
                out[i] = (char) (lookup[bytes[length - 1 - i] + offset] - shift);
            }
            return new String(out);
        }
        if (useChars) {
            int length = chars.length;
            char[] out = new char[length];
            for (int i = 0; i < length; i++) {
                out[i] = (char) (lookup[chars[length - 1 - i] - offset] - shift);
            }
            return new String(out);
        }
        int length = codes.length;
        char[] out = new char[length];
        for (int i = 0; i < length; i++) {
            out[i] = (char) (lookup[codes[length - 1 - i] - offset] - shift);
        }
        return new String(out);
    }
}
