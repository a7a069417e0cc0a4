// Stand-in for the Google Play licensing library (LVL). No licensing server can be reached here, and the
// stand-in never grants a licence: every check is refused.
package com.google.android.vending.licensing;

import android.content.Context;

public class LicenseChecker {

    public LicenseChecker(Context context, Policy policy, String encodedPublicKey) {
    }

    public void checkAccess(LicenseCheckerCallback callback) {
        // Refuses at once and asks no service, unlike LVL.
        callback.dontAllow(Policy.NOT_LICENSED);
    }
}
