/*
 * The app's banner handle, through which it can only register a listener.
 */
package com.ixtenix.ads.interfaces;

/** The banner ads of the app. */
public interface O7BannerAd {
    void setCallback(O7AdCallbacks callbacks);
}
