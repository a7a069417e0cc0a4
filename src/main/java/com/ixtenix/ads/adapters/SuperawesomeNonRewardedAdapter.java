/*
 * Wraps a SuperAwesome interstitial as a full-page ad. fetch initializes the shared
 * SuperawesomeManager and creates a new SAInterstitialAd with this adapter as listener. It enables
 * test mode when the adapter is in test mode, always enables the back button, then loads by
 * placement id. show plays only when the SDK reports an ad for that id. Load, show, click and
 * close outcomes all arrive through onEvent.
 */
package com.ixtenix.ads.adapters;

import android.app.Activity;
import android.content.Context;

import com.ixtenix.ads.interfaces.O7AdType;
import com.ixtenix.ads.interfaces.O7LoadStatus;
import com.ixtenix.funnetworks.util.NonObfuscatable;

import tv.superawesome.sdk.publisher.SAEvent;
import tv.superawesome.sdk.publisher.SAInterface;
import tv.superawesome.sdk.publisher.SAInterstitialAd;

public class SuperawesomeNonRewardedAdapter extends FullpageAdapter<SuperawesomeNonRewardedAdapter.GridParams> implements SAInterface {

    private SAInterstitialAd saInterstitialAd;

    public SuperawesomeNonRewardedAdapter(Context context, String adSpotId, O7AdType adType) {
        super(context, adSpotId, adType);
    }

    @Override
    public void fetch(Activity startupActivity) {
        SuperawesomeManager.getInstance().init(startupActivity);

        // A fresh interstitial per fetch, so show always works on the latest load.
        saInterstitialAd = new SAInterstitialAd();
        saInterstitialAd.setListener(this);
        if (isTestMode()) {
            saInterstitialAd.enableTestMode();
        }
        // Turns on back-button support for every load, in test mode or not.
        saInterstitialAd.enableBackButton();

        saInterstitialAd.load(getId(), startupActivity);
    }

    @Override
    public void show(Activity activity) {

        // When no ad is available nothing is played and nothing is reported here. Show outcomes
        // come only from the adShown and adFailedToShow events.
        if (saInterstitialAd.hasAdAvailable(getId()))
            saInterstitialAd.play(getId(), activity);
    }

    public int getId() {
        // Test mode uses a fixed id; otherwise the grid id, Integer.MIN_VALUE by default.
        int placementId = isTestMode() ? 30473  : getGridParams().id;

        return placementId;
    }

    @Override
    public void onEvent(int placementId, SAEvent saEvent) {
        // Load events map to success, NO_FILL for empty and OTHER for failure. Show, click and
        // close events map to their callbacks, and a close reports no reward. Any other event is
        // ignored.
        switch (saEvent) {
            case adLoaded:
                getLogger().debug("adLoaded");
                onAdLoadSuccess();
                break;
            case adEmpty:
                getLogger().debug("adEmpty");
                onAdLoadFailed(O7LoadStatus.NO_FILL);
                break;
            case adFailedToLoad:
                getLogger().debug("adFailedToLoad");
                super.onAdLoadFailed(O7LoadStatus.OTHER);
                break;
            case adShown:
                getLogger().debug("adShown()");
                onAdShowSuccess();
                break;
            case adFailedToShow:
                getLogger().debug("adFailedToShow");
                onAdShowFail();
                break;
            case adClicked:
                getLogger().debug("adClicked");
                onAdClicked();
                break;
            case adClosed:
                getLogger().debug("adClosed");
                onAdClosed(false);
                break;
            default:
                break;
        }
    }

    @Override
    public String getPlacementId() {
        // Goes through getId, so in test mode this returns "30473" rather than the grid id.
        return "" + getId();
    }

    @Override
    protected GridParams newGridParams() {
        return new GridParams();
    }

    public static class GridParams extends BaseAdapter.GridParams implements NonObfuscatable {
        /**
         * Stays Integer.MIN_VALUE when the grid supplies no id.
         */
        public Integer id = Integer.MIN_VALUE;

        public GridParams() {
        }

        public GridParams(Integer id) {
            this.id = id;
        }

        @Override
        protected String getParams() {
            // Throws NullPointerException if id was set to null.
            return "id=" + id.toString();
        }
    }
}
