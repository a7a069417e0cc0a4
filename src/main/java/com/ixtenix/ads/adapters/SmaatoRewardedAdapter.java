/*
 * Wraps a Smaato rewarded video as a full-page ad. setup creates the RewardedVideo. fetch then
 * gives it publisher and ad space ids and this adapter as listener, and starts an async load. show
 * clears the reward flag and plays the video. Load success comes from onReadyToShow and show
 * success from onWillShow. The close reports a reward only if onRewardedVideoCompleted fired
 * during that showing. Quartile and landing-page callbacks are only logged.
 */
package com.ixtenix.ads.adapters;

import android.app.Activity;
import android.content.Context;

import com.ixtenix.ads.interfaces.O7AdType;
import com.ixtenix.ads.interfaces.O7LoadStatus;
import com.ixtenix.funnetworks.util.NonObfuscatable;
import com.smaato.soma.video.RewardedVideo;
import com.smaato.soma.video.RewardedVideoListener;

public class SmaatoRewardedAdapter extends FullpageAdapter<SmaatoRewardedAdapter.GridParams>
        implements RewardedVideoListener {

    private static final String TAG = SmaatoRewardedAdapter.class.getSimpleName();

    private RewardedVideo mRewardedVideo;
    /**
     * Set by onRewardedVideoCompleted and read in onWillClose. It is cleared in show and after a
     * rewarded close, so an earlier completion cannot reward a later showing.
     */
    private boolean gotReward;

    public SmaatoRewardedAdapter(Context context, String adSpotId, O7AdType adType) {
        super(context, adSpotId, adType);
    }

    @Override
    public void setup(Activity startupActivity) {
        super.setup(startupActivity);
        mRewardedVideo = new RewardedVideo(startupActivity);
    }

    @Override
    public void fetch(Activity startupActivity) {
        getLogger().debug("fetch()");
        mRewardedVideo.getAdSettings().setPublisherId(getPublisherId(isTestMode()));
        mRewardedVideo.getAdSettings().setAdspaceId(getAdspaceId(isTestMode()));
        mRewardedVideo.setRewardedVideoListener(this);

        SmaatoManager.setIBA(this, mRewardedVideo.getUserSettings());

        mRewardedVideo.asyncLoadNewBanner();
    }

    @Override
    public void show(Activity activity) {
        getLogger().debug("show()");
        // Reset before playing, so a stale true from an unclosed earlier showing cannot carry
        // over.
        gotReward = false;
        // Show success is not reported here; it comes later from onWillShow.
        mRewardedVideo.show();
    }

    @Override
    public void onRewardedVideoStarted() {
        getLogger().debug("onRewardedVideoStarted()");
    }

    @Override
    public void onFirstQuartileCompleted() {
        getLogger().debug("onFirstQuartileCompleted()");
    }

    @Override
    public void onSecondQuartileCompleted() {
        getLogger().debug("onSecondQuartileCompleted()");
    }

    @Override
    public void onThirdQuartileCompleted() {
        getLogger().debug("onThirdQuartileCompleted()");
    }

    @Override
    public void onRewardedVideoCompleted() {
        getLogger().debug("onRewardedVideoCompleted()");
        // Only a full completion grants the reward; the quartile callbacks do not.
        gotReward = true;
    }

    @Override
    public void onReadyToShow() {
        getLogger().debug("onReadyToShow()");
        super.onAdLoadSuccess();
    }

    @Override
    public void onWillShow() {
        getLogger().debug("onWillShow()");
        // The rewarded video reports show success from the SDK's will-show event, not from show().
        super.onAdShowSuccess();
    }

    @Override
    public void onWillOpenLandingPage() {
        getLogger().debug("onWillOpenLandingPage()");
    }

    @Override
    public void onWillClose() {
        getLogger().debug("onWillClose()");
        // Example: show, then onRewardedVideoCompleted, then onWillClose gives onAdClosed(true)
        // and clears the flag. Show then onWillClose without completion gives onAdClosed(false).
        if(gotReward) {
            gotReward = false;
            super.onAdClosed(true);
        }else{
            super.onAdClosed(false);
        }
    }

    @Override
    public void onFailedToLoadAd() {
        getLogger().debug("onFailedToLoadAd()");
        // Every load failure from the SDK is reported as NO_FILL.
        super.onAdLoadFailed(O7LoadStatus.NO_FILL);
    }

    /**
     * Returns 0 in test mode, otherwise the grid publisherId unchanged, which may be null.
     */
    private Integer getPublisherId(boolean adSpotInTestMode) {
        if (adSpotInTestMode) {
            return 0;
        }

        return getGridParams().publisherId;
    }

    /**
     * In test mode a fixed ad space id replaces the grid placement.
     */
    private Integer getAdspaceId(boolean adSpotInTestMode) {
        if (adSpotInTestMode) {
            return 3090;
        }

        return getGridParams().placement;
    }

    @Override
    public String getPlacementId() {
        // Uses the grid placement even in test mode. Unboxing a null placement throws
        // NullPointerException.
        return Integer.toString(getGridParams().placement);
    }

    @Override
    protected GridParams newGridParams() {
        return new GridParams();
    }

    public static class GridParams extends BaseAdapter.GridParams implements NonObfuscatable {
        public Integer placement;
        public Integer publisherId;

        public GridParams() {
        }

        /**
         * Arguments come in the order publisherId, then placement, which is the reverse of the
         * field order.
         */
        public GridParams(Integer publisherId, Integer placement) {
            this.placement = placement;
            this.publisherId = publisherId;
        }

        @Override
        protected String getParams() {
            // Example: placement 12 and publisherId 34 give "placement=12, publisherId=34".
            return "placement=" + placement + ", publisherId="+publisherId;
        }
    }
}
