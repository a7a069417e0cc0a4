// Stand-in for the Smaato SOMA ad SDK (not served by any registry here): a plain ad network that fills each
// request with a blank ad, plays it to its end when shown and reports through the listeners.
// A rewarded video: loaded on request, then played to its end in its VASTView when shown.
package com.smaato.soma.video;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.smaato.soma.AdSettings;
import com.smaato.soma.internal.requests.settings.UserSettings;

public class RewardedVideo {

    private final VASTView view;
    private final AdSettings adSettings = new AdSettings();
    private final UserSettings userSettings = new UserSettings();
    private boolean loaded;

    public RewardedVideo(Context context) {
        view = new VASTView(context, true);
    }

    public void setRewardedVideoListener(RewardedVideoListener listener) {
        view.setRewardedVideoListener(listener);
    }

    public AdSettings getAdSettings() {
        return adSettings;
    }

    public UserSettings getUserSettings() {
        return userSettings;
    }

    public void asyncLoadNewBanner() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loaded = adSettings.hasFill();
                if (loaded) {
                    view.getRewardedVideoListener().onReadyToShow();
                } else {
                    view.getRewardedVideoListener().onFailedToLoadAd();
                }
            }
        });
    }

    public void show() {
        if (loaded) {
            loaded = false;
            view.play();
        }
    }
}
