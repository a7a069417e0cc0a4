// Stand-in for the Google Play licensing library (LVL). No licensing server can be reached here, and the
// stand-in never grants a licence: every check is refused.
// The policy learns the expansion files' URLs only from a licensed answer, so it never holds any.
package com.google.android.vending.licensing;

import android.content.Context;

public class APKExpansionPolicy implements Policy {

    public APKExpansionPolicy(Context context, Obfuscator obfuscator) {
    }

    /**
     * Empty here; LVL's version clears the stored server answer.
     */
    public void resetPolicy() {
    }

    public int getExpansionURLCount() {
        return 0;
    }

    public String getExpansionURL(int index) {
        return null;
    }
}
