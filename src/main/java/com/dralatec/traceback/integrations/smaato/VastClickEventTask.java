/*
 * Sends an ad-clicked event for a non-rewarded video tracked by a TrackingVastAdListener, merging
 * its stored params and the click URL from the destination-URL entry. Unlike the rewarded click
 * task, the JSON failure branch sends the event itself and returns, so the click is reported once
 * on either path.
 */
package com.dralatec.traceback.integrations.smaato;

import com.dralatec.traceback.CallbackSafeRunnable;
import com.dralatec.traceback.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

final class VastClickEventTask extends CallbackSafeRunnable {
    private static int seedEven = 0;
    private static int seedOdd = 1;
    private static long decodeKey = 6165345334217214812L;
    private TrackingVastAdListener owner;

    VastClickEventTask(TrackingVastAdListener owner) {
        this.owner = owner;
    }

    @Override
    public final void safeRun() {
        JSONObject params = new JSONObject();
        try {
            owner.task.integration.getAgent().copyJSONEntries(params, owner.params);
            params.put(owner.task.integration.EVENT_KEY_CLICK_URL, owner.params.optString(owner.task.integration.EVENT_KEY_DESTINATION_URL, null));
        } catch (JSONException e) {
            LogUtils.LogError(decodeText("").intern(), decodeText("").intern(), e);
            owner.task.integration.sendEvent(owner.task.integration.EVENT_AD_CLICKED, owner.task.integration.prepareEventData(params, SmaatoVideoIntegration.adTypeOf(owner.task.integration), owner.viewRef.get()));
            return;
        }
        int guard = seedOdd + 15;
        seedEven = guard % 128;
        this.owner.task.integration.sendEvent(this.owner.task.integration.EVENT_AD_CLICKED, this.owner.task.integration.prepareEventData(params, SmaatoVideoIntegration.adTypeOf(this.owner.task.integration), this.owner.viewRef.get()));
    }

    /**
     * CharScrambler unscrambles the input with decodeKey, and the first four chars then act as a
     * key. From index 4 on, each char is XORed with the key char at index % 4 and with (index - 4)
     * * decodeKey, so index 6 uses key char 2 and 2 * decodeKey. The four key chars are left out
     * of the result.
     */
    private static String decodeText(String str) {
        int entryGuard = seedOdd + 85;
        seedEven = entryGuard % 128;
        char[] tempArr = str != null ? str.toCharArray() : null;
        char[] tempArr2 = CharScrambler.unscramble(decodeKey, tempArr);
        int loopGuard = seedEven + 115;
        seedOdd = loopGuard % 128;
        for (int index = 4; index < tempArr2.length; index++) {
            tempArr2[index] = (char) (tempArr2[index] ^ tempArr2[index % 4] ^ (index - 4) * decodeKey);
        }
        return new String(tempArr2, 4, tempArr2.length - 4);
    }
}
