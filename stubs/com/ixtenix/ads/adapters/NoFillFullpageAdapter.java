// Stand-in base of the full-page adapters of ad networks whose SDK this project never calls: every fetch reports
// no fill, so the mediation moves on to the next adapter.
package com.ixtenix.ads.adapters;

import android.app.Activity;
import android.content.Context;

import com.ixtenix.ads.interfaces.O7AdType;
import com.ixtenix.ads.interfaces.O7LoadStatus;

public class NoFillFullpageAdapter extends FullpageAdapter<NoFillFullpageAdapter.GridParams> {

    public NoFillFullpageAdapter(Context context, String adSpotId, O7AdType adType) {
        super(context, adSpotId, adType);
    }

    @Override
    public void fetch(Activity startupActivity) {
        onAdLoadFailed(O7LoadStatus.NO_FILL);
    }

    @Override
    public void show(Activity activity) {
        onAdShowFail();
    }

    @Override
    public String getPlacementId() {
        return getAdSpotId();
    }

    @Override
    protected GridParams newGridParams() {
        return new GridParams();
    }

    public static class GridParams extends BaseAdapter.GridParams {
        @Override
        protected String getParams() {
            return "";
        }
    }
}
