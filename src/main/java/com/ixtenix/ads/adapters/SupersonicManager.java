/*
 * Initializes IronSource in demand-only mode for one ad unit. In debug mode it routes the SDK's
 * log messages to the logger of the adapter that called init.
 */
package com.ixtenix.ads.adapters;

import android.app.Activity;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceLogger;
import com.ironsource.mediationsdk.logger.LogListener;
import com.ixtenix.ads.interfaces.Adapter;
import com.ixtenix.ads.utils.logging.O7AdsLogger;

class SupersonicManager {

    private static O7AdsLogger mLogger;

    /**
     * Synchronized, so adapters initializing at the same time run one by one. Consent is refused
     * before the demand-only initialization.
     */
    synchronized static void init(Adapter adapter, Activity activity, String keyId, IronSource.AD_UNIT type) {
        IronSource.setConsent(false);
        IronSource.initISDemandOnly(activity, keyId, type);

        // A static field, so each call replaces it and the log listener always writes through the
        // logger of the most recent caller.
        mLogger = adapter.getLogger();

        if (adapter.isDebugMode()) {
            // subscribe IronSource callback
            IronSource.setLogListener(new LogListener() {
                @Override
                public void onLog(IronSourceLogger.IronSourceTag ironSourceTag, String message, int logLevel) {
                    mLogger.debug("supersonic tag: " + ironSourceTag + " message: " + message + " logLevel: " + logLevel);
                }
            });
        }
    }
}
