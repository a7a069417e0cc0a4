/*
 * Reads a boolean from the app's default shared preferences; a key that was never stored reads as
 * false, so these switches start off.
 */
package com.ixtenix.ads.utils.preferences;

import android.content.Context;
import android.preference.PreferenceManager;

/** Reads the debug checkboxes of the Preferences screen (adsInTestMode, debugMode). */
public class AdsPreferenceUtil {
    public static boolean isAdsPreferenceChecked(Context context, String key) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, false);
    }
}
