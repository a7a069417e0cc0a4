// Stand-in for the IronSource (Supersonic) ad SDK (not served by any registry here): a plain ad network that fills
// each request with a blank ad, plays it to its end when shown and reports through the listeners.
// Told of one instance's full-screen ad: load, show, click, close; a rewarded video also reports its reward.
package com.ironsource.mediationsdk.sdk;

public interface ISDemandOnlyAdListener {
    void onAdReady(String instanceId);

    void onAdLoadFailed(String instanceId, String error);

    void onAdOpened(String instanceId);

    void onAdShowFailed(String instanceId, String error);

    void onAdClicked(String instanceId);

    void onAdRewarded(String instanceId);

    void onAdClosed(String instanceId);
}
