package com.norvavel.unityplugin;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.util.Locale;

public class UnityPlugin {
    public static String GetCountryInfo(Context con) {
        TelephonyManager mTelephonyManager = ((TelephonyManager) con.getSystemService(con.TELEPHONY_SERVICE));
        //获取当前系统语言环境
        Locale locale = Locale.getDefault();
        String countryweth;
        if (mTelephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY) {
            if (mTelephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA) {
                countryweth = mTelephonyManager.getSimCountryIso().toUpperCase(Locale.US);
            } else {
                countryweth = mTelephonyManager.getNetworkCountryIso().toUpperCase(Locale.US);
            }
        } else {
            // SIM卡未就绪
            countryweth = locale.getCountry().toUpperCase(Locale.US);
        }
        return countryweth;
    }
    public static void test123(){
        Log.i("aaaaa","abcdefg");
    }
}
