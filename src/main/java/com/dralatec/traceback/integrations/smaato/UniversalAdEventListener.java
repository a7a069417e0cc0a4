/*
 * Listens on a SOMA view for received ads. For each non-null banner it copies the stored event
 * data, merges in the banner's parameters and sends an ad-displayed event through the integration.
 * The event is typed banner or interstitial by the class of the view.
 */
package com.dralatec.traceback.integrations.smaato;

import com.dralatec.traceback.Advertising;
import com.smaato.soma.BannerView;
import com.smaato.soma.BaseView;
import com.smaato.soma.internal.ReceivedBanner;
import com.smaato.soma.internal.views.CustomWebView;
import com.smaato.soma.toaster.ToasterLayout;

import org.json.JSONObject;

/** Reports an impression each time a SOMA view that was already reported receives a new ad. */
final class UniversalAdEventListener implements BaseView.AdEventListener {

    private final AbstractSmaatoIntegration integration;
    private final JSONObject eventData;
    private final CustomWebView webView;

    UniversalAdEventListener(AbstractSmaatoIntegration integration, JSONObject eventData, CustomWebView webView) {
        this.integration = integration;
        this.eventData = eventData;
        this.webView = webView;
    }

    @Override
    public void onReceiveAd(BaseView view, ReceivedBanner banner) {
        // A null banner means no ad arrived, so nothing is reported.
        if (banner == null) {
            return;
        }
        // BannerView and ToasterLayout count as banners; any other BaseView is reported as an
        // interstitial.
        boolean isBanner = view instanceof BannerView || view instanceof ToasterLayout;
        JSONObject data = integration.getAgent().copyJSONObject(eventData);
        // The banner params can be null, for example when building them fails.
        integration.getAgent().copyJSONEntries(data, integration.buildBannerParams(banner));
        integration.sendAdEvent(integration.EVENT_AD_DISPLAYED, data,
                isBanner ? Advertising.AdType.BANNER : Advertising.AdType.INTERSTITIAL, webView);
    }
}
