// Stand-in for the Smaato SOMA ad SDK (not served by any registry here): a plain ad network that fills each
// request with a blank ad, plays it to its end when shown and reports through the listeners.
// The view that plays a video ad and reports its progress to its listener.
package com.smaato.soma.video;

import android.content.Context;
import android.view.View;

public class VASTView extends View {

    private final boolean rewardedVideo;
    private final VASTAd vastAd = new VASTAd();
    private VASTAdListener vastAdListener;
    private RewardedVideoListener rewardedVideoListener;

    public VASTView(Context context, boolean rewardedVideo) {
        super(context);
        this.rewardedVideo = rewardedVideo;
    }

    public boolean isRewardedVideo() {
        return rewardedVideo;
    }

    public VASTAd getVastAd() {
        return vastAd;
    }

    public VASTAdListener getVastAdListener() {
        return vastAdListener;
    }

    public void setVastAdListener(VASTAdListener listener) {
        vastAdListener = listener;
    }

    public RewardedVideoListener getRewardedVideoListener() {
        return rewardedVideoListener;
    }

    public void setRewardedVideoListener(RewardedVideoListener listener) {
        rewardedVideoListener = listener;
    }

    /** Plays the video to its end. */
    void play() {
        RewardedVideoListener rewarded = rewardedVideoListener;
        VASTAdListener listener = rewarded != null ? rewarded : vastAdListener;
        listener.onWillShow();
        if (rewarded != null) {
            rewarded.onRewardedVideoStarted();
            rewarded.onFirstQuartileCompleted();
            rewarded.onSecondQuartileCompleted();
            rewarded.onThirdQuartileCompleted();
            rewarded.onRewardedVideoCompleted();
        }
        listener.onWillClose();
    }
}
