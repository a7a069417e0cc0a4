/*
 * Posts advertising events through LocalEventManager, each carrying a JSON payload built from an
 * ad object, its ad type and an info string. The public post methods build a payload with
 * buildAdJson or buildBaseJson and send it under an EventType constant bound to the stored
 * Context; buildAdJson starts from buildBaseJson's object and adds to it. The static counters seqA
 * and seqB are updated modulo 128 throughout and in postAdEvent pick which post overload runs, but
 * they never enter a payload. Log tag and message text come from decodeString at runtime.
 */
package com.dralatec.traceback.attribution;

import android.content.Context;

import com.dralatec.traceback.Advertising;
import com.dralatec.traceback.LocalEventManager;
import com.dralatec.traceback.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public final class AdEventPoster {
    /**
     * Context handed to every LocalEventManager.post call; kept exactly as given, not converted to
     * the application context.
     */
    private Context mContext;

    public AdEventPoster(Context context) {
        this.mContext = context;
    }

    /**
     * Sends two events for one ad: the identity payload as AD_OBJECT_EVENT first, then the fuller
     * payload with the info string as AD_DETAILS_EVENT, so buildBaseJson runs twice and the hash
     * code is read twice.
     */
    public final void postAdEvents(Object obj, Advertising.AdType adType, String str) {
        int state = seqA + 11;
        seqB = state % 128;
        LocalEventManager.post(this.mContext, EventType.AD_OBJECT_EVENT, buildBaseJson(obj, adType));
        LocalEventManager.post(this.mContext, EventType.AD_DETAILS_EVENT, buildAdJson(obj, adType, str));
        int exitState = seqB + 117;
        seqA = exitState % 128;
    }

    public final void postAdEvent(Object obj, Advertising.AdType adType, String str) {
        int state = seqB + 101;
        seqA = state % 128;
        // An odd counter sum takes the default branch, which uses the post overload with an extra
        // one-element Object array; an even sum uses the three-argument overload. For example,
        // seqB 0 gives state 101, which is odd, so the default branch runs.
        switch (state % 2 != 0 ? (char) 24 : 31) {
            case 31:
                LocalEventManager.post(this.mContext, EventType.AD_EVENT, buildAdJson(obj, adType, str));
                break;
            default:
                LocalEventManager.post(this.mContext, EventType.AD_EVENT, buildAdJson(obj, adType, str), new Object[1]);
                break;
        }
        int exitState = seqB + 99;
        seqA = exitState % 128;
    }

    /**
     * Same payload as postAdEvent; only the event type differs, here AD_STATUS_EVENT.
     */
    public final void postAdStatus(Object obj, Advertising.AdType adType, String str) {
        int state = seqA + 83;
        seqB = state % 128;
        LocalEventManager.post(this.mContext, EventType.AD_STATUS_EVENT, buildAdJson(obj, adType, str));
        int exitState = seqB + 19;
        seqA = exitState % 128;
    }

    // Identifies the ad object by its hash code and records its ad type, if any.
    private static JSONObject buildBaseJson(Object obj, Advertising.AdType adType) {
        JSONObject json = new JSONObject();
        try {
            // The object id is the hex form of obj.hashCode(), e.g. hash 255 gives "ff"; obj must
            // be non-null, since the NullPointerException would not be caught by the JSONException
            // handler below.
            json.put(EventType.KEY_OBJECT_ID, Integer.toHexString(obj.hashCode()));
            String typeKey = EventType.KEY_AD_TYPE;
            Integer typeValue;
            // For a null adType the value stays null, and org.json's put with a null value removes
            // the key, so the payload simply has no ad-type entry.
            switch (adType != null ? 'I' : 'V') {
                case 'I':
                    int state = seqB + 71;
                    seqA = state % 128;
                    switch (state % 2 == 0 ? (char) 0 : 'M') {
                        case 0:
                            // The int from getValue() is boxed to Integer so that the null and
                            // non-null cases share the single put call below.
                            typeValue = adType.getValue();
                            break;
                        default:
                            typeValue = adType.getValue();
                            int length = ((Object[]) null).length;
                            break;
                    }
                    break;
                default:
                    int otherState = seqA + 71;
                    seqB = otherState % 128;
                    typeValue = null;
                    break;
            }
            json.put(typeKey, typeValue);
            json.put(EventType.KEY_LABEL, decodeString(new int[0], 10).intern());
        } catch (JSONException e) {
            String tag = decodeString(new int[0], 29).intern();
            String message = decodeString(new int[0], 25).intern();
            LogUtils.LogError(tag, message, e);
        }
        return json;
    }

    /**
     * Adds the info string and the package-name advertiser-id type on top of the base payload; a
     * null str leaves the info key absent under org.json put rules.
     */
    private static JSONObject buildAdJson(Object obj, Advertising.AdType adType, String str) {
        int state = seqA + 119;
        seqB = state % 128;
        JSONObject json = buildBaseJson(obj, adType);
        try {
            json.put(EventType.KEY_AD_INFO, str);
            json.put(EventType.KEY_ADVERTISER_ID_TYPE, Advertising.AdvertiserIdType.PACKAGE_NAME.getValue());
        } catch (JSONException e) {
            String tag = decodeString(new int[0], 29).intern();
            String message = decodeString(new int[0], 29).intern();
            LogUtils.LogError(tag, message, e);
            // On failure the partly filled object is returned early, skipping the counter update
            // below.
            return json;
        }
        int exitState = seqB + 95;
        seqA = exitState % 128;
        return json;
    }

    /**
     * Template whose clone is passed as the key to BlockCipher.processBlock on each decodeString
     * call.
     */
    private static int[] emptyInts = {};

    /**
     * seqA and seqB start non-negative and are only ever set to a sum modulo 128, so both stay
     * within 0..127.
     */
    private static int seqA = 0;

    private static int seqB = 1;

    // Decodes a string constant stored as enciphered blocks of two ints.
    private static String decodeString(int[] data, int length) {
        char[] block = new char[4];
        // Each input int supplies two chars, its high and low 16 bits, so out holds twice
        // data.length chars; length must not exceed that or new String throws.
        char[] out = new char[(data.length << 1)];
        int[] key = emptyInts.clone();
        int pos = 0;
        int state = seqB + 113;
        seqA = state % 128;
        // Works on blocks of two ints (four chars), so data.length must be even or data[pos + 1]
        // goes out of bounds; a four-int array yields two blocks and eight chars.
        while (pos < data.length) {
            block[0] = (char) (data[pos] >> 16);
            block[1] = (char) data[pos];
            block[2] = (char) (data[pos + 1] >> 16);
            block[3] = (char) data[pos + 1];
            int loopState = seqA + 75;
            seqB = loopState % 128;
            BlockCipher.processBlock(block, key, false);
            out[pos << 1] = block[0];
            out[(pos << 1) + 1] = block[1];
            out[(pos << 1) + 2] = block[2];
            out[(pos << 1) + 3] = block[3];
            pos += 2;
            int exitState = seqB + 19;
            seqA = exitState % 128;
        }
        return new String(out, 0, length);
    }
}
