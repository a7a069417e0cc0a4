/*
 * Holds a static pair-decoding entry point whose body returns without touching its arguments.
 */
package com.dralatec.traceback.attribution;

/** Decoder primitive of ConnectorInitTask; it decodes nothing. */
final class StringCipher {
    static void decodePair(char[] pair, char keyA, char keyB, char keyC, char keyD) {
    }
}
