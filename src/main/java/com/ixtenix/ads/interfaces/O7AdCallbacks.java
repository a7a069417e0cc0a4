/*
 * Failure callbacks carry only the ad type, since there is no ad to describe, while success, click
 * and close callbacks carry an O7AdInfo.
 */
package com.ixtenix.ads.interfaces;

/** The app's listener for the ads of one ad controller. */
public interface O7AdCallbacks {
    void onAdLoadFail(O7AdType adType);

    void onAdLoadSuccess(O7AdInfo info);

    void onAdShowFail(O7AdType adType);

    void onAdShowSuccess(O7AdInfo info);

    void onAdClicked(O7AdInfo info);

    /** completed: the ad ran to its end, so a rewarded ad earns its reward. */
    void onAdClosed(O7AdInfo info, boolean completed);
}
