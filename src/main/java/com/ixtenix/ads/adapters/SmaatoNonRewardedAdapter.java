/*
 * Wraps a Smaato interstitial as a full-page ad and forwards its events to the FullpageAdapter
 * callbacks. setup creates the Interstitial, so it must run before fetch or show. fetch sets this
 * adapter as listener, sets the ad space and publisher ids (both zero in test mode, grid values
 * otherwise) and starts an async load. onReadyToShow reports load success and onFailedToLoadAd
 * reports no fill. show reports its own success or failure, and a close always reports no reward.
 */
package com.ixtenix.ads.adapters;

import android.app.Activity;
import android.content.Context;

import com.ixtenix.ads.interfaces.O7AdType;
import com.ixtenix.ads.interfaces.O7LoadStatus;
import com.ixtenix.funnetworks.util.NonObfuscatable;
import com.smaato.soma.interstitial.Interstitial;
import com.smaato.soma.interstitial.InterstitialAdListener;

public class SmaatoNonRewardedAdapter extends FullpageAdapter<SmaatoNonRewardedAdapter.GridParams>
        implements InterstitialAdListener {

    private static final String TAG = SmaatoNonRewardedAdapter.class.getSimpleName();

    private Interstitial smaatoInterstitial;

    public SmaatoNonRewardedAdapter(Context context, String adSpotId, O7AdType adType) {
        super(context, adSpotId, adType);
    }

    @Override
    public void setup(Activity startupActivity) {
        super.setup(startupActivity);
        // The only place the Interstitial is created; fetch and show dereference it.
        smaatoInterstitial = new Interstitial(startupActivity);
    }

    @Override
    public void fetch(Activity startupActivity) {
        getLogger().debug("fetch()");

        // The listener is attached on every fetch, before the load starts, so the load callbacks
        // reach this adapter.
        smaatoInterstitial.setInterstitialAdListener(this);
        smaatoInterstitial.getAdSettings().setAdspaceId(getAdspaceId(isTestMode()));
        smaatoInterstitial.getAdSettings().setPublisherId(getPublisherId(isTestMode()));

        // Hands the interstitial's user settings to SmaatoManager.setIBA before the load, so they
        // apply to this request.
        SmaatoManager.setIBA(this, smaatoInterstitial.getUserSettings());

        smaatoInterstitial.asyncLoadNewBanner();
    }

    @Override
    public void show(Activity activity) {
        getLogger().debug("show()");

        // When the SDK has no ready ad, the failure is reported and the SDK's show is never
        // called.
        if (!smaatoInterstitial.isInterstitialReady()) {
            super.onAdShowFail();
            return;
        }

        smaatoInterstitial.show();
        super.onAdShowSuccess();
    }

    /**
     * Returns 0 in test mode. Otherwise it returns the grid's publisherId as it is, including null
     * when the grid left it unset.
     */
    private Integer getPublisherId(boolean adSpotInTestMode) {
        if (adSpotInTestMode) {
            return 0;
        }

        return getGridParams().publisherId;
    }

    private Integer getAdspaceId(boolean adSpotInTestMode) {
        if (adSpotInTestMode) {
            return 0;
        }

        return getGridParams().placement;
    }

    @Override
    public void onReadyToShow() {
        getLogger().debug("onReadyToShow()");
        super.onAdLoadSuccess();
    }

    @Override
    public void onWillShow() {
        getLogger().debug("onWillShow()");
    }

    @Override
    public void onWillOpenLandingPage() {
        getLogger().debug("onWillOpenLandingPage()");
    }

    @Override
    public void onWillClose() {
        getLogger().debug("onWillClose()");
        // Interstitials carry no reward, so the close is always reported with false.
        super.onAdClosed(false);
    }

    @Override
    public void onFailedToLoadAd() {
        getLogger().debug("onFailedToLoadAd()");
        // Every load failure from the SDK is reported as NO_FILL.
        super.onAdLoadFailed(O7LoadStatus.NO_FILL);
    }

    @Override
    public String getPlacementId() {
        // Always uses the grid placement, even in test mode. The Integer is unboxed here, so a
        // null placement throws NullPointerException.
        return Integer.toString(getGridParams().placement);
    }

    @Override
    protected GridParams newGridParams() {
        return new GridParams();
    }

    public static class GridParams extends BaseAdapter.GridParams implements NonObfuscatable
    {
        public Integer publisherId;
        public Integer placement;

        public GridParams() {
        }

        public GridParams(Integer publisherId, Integer placement) {
            this.publisherId = publisherId;
            this.placement = placement;
        }

        @Override
        protected String getParams() {
            // Example: publisherId 34 and placement 12 give "placement=12, publisherId=34".
            return "placement=" + placement + ", publisherId="+publisherId;
        }
    }
}
