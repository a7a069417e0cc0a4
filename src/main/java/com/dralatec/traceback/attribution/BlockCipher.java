/*
 * Encrypts or decrypts one 64-bit block, held as four 16-bit chars, with a 16-round Feistel
 * network whose round function mixes the four substitution tables of CipherTables.instance.
 * processBlock needs an 18-entry subkey array and at least four data chars. Decryption runs the
 * same rounds with the subkey array reversed in place, and it is reversed back before returning.
 */
package com.dralatec.traceback.attribution;

public final class BlockCipher {


    public static int[] processBlock(char[] cryptData, int[] cryptKey, boolean forEncryption) {
        // '\020' is the char 16, so each pair of chars forms one 32-bit half; for example {0x0001,
        // 0x0002} gives 0x00010002.
        int left = cryptData[0] << '\020' | cryptData[1];
        int right = cryptData[2] << '\020' | cryptData[3];
        if (!forEncryption)
            reverseKeys(cryptKey);
        for (int index = 0; index < 16; index++) {
            int cryptedLeft = left ^ cryptKey[index];
            left = right ^ substitute(cryptedLeft);
            right = cryptedLeft;
        }

        int endLeft = left ^ cryptKey[16];
        int endRight = right ^ cryptKey[17];
        // The halves come out swapped, which undoes the exchange made by the last round; the same
        // values are also written back into cryptData.
        int[] result = {
                endRight, endLeft
        };
        cryptData[0] = (char)(endRight >>> 16);
        cryptData[1] = (char)endRight;
        cryptData[2] = (char)(endLeft >>> 16);
        cryptData[3] = (char)endLeft;
        if (!forEncryption)
            reverseKeys(cryptKey);
        return result;
    }

    private static void reverseKeys(int cryptKey[])
    {
        int cryptedLeft;
        for (int i = 0; i < cryptKey.length / 2; i++)
        {
            cryptedLeft = cryptKey[i];
            cryptKey[i] = cryptKey[cryptKey.length - i - 1];
            cryptKey[cryptKey.length - i - 1] = cryptedLeft;
        }

    }

    private static int substitute(int i)
    {
    	CipherTables tables = CipherTables.instance;
        // The unsigned shift by 24 leaves 0..255 and needs no mask; + binds tighter than ^, so
        // this is (S0 + S1) ^ S2.
        int mixed = tables.sBoxes[0][i >>> 24] + tables.sBoxes[1][i >>> 16 & 0xff] ^ tables.sBoxes[2][i >>> 8 & 0xff];
        return tables.sBoxes[3][i & 0xff] + mixed;
    }
}
