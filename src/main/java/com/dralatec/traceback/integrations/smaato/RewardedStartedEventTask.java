/*
 * Sends a video-started event for a rewarded video tracked by a TrackingRewardedVideoListener,
 * built the same way as the click event: stored params merged into a new JSONObject plus the click
 * URL from the destination-URL entry. decodeText maps input codes through the alphabet table in
 * reverse order and subtracts charShift from each result. fromBytes and fromChars choose whether
 * the codes come from the bytes of data, the chars of text or the keyOffsets array.
 */
package com.dralatec.traceback.integrations.smaato;

import com.dralatec.traceback.CallbackSafeRunnable;
import com.dralatec.traceback.LogUtils;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

final class RewardedStartedEventTask extends CallbackSafeRunnable {
    private static int seedEven = 0;
    private static int seedOdd = 1;
    private static char[] alphabet = {};
    private static boolean fromBytes = true;
    private static boolean fromChars = true;
    private static int charShift = 187;
    private TrackingRewardedVideoListener owner;

    RewardedStartedEventTask(TrackingRewardedVideoListener owner) {
        this.owner = owner;
    }

    @Override
    public final void safeRun() throws UnsupportedEncodingException {
        JSONObject params = new JSONObject();
        try {
            this.owner.task.integration.getAgent().copyJSONEntries(params, this.owner.params);
            params.put(this.owner.task.integration.EVENT_KEY_CLICK_URL, this.owner.params.optString(this.owner.task.integration.EVENT_KEY_DESTINATION_URL, null));
        } catch (JSONException e) {
            // Both log strings come from identical arguments; since fromBytes is set and this
            // class never clears it, decodeText takes the byte path and reads only data.
            LogUtils.LogError(decodeText(null, 127, null, "").intern(), decodeText(null, 127, null, "").intern(), e);
        }
        this.owner.task.integration.sendEvent(this.owner.task.integration.EVENT_VIDEO_STARTED, this.owner.task.integration.prepareEventData(params, SmaatoVideoIntegration.adTypeOf(this.owner.task.integration), this.owner.viewRef.get()));
        int guard = seedOdd + 51;
        seedEven = guard % 128;
        if (guard % 2 != 0) {
            Object obj = null;
            obj.hashCode();
        }
    }

    private static String decodeText(String text, int keyNum, int[] keyOffsets, String data) throws UnsupportedEncodingException {
        byte[] bytesData;
        if (data != null) {
            int guard = seedOdd + 55;
            seedEven = guard % 128;
            bytesData = data.getBytes("");
            int afterGuard = seedEven + 37;
            seedOdd = afterGuard % 128;
        } else {
            bytesData = null;
        }
        char[] charsText;
        if (text != null) {
            int guard = seedEven + 35;
            seedOdd = guard % 128;
            charsText = text.toCharArray();
        } else {
            charsText = null;
        }
        char[] decodedChars = alphabet;
        int shift = charShift;
        // fromBytes takes priority over fromChars; the keyOffsets path runs only when both are
        // false.
        if (!fromBytes) {
            if (fromChars) {
                int charGuard = seedOdd + 65;
                seedEven = charGuard % 128;
                int charLength = charsText.length;
                char[] charResult = new char[charLength];
                for (int index = charGuard % 2 != 0 ? 1 : 0; index < charLength; index++) {
                    // Output index i reads input index length-1-i, so the codes are reversed; with
                    // three chars, index 0 reads charsText[2]. keyNum is subtracted to reach the
                    // table slot.
                    charResult[index] = (char) (decodedChars[charsText[charLength - 1 - index] - keyNum] - shift);
                }
                return new String(charResult);
            }
            int offsetLength = keyOffsets.length;
            char[] offsetResult = new char[offsetLength];
            for (int index = 0; index < offsetLength; index++) {
                int loopGuard = seedEven + 57;
                seedOdd = loopGuard % 128;
                offsetResult[index] = (char) (decodedChars[keyOffsets[offsetLength - 1 - index] - keyNum] - shift);
            }
            return new String(offsetResult);
        }
        int byteGuard = seedOdd + 113;
        seedEven = byteGuard % 128;
        int byteLength = bytesData.length;
        char[] byteResult = new char[byteLength];
        for (int index = byteGuard % 2 != 0 ? 1 : 0; index < byteLength; index++) {
            int loopGuard = seedEven + 43;
            seedOdd = loopGuard % 128;
            // Bytes are signed, so keyNum is added rather than subtracted to lift them into the
            // table's range: a byte of -100 with keyNum 127 reads slot 27.
            byteResult[index] = (char) (decodedChars[bytesData[byteLength - 1 - index] + keyNum] - shift);
        }
        return new String(byteResult);
    }
}
