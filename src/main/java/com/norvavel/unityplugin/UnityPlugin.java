/*
 * Returns an upper-cased country code for the device, from the SIM or the network when a SIM is
 * ready and from the default locale otherwise.
 */
package com.norvavel.unityplugin;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.util.Locale;

public class UnityPlugin {
    public static String GetCountryInfo(Context con) {
        TelephonyManager telephonyManager = (TelephonyManager) con.getSystemService(Context.TELEPHONY_SERVICE);
        //获取当前系统语言环境
        Locale locale = Locale.getDefault();
        String country;
        // CDMA phones use the SIM's country and other phones use the network's; Locale.US keeps
        // the upper-casing independent of the device language.
        if (telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY) {
            if (telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA) {
                country = telephonyManager.getSimCountryIso().toUpperCase(Locale.US);
            } else {
                country = telephonyManager.getNetworkCountryIso().toUpperCase(Locale.US);
            }
        } else {
            // SIM卡未就绪
            country = locale.getCountry().toUpperCase(Locale.US);
        }
        return country;
    }
    public static void test123(){
        Log.i("aaaaa","abcdefg");
    }
}
