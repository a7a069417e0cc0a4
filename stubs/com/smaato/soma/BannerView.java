// Stand-in for the Smaato SOMA ad SDK (not served by any registry here): a plain ad network that fills each
// request with a blank ad, plays it to its end when shown and reports through the listeners.
// A banner: a BaseView placed in the app's layout.
package com.smaato.soma;

import android.content.Context;

public class BannerView extends BaseView {
    public BannerView(Context context) {
        super(context);
    }
}
