/*
 * Makes a new O7AdsLogger on every call; nothing is cached.
 */
package com.ixtenix.ads.utils.logging;

public class O7AdsLoggerFactory {
    public static O7AdsLogger getO7AdsLogger(String name) {
        return new O7AdsLogger(name);
    }
}
