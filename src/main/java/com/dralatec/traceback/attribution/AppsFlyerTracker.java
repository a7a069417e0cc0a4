/*
 * Registers an AppsFlyer conversion listener when started. On each successful conversion result it
 * flattens every value to a string and hands the map to the AttributionCallback, together with the
 * AppsFlyer UID as the device id. The failure and app-open callbacks are empty, so a lookup that
 * fails never reports to the callback. addAppsFlyerUid is a separate static helper that stamps the
 * same UID into an outgoing JSON object.
 */
package com.dralatec.traceback.attribution;

import android.content.Context;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/** Attribution from AppsFlyer: its conversion data, reported with the AppsFlyer id. */
final class AppsFlyerTracker implements AttributionSource {

    /**
     * The source name passed as the first argument of onAttribution.
     */
    static final String SOURCE = "AppsFlyer";
    static final String KEY_UID = "appsFlyerUid";

    @Override
    public final void start(final Context context, final AttributionCallback callback) {
        AppsFlyerLib.getInstance().registerConversionListener(context, new AppsFlyerConversionListener() {
            @Override
            public void onConversionDataSuccess(Map<String, Object> conversionData) {
                Map<String, String> data = new HashMap<>();
                for (Map.Entry<String, Object> entry : conversionData.entrySet()) {
                    // String.valueOf turns a null value into the text "null" and nested maps or
                    // lists into their toString form, so the callback always gets a flat string
                    // map.
                    data.put(entry.getKey(), String.valueOf(entry.getValue()));
                }
                // The UID is read at delivery time, not at start, from the same singleton the
                // listener was registered on.
                callback.onAttribution(SOURCE, data, AppsFlyerLib.getInstance().getAppsFlyerUID(context));
            }

            @Override
            public void onConversionDataFail(String error) {
            }

            @Override
            public void onAppOpenAttribution(Map<String, String> data) {
            }

            @Override
            public void onAttributionFailure(String error) {
            }
        });
    }

    static void addAppsFlyerUid(Context context, JSONObject json) throws JSONException {
        // Overwrites any value already stored under KEY_UID.
        json.put(KEY_UID, AppsFlyerLib.getInstance().getAppsFlyerUID(context));
    }
}
