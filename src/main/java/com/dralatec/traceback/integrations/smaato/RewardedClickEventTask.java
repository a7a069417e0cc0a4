/*
 * Sends an ad-clicked event for a rewarded video whose callbacks are tracked by a
 * TrackingRewardedVideoListener. safeRun merges the listener's stored params into a new JSONObject
 * and adds the click URL taken from the destination-URL entry. It then passes the result to
 * sendEvent, together with the integration's recorded ad type and the weakly held view. decodeText
 * builds the two strings that are logged when the JSON step fails.
 */
package com.dralatec.traceback.integrations.smaato;

import com.dralatec.traceback.CallbackSafeRunnable;
import com.dralatec.traceback.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

final class RewardedClickEventTask extends CallbackSafeRunnable {
    private static int seedEven = 0;
    private static int seedOdd = 1;
    private static int dataOffset = -757585981;
    private static int lengthBias = 54;
    private static byte[] encodedBytes = {};
    private static int charBase = -475157882;
    private TrackingRewardedVideoListener owner;

    RewardedClickEventTask(TrackingRewardedVideoListener owner) {
        this.owner = owner;
    }

    @Override
    public final void safeRun() {
        JSONObject params = new JSONObject();
        try {
            owner.task.integration.getAgent().copyJSONEntries(params, owner.params);
            // optString falls back to null when no destination URL was stored, and org.json's put
            // with a null value removes the key, so the event then carries no click URL.
            params.put(owner.task.integration.EVENT_KEY_CLICK_URL, owner.params.optString(owner.task.integration.EVENT_KEY_DESTINATION_URL, null));
        } catch (JSONException e) {
            // A JSON failure is only logged; the event below is still sent with whatever entries
            // were merged before the failure.
            LogUtils.LogError(decodeText(475157965, -55, Byte.valueOf((byte) 0).byteValue(), (short) 84, 757585981).intern(), decodeText(475157951, -55, Byte.valueOf((byte) 0).byteValue(), (short) -8, 757586007).intern(), e);
        }
        // The view may already have been collected, in which case viewRef.get() hands null to
        // prepareEventData; the ad type is the one handleAdDisplayed stored.
        this.owner.task.integration.sendEvent(this.owner.task.integration.EVENT_AD_CLICKED, this.owner.task.integration.prepareEventData(params, SmaatoVideoIntegration.adTypeOf(this.owner.task.integration), this.owner.viewRef.get()));
        int guard = seedOdd + 97;
        seedEven = guard % 128;
        if (guard % 2 != 0) {
            Object obj = null;
            obj.hashCode();
        }
    }

    private static String decodeText(int charSeed, int lengthSeed, byte xorMask, short shift, int indexSeed) {
        StringBuilder builder = new StringBuilder();
        // Both calls here pass -55 and lengthBias is 54, so length starts at -1 and the real
        // length is read from the byte data instead.
        int length = lengthSeed + lengthBias;
        boolean lengthFromData;
        if (length == -1) {
            int guard = seedEven + 77;
            seedOdd = guard % 128;
            lengthFromData = true;
        } else {
            lengthFromData = false;
        }
        if (lengthFromData) {
            int guard = seedEven + 85;
            seedOdd = guard % 128;
            if (encodedBytes != null) {
                length = (byte) (encodedBytes[dataOffset + indexSeed] + lengthBias);
            } else {
                length = (short) (((short[]) null)[dataOffset + indexSeed] + lengthBias);
            }
        }
        if (length > 0) {
            int startGuard = seedOdd + 61;
            seedEven = startGuard % 128;
            int start;
            if (startGuard % 2 != 0) {
                start = indexSeed * length / 2 << dataOffset;
            } else {
                start = indexSeed + length - 2 + dataOffset;
            }
            int extra = 0;
            if (lengthFromData) {
                int guard = seedEven + 53;
                seedOdd = guard % 128;
                extra = 1;
            }
            int position = extra + start;
            // The first char is charBase plus charSeed, wrapped to 16 bits; each later char adds a
            // shifted, XOR-masked byte to the char before it, reading bytes at falling positions.
            char current = (char) (charBase + charSeed);
            builder.append(current);
            for (int count = 1; count < length; count++) {
                if (encodedBytes != null) {
                    current = (char) (((byte) (encodedBytes[position] + shift) ^ xorMask) + current);
                    int loopGuard = seedEven + 1;
                    seedOdd = loopGuard % 128;
                } else {
                    current = (char) (((short) (((short[]) null)[position] + shift) ^ xorMask) + current);
                }
                builder.append(current);
                position--;
            }
        }
        return builder.toString();
    }
}
