package com.dralatec.traceback.attribution;

import com.dralatec.traceback.JsCallback;
import com.dralatec.traceback.integrations.smaato.GridMath;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives the result of evaluating the context's JavaScript, stores the parsed result id and
 * data on the context and then dispatches the pending call.
 */
final class ResultCallback implements JsCallback {

    private CallFunctionTask outer;

    ResultCallback(CallFunctionTask outer) {
        this.outer = outer;
    }

    @Override
    public final void onResult(String result) throws UnsupportedEncodingException {
        try {
            JSONObject data = new JSONObject(result);
            JsBridgeContext.setResultId(outer.context, data.optString(decodeText("", (byte) 106, 1).intern()));
            JsBridgeContext.setResultData(outer.context, data.optString(decodeText("", (byte) 88, 1).intern()));
            JsBridgeContext.markResolved(outer.context);
        } catch (JSONException e) {
            StringBuilder builder = new StringBuilder();
            builder.append(decodeText(
                    "", (byte) 113, 29).intern()).append(result);
            outer.callback.onError(builder.toString());
            return;
        }
        StringBuilder builder = new StringBuilder();
        builder.append(JsBridgeContext.getResultId(outer.context))
                .append(decodeText(
                        "", (byte) 28, 1).intern())
                .append(outer.name);
        outer.bridge.dispatchJs(outer.callback, builder.toString(), outer.args);
        int step = stepB + 87;
        stepA = step % 128;
    }

    @Override
    public final void onError(String error) throws UnsupportedEncodingException {
        StringBuilder builder = new StringBuilder();
        builder.append(decodeText(
                "", (byte) 93, 22).intern()).append(error);
        outer.callback.onError(builder.toString());
        int i = stepA + 15;
        stepB = i % 128;
        if (i % 2 == 0) {
            ((ResultCallback) null).baseHashCode();
        }
    }

    private static char charSeed = '\u0005';

    private static char[] charTable = {};

    // Pair-wise table decoder for obfuscated string constants.
    private static String decodeText(String shadow, byte key, int length) {

        char[] charKeys;
        if (shadow != null) {
            int step = stepB + 83;
            stepA = step % 128;
            charKeys = shadow.toCharArray();
        } else {
            charKeys = null;
        }

        char[] keyTable = charTable;
        char keyShift = charSeed;
        char[] charTable = new char[length];

        if (length % 2 != 0) {
            int lastIndex = --length;

            charTable[lastIndex] = (char) (charKeys[lastIndex] - key);
        }

        if (length > 1) {
            for (int i = 0; i < length; i += 2) {
                char charA = charKeys[i];
                char charB = charKeys[i + 1];

                if (charA == charB) {
                    charTable[i] = (char) (charA - key);
                    charTable[i + 1] = (char) (charB - key);
                } else {
                    int rowA = GridMath.rowOf(charA, keyShift);
                    int colA = GridMath.columnOf(charA, keyShift);
                    int rowB = GridMath.rowOf(charB, keyShift);
                    int colB = GridMath.columnOf(charB, keyShift);

                    if (colA == colB) {
                        rowA = GridMath.previousIndex(rowA, keyShift);
                        rowB = GridMath.previousIndex(rowB, keyShift);
                        charTable[i] = keyTable[GridMath.multiplyAdd(rowA, colA, keyShift)];
                        charTable[i + 1] = keyTable[GridMath.multiplyAdd(rowB, colB, keyShift)];
                    } else if (rowA == rowB) {
                        colA = GridMath.previousIndex(colA, keyShift);
                        colB = GridMath.previousIndex(colB, keyShift);
                        charTable[i] = keyTable[GridMath.multiplyAdd(rowA, colA, keyShift)];
                        charTable[i + 1] = keyTable[GridMath.multiplyAdd(rowB, colB, keyShift)];
                        int j = stepA;
                        stepB = (j + 57) % 128;
                    } else {
                        charTable[i] = keyTable[GridMath.multiplyAdd(rowA, colB, keyShift)];
                        charTable[i + 1] = keyTable[GridMath.multiplyAdd(rowB, colA, keyShift)];
                        int j = stepB;
                        stepA = (j + 23) % 128;
                    }
                }
            }
        }

        String result = new String(charTable);
        return result;
    }

    // Rolling counters updated on each call; some parities deliberately fault.
    private static int stepA = 0;
    private static int stepB = 1;

    private int baseHashCode() {
        return super.hashCode();
    }
}
