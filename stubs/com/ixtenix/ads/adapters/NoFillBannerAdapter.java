// Stand-in base of the banner and native adapters of ad networks whose SDK this project never calls: every fetch
// reports no fill, so there is never a view to show.
package com.ixtenix.ads.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.ixtenix.ads.interfaces.O7AdType;
import com.ixtenix.ads.interfaces.O7LoadStatus;

public class NoFillBannerAdapter extends BannerAdapter<NoFillFullpageAdapter.GridParams> {

    public NoFillBannerAdapter(Context context, String adSpotId, O7AdType adType) {
        super(context, adSpotId, adType);
    }

    @Override
    public void fetch(Activity startupActivity) {
        onAdLoadFailed(O7LoadStatus.NO_FILL);
    }

    @Override
    public View getView() {
        return null;
    }

    @Override
    public String getPlacementId() {
        return getAdSpotId();
    }

    @Override
    protected NoFillFullpageAdapter.GridParams newGridParams() {
        return new NoFillFullpageAdapter.GridParams();
    }
}
