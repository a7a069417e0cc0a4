/*
 * Bridges one IronSource demand-only instance to the mediation. setup initialises through
 * SupersonicManager with the app key and ad unit. fetch and show each register this adapter as the
 * unit's listener again before loading or showing the grid's instance id, and the listener
 * callbacks map onto BaseAdapter outcomes. gotReward carries the reward signal from onAdRewarded
 * to the next onAdClosed. setup reads appKey, so grid params must be set before setup.
 */
package com.ixtenix.ads.adapters;

import android.app.Activity;
import android.content.Context;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.sdk.ISDemandOnlyAdListener;
import com.ixtenix.ads.interfaces.O7AdType;
import com.ixtenix.ads.interfaces.O7LoadStatus;
import com.ixtenix.funnetworks.util.NonObfuscatable;

/**
 * Supersonic (IronSource demand-only) full-page ads: an interstitial, or a rewarded video for the REWARDED type.
 * The network's listener is per ad unit, so each fetch and show names this adapter as the listener again. The close
 * is rewarded only when the network reported the reward since the last show.
 */
public class SupersonicNonRewardedAdapter extends FullpageAdapter<SupersonicNonRewardedAdapter.GridParams>
        implements ISDemandOnlyAdListener {

    /**
     * Reset at each show and after each close, so a reward counts for that one show only.
     */
    private boolean gotReward;

    public SupersonicNonRewardedAdapter(Context context, String adSpotId, O7AdType adType) {
        super(context, adSpotId, adType);
    }

    private IronSource.AD_UNIT getUnit() {
        // REWARDED maps to rewarded video; every other ad type, null included, uses the
        // interstitial unit.
        return getAdType() == O7AdType.REWARDED ? IronSource.AD_UNIT.REWARDED_VIDEO : IronSource.AD_UNIT.INTERSTITIAL;
    }

    @Override
    public void setup(Activity startupActivity) {
        super.setup(startupActivity);
        SupersonicManager.init(this, startupActivity, getGridParams().appKey, getUnit());
    }

    @Override
    public void fetch(Activity startupActivity) {
        getLogger().debug("fetch()");
        // Registering again before each call means this adapter, rather than any listener set for
        // the unit since, gets the callbacks.
        IronSource.setISDemandOnlyListener(getUnit(), this);
        IronSource.loadISDemandOnly(getUnit(), getPlacementId());
    }

    @Override
    public void show(Activity activity) {
        getLogger().debug("show()");
        gotReward = false;
        IronSource.setISDemandOnlyListener(getUnit(), this);
        IronSource.showISDemandOnly(getUnit(), getPlacementId());
    }

    @Override
    public void onAdReady(String instanceId) {
        onAdLoadSuccess();
    }

    @Override
    public void onAdLoadFailed(String instanceId, String error) {
        getLogger().debug("onAdLoadFailed: " + error);
        // Every load error becomes NO_FILL, and the network's error text only reaches the debug
        // log.
        onAdLoadFailed(O7LoadStatus.NO_FILL);
    }

    @Override
    public void onAdOpened(String instanceId) {
        onAdShowSuccess();
    }

    @Override
    public void onAdShowFailed(String instanceId, String error) {
        getLogger().debug("onAdShowFailed: " + error);
        onAdShowFail();
    }

    @Override
    public void onAdClicked(String instanceId) {
        onAdClicked();
    }

    @Override
    public void onAdRewarded(String instanceId) {
        gotReward = true;
    }

    @Override
    public void onAdClosed(String instanceId) {
        // For example, rewarded then closed gives onAdClosed(true), and a close without
        // onAdRewarded gives false. A reward arriving after the close is cleared by the next show.
        onAdClosed(gotReward);
        gotReward = false;
    }

    @Override
    public String getPlacementId() {
        return getGridParams().instanceId;
    }

    @Override
    protected GridParams newGridParams() {
        return new GridParams();
    }

    public static class GridParams extends BaseAdapter.GridParams implements NonObfuscatable {
        public String appKey;
        public String instanceId;

        @Override
        protected String getParams() {
            return "appKey=" + appKey + ", instanceId=" + instanceId;
        }
    }
}
