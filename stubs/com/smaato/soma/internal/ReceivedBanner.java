// Stand-in for the Smaato SOMA ad SDK (not served by any registry here): a plain ad network that fills each
// request with a blank ad, plays it to its end when shown and reports through the listeners.
// One ad as the network delivered it; the stand-in's ads are blank: no rich media, no click target.
package com.smaato.soma.internal;

public class ReceivedBanner {

    public String getRichMediaData() {
        return null;
    }

    public String getClickUrl() {
        return null;
    }
}
