/*
 * Holds one global switch, read by Keeva.putForNonEncryptedKey, that turns on a debug log line per
 * write.
 */
package com.dralatec.keeva;

/** Settings of the Keeva store. */
public final class KeevaConfig {
    public static boolean logDebug = false;
}
