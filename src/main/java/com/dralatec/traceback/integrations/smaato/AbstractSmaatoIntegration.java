/*
 * Base for the Smaato adapters. It climbs from a SOMA CustomWebView to its parent BaseView and
 * that view's ReceivedBanner, and turns banner, rich-media or URL data into JSON parameters. It
 * then tags event data with the ad type, the network's display name and a view identity before
 * sending it through the connector base class. The lookups chain: getReceivedBanner goes through
 * getInterstitialView, and sendAdEvent goes through prepareEventData. A null view or banner yields
 * null at each step rather than an exception.
 */
package com.dralatec.traceback.integrations.smaato;

import android.net.Uri;
import android.view.View;
import android.view.ViewParent;

import com.dralatec.traceback.Advertising;
import com.dralatec.traceback.DralatecConnector;
import com.dralatec.traceback.attribution.ConnectorAdapterBase;
import com.dralatec.traceback.attribution.EventType;
import com.smaato.soma.BaseView;
import com.smaato.soma.internal.ReceivedBanner;
import com.smaato.soma.internal.views.CustomWebView;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/** What the Smaato adapters share: finding the SOMA view and ad behind a web view, and building their events. */
abstract class AbstractSmaatoIntegration extends ConnectorAdapterBase {

    AbstractSmaatoIntegration(DralatecConnector connector) throws UnsupportedEncodingException {
        super(connector);
    }

    /** Whether the web view shows an ad of a SOMA view. */
    final boolean isInterstitialView(CustomWebView view) {
        return getInterstitialView(view) != null;
    }

    /**
     * Only the direct parent counts: a web view nested deeper inside a BaseView yields null, and
     * so does a null view.
     */
    final BaseView getInterstitialView(CustomWebView view) {
        ViewParent parent = view == null ? null : view.getParent();
        return parent instanceof BaseView ? (BaseView) parent : null;
    }

    final ReceivedBanner getReceivedBanner(CustomWebView view) {
        BaseView baseView = getInterstitialView(view);
        return baseView == null ? null : baseView.getReceivedBanner();
    }

    /** The ad's own data, or null without an ad. */
    final JSONObject buildBannerParams(ReceivedBanner banner) {
        if (banner == null) {
            return null;
        }
        try {
            // putOpt skips a null click URL, so a banner without one gives an empty object rather
            // than null.
            return new JSONObject().putOpt(EVENT_KEY_DESTINATION_URL, banner.getClickUrl());
        } catch (JSONException e) {
            return null;
        }
    }

    /** The object under key in the ad's rich-media JSON, or null. */
    final JSONObject extractRichMediaParams(String richMediaData, String key) {
        // An empty or null string and malformed JSON all give null, as does a key that is absent
        // or whose value is not an object.
        if (richMediaData == null || richMediaData.isEmpty()) {
            return null;
        }
        try {
            return new JSONObject(richMediaData).optJSONObject(key);
        } catch (JSONException e) {
            return null;
        }
    }

    /** The query parameters of url, as a JSON object under key. */
    final JSONObject parseUrlParams(String url, String key) throws JSONException {
        // getQueryParameter returns the first value of a repeated name, so later duplicates are
        // dropped; for example "?a=1&b=2&a=3" gives {key:{a:"1",b:"2"}}.
        Uri uri = Uri.parse(url);
        JSONObject params = new JSONObject();
        for (String name : uri.getQueryParameterNames()) {
            params.put(name, uri.getQueryParameter(name));
        }
        return new JSONObject().put(key, params);
    }

    /** A copy of the event data that also names the ad type, the network and the ad's view. */
    final JSONObject prepareEventData(JSONObject data, Advertising.AdType adType, View view) {
        JSONObject event = getAgent().copyJSONObject(data);
        try {
            // In org.json, put with a null value removes the key, so a null adType leaves no
            // ad-type field. The object id is the view's identity hash in hex, e.g. 255 becomes
            // "ff", so events about the same view share an id.
            event.put(EventType.KEY_AD_TYPE, adType == null ? null : adType.getValue())
                    .put(EventType.KEY_AD_SOURCE, getConnector().getConnectorDisplayName())
                    .putOpt(EventType.KEY_OBJECT_ID, view == null ? null : Integer.toHexString(System.identityHashCode(view)));
        } catch (JSONException e) {
            // A JSON failure partway returns the event with only the fields set before it.
            return event;
        }
        return event;
    }

    final void sendAdEvent(String name, JSONObject data, Advertising.AdType adType, CustomWebView view) {
        sendEvent(name, prepareEventData(data, adType, view));
    }
}
