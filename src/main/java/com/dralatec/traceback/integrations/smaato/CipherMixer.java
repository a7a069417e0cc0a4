/*
 * Combines two four-slot char arrays in place, using the index modulo 4 to choose which slots are
 * read and overwritten.
 */
package com.dralatec.traceback.integrations.smaato;

public final class CipherMixer {
    public static void mix(char[] v1, char[] v2, int index) {
        char c = (char) ((v1[index % 4] * 32718 + v2[(index + 2) % 4]) % 65535);
        v2[(index + 3) % 4] = (char) ((v1[(index + 3) % 4] * 32718 + v2[(index + 2) % 4]) / 65535);
        v1[(index + 3) % 4] = c;
    }
}
