/*
 * Carries one function call from a JsBridgeContext to its JsBridge. If the context is not yet
 * resolved, the context's function-name string goes to the bridge for evaluation, and a
 * ResultCallback holding this task finishes the call. Otherwise the call target is built from the
 * result id, a decoded separator and the function name, and dispatched with the callback and
 * arguments. The stepA/stepB counters are static, so all instances share them.
 */
package com.dralatec.traceback.attribution;

import com.dralatec.traceback.JsCallback;
import com.dralatec.traceback.SafeRunnable;

/**
 * Calls a function on the WebView. If the context has not been resolved yet, the context's
 * JavaScript is evaluated first and a {@link ResultCallback} completes the call.
 */
final class CallFunctionTask extends SafeRunnable {

    /**
     * These fields are package-visible because ResultCallback reads context, bridge, callback,
     * name and args through its reference to this task.
     */
    final JsBridgeContext context;
    final JsBridge bridge;
    final JsCallback callback;

    final String name;
    final Object[] args;

    CallFunctionTask(JsBridgeContext context, JsBridge bridge,
                     JsCallback callback, String name, Object[] args) {
        this.context = context;
        this.bridge = bridge;
        this.callback = callback;
        this.name = name;
        this.args = args;
    }

    @Override
    public final void safeRun() {
        int step = stepB;
        stepA = (step + 51) % 128;
        // The resolved flag picks the path: an unresolved context must get its result id from an
        // evaluation before any dispatch can be built.
        final boolean currentResolved = JsBridgeContext.isResolved(context);

        if (!currentResolved) {
            String javascript = JsBridgeContext.getFunctionName(context);

            final JsCallback jsCallback = new ResultCallback(CallFunctionTask.this);
            bridge.runOnMainThread(new EvaluateRunnable(bridge, javascript, jsCallback));
        } else {
            StringBuilder builder = new StringBuilder();
            builder.append(JsBridgeContext.getResultId(context)).append(decodeChars(new int[]{
                    904770175,
                    -676364338}, 1).intern()).append(name);
            bridge.dispatchJs(callback, builder.toString(), args);
            stepA = (stepB + 61) % 128;
        }
    }


    // Decodes an obfuscated string constant packed as pairs of ints.
    private static String decodeChars(int[] keys, int length) {
        int j = stepA;
        stepB = (j + 59) % 128;

        Object decoded = new char[4];
        // Each pair of ints fills four chars, so the buffer holds twice keys.length chars. With
        // two keys that is four chars, of which only the first length are kept.
        char[] buffer = new char[keys.length << 1];
        int shifts[];

        {
            // The clone gives processBlock its own copy of the static table.
            shifts = safeTable.clone();
        }
        for (int i = 0; i < keys.length; i += 2) {
            stepA = (stepB + 91) % 128;
            ((char[]) decoded)[0] = (char) (keys[i] >> 16);
            ((char[]) decoded)[1] = (char) keys[i];
            ((char[]) decoded)[2] = (char) (keys[i + 1] >> 16);
            ((char[]) decoded)[3] = (char) keys[i + 1];
            BlockCipher.processBlock(((char[]) decoded), shifts, false);
            buffer[i << 1] = ((char[]) decoded)[0];
            buffer[(i << 1) + 1] = ((char[]) decoded)[1];
            buffer[(i << 1) + 2] = ((char[]) decoded)[2];
            buffer[(i << 1) + 3] = ((char[]) decoded)[3];
        }

        String result = new String(buffer, 0, length);
        return result;
    }

    // Rolling counters updated on each call.
    private static int stepA = 0;
    private static int stepB = 1;

    private static int safeTable[] = {};
}
