/*
 * Drives one Smaato BannerView. setup creates the view and registers this adapter as its ad
 * listener. Each fetch sets the publisher and ad space ids and the IBA flag, then starts an
 * asynchronous load, and onReceiveAd turns the result into load success or no fill. fetch needs
 * setup first, because the view only exists after setup.
 */
package com.ixtenix.ads.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.ixtenix.ads.interfaces.O7AdType;
import com.ixtenix.ads.interfaces.O7LoadStatus;
import com.smaato.soma.BannerView;
import com.smaato.soma.BaseView;
import com.smaato.soma.internal.ReceivedBanner;

/** Smaato banner: a BannerView loaded on each fetch; test mode uses publisher and ad space 0. */
public class SmaatoBannerAdapter extends BannerAdapter<SmaatoNonRewardedAdapter.GridParams>
        implements BaseView.AdEventListener {

    private BannerView bannerView;

    public SmaatoBannerAdapter(Context context, String adSpotId, O7AdType adType) {
        super(context, adSpotId, adType);
    }

    @Override
    public void setup(Activity startupActivity) {
        super.setup(startupActivity);
        bannerView = new BannerView(startupActivity);
        bannerView.addEventListener(this);
    }

    @Override
    public void fetch(Activity startupActivity) {
        getLogger().debug("fetch()");
        // The ids are set on every fetch rather than at setup, so new grid params or a test-mode
        // change apply to the next load.
        bannerView.getAdSettings().setPublisherId(isTestMode() ? 0 : getGridParams().publisherId);
        bannerView.getAdSettings().setAdspaceId(isTestMode() ? 0 : getGridParams().placement);
        SmaatoManager.setIBA(this, bannerView.getUserSettings());
        bannerView.asyncLoadNewBanner();
    }

    @Override
    public void onReceiveAd(BaseView view, ReceivedBanner banner) {
        // A callback with a null banner is the no-fill case.
        if (banner != null) {
            onAdLoadSuccess();
        } else {
            onAdLoadFailed(O7LoadStatus.NO_FILL);
        }
    }

    @Override
    public View getView() {
        return bannerView;
    }

    @Override
    public String getPlacementId() {
        return String.valueOf(getGridParams().placement);
    }

    @Override
    protected SmaatoNonRewardedAdapter.GridParams newGridParams() {
        return new SmaatoNonRewardedAdapter.GridParams();
    }
}
