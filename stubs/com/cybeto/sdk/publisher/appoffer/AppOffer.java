// Stand-in for a part of the Bee7 ads SDK that is not in this repository: one app offered to the user, as the ad server describes it,
// with the impressions it got.
package com.cybeto.sdk.publisher.appoffer;

import com.cybeto.sdk.publisher.FrequencyCappingConfiguration;

import java.net.URL;

public class AppOffer {

    public enum State {
        NOT_CONNECTED, CONNECTED
    }

    public enum IconUrlSize {
        SMALL, LARGE
    }

    private final String id;
    private final State state;
    private final boolean innerApp;
    private final FrequencyCappingConfiguration.OfferType offerType;
    private final String localizedName;
    private final URL smallIconUrl;
    private final URL largeIconUrl;
    private final String videoUrl;
    private final String creativeUrl;
    private final String clickUrl;
    private int impressions;

    public AppOffer(String id, State state, boolean innerApp, FrequencyCappingConfiguration.OfferType offerType,
                    String localizedName, URL smallIconUrl, URL largeIconUrl, String videoUrl, String creativeUrl,
                    String clickUrl) {
        this.id = id;
        this.state = state;
        this.innerApp = innerApp;
        this.offerType = offerType;
        this.localizedName = localizedName;
        this.smallIconUrl = smallIconUrl;
        this.largeIconUrl = largeIconUrl;
        this.videoUrl = videoUrl;
        this.creativeUrl = creativeUrl;
        this.clickUrl = clickUrl;
    }

    public String getId() {
        return id;
    }

    public State getState() {
        return state;
    }

    public boolean isInnerApp() {
        return innerApp;
    }

    public FrequencyCappingConfiguration.OfferType getOfferType() {
        return offerType;
    }

    public String getLocalizedName() {
        return localizedName;
    }

    public URL getIconUrl(IconUrlSize size) {
        return size == IconUrlSize.LARGE ? largeIconUrl : smallIconUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public String getCreativeUrl() {
        return creativeUrl;
    }

    public String getClickUrl() {
        return clickUrl;
    }

    public synchronized int getImpressions() {
        return impressions;
    }

    public synchronized void addImpression() {
        impressions++;
    }
}
