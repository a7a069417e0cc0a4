/*
 * Banner adapter that never loads. Each fetch posts a no-fill outcome through
 * S2SFullpageAdapter.reportNoFill on the given handler. The view is always null, and the placement
 * id is the template name.
 */
package com.ixtenix.ads.adapters;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.View;

import com.ixtenix.ads.configuration.BaseConfig;
import com.ixtenix.ads.interfaces.O7AdType;
import com.ixtenix.ads.utils.s2s.DeviceSizeProvider;

/**
 * A banner that the ads server fills from a template, server to server. No such server is reachable from this
 * build, so every fetch reports no fill and there is no view.
 */
public class S2SBannerAdapter extends BannerAdapter<S2SFullpageAdapter.GridParams> {

    private final Handler handler;
    private final String templateName;

    public S2SBannerAdapter(Context context, String name, O7AdType adType, Handler handler, String templateName,
                            BaseConfig config, DeviceSizeProvider sizeProvider) {
        super(context, name, adType);
        this.handler = handler;
        this.templateName = templateName;
    }

    @Override
    public void fetch(Activity startupActivity) {
        // The failure is posted rather than called directly, so the listener hears it on the
        // handler's thread after fetch returns.
        S2SFullpageAdapter.reportNoFill(handler, this);
    }

    @Override
    public View getView() {
        // Null at every point, since no view is ever created, so a caller must check before adding
        // it to a layout.
        return null;
    }

    @Override
    public String getPlacementId() {
        return templateName;
    }

    @Override
    protected S2SFullpageAdapter.GridParams newGridParams() {
        return new S2SFullpageAdapter.GridParams();
    }
}
