/*
 * Full-page adapter that never has an ad: every fetch posts a NO_FILL load failure through the
 * handler, and every show fails at once. The S2S banner shares its static reportNoFill and its
 * GridParams. Those params declare no public fields, so setGridParams finds nothing to fill.
 */
package com.ixtenix.ads.adapters;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.ixtenix.ads.configuration.BaseConfig;
import com.ixtenix.ads.interfaces.O7AdType;
import com.ixtenix.ads.interfaces.O7LoadStatus;
import com.ixtenix.ads.utils.s2s.DeviceSizeProvider;
import com.ixtenix.funnetworks.util.NonObfuscatable;

/**
 * A full-page ad that the ads server fills from a template, server to server. No such server is reachable from
 * this build, so every fetch reports no fill.
 */
public class S2SFullpageAdapter extends FullpageAdapter<S2SFullpageAdapter.GridParams> {

    private final Handler handler;
    private final String templateName;

    public S2SFullpageAdapter(Context context, String name, O7AdType adType, Handler handler, String templateName,
                              BaseConfig config, DeviceSizeProvider sizeProvider) {
        super(context, name, adType);
        this.handler = handler;
        this.templateName = templateName;
    }

    @Override
    public void fetch(Activity startupActivity) {
        reportNoFill(handler, this);
    }

    /** Tells the adapter, on the handler, that there is no ad. */
    static void reportNoFill(Handler handler, final BaseAdapter adapter) {
        // Posting defers the callback to the handler's looper, so the listener has to be set by
        // the time the runnable runs, not when fetch is called.
        handler.post(new Runnable() {
            @Override
            public void run() {
                adapter.onAdLoadFailed(O7LoadStatus.NO_FILL);
            }
        });
    }

    @Override
    public void show(Activity activity) {
        // The show fails synchronously, which is consistent with fetch never reporting success.
        onAdShowFail();
    }

    @Override
    public String getPlacementId() {
        return templateName;
    }

    @Override
    protected GridParams newGridParams() {
        return new GridParams();
    }

    public static class GridParams extends BaseAdapter.GridParams implements NonObfuscatable {
        @Override
        protected String getParams() {
            // With no params, the debug line in setGridParams ends in an empty string.
            return "";
        }
    }
}
