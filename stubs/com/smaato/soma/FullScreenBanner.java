// Stand-in for the Smaato SOMA ad SDK (not served by any registry here): a plain ad network that fills each
// request with a blank ad, plays it to its end when shown and reports through the listeners.
// A banner shown full screen in its own view, which knows its banner.
package com.smaato.soma;

import android.content.Context;

public class FullScreenBanner {

    private AlertBannerStateListener alertBannerStateListener;

    public AlertBannerStateListener getAlertBannerStateListener() {
        return alertBannerStateListener;
    }

    public void setAlertBannerStateListener(AlertBannerStateListener listener) {
        alertBannerStateListener = listener;
    }

    public class FullScreenView extends BaseView {

        private final FullScreenBanner banner = FullScreenBanner.this;

        public FullScreenView(Context context) {
            super(context);
        }
    }
}
