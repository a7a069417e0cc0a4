/*
 * Integer helpers for flat-index grids; each trailing & -1 leaves the result unchanged.
 */
package com.dralatec.traceback.integrations.smaato;

public final class GridMath {
    /**
     * Steps back one with wrap-around: x=0, length=5 gives 4; x=3 gives 2.
     */
    public static int previousIndex(int x, int length) {
        return (((x + length) - 1) % length) & -1;
    }

    public static int multiplyAdd(int x, int y, int z) {
        return ((x * z) + y) & -1;
    }

    public static int columnOf(int x, int z) {
        return (x % z) & -1;
    }

    public static int rowOf(int x, int z) {
        return (x / z) & -1;
    }
}
