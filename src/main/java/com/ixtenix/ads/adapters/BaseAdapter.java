/*
 * Common core of the ad network adapters. It keeps the spot id, the format, a logger named after
 * the class and spot, lazily made grid params, and the network and IBA flags. It forwards load,
 * show, click and close outcomes to one Listener. setListener must come before any outcome fires,
 * since each onAd method calls the listener without a null check and would throw
 * NullPointerException. Grid params come from setGridParams, which fills a fresh subclass instance
 * from JSON by reflection, or from getGridParams, which makes a default one on first use.
 */
package com.ixtenix.ads.adapters;

import android.app.Activity;
import android.content.Context;

import com.ixtenix.ads.interfaces.Adapter;
import com.ixtenix.ads.interfaces.O7AdType;
import com.ixtenix.ads.interfaces.O7LoadStatus;
import com.ixtenix.ads.utils.logging.O7AdsLogger;
import com.ixtenix.ads.utils.logging.O7AdsLoggerFactory;
import com.ixtenix.ads.utils.preferences.AdsPreferenceUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An ad network adapter, named as in the grid and typed by its ad format. The mediation sets it up once, fetches,
 * shows, and hears the outcome through its Listener.
 */
public abstract class BaseAdapter implements Adapter {

    /** The mediation's side of an adapter's callbacks. */
    public interface Listener {
        void onAdLoadSuccess(BaseAdapter adapter);

        void onAdLoadFailed(BaseAdapter adapter, O7LoadStatus status);

        void onAdShowSuccess(BaseAdapter adapter);

        void onAdShowFail(BaseAdapter adapter);

        void onAdClicked(BaseAdapter adapter);

        void onAdClosed(BaseAdapter adapter, boolean rewarded);
    }

    protected final Context context;
    private final String adSpotId;
    private final O7AdType adType;
    private final O7AdsLogger logger;
    private GridParams gridParams;
    private AdNetworkName networkName;
    private boolean ibaMode;
    private Listener listener;

    public BaseAdapter(Context context, String adSpotId, O7AdType adType) {
        this.context = context;
        this.adSpotId = adSpotId;
        this.adType = adType;
        // The logger name joins the class's simple name and the spot, e.g.
        // "SmaatoBannerAdapter/top" for spot "top".
        this.logger = O7AdsLoggerFactory.getO7AdsLogger(getClass().getSimpleName() + "/" + adSpotId);
    }

    public String getAdSpotId() {
        return adSpotId;
    }

    public O7AdType getAdType() {
        return adType;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /** Fills the grid params from the grid's values by field name; fields the grid lacks keep their defaults. */
    public void setGridParams(JSONObject values) throws JSONException {
        // The new params replace the old ones only after every field is filled, so a JSONException
        // leaves the previous params in place.
        GridParams params = newGridParams();
        // getFields covers only public fields, inherited ones included. A field missing from
        // values, a static field, or every field when values is null keeps its default.
        for (Field field : params.getClass().getFields()) {
            if (values == null || !values.has(field.getName()) || Modifier.isStatic(field.getModifiers())) {
                continue;
            }
            Class<?> type = field.getType();
            // int, long, boolean and double fields, boxed or not, use the matching typed getter,
            // and any other type is read as a string. org.json coerces where it can: "5" fills an
            // int field with 5, while "x" throws JSONException.
            Object value = type == Integer.class || type == int.class ? values.getInt(field.getName())
                    : type == Long.class || type == long.class ? values.getLong(field.getName())
                    : type == Boolean.class || type == boolean.class ? values.getBoolean(field.getName())
                    : type == Double.class || type == double.class ? values.getDouble(field.getName())
                    : values.getString(field.getName());
            try {
                field.set(params, value);
            } catch (IllegalAccessException e) {
                // An IllegalAccessException, for example on a final field, is rethrown unchecked.
                throw new IllegalStateException(e);
            }
        }
        gridParams = params;
        logger.debug("grid params: " + params.getParams());
    }

    protected GridParams getGridParams() {
        // Before setGridParams runs, callers get one default params object that is created on
        // first use and then reused.
        if (gridParams == null) {
            gridParams = newGridParams();
        }
        return gridParams;
    }

    public void setup(Activity startupActivity) {
        logger.debug("setup()");
    }

    public abstract void fetch(Activity startupActivity);

    public abstract String getPlacementId();

    protected abstract GridParams newGridParams();

    @Override
    public O7AdsLogger getLogger() {
        return logger;
    }

    @Override
    public boolean isDebugMode() {
        // Both modes read app preferences on every call rather than storing the result.
        return AdsPreferenceUtil.isAdsPreferenceChecked(context, "debugMode");
    }

    /** Test mode: the networks' fixed test placements instead of the grid's. */
    protected boolean isTestMode() {
        return AdsPreferenceUtil.isAdsPreferenceChecked(context, "adsInTestMode");
    }

    /** Marks this entry as the one that may show interest-based ads (users old enough), for that network. */
    public BaseAdapter enableIBAMode(AdNetworkName networkName) {
        // Also sets the network, so this one call is enough for an IBA entry; no code here ever
        // clears ibaMode.
        this.ibaMode = true;
        this.networkName = networkName;
        return this;
    }

    /** Names the network whose consent this entry's ads depend on. */
    public BaseAdapter setNetworkName(AdNetworkName networkName) {
        this.networkName = networkName;
        return this;
    }

    public boolean isIBAMode() {
        return ibaMode;
    }

    protected void onAdLoadSuccess() {
        logger.debug("load success");
        listener.onAdLoadSuccess(this);
    }

    protected void onAdLoadFailed(O7LoadStatus status) {
        logger.debug("load failed: " + status);
        listener.onAdLoadFailed(this, status);
    }

    protected void onAdShowSuccess() {
        listener.onAdShowSuccess(this);
    }

    protected void onAdShowFail() {
        listener.onAdShowFail(this);
    }

    protected void onAdClicked() {
        listener.onAdClicked(this);
    }

    /**
     * rewarded tells the mediation whether the user earned the reward, and each subclass decides
     * it.
     */
    protected void onAdClosed(boolean rewarded) {
        listener.onAdClosed(this, rewarded);
    }

    @Override
    public String toString() {
        return adSpotId + "/" + adType;
    }

    /** An adapter's params from the grid: public fields named like the grid's keys. */
    public abstract static class GridParams {
        protected abstract String getParams();
    }
}
