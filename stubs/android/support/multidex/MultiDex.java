// Stand-in for the support library's MultiDex: on Android 5 and later the runtime loads every dex file itself, and
// the real install() does nothing there either.
package android.support.multidex;

import android.content.Context;

public final class MultiDex {
    /**
     * This stub is empty on every Android version, while the support library's install() loads the
     * secondary dex files before Android 5.
     */
    public static void install(Context context) {
    }
}
