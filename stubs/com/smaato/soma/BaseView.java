// Stand-in for the Smaato SOMA ad SDK (not served by any registry here): a plain ad network that fills each
// request with a blank ad, plays it to its end when shown and reports through the listeners.
// The view that shows ads: it loads one per request into its web view and tells its event listeners.
package com.smaato.soma;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.smaato.soma.internal.ReceivedBanner;
import com.smaato.soma.internal.requests.settings.UserSettings;
import com.smaato.soma.internal.views.CustomWebView;

import java.util.ArrayList;
import java.util.List;

public class BaseView extends FrameLayout {

    /** Told of each request's outcome: the ad received, or null when there was no fill. */
    public interface AdEventListener {
        void onReceiveAd(BaseView view, ReceivedBanner banner);
    }

    private final List<AdEventListener> listeners = new ArrayList<>();
    private final AdSettings adSettings = new AdSettings();
    private final UserSettings userSettings = new UserSettings();
    private ReceivedBanner receivedBanner;

    public BaseView(Context context) {
        super(context);
        addView(new CustomWebView(context));
    }

    public void addEventListener(AdEventListener listener) {
        listeners.add(listener);
    }

    public AdSettings getAdSettings() {
        return adSettings;
    }

    public UserSettings getUserSettings() {
        return userSettings;
    }

    public ReceivedBanner getReceivedBanner() {
        return receivedBanner;
    }

    public void asyncLoadNewBanner() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                receivedBanner = adSettings.hasFill() ? new ReceivedBanner() : null;
                for (AdEventListener listener : new ArrayList<>(listeners)) {
                    listener.onReceiveAd(BaseView.this, receivedBanner);
                }
            }
        });
    }
}
