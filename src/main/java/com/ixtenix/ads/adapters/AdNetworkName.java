/*
 * Fixed set of network names that tag adapters for consent and interest-based ads.
 */
package com.ixtenix.ads.adapters;

/** The networks whose consent and interest-based ads the grid entries name. */
public enum AdNetworkName {
    ADMOB, ADX, APPLOVIN, FACEBOOK, INMOBI, MOPUB, MYTARGET, SMAATO
}
