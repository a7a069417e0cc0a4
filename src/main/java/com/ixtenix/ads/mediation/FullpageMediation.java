/*
 * Runs a waterfall over one ad type's adapters. fetch and show are posted to the main-thread
 * handler. fetch sets up the adapters on first use and starts fetchNext at index 0; each adapter's
 * load callback then either records that adapter as loaded or moves fetchNext on to the next
 * index. The state they share is the fetching index (-1 when idle) and the loaded adapter, which
 * is non-null from a load success until the next show. All other adapter callbacks go to the app's
 * O7AdCallbacks, wrapped in an O7AdInfo.
 */
package com.ixtenix.ads.mediation;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ixtenix.ads.adapters.AdapterList;
import com.ixtenix.ads.adapters.BaseAdapter;
import com.ixtenix.ads.adapters.FullpageAdapter;
import com.ixtenix.ads.configuration.BaseConfig;
import com.ixtenix.ads.interfaces.O7AdCallbacks;
import com.ixtenix.ads.interfaces.O7AdInfo;
import com.ixtenix.ads.interfaces.O7AdType;
import com.ixtenix.ads.interfaces.O7FullpageAd;
import com.ixtenix.ads.interfaces.O7LoadStatus;
import com.ixtenix.ads.utils.logging.O7AdsLogger;
import com.ixtenix.ads.utils.logging.O7AdsLoggerFactory;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * The interstitial or rewarded ads of the app. It takes the type's adapters from AdapterList in the order the grid
 * names them, with the grid's params, sets each up once, fetches them in turn until one loads, shows that one, and
 * passes the adapters' callbacks on to the app. Work runs on the main thread, whichever thread asks.
 */
public class FullpageMediation implements O7FullpageAd, BaseAdapter.Listener {

    private static final O7AdsLogger log = O7AdsLoggerFactory.getO7AdsLogger(FullpageMediation.class.getName());

    private final O7AdType adType;
    private final List<FullpageAdapter<?>> adapters = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private O7AdCallbacks callbacks;
    private boolean setUp;
    /**
     * Index into adapters of the adapter now loading, or -1 when no fetch is running; only load
     * callbacks from that adapter count.
     */
    private int fetching = -1;
    /**
     * Set on a matching load success and taken and cleared by show. It is read under this object's
     * lock because isLoaded runs on the caller's thread while the rest runs on the main thread.
     */
    private FullpageAdapter<?> loaded;
    /**
     * The activity of the latest fetch, passed to each adapter's fetch as the waterfall advances.
     */
    private Activity activity;

    public FullpageMediation(Context context, O7AdType adType, BaseConfig grid) throws JSONException {
        this.adType = adType;
        List<BaseAdapter> available = new ArrayList<>(AdapterList.getAdapters(context));
        // The outer loop walks the grid, so adapters keep the grid's order. An adapter matches by
        // type and by an ad spot id equal to the entry name; grid names with no matching adapter
        // add nothing, and an adapter named twice is added twice.
        for (BaseConfig.Entry entry : grid.getAdapters(adType)) {
            for (BaseAdapter adapter : available) {
                if (adapter.getAdType() == adType && adapter.getAdSpotId().equals(entry.name)) {
                    adapter.setGridParams(entry.params);
                    adapter.setListener(this);
                    // An adapter of this type that is not a FullpageAdapter throws
                    // ClassCastException here and ends construction.
                    adapters.add((FullpageAdapter<?>) adapter);
                }
            }
        }
    }

    @Override
    public void setCallback(O7AdCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    @Override
    public synchronized boolean isLoaded() {
        return loaded != null;
    }

    @Override
    public void fetch(final Activity activity) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // A second fetch is ignored while one runs or an ad waits to be shown, so no
                // adapter is fetched twice at once.
                if (fetching >= 0 || isLoaded()) {
                    return;
                }
                FullpageMediation.this.activity = activity;
                // Each adapter is set up once for the lifetime of this object, with the first
                // fetch's activity.
                if (!setUp) {
                    setUp = true;
                    for (BaseAdapter adapter : adapters) {
                        adapter.setup(activity);
                    }
                }
                // Every new round starts again at the first adapter, so the grid's first choice is
                // always tried first.
                fetchNext(0);
            }
        });
    }

    private void fetchNext(int index) {
        // Past the last adapter, go idle and report a single load failure. With three adapters,
        // failures at indexes 0, 1 and 2 lead to fetchNext(3), which lands here; an empty list
        // fails at once.
        if (index >= adapters.size()) {
            fetching = -1;
            callbacks.onAdLoadFail(adType);
            return;
        }
        // Set before the adapter's fetch is called, so a callback the adapter raises from inside
        // fetch already passes isFetching.
        fetching = index;
        log.debug("fetching " + adapters.get(index));
        adapters.get(index).fetch(activity);
    }

    @Override
    public void show(final Activity activity) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                FullpageAdapter<?> adapter;
                // Taking loaded and clearing it together means each loaded ad is shown at most
                // once, and isLoaded turns false at once.
                synchronized (FullpageMediation.this) {
                    adapter = loaded;
                    loaded = null;
                }
                // With nothing loaded, the app hears onAdShowFail instead of nothing.
                if (adapter == null) {
                    callbacks.onAdShowFail(adType);
                } else {
                    adapter.show(activity);
                }
            }
        });
    }

    /**
     * Filters out callbacks from adapters other than the one now fetching, such as late answers
     * from an earlier round.
     */
    private boolean isFetching(BaseAdapter adapter) {
        return fetching >= 0 && adapters.get(fetching) == adapter;
    }

    @Override
    public void onAdLoadSuccess(BaseAdapter adapter) {
        if (isFetching(adapter)) {
            // Going idle lets a later fetch start a new round once show has cleared loaded.
            fetching = -1;
            synchronized (this) {
                loaded = (FullpageAdapter<?>) adapter;
            }
            callbacks.onAdLoadSuccess(info(adapter));
        }
    }

    @Override
    public void onAdLoadFailed(BaseAdapter adapter, O7LoadStatus status) {
        if (isFetching(adapter)) {
            // Moves to the next adapter; the status is not looked at.
            fetchNext(fetching + 1);
        }
    }

    /**
     * Show, click and close callbacks are forwarded from any adapter with no isFetching check,
     * since they follow a show, not a fetch.
     */
    @Override
    public void onAdShowSuccess(BaseAdapter adapter) {
        callbacks.onAdShowSuccess(info(adapter));
    }

    @Override
    public void onAdShowFail(BaseAdapter adapter) {
        // Reports only this mediation's ad type, as in show's no-ad case.
        callbacks.onAdShowFail(adType);
    }

    @Override
    public void onAdClicked(BaseAdapter adapter) {
        callbacks.onAdClicked(info(adapter));
    }

    @Override
    public void onAdClosed(BaseAdapter adapter, boolean rewarded) {
        callbacks.onAdClosed(info(adapter), rewarded);
    }

    /**
     * The wrapper asks the adapter on every call to getAdType or toString and does not copy its
     * values.
     */
    private static O7AdInfo info(final BaseAdapter adapter) {
        return new O7AdInfo() {
            @Override
            public O7AdType getAdType() {
                return adapter.getAdType();
            }

            @Override
            public String toString() {
                return adapter.toString();
            }
        };
    }
}
