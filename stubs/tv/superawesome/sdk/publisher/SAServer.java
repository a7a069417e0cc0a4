// Stand-in for the SuperAwesome ad SDK (not served by any registry here): a plain ad network that fills each
// request with a blank ad, plays it to its end when shown and reports through the listener.
// The stand-in's ad server: the placements with a loaded ad. SAServer.setNoFill is its switch for tests.
package tv.superawesome.sdk.publisher;

import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

public final class SAServer {

    private static boolean noFill;
    private final Set<Integer> loaded = new HashSet<>();

    public static void setNoFill(boolean noFill) {
        SAServer.noFill = noFill;
    }

    /** Loads an ad for the placement and tells the listener, on the main thread. */
    void load(final int placementId, final SAInterface listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (loaded.contains(placementId)) {
                    listener.onEvent(placementId, SAEvent.adAlreadyLoaded);
                } else if (noFill) {
                    listener.onEvent(placementId, SAEvent.adEmpty);
                } else {
                    loaded.add(placementId);
                    listener.onEvent(placementId, SAEvent.adLoaded);
                }
            }
        });
    }

    boolean hasAdAvailable(int placementId) {
        return loaded.contains(placementId);
    }

    /** Plays the placement's ad to its end: shown, then the given end events. */
    void play(int placementId, SAInterface listener, SAEvent... end) {
        loaded.remove(placementId);
        listener.onEvent(placementId, SAEvent.adShown);
        for (SAEvent event : end) {
            listener.onEvent(placementId, event);
        }
    }
}
