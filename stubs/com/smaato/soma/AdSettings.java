// Stand-in for the Smaato SOMA ad SDK (not served by any registry here): a plain ad network that fills each
// request with a blank ad, plays it to its end when shown and reports through the listeners.
// Per-request ad settings; AdSettings.setNoFill is the stand-in's switch for tests: while set, requests get no ad.
package com.smaato.soma;

public class AdSettings {

    private static boolean noFill;

    private long publisherId;
    private long adspaceId;

    public static void setNoFill(boolean noFill) {
        AdSettings.noFill = noFill;
    }

    /** Whether the network has an ad for this request's publisher and ad space. */
    public boolean hasFill() {
        return !noFill;
    }

    public void setPublisherId(long publisherId) {
        this.publisherId = publisherId;
    }

    public void setAdspaceId(long adspaceId) {
        this.adspaceId = adspaceId;
    }
}
