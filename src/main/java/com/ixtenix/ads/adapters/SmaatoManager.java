/*
 * Copies an adapter's IBA flag into a Smaato request's user settings, so an entry that is not
 * marked explicitly turns interest-based ads off.
 */
package com.ixtenix.ads.adapters;

import com.smaato.soma.internal.requests.settings.UserSettings;

class SmaatoManager {

    /** Lets a Smaato request carry interest-based ads only for an entry marked for them. */
    static void setIBA(BaseAdapter adapter, UserSettings userSettings) {
        userSettings.setInterestBasedAdsEnabled(adapter.isIBAMode());
    }
}
