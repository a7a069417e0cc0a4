/*
 * Lets the app ask which ad type a callback is about.
 */
package com.ixtenix.ads.interfaces;

/** The ad that a callback is about. */
public interface O7AdInfo {
    O7AdType getAdType();
}
