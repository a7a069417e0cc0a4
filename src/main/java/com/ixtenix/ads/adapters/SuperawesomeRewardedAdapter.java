/*
 * fetch initializes the shared SuperawesomeManager and creates a new SAVideoAd. It enables test
 * mode if needed, sets this adapter as listener and loads by placement id. show plays only when
 * the SDK has an ad for that id. onEvent maps SDK events to FullpageAdapter callbacks and tracks
 * the reward in a flag: adEnded sets it and adClosed reports it and clears it.
 */
package com.ixtenix.ads.adapters;

import android.app.Activity;
import android.content.Context;

import com.ixtenix.ads.interfaces.O7AdType;
import com.ixtenix.ads.interfaces.O7LoadStatus;
import com.ixtenix.funnetworks.util.NonObfuscatable;

import tv.superawesome.sdk.publisher.SAEvent;
import tv.superawesome.sdk.publisher.SAInterface;
import tv.superawesome.sdk.publisher.SAVideoAd;

/**
 * SuperAwesome rewarded video. The close is reported when the video closes, with a reward if it ended.
 */
public class SuperawesomeRewardedAdapter extends FullpageAdapter<SuperawesomeRewardedAdapter.GridParams> implements SAInterface {

    SAVideoAd saVideoAd;
    /**
     * True between adEnded and the next adClosed; never set by show.
     */
    private boolean gotReward;

    public SuperawesomeRewardedAdapter(Context context, String adSpotId, O7AdType adType) {
        super(context, adSpotId, adType);
    }

    @Override
    public void fetch(Activity startupActivity) {
        SuperawesomeManager.getInstance().init(startupActivity);

        saVideoAd = new SAVideoAd();
        // Test mode must be enabled before load so it applies to this request.
        if (isTestMode())
            saVideoAd.enableTestMode();

        // The listener is attached before load, so adLoaded or adEmpty reach onEvent.
        saVideoAd.setListener(this);

        saVideoAd.load(getId(), startupActivity);
    }

    @Override
    public void show(Activity activity) {
        // No ad available means no playback and no callback from show itself.
        if (saVideoAd.hasAdAvailable(getId()))
            saVideoAd.play(getId(), activity);
    }

    public int getId() {
        // Test mode uses a fixed id; otherwise the grid id, Integer.MIN_VALUE by default.
        int placementId = isTestMode() ? 30479  : getGridParams().id;

        return placementId;
    }

    @Override
    public void onEvent(int placementId, SAEvent saEvent) {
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
            // Marks the reward only; nothing is reported until the close.
            case adEnded:
                getLogger().debug("adEnded");
                gotReward = true;
                break;
            case adClosed:
                getLogger().debug("adClosed");
                // Example: adEnded then adClosed calls onAdClosed(true) and resets the flag, so a
                // later adClosed with no adEnded calls onAdClosed(false).
                onAdClosed(gotReward);
                gotReward = false;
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
        public Integer id = Integer.MIN_VALUE;

        public GridParams() {
        }

        public GridParams(Integer id) {
            this.id = id;
        }

        @Override
        protected String getParams() {
            // Example: id 42 gives "appId=42". A null id throws NullPointerException.
            return "appId=" + id.toString();
        }
    }
}
