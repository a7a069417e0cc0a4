// Stand-in for the Smaato SOMA ad SDK (not served by any registry here): a plain ad network that fills each
// request with a blank ad, plays it to its end when shown and reports through the listeners.
// The SDK's constants, among them its version.
package com.smaato.soma.bannerutilities.constant;

public class Values {
    public static String SDK_VERSION = "1.0.0";
}
