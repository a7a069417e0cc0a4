/*
 * The four ad formats; O7SDK builds a FullpageMediation for INTERSTITIAL and REWARDED.
 */
package com.ixtenix.ads.interfaces;

public enum O7AdType {
    BANNER, INTERSTITIAL, REWARDED, NATIVE_AD
}
