// Stand-in for the IronSource (Supersonic) ad SDK (not served by any registry here): a plain ad network that fills
// each request with a blank ad, plays it to its end when shown and reports through the listeners.
package com.ironsource.mediationsdk.logger;

public interface LogListener {
    void onLog(IronSourceLogger.IronSourceTag tag, String message, int logLevel);
}
