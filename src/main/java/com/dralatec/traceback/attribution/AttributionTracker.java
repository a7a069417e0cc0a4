package com.dralatec.traceback.attribution;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.dralatec.traceback.integrations.smaato.CipherMixer;

public final class AttributionTracker implements AttributionSource {

    static int opIndex = 0;private static char xorKey = '\u7f5e';
    boolean attributionSent = false;
    boolean attributionEnabled = false;
    int retryCount = 0;

    @Override
    public final void start(final Context context, final AttributionCallback listener) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new AttributionRunnable(this, listener));
        int i = nextIndex + 37;
        opIndex = i % 128;
        if (i % 2 != 0) {
        }
    }

    static int nextIndex = 1;

    // Decodes a string: the key is advanced with the state for every character and XORed into the data
    static String decodeString(char c, String state, String data, int i, String key) {
        int step = nextIndex + 115;
        opIndex = step % 128;
        if (step % 2 != 0) {
            int trap = 9 / 0;
        }
        char[] keyChars = null;
        if (key != null) {
            int keyStep = opIndex + 3;
            nextIndex = keyStep % 128;
            keyChars = key.toCharArray();
            if (keyStep % 2 == 0) {
                int trap = 98 / 0;
            }
        }

        char[] dataChars = null;
        if (data != null) {
            dataChars = data.toCharArray();
            int dataStep = nextIndex + 95;
            opIndex = dataStep % 128;
        }
        char[] stateChars = state != null ? state.toCharArray() : null;
        char[] keyCopy = keyChars.clone();
        char[] stateCopy = stateChars.clone();
        keyCopy[0] ^= c;
        stateCopy[2] += (char) i;
        int length = dataChars.length;
        char[] result = new char[length];
        int index = 0;
        while (true) {
            switch (index < length ? '\u0001' : '\u0000') {
                case (char) 1:
                    int loopStep = opIndex + 91;
                    nextIndex = loopStep % 128;
                    CipherMixer.mix(keyCopy, stateCopy, index);

                    result[index] = (char) (((char) (dataChars[index] ^ keyCopy[(index + 3) % 4])) ^ xorKey);
                    index++;
                    continue;
                default:
                    return new String(result);
            }
        }
    }
}
