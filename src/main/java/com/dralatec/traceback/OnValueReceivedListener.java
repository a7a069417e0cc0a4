/*
 * DralatecConnector uses it to replace its cached web-view script with the value that arrives
 * later.
 */
package com.dralatec.traceback;

/** Told when a value that was loaded in the background arrives. */
public interface OnValueReceivedListener {
    void onValueReceived(String name, String value);
}
