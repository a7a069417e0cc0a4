/*
 * Gives SDK helpers an adapter's logger and tells them whether the adapter runs in debug mode.
 */
package com.ixtenix.ads.interfaces;

import com.ixtenix.ads.utils.logging.O7AdsLogger;

/** What the SDK's helpers need of an ad network adapter. */
public interface Adapter {
    O7AdsLogger getLogger();

    boolean isDebugMode();
}
