package com.dralatec.traceback.integrations.smaato;

import android.content.Context;

import com.smaato.soma.bannerutilities.constant.Values;
import com.dralatec.traceback.IAgent;
import com.dralatec.traceback.DralatecConnector;

import java.io.UnsupportedEncodingException;

public class SmaatoConnector extends DralatecConnector {
    private static int decodeKey = -1597644436;
    private static int stateA = 0;
    private static int stateB = 1;

    public SmaatoConnector(Context context, IAgent agent) {
        super(context, agent);
    }

    @Override
    public void initialize() throws UnsupportedEncodingException {
        addAdListener(new SmaatoBannerListener(this));
        addAdListener(new SmaatoInterstitialIntegration(this));
        addAdListener(new SmaatoVideoIntegration(this));
        int a = stateA + 5;
        stateB = a % 128;
        if (a % 2 == 0) {
        }
    }

    @Override
    public String getConnectorName() {
        int a = stateA + 91;
        stateB = a % 128;
        switch (a % 2 == 0 ? 75 : 48) {
            case 48:
                return decryptString("", "", "\u0000\u0000\u0000\u0000", 0, '\u38df').intern();
            default:
                return decryptString("", "", "\u0000\u0000\u0000\u0000", 0, '\u38df').intern();
        }
    }

    @Override
    public String getConnectorDisplayName() {
        int a = stateA + 35;
        stateB = a % 128;
        switch (a % 2 == 0 ? 43 : 42) {
            case 42:
                return decryptString("", "", "\u0000\u0000\u0000\u0000", 0, '\u38df').intern();
            default:
                return decryptString("", "", "\u0000\u0000\u0000\u0000", 1, '\u38df').intern();
        }
    }

    @Override
    public String getConnectorVersion() {
        int b = stateB + 23;
        stateA = b % 128;
        switch (b % 2 != 0 ? 49 : 7) {
            case 49:
                String version = decryptString("", "", "\u0000\u0000\u0000\u0000", -192034385, '\uf127').intern();
                int i = ((Object[]) null).length;
                return version;
            default:
                return decryptString("", "", "\u0000\u0000\u0000\u0000", -192034385, '\uf127').intern();
        }
    }

    @Override
    public String getSdkVersion() {
        int b = stateB + 77;
        stateA = b % 128;
        String version;
        switch (b % 2 != 0 ? 48 : 74) {
            case 74:
                version = getSmaatoSdkVersion();
                if (version != null) {
                    return version.replace(decryptString("", "", "\u0000\u0000\u0000\u0000", -2063295568, '\u1b3c').intern(), decryptString("", "", "\u0000\u0000\u0000\u0000", -800285501, '\ucb88').intern());
                }
                break;
            default:
                version = getSmaatoSdkVersion();
                int i = ((Object[]) null).length;
                if (version != null) {
                    return version.replace(decryptString("", "", "\u0000\u0000\u0000\u0000", -2063295568, '\u1b3c').intern(), decryptString("", "", "\u0000\u0000\u0000\u0000", -800285501, '\ucb88').intern());
                }
                break;
        }
        int a = stateA + 93;
        stateB = a % 128;
        if (a % 2 == 0) {
        }
        return null;
    }

    public String getSmaatoSdkVersion() {
        int a = stateA + 111;
        stateB = a % 128;
        if (a % 2 == 0) {
        }
        String version = null;
        try {
            version = getAgent().getFirstString(Values.class, decryptString("", "", "\u0000\u0000\u0000\u0000", -728113742, '\u7ddd').intern());
        } catch (Throwable th) {
            return version;
        }
        int b = stateA + 103;
        stateB = b % 128;
        if (b % 2 == 0) {
        }
        return version;
    }

    @Override
    public String getMinAgentVersion() {
        int a = stateA + 113;
        stateB = a % 128;
        if (a % 2 == 0) {
        }
        String version = decryptString("", "", "\u0000\u0000\u0000\u0000", 1303826765, '\u21a4').intern();
        int b = stateA + 79;
        stateB = b % 128;
        if (b % 2 == 0) {
        }
        return version;
    }

    @Override
    public String getMinSdkVersion() {
        int b = stateB + 23;
        stateA = b % 128;
        if (b % 2 != 0) {
        }
        String version = decryptString("", "", "\u0000\u0000\u0000\u0000", 641409495, '\u7cab').intern();
        int b2 = stateA + 33;
        stateB = b2 % 128;
        if (b2 % 2 == 0) {
        }
        return version;
    }

    @Override
    public String getMaxSdkVersion() {
        int a = stateA + 91;
        stateB = a % 128;
        if (a % 2 == 0) {
        }
        String version = decryptString("", "", "\u0000\u0000\u0000\u0000", 1572209317, '\ubdd1').intern();
        int b = stateB + 47;
        stateA = b % 128;
        if (b % 2 == 0) {
        }
        return version;
    }

    // Decodes an obfuscated string constant using the mixing cipher.
    private static String decryptString(String encoded, String mixSeed, String keySeed, int keyOffset, char xorKey) {
        int b = stateB + 51;
        stateA = b % 128;
        char[] keyChars;
        if (b % 2 != 0) {
            int i = ((Object[]) null).length;
            keyChars = keySeed != null ? keySeed.toCharArray() : null;
        } else if (keySeed == null) {
            keyChars = null;
        } else {
            keyChars = keySeed.toCharArray();
        }
        char[] mixChars;
        if (mixSeed != null) {
            int b2 = stateB + 113;
            stateA = b2 % 128;
            if (b2 % 2 != 0) {
            }
            mixChars = mixSeed.toCharArray();
        } else {
            mixChars = null;
        }
        char[] cipher = encoded != null ? encoded.toCharArray() : null;

        char[] state = mixChars.clone();
        char[] key = keyChars.clone();

        state[0] ^= xorKey;
        key[2] += (char) keyOffset;

        int length = cipher.length;
        char[] result = new char[length];
        for (int i = 0; i < length; i++) {
            CipherMixer.mix(state, key, i);
            result[i] = (char) (cipher[i] ^ state[(i + 3) % 4] ^ decodeKey);
            int i2 = stateA + 35;
            stateB = i2 % 128;
            if (i2 % 2 == 0) {
            }
        }
        return new String(result);
    }
}
