/*
 * Holds the state shared by calls made through a JsBridge: the function-name string given at
 * construction, plus a result id, result data and resolved flag that ResultCallback fills in.
 * callFunction wraps each call in a CallFunctionTask. That task evaluates the function-name string
 * first while the context is unresolved and otherwise dispatches straight away. Static package
 * accessors give CallFunctionTask and ResultCallback access to the fields.
 */
package com.dralatec.traceback.attribution;

import com.dralatec.traceback.JsCallback;
import com.dralatec.traceback.JsContext;

public final class JsBridgeContext implements JsContext {

    /**
     * When null, callFunction queues nothing and the callback is never called.
     */
    private JsBridge dispatcher;

    String resultId;
    String functionName;
    String resultData;
    /**
     * Set only by markResolved and not cleared here; once true, every later CallFunctionTask skips
     * evaluation and dispatches with the stored resultId.
     */
    boolean resolved;

    public JsBridgeContext(JsBridge dispatcher, String functionName) {
        this.dispatcher = dispatcher;
        this.functionName = functionName;
    }

    /**
     * Each static accessor reads or writes one field and also advances the shared stepA/stepB
     * counters; the setters return the value they stored.
     */
    static String setResultId(JsBridgeContext context, String value) {
        int step = stepA + 35;
        stepB = step % 128;
        context.resultId = value;
        if (step % 2 == 0) {
            ((JsBridgeContext) null).baseHashCode();
        }
        return value;
    }

    static boolean isResolved(JsBridgeContext context) {
        int step = stepB + 29;
        stepA = step % 128;
        boolean value = context.resolved;
        if (step % 2 != 0) {
            ((JsBridgeContext) null).baseHashCode();
        }
        int next = stepA + 19;
        stepB = next % 128;
        return value;
    }

    static String getFunctionName(JsBridgeContext context) {
        int step = stepA + 35;
        stepB = step % 128;
        String value = context.functionName;
        int next = stepB + 111;
        stepA = next % 128;
        return value;
    }

    static String setResultData(JsBridgeContext context, String value) {
        int step = stepA + 119;
        stepB = step % 128;
        context.resultData = value;
        int next = stepB + 49;
        stepA = next % 128;
        return value;
    }

    static String getResultId(JsBridgeContext context) {
        int step = stepA + 47;
        stepB = step % 128;
        String value = context.resultId;
        if (step % 2 == 0) {
            int length = ((Object[]) null).length;
        }
        int next = stepA + 101;
        stepB = next % 128;
        return value;
    }

    /**
     * Called by ResultCallback after a parsed result has been stored; it always returns true.
     */
    static boolean markResolved(JsBridgeContext context) {
        int step = stepB + 7;
        stepA = step % 128;
        context.resolved = true;
        int next = stepA + 33;
        stepB = next % 128;
        return true;
    }

    @Override
    public final void callFunction(final JsCallback callback, final String name, final Object... args) {
        int step = stepA + 61;
        stepB = step % 128;
        JsBridge bridge = dispatcher;
        // Queues the task through the bridge's runOnMainThread; args reach the task unchanged.
        if (bridge != null) {
            bridge.runOnMainThread(new CallFunctionTask(this, bridge, callback, name, args));
        }
        int next = stepB + 61;
        stepA = next % 128;
    }

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder();
        // resultId and resultData sit between three decoded text pieces; a null field appears as
        // "null" through StringBuilder.
        builder.append(decodeString((short) 53, 2117008001, -316326438, (byte) 0, -49).intern()).append(resultId)
                .append(decodeString((short) -17, 2117007985, -316326429, (byte) 0, -58).intern())
                .append(resultData)
                .append(decodeString((short) -50, 2117007968, -316326429, (byte) 0, -58).intern());
        String text = builder.toString();
        int step = stepB + 13;
        stepA = step % 128;
        if (step % 2 != 0) {
            ((JsBridgeContext) null).baseHashCode();
        }
        return text;
    }
    private static byte[] keyTable = {};
    private static int charBase = -2117007927;
    private static int keyShift = 59;
    private static int keyOffset = 316326438;

    // Decodes an obfuscated string constant; each character is derived from the previous one.
    private static String decodeString(short delta, int base, int offset, byte mask, int length) {
        StringBuilder builder = new StringBuilder();
        // The char count is length plus keyShift. Only when that sum equals -1 is the count read
        // from keyTable at keyOffset + offset instead.
        int count = length + keyShift;
        boolean fromTable = (count == -1);
        if (fromTable) {
            if (keyTable != null) {
                count = (byte) (keyTable[keyOffset + offset] + keyShift);
            } else {
                count = (short) (((short[]) null)[keyOffset + offset] + keyShift);
            }
        }
        // A count of zero or less gives an empty string.
        if (count > 0) {
            // keyTable is read backwards from startPos, one entry for each char after the first.
            int startPos = keyOffset + (offset + count - 2);
            if (fromTable) {
                int step = stepB + 35;
                stepA = step % 128;
                startPos++;
            }
            // The first char is charBase + base, wrapped in int arithmetic and cut to 16 bits.
            char currentChar = (char) (charBase + base);
            builder.append(currentChar);
            for (int i = 1; i < count; i++) {
                int step = stepA + 39;
                stepB = step % 128;
                if (step % 2 == 0) {
                    ((JsBridgeContext) null).baseHashCode();
                }
                if (keyTable != null) {
                    // Each later char is the previous one plus the table entry shifted by delta,
                    // wrapped to a byte and then XORed with mask.
                    currentChar = (char) ((((byte) (keyTable[startPos] + delta)) ^ mask) + currentChar);
                } else {
                    currentChar = (char) ((((short) (((short[]) null)[startPos]
                            + delta)) ^ mask) + currentChar);
                }
                builder.append(currentChar);
                startPos--;
            }
        }
        String result = builder.toString();
        int step = stepA + 39;
        stepB = step % 128;
        return result;
    }

    // Rolling counters updated on each call; some parities deliberately fault.
    static int stepA = 0;
    static int stepB = 1;

    private int baseHashCode() {
        return super.hashCode();
    }
}
