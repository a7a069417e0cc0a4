// Stand-in for the Smaato SOMA ad SDK (not served by any registry here): a plain ad network that fills each
// request with a blank ad, plays it to its end when shown and reports through the listeners.
// A video ad as delivered; the stand-in's are blank, with no click-through target.
package com.smaato.soma.video;

public class VASTAd {
    public String getVideoClickThrough() {
        return null;
    }
}
