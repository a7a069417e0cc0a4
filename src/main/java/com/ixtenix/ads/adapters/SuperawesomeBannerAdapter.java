/*
 * Shows a SuperAwesome banner as this adapter's view and maps the SDK's events onto BannerAdapter
 * callbacks. setup keeps the activity for later playback. fetch initializes the shared
 * SuperawesomeManager, builds a new SABannerAd each time and loads it by placement id: a fixed id
 * in test mode, the grid id otherwise. getView starts playback only when the banner has an ad, and
 * returns the banner view either way. For that reason fetch must run before getView.
 */
package com.ixtenix.ads.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.ixtenix.ads.interfaces.O7AdType;
import com.ixtenix.ads.interfaces.O7LoadStatus;
import com.ixtenix.funnetworks.util.NonObfuscatable;

import tv.superawesome.sdk.publisher.SABannerAd;
import tv.superawesome.sdk.publisher.SAEvent;
import tv.superawesome.sdk.publisher.SAInterface;

public class SuperawesomeBannerAdapter extends BannerAdapter<SuperawesomeBannerAdapter.GridParams> implements SAInterface {
    private SABannerAd saBannerAd;
    /**
     * Kept from setup because getView plays the banner into this activity, not into the one passed
     * to fetch.
     */
    private Activity activity;

    public SuperawesomeBannerAdapter(Context context, String adSpotId, O7AdType adType) {
        super(context, adSpotId, adType);
    }

    @Override
    public void setup(Activity startupActivity) {
        super.setup(startupActivity);
        activity = startupActivity;
    }

    @Override
    public View getView() {
        // With no ad available the view is still returned, just without playback.
        if (saBannerAd.hasAdAvailable()) {
            saBannerAd.play(activity);
        }

        return saBannerAd;
    }

    @Override
    public void fetch(Activity startupActivity) {
        SuperawesomeManager.getInstance().init(startupActivity);

        // Each fetch replaces the banner, so getView always returns the one from the latest fetch.
        saBannerAd = new SABannerAd(startupActivity);
        // The listener is attached before load, so load events reach onEvent.
        saBannerAd.setListener(this);
        if (isTestMode()) {
            saBannerAd.enableTestMode();
        }

        saBannerAd.load(getId());
    }

    public int getId() {
        // Test mode uses a fixed id. Otherwise the grid id is used, which stays Integer.MIN_VALUE
        // when the grid sets none; a null id throws when unboxed.
        int placementId = isTestMode() ? 30471  : getGridParams().id;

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
        return "" + getId();
    }

    @Override
    protected GridParams newGridParams() {
        return new GridParams();
    }

    public static class GridParams extends BaseAdapter.GridParams implements NonObfuscatable {
        /**
         * Defaults to Integer.MIN_VALUE, which getId passes to load unchanged outside test mode
         * when the grid gives no id.
         */
        public Integer id = Integer.MIN_VALUE;

        public GridParams() {
        }

        public GridParams(Integer id) {
            this.id = id;
        }

        @Override
        protected String getParams() {
            // Throws NullPointerException if the grid set id to null.
            return "id=" + id.toString();
        }
    }
}
