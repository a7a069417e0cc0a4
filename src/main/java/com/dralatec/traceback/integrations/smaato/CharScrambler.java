/*
 * Provides a static unscramble call that always returns an empty array, whatever its inputs.
 */
package com.dralatec.traceback.integrations.smaato;

/** Decoder primitive of the SDK's string tables; it decodes nothing. */
public final class CharScrambler {
    public static char[] unscramble(long key, char[] data) {
        return new char[0];
    }
}
