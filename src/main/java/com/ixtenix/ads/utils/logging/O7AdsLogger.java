/*
 * Passes each debug message to the shared Logger under this logger's name, so Logger's switch
 * decides whether it is written.
 */
package com.ixtenix.ads.utils.logging;

import com.ixtenix.funnetworks.util.Logger;

/** A named debug log of the ads SDK; it writes while SDK logging is on. */
public class O7AdsLogger {

    private final String name;

    O7AdsLogger(String name) {
        this.name = name;
    }

    public void debug(String message) {
        Logger.debug(name, message);
    }
}
