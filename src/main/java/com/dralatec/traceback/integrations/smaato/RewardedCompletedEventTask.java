package com.dralatec.traceback.integrations.smaato;

import com.dralatec.traceback.CallbackSafeRunnable;
import com.dralatec.traceback.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

final class RewardedCompletedEventTask extends CallbackSafeRunnable {
    private static int seedEven = 0;
    private static int seedOdd = 1;
    private static char[] alphabet = {};
    private static char gridSize = '\u0005';
    private TrackingRewardedVideoListener owner;

    RewardedCompletedEventTask(TrackingRewardedVideoListener owner) {
        this.owner = owner;
    }

    @Override
    public final void safeRun() {
        JSONObject params = new JSONObject();
        try {
            this.owner.task.integration.getAgent().copyJSONEntries(params, this.owner.params);
            params.put(this.owner.task.integration.EVENT_KEY_CLICK_URL, this.owner.params.optString(this.owner.task.integration.EVENT_KEY_DESTINATION_URL, null));
        } catch (JSONException e) {
            LogUtils.LogError(decodeText(26, "", Byte.valueOf((byte) 87).byteValue()).intern(), decodeText(22, "", Byte.valueOf((byte) 45).byteValue()).intern(), e);
            this.owner.task.integration.sendEvent(this.owner.task.integration.EVENT_VIDEO_COMPLETED, this.owner.task.integration.prepareEventData(params, SmaatoVideoIntegration.adTypeOf(this.owner.task.integration), this.owner.viewRef.get()));
            return;
        }
        int guard = seedOdd + 29;
        seedEven = guard % 128;
        this.owner.task.integration.sendEvent(this.owner.task.integration.EVENT_VIDEO_COMPLETED, this.owner.task.integration.prepareEventData(params, SmaatoVideoIntegration.adTypeOf(this.owner.task.integration), this.owner.viewRef.get()));
    }

    private static String decodeText(int length, String text, byte offset) {
        char[] charsText;
        if (text != null) {
            int guard = seedEven + 69;
            seedOdd = guard % 128;
            if (guard % 2 == 0) {
                charsText = text.toCharArray();
                int unused = ((Object[]) null).length;
            } else {
                charsText = text.toCharArray();
            }
        } else {
            charsText = null;
        }
        char[] decodedChars2 = alphabet;
        char hash = gridSize;
        char[] decodedChars = new char[length];
        if (length % 2 != 0) {
            length--;
            decodedChars[length] = (char) (charsText[length] - offset);
        }
        if (length > 1) {
            int decodedCharPos = 0;
            while (decodedCharPos < length) {
                int guard = seedOdd + 31;
                seedEven = guard % 128;
                char first;
                char second;
                if (guard % 2 != 0) {
                    first = charsText[decodedCharPos];
                    second = charsText[decodedCharPos << 1];
                } else {
                    first = charsText[decodedCharPos];
                    second = charsText[decodedCharPos + 1];
                }
                if (first == second) {
                    decodedChars[decodedCharPos] = (char) (first - offset);
                    decodedChars[decodedCharPos + 1] = (char) (second - offset);
                } else {
                    int high = GridMath.rowOf(first, hash);
                    int low = GridMath.columnOf(first, hash);
                    int high2 = GridMath.rowOf(second, hash);
                    int low2 = GridMath.columnOf(second, hash);
                    if (low == low2) {
                        int columnGuard = seedOdd + 47;
                        seedEven = columnGuard % 128;
                        int row = GridMath.previousIndex(high, hash);
                        int row2 = GridMath.previousIndex(high2, hash);
                        int key = GridMath.multiplyAdd(row, low, hash);
                        int key2 = GridMath.multiplyAdd(row2, low2, hash);
                        decodedChars[decodedCharPos] = decodedChars2[key];
                        decodedChars[decodedCharPos + 1] = decodedChars2[key2];
                    } else if (high == high2) {
                        int column = GridMath.previousIndex(low, hash);
                        int column2 = GridMath.previousIndex(low2, hash);
                        int key = GridMath.multiplyAdd(high, column, hash);
                        int key2 = GridMath.multiplyAdd(high2, column2, hash);
                        decodedChars[decodedCharPos] = decodedChars2[key];
                        decodedChars[decodedCharPos + 1] = decodedChars2[key2];
                    } else {
                        int key = GridMath.multiplyAdd(high, low2, hash);
                        int key2 = GridMath.multiplyAdd(high2, low, hash);
                        decodedChars[decodedCharPos] = decodedChars2[key];
                        decodedChars[decodedCharPos + 1] = decodedChars2[key2];
                    }
                }
                decodedCharPos += 2;
            }
        }
        String result = new String(decodedChars);
        int exitGuard = seedEven + 41;
        seedOdd = exitGuard % 128;
        if (exitGuard % 2 == 0) {
            Object obj = null;
            obj.hashCode();
        }
        return result;
    }
}
