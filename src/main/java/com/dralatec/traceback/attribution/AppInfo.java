package com.dralatec.traceback.attribution;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.dralatec.traceback.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public final class AppInfo {
    // Counters advanced on every call; on some parities a branch deliberately throws.
    private static int flowIndex = 0;
    private static long cipherKey = -4352752715160634179L;
    private static char[] cipherData = {};
    private static int flowSeed = 1;

    // Decodes count chars of cipherData starting at offset.
    private static String decode(int offset, int count, char key) {
        char[] chars = new char[count];
        int next = flowSeed + 67;
        flowIndex = next % 128;
        int index = 0;
        while (index < count) {
            chars[index] = (char) (cipherData[offset + index] ^ index * cipherKey ^ key);
            index++;
        }
        String result = new String(chars);
        next = flowIndex + 29;
        flowSeed = next % 128;
        if (next % 2 == 0) {
            int length = ((Object[]) null).length;
        }
        return result;
    }

    public static boolean hasPermission(Context context, String permission) {
        int next = flowSeed + 93;
        flowIndex = next % 128;
        if (next % 2 != 0) {
            int granted = context.checkCallingOrSelfPermission(permission);
            int length = ((Object[]) null).length;
            if (granted != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        } else if (context.checkCallingOrSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        next = flowSeed + 31;
        flowIndex = next % 128;
        return true;
    }

    public static void putAppInfo(Context context, JSONObject json) {
        int next = flowIndex + 115;
        flowSeed = next % 128;
        String logTag = decode(2, 15, '\u0000').intern();
        String packageName = context.getPackageName();
        try {
            json.put(decode(0, 2, '\u0000').intern(), packageName);
        } catch (JSONException e) {
            LogUtils.LogError(logTag, decode(17, 34, '\u1705').intern(), e);
        }
        PackageManager pm = context.getPackageManager();
        try {
            json.put(decode(51, 2, '\u16ed').intern(), pm.getInstallerPackageName(packageName));
            next = flowIndex + 123;
            flowSeed = next % 128;
        } catch (JSONException e) {
            LogUtils.LogDebug(logTag, decode(53, 52, '\u0000').intern() + e.getLocalizedMessage());
        }
        try {
            PackageInfo versionInfo = pm.getPackageInfo(packageName, 0);
            json.put(decode(105, 2, '\u34b2').intern(), Integer.toString(versionInfo.versionCode));
            json.put(decode(107, 2, '\ubab0').intern(), versionInfo.versionName);
            next = flowSeed + 33;
            flowIndex = next % 128;
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.LogDebug(logTag, decode(109, 33, '\uc18b').intern() + packageName + decode(142, 10, '\u0000').intern() + e.getLocalizedMessage());
        } catch (JSONException e) {
            LogUtils.LogDebug(logTag, decode(152, 46, '\u7424').intern() + e.getLocalizedMessage());
        }
        try {
            ApplicationInfo applicationInfo = pm.getApplicationInfo(packageName, 0);
            json.put(decode(198, 2, '\ucd35').intern(), pm.getApplicationLabel(applicationInfo).toString());
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.LogDebug(logTag, decode(109, 33, '\uc18b').intern() + packageName + decode(142, 10, '\u0000').intern() + e.getLocalizedMessage());
            return;
        } catch (JSONException e) {
            LogUtils.LogDebug(logTag, decode(200, 43, '\u0000').intern() + e.getLocalizedMessage());
            return;
        }
        next = flowIndex + 87;
        flowSeed = next % 128;
    }

    public static String detectStore() {
        int next = flowIndex + 39;
        flowSeed = next % 128;
        String store;
        try {
            Class.forName(decode(243, 30, '\u0000').intern());
            store = decode(273, 1, '\u0000').intern();
        } catch (ClassNotFoundException e) {
            try {
                Class.forName(decode(274, 49, '\ue335').intern());
                return decode(323, 1, '\u69a4').intern();
            } catch (ClassNotFoundException e2) {
                return decode(324, 1, '\uc56c').intern();
            }
        }
        next = flowIndex + 81;
        flowSeed = next % 128;
        if (next % 2 == 0) {
            int trap = 0 / 0;
        }
        return store;
    }
}
