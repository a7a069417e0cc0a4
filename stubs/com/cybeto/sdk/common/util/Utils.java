// Stand-in for a part of the Bee7 ads SDK that is not in this repository: device, network and app helpers, and the backend
// URL setting: shared preferences "bee7backend" may name, per service number, the backend URL to use instead of the
// built-in ones (runs and tests point it at a server on this machine); "dev" there picks the development backend.
package com.cybeto.sdk.common.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Base64;

import java.io.File;
import java.nio.charset.StandardCharsets;

public class Utils {

    public static final String BACKEND_PREFS = "bee7backend";

    public static String getBackendUrl(Context context, String devUrl, String prodUrl, int service) {
        SharedPreferences prefs = context.getSharedPreferences(BACKEND_PREFS, Context.MODE_PRIVATE);
        return prefs.getString("url." + service, prefs.getBoolean("dev", false) ? devUrl : prodUrl);
    }

    /** The store that installed the app, or null. */
    public static String getStoreId(Context context) {
        return context.getPackageManager().getInstallerPackageName(context.getPackageName());
    }

    /** URL-safe Base64 on one line, to sit in a deep link. */
    public static String encodeToBase64(String text) {
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP | Base64.URL_SAFE);
    }

    public static void openApp(Context context, String appId, String url) throws ActivityNotFoundException {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url)).setPackage(appId)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static boolean isOnline(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    /** Wi-Fi or Ethernet. */
    public static boolean isBroadbandNetwork(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && (info.getType() == ConnectivityManager.TYPE_WIFI
                || info.getType() == ConnectivityManager.TYPE_ETHERNET);
    }

    public static boolean isRooted() {
        for (String dir : new String[]{"/system/bin/", "/system/xbin/", "/sbin/"}) {
            if (new File(dir + "su").exists()) {
                return true;
            }
        }
        return false;
    }

    public static String getPlatform() {
        return "android";
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException | RuntimeException e) {
            return false;
        }
    }

    private static NetworkInfo activeNetwork(Context context) {
        return ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
    }
}
