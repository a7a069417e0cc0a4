/*
 * Tracks whether the device has network access and republishes each change as a local broadcast.
 * onReceive reacts to one broadcast action. When a boolean extra is set, it records the
 * disconnected state and sends NETWORK_DISCONNECTED at once. Otherwise a background thread asks
 * isNetworkAvailable, then records and sends the result. The connected flag is shared between that
 * thread and callers of isConnected, so both accessors lock on the instance.
 */
package com.dralatec.traceback.attribution;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dralatec.traceback.LogUtils;
import com.dralatec.traceback.integrations.smaato.CipherMixer;

public final class ConnectivityReceiver extends BroadcastReceiver {
    private static int cipherKey = -162038428;

    /**
     * Holds the application context, which isNetworkAvailable later uses to look up the system
     * service.
     */
    private Context appContext;
    /**
     * Starts false, so isConnected reports false until a broadcast has been handled.
     */
    private boolean connected = false;
    private static String logTag = decodeString('\ufe16', "\0\0\0\0", "", 1177971302, "").intern();

    public ConnectivityReceiver(Context context) {
        this.appContext = context.getApplicationContext();
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(decodeString('\0', "\0\0\0\0", "", 0, "").intern())) {
            LogUtils.LogDebug(logTag, decodeString('\u9c08', "\0\0\0\0", "", -2025612861, "").intern());
            // When this extra is true, the network lookup is skipped and the state goes straight
            // to disconnected. The return keeps the thread below from sending a second broadcast.
            if (intent.getBooleanExtra(decodeString('\u4a02', "\0\0\0\0", "", 0, "").intern(), false)) {
                LogUtils.LogDebug(logTag, decodeString('\u66d9', "\0\0\0\0", "", 13056778, "").intern());
                LocalBroadcaster.getInstance(context.getApplicationContext()).sendBroadcast(new Intent(EventType.NETWORK_DISCONNECTED));
                setConnected(false);
                return;
            }
            // Check the active network off the receiver's thread.
            new Thread() {
                @Override
                public final void run() {
                    // The flag is updated before each broadcast, so the stored state already
                    // matches the event when it is sent.
                    if (isNetworkAvailable()) {
                        setConnected(true);
                        LocalBroadcaster.getInstance(context.getApplicationContext()).sendBroadcast(new Intent(EventType.NETWORK_CONNECTED));
                    } else {
                        setConnected(false);
                        LocalBroadcaster.getInstance(context.getApplicationContext()).sendBroadcast(new Intent(EventType.NETWORK_DISCONNECTED));
                    }
                }
            }.start();
        }
    }

    public final synchronized boolean isConnected() {
        return this.connected;
    }

    private synchronized void setConnected(boolean connected) {
        this.connected = connected;
    }

    public final boolean isNetworkAvailable() {
        // Returns false both when there is no active network and when one exists but is not
        // connected. Only the connected case logs the network's type name.
        NetworkInfo activeNetworkInfo = ((ConnectivityManager) appContext.getSystemService(decodeString('\0', "\0\0\0\0", "", 0, "").intern())).getActiveNetworkInfo();
        if (activeNetworkInfo == null) {
            return false;
        }
        if (activeNetworkInfo.isConnected()) {
            LogUtils.LogDebug(logTag, new StringBuilder().append(decodeString('\0', "\0\0\0\0", "", 0, "").intern()).append(activeNetworkInfo.getTypeName())
                    .append(decodeString('\0', "\0\0\0\0", "", 1566170293, "").intern()).toString());
            return true;
        }
        return false;
    }

    // Decodes cipherText with a key stream derived from keyText and counterText.
    private static String decodeString(char keyMask, String counterText, String cipherText, int counterOffset, String keyText) {
        char[] keyChars = keyText != null ? keyText.toCharArray() : null;
        char[] cipherChars = cipherText != null ? cipherText.toCharArray() : null;
        char[] counterChars = counterText != null ? counterText.toCharArray() : null;
        char[] keyBuffer = keyChars.clone();
        char[] counterBuffer = counterChars.clone();
        // The clones leave the caller's arrays untouched. keyMask is XORed into the first key
        // char, and counterOffset is added to the third counter char.
        keyBuffer[0] ^= keyMask;
        counterBuffer[2] += (char) counterOffset;
        char[] buffer = new char[cipherChars.length];
        for (int j = 0; j < buffer.length; j++) {
            CipherMixer.mix(keyBuffer, counterBuffer, j);
            // The int XOR is cast to char, so only the low 16 bits of cipherKey matter. The key
            // index cycles from 3 through 0, 1, 2: for example, j=0 reads keyBuffer[3] and j=1
            // reads keyBuffer[0].
            buffer[j] = (char) (cipherChars[j] ^ keyBuffer[(j + 3) % 4] ^ cipherKey);
        }
        return new String(buffer);
    }
}
