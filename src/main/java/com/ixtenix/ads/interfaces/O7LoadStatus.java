/*
 * Given along with a failed load; FullpageMediation tries the next adapter whatever the value.
 */
package com.ixtenix.ads.interfaces;

/** Why an ad did not load. */
public enum O7LoadStatus {
    NO_FILL, OTHER
}
