/*
 * Only stores the listener the app sets through O7BannerAd; O7SDK creates one instance and returns
 * it from getBanners.
 */
package com.ixtenix.ads.mediation;

import com.ixtenix.ads.interfaces.O7AdCallbacks;
import com.ixtenix.ads.interfaces.O7BannerAd;

/** The banner ads of the app; the app only names its listener, and shows no banner. */
public class BannerMediation implements O7BannerAd {

    private O7AdCallbacks callbacks;

    @Override
    public void setCallback(O7AdCallbacks callbacks) {
        this.callbacks = callbacks;
    }
}
