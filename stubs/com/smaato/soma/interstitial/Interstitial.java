// Stand-in for the Smaato SOMA ad SDK (not served by any registry here): a plain ad network that fills each
// request with a blank ad, plays it to its end when shown and reports through the listeners.
// A full-screen ad: loaded into its banner view, shown once, then closed when it has played.
package com.smaato.soma.interstitial;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.smaato.soma.AdSettings;
import com.smaato.soma.BaseView;
import com.smaato.soma.internal.ReceivedBanner;
import com.smaato.soma.internal.requests.settings.UserSettings;

public class Interstitial {

    private final InterstitialBannerView view;
    private InterstitialAdListener listener;
    private boolean ready;

    public Interstitial(Context context) {
        view = new InterstitialBannerView(context);
        view.addEventListener(new BaseView.AdEventListener() {
            @Override
            public void onReceiveAd(BaseView baseView, ReceivedBanner banner) {
                ready = banner != null;
                if (ready) {
                    listener.onReadyToShow();
                } else {
                    listener.onFailedToLoadAd();
                }
            }
        });
    }

    public void setInterstitialAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public AdSettings getAdSettings() {
        return view.getAdSettings();
    }

    public UserSettings getUserSettings() {
        return view.getUserSettings();
    }

    public void asyncLoadNewBanner() {
        view.asyncLoadNewBanner();
    }

    public boolean isInterstitialReady() {
        return ready;
    }

    public void show() {
        if (!ready) {
            return;
        }
        ready = false;
        listener.onWillShow();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onWillClose();
            }
        });
    }
}
