// Stand-in for a part of the Bee7 ads SDK that is not in this repository: remembers that promo data was asked for once.
package com.cybeto.sdk.publisher;

import android.content.Context;

public class PromoHelper {

    private static final String PREFS = "bee7promo";

    public static boolean hasRequestedPromoData(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean("requested", false);
    }

    public static void setRequestedPromoData(Context context) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean("requested", true).apply();
    }
}
