/*
 * Caches the screen size in pixels, taken from an activity's display metrics, in static fields
 * that stay zero until updateScreenSize is first called.
 */
package com.dralatec.traceback.attribution;

import android.app.Activity;
import android.util.DisplayMetrics;

/** Keeps the size of the screen that the current activity shows on. */
final class DeviceInfoCollector {

    static int screenWidth;
    static int screenHeight;

    static void updateScreenSize(Activity activity) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        // Both fields are overwritten on each call, so they reflect the last activity passed in.
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
    }
}
