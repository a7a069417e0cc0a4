/*
 * Base for banner adapters: it adds the view to place in a layout and narrows getGridParams to the
 * params type P.
 */
package com.ixtenix.ads.adapters;

import android.content.Context;
import android.view.View;

import com.ixtenix.ads.interfaces.O7AdType;

/** An adapter of ads shown in a view of the app's layout. */
public abstract class BannerAdapter<P extends BaseAdapter.GridParams> extends BaseAdapter {

    private int fingerPrint;

    public BannerAdapter(Context context, String adSpotId, O7AdType adType) {
        super(context, adSpotId, adType);
    }

    public abstract View getView();

    @Override
    protected abstract P newGridParams();

    /**
     * The unchecked cast holds because BaseAdapter only ever stores what newGridParams returns,
     * which here is declared P.
     */
    @Override
    @SuppressWarnings("unchecked")
    protected P getGridParams() {
        return (P) super.getGridParams();
    }

    /** The banner's identifying number. */
    public BannerAdapter<P> setFingerPrint(int fingerPrint) {
        // Returns this so that the call can be chained.
        this.fingerPrint = fingerPrint;
        return this;
    }
}
