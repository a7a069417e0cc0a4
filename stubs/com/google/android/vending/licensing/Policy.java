// Stand-in for the Google Play licensing library (LVL). No licensing server can be reached here, and the
// stand-in never grants a licence: every check is refused.
package com.google.android.vending.licensing;

/**
 * Only the constant here; LVL's interface also declares processServerResponse and allowAccess.
 */
public interface Policy {
    int NOT_LICENSED = 0x0231;
}
