/*
 * Implemented by the app and handed in through DralatecTraceback.setAdListener, which passes it to
 * the ad-event tracker.
 */
package com.dralatec.traceback;

/** The app's listener for ads that the tracking SDK saw displayed or closed. */
public interface AdListener {
    void adDisplayed(String identifier, Advertising.AdType adType);

    void adClosed(String identifier, Advertising.AdType adType);
}
