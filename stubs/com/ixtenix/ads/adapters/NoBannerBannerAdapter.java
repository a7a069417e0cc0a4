// Stand-in adapter of an ad network whose SDK this project never calls: it reports no fill.
package com.ixtenix.ads.adapters;

import android.content.Context;

import com.ixtenix.ads.interfaces.O7AdType;

public class NoBannerBannerAdapter extends NoFillBannerAdapter {
    public NoBannerBannerAdapter(Context context, String adSpotId, O7AdType adType) {
        super(context, adSpotId, adType);
    }
}
