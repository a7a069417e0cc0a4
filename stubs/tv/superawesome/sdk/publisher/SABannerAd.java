// Stand-in for the SuperAwesome ad SDK (not served by any registry here): a plain ad network that fills each
// request with a blank ad, plays it to its end when shown and reports through the listener.
// A banner: a view that plays its loaded ad in place.
package tv.superawesome.sdk.publisher;

import android.content.Context;
import android.widget.FrameLayout;

public class SABannerAd extends FrameLayout {

    private final SAServer server = new SAServer();
    private SAInterface listener;
    private int placementId;

    public SABannerAd(Context context) {
        super(context);
    }

    public void setListener(SAInterface listener) {
        this.listener = listener;
    }

    /**
     * Empty here, unlike the SuperAwesome SDK, where it makes later loads serve test ads.
     */
    public void enableTestMode() {
    }

    public void load(int placementId) {
        this.placementId = placementId;
        server.load(placementId, listener);
    }

    public boolean hasAdAvailable() {
        return server.hasAdAvailable(placementId);
    }

    public void play(Context context) {
        server.play(placementId, listener);
    }
}
