// Stand-in for the Smaato SOMA ad SDK (not served by any registry here): a plain ad network that fills each
// request with a blank ad, plays it to its end when shown and reports through the listeners.
// What the request tells about the user.
package com.smaato.soma.internal.requests.settings;

public class UserSettings {

    private boolean interestBasedAds;

    public void setInterestBasedAdsEnabled(boolean enabled) {
        interestBasedAds = enabled;
    }

    public boolean isInterestBasedAdsEnabled() {
        return interestBasedAds;
    }
}
