package com.dralatec.traceback.integrations.smaato;

import com.smaato.soma.BaseView;
import com.smaato.soma.internal.ReceivedBanner;
import com.smaato.soma.internal.views.CustomWebView;
import com.smaato.soma.interstitial.InterstitialActivity;
import com.smaato.soma.interstitial.InterstitialBannerView;
import com.dralatec.traceback.Advertising;
import com.dralatec.traceback.LocalEvent;
import com.dralatec.traceback.LogUtils;
import com.dralatec.traceback.DralatecConnector;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The interstitial ad integration for Smaato.
 */
final class SmaatoInterstitialIntegration extends AbstractSmaatoIntegration {
    // Control-flow counters: controlFlowCounter always stays even, controlFlowSeed always odd.
    private static int controlFlowSeed = 1;
    private static long stringKey = -7266134690303221962L;
    private static char[] encodedStrings = new char[]{};
    private static int controlFlowCounter = 0;

    SmaatoInterstitialIntegration(DralatecConnector dralatecConnector) throws UnsupportedEncodingException {
        super(dralatecConnector);
    }

    public final void setupListeners() {
        controlFlowSeed = (controlFlowCounter + 67) % 128;
        getAgent().setupActivityListener(activityListenerParams());
        int i = (controlFlowSeed + 125) % 128;
        controlFlowCounter = i;
        if (i % 2 != 0) {
            ((SmaatoInterstitialIntegration) null).hashCode();
        }
    }

    public final void register() {
        registerForEvent(EVENT_INTG_AD_DISPLAYED + decodeString(1, '\u0fb8', 0).intern() + decodeString(18, '\u0000', 1).intern(), new LocalEvent() {
            public final void onEvent(JSONObject evtSpecificData, Object... triggerParams) {
                handleAdDisplayed(evtSpecificData, (CustomWebView) getParam(0, triggerParams));
            }
        });
        registerForEvent(EVENT_INTG_AD_CLICKED + decodeString(1, '\u0fb8', 0).intern() + decodeString(18, '\u0000', 1).intern(), new LocalEvent() {
            public final void onEvent(JSONObject evtSpecificData, Object... triggerParams) {
                CustomWebView customWebView = (CustomWebView) getParam(0, triggerParams);
                if (isInterstitialView(customWebView) && (getInterstitialView(customWebView) instanceof InterstitialBannerView)) {
                    getAgent().copyJSONEntries(evtSpecificData, buildBannerParams(getReceivedBanner(customWebView)));
                    sendAdEvent(EVENT_CLICK_EXTRA, evtSpecificData, Advertising.AdType.INTERSTITIAL, customWebView);
                }
            }
        });
        registerForEvent(EVENT_INTG_AD_CLOSED + decodeString(1, '\u0fb8', 0).intern() + decodeString(18, '\u0000', 1).intern(), new LocalEvent() {
            public final void onEvent(JSONObject evtSpecificData, Object... triggerParams) {
                CustomWebView customWebView = (CustomWebView) getParam(0, triggerParams);
                if (isInterstitialView(customWebView)) {
                    getAgent().copyJSONEntries(evtSpecificData, buildBannerParams(getReceivedBanner(customWebView)));
                    sendAdEvent(EVENT_AD_CLOSED, evtSpecificData, Advertising.AdType.INTERSTITIAL, customWebView);
                }
            }
        });
        int i = (controlFlowSeed + 1) % 128;
        controlFlowCounter = i;
        if (i % 2 != 0) {
            i = 86 / 0;
        }
    }

    public final void destroy() {
        controlFlowSeed = (controlFlowCounter + 71) % 128;
        getAgent().removeActivityListener(activityListenerParams());
        int i = (controlFlowSeed + 45) % 128;
        controlFlowCounter = i;
        if (i % 2 != 0) {
            int length = ((Object[]) null).length;
        }
    }

    private static JSONObject activityListenerParams() {
        JSONObject cur = new JSONObject();
        try {
            cur.put(decodeString(14, '\u0000', 19).intern(), InterstitialActivity.class.getName());
            cur.put(decodeString(14, '\u0000', 33).intern(), decodeString(18, '\u0000', 1).intern());
            cur.put(decodeString(16, '\u2990', 47).intern(), true);
        } catch (JSONException e) {
            LogUtils.LogError(decodeString(33, '\ufb32', 63).intern(), decodeString(27, '\u7e61', 96).intern(), e);
            return cur;
        }
        controlFlowCounter = (controlFlowSeed + 79) % 128;
        return cur;
    }

    final void handleAdDisplayed(JSONObject evtSpecificData, CustomWebView customWebView) {
        if (isInterstitialView(customWebView)) {
            controlFlowSeed = (controlFlowCounter + 39) % 128;
            if (getInterstitialView(customWebView) instanceof InterstitialBannerView) {
                int i = (controlFlowSeed + 11) % 128;
                controlFlowCounter = i;
                ReceivedBanner mReceivedBanner = getReceivedBanner(customWebView);
                if (i % 2 != 0) {
                    int i2 = 63 / 0;
                }
                if (mReceivedBanner != null) {
                    getAgent().copyJSONEntries(evtSpecificData, extractRichMediaParams(mReceivedBanner.getRichMediaData(), decodeString(5, '\ua8b7', 123).intern()));
                }
                sendAdEvent(EVENT_AD_DISPLAYED, evtSpecificData, Advertising.AdType.INTERSTITIAL, customWebView);
                JSONObject adParams = buildBannerParams(mReceivedBanner);
                if (adParams != null) {
                    controlFlowCounter = (controlFlowSeed + 95) % 128;
                    getAgent().copyJSONEntries(evtSpecificData, adParams);
                    sendAdEvent(EVENT_IMP_EXTRA, evtSpecificData, Advertising.AdType.INTERSTITIAL, customWebView);
                }
                BaseView baseView = getInterstitialView(customWebView);
                if (baseView != null) {
                    postOnMainThread(new ViewDisplayTask(this, baseView, evtSpecificData, customWebView));
                }
            }
        }
    }

    // Decodes a string from the encoded character table using the key and the given mask.
    private static String decodeString(int length, char mask, int offset) {
        controlFlowCounter = (controlFlowSeed + 71) % 128;
        char[] chars = new char[length];
        for (int i = 0; i < length; i++) {
            controlFlowCounter = (controlFlowSeed + 93) % 128;
            chars[i] = (char) (encodedStrings[offset + i] ^ i * stringKey ^ mask);
            controlFlowCounter = (controlFlowSeed + 35) % 128;
        }
        return new String(chars);
    }
}
