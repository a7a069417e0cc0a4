/*
 * Supplies a per-device id, preferring the system's Android id and otherwise falling back to a
 * random UUID kept in private preferences.
 */
package com.ixtenix.funnetworks.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.util.UUID;

public class Util {

    /** The device's id: its Android id, or else an id made once and kept. */
    public static String getUDID(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (androidId != null) {
            return androidId;
        }
        SharedPreferences prefs = context.getSharedPreferences("udid", Context.MODE_PRIVATE);
        String udid = prefs.getString("udid", null);
        // The UUID is generated only when nothing is stored yet; later calls read and return the
        // same string.
        if (udid == null) {
            udid = UUID.randomUUID().toString();
            prefs.edit().putString("udid", udid).apply();
        }
        return udid;
    }
}
