package com.dralatec.traceback.attribution;

/**
 * 对由两个 32 位半块组成的数据块执行 Feistel 轮变换，并填充输出数组。
 */
public final class BlockDecipher {

    /**
     * 变换一个由两个半块组成的数据块
     *
     * @param p0          初始 p0 值
     * @param p1          初始 p1 值
     * @param encode      是否为编码模式
     * @param rounds      回合数
     * @param pKeys       子密钥数组
     * @param encodeTable 四个 S 盒
     * @param outputData  输出数组
     */
    public static void decipherBlocks(int p0, int p1, boolean encode, int rounds,
                                      int[] pKeys, int[][] encodeTable, int[] outputData) {
        // 如果不是编码模式，反转密钥数组
        if (!encode) {
            reverseArray(pKeys);
        }

        int p0val, p1val;

        // 对块进行 rounds 轮变换
        for (int i = 0; i < rounds; i++) {
            p0val = p0 ^ pKeys[i];
            // 取出每个字节并查表
            p1val = (encodeTable[0][(p0val >>> 24)] + encodeTable[1][(p0val >>> 16) & 255] ^
                    encodeTable[2][(p0val >>> 8) & 255]) + encodeTable[3][(p0val & 255)] ^ p1;
            // 更新 p0 和 p1
            p0 = p1val;
            p1 = p0val;
        }

        // 计算最终结果
        p0val = p0 ^ pKeys[pKeys.length - 2];
        p1val = p1 ^ pKeys[pKeys.length - 1];

        // 如果不是编码模式，再次反转密钥数组
        if (!encode) {
            reverseArray(pKeys);
        }

        // 输出结果
        outputData[0] = p1val;
        outputData[1] = p0val;
    }

    private static void reverseArray(int[] pKeys) {
        for (int i = 0; i < (pKeys.length / 2); i++) {
            int temp = pKeys[i];
            pKeys[i] = pKeys[pKeys.length - i - 1];
            pKeys[pKeys.length - i - 1] = temp;
        }
    }
}
