// Stand-in for the SuperAwesome ad SDK (not served by any registry here): a plain ad network that fills each
// request with a blank ad, plays it to its end when shown and reports through the listener.
// Videos: one listener for all placements; play shows the video to its end, then it closes.
package tv.superawesome.sdk.publisher;

import android.content.Context;

public class SAVideoAd {

    private static final SAServer server = new SAServer();
    private static SAInterface listener;

    public static void setListener(SAInterface value) {
        listener = value;
    }

    /**
     * Empty here, unlike the SuperAwesome SDK, where it makes later loads serve test ads.
     */
    public static void enableTestMode() {
    }

    public static void load(int placementId, Context context) {
        server.load(placementId, listener);
    }

    public static boolean hasAdAvailable(int placementId) {
        return server.hasAdAvailable(placementId);
    }

    public static void play(int placementId, Context context) {
        server.play(placementId, listener, SAEvent.adEnded, SAEvent.adClosed);
    }
}
