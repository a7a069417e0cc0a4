/*
 * Call fetch first, wait for onAdLoadSuccess or for isLoaded to turn true, and then call show with
 * an activity.
 */
package com.ixtenix.ads.interfaces;

import android.app.Activity;

/** The interstitial or rewarded ads of the app: one is fetched, then shown. */
public interface O7FullpageAd {
    void setCallback(O7AdCallbacks callbacks);

    boolean isLoaded();

    void fetch(Activity activity);

    void show(Activity activity);
}
