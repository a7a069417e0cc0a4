/*
 * Holds a shared instance slot and a two-dimensional integer table, both unset here.
 */
package com.dralatec.traceback.attribution;

/** Substitution tables of BlockCipher; none are shipped, so nothing is decoded. */
final class CipherTables {
    static CipherTables instance;
    int[][] sBoxes;
}
