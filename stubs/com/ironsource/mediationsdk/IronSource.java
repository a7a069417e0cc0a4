// Stand-in for the IronSource (Supersonic) ad SDK (not served by any registry here): a plain ad network that fills
// each request with a blank ad, plays it to its end when shown and reports through the listeners.
// Demand-only mode: the app names the ad instance it loads and shows. IronSource.setNoFill is the switch for tests.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.ironsource.mediationsdk.logger.IronSourceLogger;
import com.ironsource.mediationsdk.logger.LogListener;
import com.ironsource.mediationsdk.sdk.ISDemandOnlyAdListener;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public abstract class IronSource {

    public enum AD_UNIT {
        REWARDED_VIDEO, INTERSTITIAL, OFFERWALL, BANNER
    }

    private static final Set<AD_UNIT> initialized = new HashSet<>();
    private static final Map<AD_UNIT, ISDemandOnlyAdListener> listeners = new EnumMap<>(AD_UNIT.class);
    private static final Map<AD_UNIT, Set<String>> loaded = new HashMap<>();
    private static boolean consent;
    private static boolean noFill;
    private static LogListener logListener;

    /**
     * This is a switch of this stub only; the real SDK has no such method.
     */
    public static void setNoFill(boolean value) {
        noFill = value;
    }

    public static void setConsent(boolean value) {
        consent = value;
    }

    public static void setLogListener(LogListener listener) {
        logListener = listener;
    }

    public static synchronized void initISDemandOnly(Activity activity, String appKey, AD_UNIT... adUnits) {
        for (AD_UNIT unit : adUnits) {
            initialized.add(unit);
            loaded.put(unit, new HashSet<String>());
        }
        log("init " + appKey + " consent=" + consent);
    }

    public static void setISDemandOnlyListener(AD_UNIT unit, ISDemandOnlyAdListener listener) {
        listeners.put(unit, listener);
    }

    public static void loadISDemandOnly(final AD_UNIT unit, final String instanceId) {
        // This fills the request at once from a main-thread post, while the real SDK fetches the
        // ad over the network.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ISDemandOnlyAdListener listener = listeners.get(unit);
                if (!initialized.contains(unit)) {
                    listener.onAdLoadFailed(instanceId, "not initialized");
                } else if (noFill) {
                    listener.onAdLoadFailed(instanceId, "no fill");
                } else {
                    loaded.get(unit).add(instanceId);
                    listener.onAdReady(instanceId);
                }
            }
        });
    }

    public static boolean isISDemandOnlyReady(AD_UNIT unit, String instanceId) {
        return initialized.contains(unit) && loaded.get(unit).contains(instanceId);
    }

    /** Plays the loaded ad to its end; a rewarded video earns its reward first. */
    public static void showISDemandOnly(AD_UNIT unit, String instanceId) {
        ISDemandOnlyAdListener listener = listeners.get(unit);
        if (!isISDemandOnlyReady(unit, instanceId)) {
            listener.onAdShowFailed(instanceId, "no ad loaded");
            return;
        }
        // All callbacks fire at once on the caller's thread, and onAdClicked never does, whereas
        // the real SDK shows a full-screen ad and reports closing only when the user dismisses it.
        loaded.get(unit).remove(instanceId);
        listener.onAdOpened(instanceId);
        if (unit == AD_UNIT.REWARDED_VIDEO) {
            listener.onAdRewarded(instanceId);
        }
        listener.onAdClosed(instanceId);
    }

    private static void log(String message) {
        if (logListener != null) {
            logListener.onLog(IronSourceLogger.IronSourceTag.API, message, 0);
        }
    }
}
