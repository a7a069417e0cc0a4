/*
 * Matches installed packages, found through PackageManager, against JSON records kept in a
 * KeyValueStore under a decoded key prefix plus the package name. storeJson writes those records.
 * syncInstalledApps, run at most once per UPDATE_INTERVAL, reads every stored record on a new
 * thread. For each installed package that has one, it deletes the record, adds a time offset and
 * posts an ATTRIBUTION_UPDATE event, then removeExpired sweeps out records whose expiry has
 * passed. The other lookups fall back to null, -1, 0 or an empty list when PackageManager fails.
 */
package com.dralatec.traceback.attribution;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.dralatec.traceback.LocalEventManager;
import com.dralatec.traceback.LogUtils;
import com.dralatec.traceback.SafeRunnable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public final class AppScanner {

    public final static long WEEK_MILLIS = TimeUnit.DAYS.toMillis(7);

    private static long UPDATE_INTERVAL = TimeUnit.SECONDS.toMillis(10);

    /**
     * Used by decodeString together with table. Each output char is a table char XORed with its
     * index times this key and a per-call salt.
     */
    private static long key = -2606672943518478184L;
    private static char[] table = new char[]{};
    private static int seed = 1, opCounter;

    private KeyValueStore storage;
    private Context context;

    private long lastUpdate;

    AppScanner(Context context, KeyValueStore storage) {
        // Keeps the application context so the scanner does not hold a shorter-lived context
        // alive.
        this.context = context.getApplicationContext();
        this.storage = storage;
    }

    public final List<ApplicationInfo> getInstalledApps() {
        List<ApplicationInfo> installedApps = null;
        try {
            PackageManager pm = context.getPackageManager();
            installedApps = pm.getInstalledApplications(0);
        } catch (Exception e) {
            LogUtils.LogError(decodeString(0, '\u6225', 21).intern(), decodeString(21, '\0', 34).intern() + e.getLocalizedMessage());
            // An empty list on failure lets syncInstalledApps iterate nothing instead of handling
            // null.
            installedApps = new ArrayList<>();
        }
        return installedApps;
    }

    public final synchronized void syncInstalledApps() {
        // Calls within ten seconds of the last accepted one do nothing. lastUpdate is set before
        // the thread starts, so a failing scan still blocks retries for the interval.
        if ((System.currentTimeMillis() - lastUpdate) > UPDATE_INTERVAL) {
            lastUpdate = System.currentTimeMillis();
            new Thread(new SafeRunnable() {
                @Override
                public final void safeRun() {
                    List<ApplicationInfo> installedApps = getInstalledApps();
                    // The result map is keyed by full storage keys, prefix plus package name,
                    // which the containsKey check below relies on.
                    Map<String, String> oldStore = storage.query(decodeString(212, '\0', 19).intern() + decodeString(55, '\u7b42', 1).intern());

                    Iterator<ApplicationInfo> iterator = installedApps.iterator();
                    while (iterator.hasNext()) {
                        ApplicationInfo app = iterator.next();
                        if (oldStore.containsKey(decodeString(212, '\0', 19).intern() + app.packageName)) {
                            String appJson = oldStore.get(decodeString(212, '\0', 19).intern() + app.packageName);
                            // The record is deleted before parsing, so each package is reported at
                            // most once, even when its JSON turns out to be invalid.
                            storage.remove(decodeString(212, '\0', 19).intern() + app.packageName);

                            long installTime = getInstallTime(app.packageName);

                            try {
                                JSONObject json = new JSONObject(appJson);
                                if (installTime > 0) {
                                    // The stored time field minus a week is the reference point.
                                    // For example, with a stored value of 1,000,000,000 +
                                    // WEEK_MILLIS and an install time of 1,000,050,000, the value
                                    // put is 50,000 ms.
                                    json.put(decodeString(56, '\u6c76', 14).intern(), installTime - (json.getLong(decodeString(70, '\u87e8', 9).intern()) - WEEK_MILLIS));
                                } else {
                                    // getInstallTime returns 0 when the time is unknown, so the
                                    // current time stands in, under a different field name.
                                    json.put(decodeString(79, '\0', 15).intern(), System.currentTimeMillis() - (json.getLong(decodeString(70, '\u87e8', 9).intern()) - WEEK_MILLIS));
                                }
                                LocalEventManager.post(context, EventType.ATTRIBUTION_UPDATE, json);
                            } catch (JSONException e) {
                                LogUtils.LogError(decodeString(0, '\u6225', 21).intern(), decodeString(94, '\0', 49).intern() + e.getLocalizedMessage());
                            }
                        }
                    }

                    removeExpired(oldStore);
                }
            }).start();
        }
    }

    public final int getOwnUid() {
        int uid = -1;
        // Returns -1 unless the package named by the decoded string is found.
        ApplicationInfo app = findApplicationInfo(decodeString(193, '\0', 19).intern());

        if (app != null) {
            uid = app.uid;
        }

        return uid;
    }

    public final boolean isInstalled(String packageName) {
        return findApplicationInfo(packageName) != null;
    }

    private ApplicationInfo findApplicationInfo(String packageName) {
        ApplicationInfo info = null;

        try {
            PackageManager pm = context.getPackageManager();
            info = pm.getApplicationInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
        } catch (Exception e) {
            LogUtils.LogError(decodeString(0, '\u6225', 21).intern(), decodeString(21, '\0', 34).intern() + e.getLocalizedMessage());
        }

        return info;
    }

    public final long getInstallTime(String packageName) {
        long installTime = 0;
        try {
            PackageManager pm = context.getPackageManager();
            // Any failure leaves 0, which syncInstalledApps reads as "install time unknown".
            installTime = pm.getPackageInfo(packageName, 0).firstInstallTime;
        } catch (Throwable e) {
        }
        return installTime;
    }

    public final long getLastUpdateTime(String packageName) {
        long lastUpdate = 0;
        try {
            PackageManager pm = context.getPackageManager();
            lastUpdate = pm.getPackageInfo(packageName, 0).lastUpdateTime;
        } catch (Throwable e) {
        }
        return lastUpdate;
    }

    public final void storeJson(String packageName, JSONObject json) {
        // Uses the same prefix and package-name key that syncInstalledApps checks.
        storage.put(decodeString(212, '\0', 19).intern() + packageName, json.toString());
    }

    private void removeExpired(Map<String, String> oldApps) {
        for (Iterator<String> iterator = oldApps.keySet().iterator(); iterator.hasNext(); ) {
            String key = iterator.next();

            try {
                JSONObject appJson = new JSONObject(oldApps.get(key));
                // optLong yields 0 when the field is missing, so such records are removed on the
                // first sweep. Records that fail to parse are logged and kept.
                if (System.currentTimeMillis() > appJson.optLong(decodeString(70, '\u87e8', 9).intern())) {
                    storage.remove(key);
                }
            } catch (JSONException e) {
                LogUtils.LogError(decodeString(0, '\u6225', 21).intern(), decodeString(143, '\uedd6', 50).intern() + e.getLocalizedMessage());
            }
        }
    }

    /**
     * Decodes a string from the obfuscated character table.
     */
    private static String decodeString(int start, final char salt, final int length) {
        int seedInc = seed + 45;
        opCounter = seedInc % 128;
        final char[] decodedString = new char[length];

        for (int i = 0; i < length; i++) {
            // Reads table[start] through table[start + length - 1]. Casting to char keeps only the
            // low 16 bits of the long XOR.
            decodedString[i] = (char) (table[start + i] ^ i * key ^ salt);
        }

        return new String(decodedString);
    }
}
