/*
 * Passes every argument to the non-rewarded adapter's constructor and adds no behaviour, so the
 * two differ only by the ad type the caller gives.
 */
package com.ixtenix.ads.adapters;

import android.content.Context;

import com.ixtenix.ads.interfaces.O7AdType;

/** Supersonic rewarded video: the Supersonic adapter of the REWARDED type. */
public class SupersonicRewardedAdapter extends SupersonicNonRewardedAdapter {

    public SupersonicRewardedAdapter(Context context, String adSpotId, O7AdType adType) {
        super(context, adSpotId, adType);
    }
}
