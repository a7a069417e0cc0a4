// Stand-in for the Smaato SOMA ad SDK (not served by any registry here): a plain ad network that fills each
// request with a blank ad, plays it to its end when shown and reports through the listeners.
// Told what the user does with a full-screen banner.
package com.smaato.soma;

public interface AlertBannerStateListener {
    void onWillShowBanner();

    void onWillLeaveActivity();

    void onWillCancelAlert();
}
