// Stand-in for the Smaato SOMA ad SDK (not served by any registry here): a plain ad network that fills each
// request with a blank ad, plays it to its end when shown and reports through the listeners.
// A banner that slides in over the app.
package com.smaato.soma.toaster;

import android.content.Context;

import com.smaato.soma.BaseView;

public class ToasterLayout extends BaseView {
    public ToasterLayout(Context context) {
        super(context);
    }
}
