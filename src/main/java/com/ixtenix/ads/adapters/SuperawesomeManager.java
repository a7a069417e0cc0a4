/*
 * Single shared instance whose synchronized init sets a flag and logs the activity's package name
 * on the first call; later calls do nothing.
 */
package com.ixtenix.ads.adapters;

import android.app.Activity;

import com.ixtenix.ads.utils.logging.O7AdsLogger;
import com.ixtenix.ads.utils.logging.O7AdsLoggerFactory;

/** The SuperAwesome set-up shared by its adapters; it runs once, however often it is asked. */
class SuperawesomeManager {

    private static final SuperawesomeManager instance = new SuperawesomeManager();
    private static final O7AdsLogger log = O7AdsLoggerFactory.getO7AdsLogger(SuperawesomeManager.class.getName());

    private boolean initialized;

    static SuperawesomeManager getInstance() {
        return instance;
    }

    synchronized void init(Activity activity) {
        if (!initialized) {
            // The flag is set under the instance lock before logging, so concurrent callers log
            // only once.
            initialized = true;
            log.debug("SuperAwesome ready for " + activity.getPackageName());
        }
    }
}
