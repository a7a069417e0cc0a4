/*
 * Base for full-screen adapters: it adds show(Activity) and, like BannerAdapter, narrows
 * getGridParams to the params type P that the subclass's newGridParams creates.
 */
package com.ixtenix.ads.adapters;

import android.app.Activity;
import android.content.Context;

import com.ixtenix.ads.interfaces.O7AdType;

/** An adapter of interstitial or rewarded ads, which are shown over the app. */
public abstract class FullpageAdapter<P extends BaseAdapter.GridParams> extends BaseAdapter {

    public FullpageAdapter(Context context, String adSpotId, O7AdType adType) {
        super(context, adSpotId, adType);
    }

    public abstract void show(Activity activity);

    @Override
    protected abstract P newGridParams();

    @Override
    @SuppressWarnings("unchecked")
    protected P getGridParams() {
        return (P) super.getGridParams();
    }
}
