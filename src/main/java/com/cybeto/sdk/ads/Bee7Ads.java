/*
 * Exposes a static entry point that starts the shared DefaultPublisher, turns its app offers into
 * a compact JSON array for the host, and forwards ad impressions and clicks back to it. loadAds
 * must run first: it sets the API key, callbacks and listeners, and starts the publisher. After
 * that, a finished start, an enable change or an offers change each call prepareAds again, so
 * onAdsLoaded can fire many times with a fresh list. Clicks are resolved asynchronously and the
 * resolved URL, or null on failure, goes to onOpenAdUrl.
 */
package com.cybeto.sdk.ads;

import android.content.Context;

import com.cybeto.sdk.common.OnEnableChangeListener;
import com.cybeto.sdk.common.task.TaskFeedback;
import com.cybeto.sdk.common.util.Logger;
import com.cybeto.sdk.common.util.Utils;
import com.cybeto.sdk.publisher.DefaultPublisher;
import com.cybeto.sdk.publisher.FrequencyCappingConfiguration;
import com.cybeto.sdk.publisher.appoffer.AppOffer;
import com.cybeto.sdk.publisher.appoffer.AppOffersModel;
import com.cybeto.sdk.publisher.appoffer.AppOffersModelEvent;
import com.cybeto.sdk.publisher.appoffer.AppOffersModelListener;

import java.net.URL;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Bee7Ads {

    private final String TAG = "Bee7Ads";

    /**
     * Set once by the first init call that has a non-null API key; impressions and clicks are
     * ignored or answered with null until then.
     */
    private boolean started;
    private Bee7AdsCallbacks callbacks;

    private static Bee7Ads instance;

    public Bee7Ads() { }

    /**
     * Lazily creates the single shared instance; the lock on the class keeps concurrent first
     * calls from creating two.
     */
    private static Bee7Ads getInstance() {
        synchronized (Bee7Ads.class) {
            if (instance == null) {
                instance = new Bee7Ads();
            }
            return instance;
        }
    }

    public static void loadAds(Context context, String apiKey, Bee7AdsCallbacks callbacks) {
        getInstance().init(context, apiKey, callbacks);
    }

    public static void onAdImpression(String adId) {
        getInstance().adImpression(adId);
    }

    public static void onAdClick(String adId) {
        getInstance().adClick(adId);
    }

    /**
     * Runs only once: later calls, even with a different key or callbacks, do nothing. A null
     * apiKey leaves started false, so a later call with a real key can still initialize.
     */
    private void init(Context context, String apiKey, Bee7AdsCallbacks callbacks) {
        if (!started && apiKey != null) {
            started = true;
            // Stored before the listeners are registered and the publisher is started, because
            // every listener path ends in prepareAds, which does nothing while callbacks is null.
            this.callbacks = callbacks;
            DefaultPublisher.getInstance().setContext(context);
            DefaultPublisher.getInstance().setApiKey(apiKey);

            DefaultPublisher.getInstance().setOnEnableChangeListener(new OnEnableChangeListener() {
                @Override
                public void onEnableChange(boolean enabled) {
                    Logger.debug(TAG, "Publisher enabled {0}", enabled);
                    if (enabled) {
                        prepareAds();
                    }
                }
            });
            DefaultPublisher.getInstance().getAppOffersModel().addAppOffersModelListener(new AppOffersModelListener() {

                @Override
                public void onAppOffersRewardActive() { }

                @Override
                public void onAppOffersChange(AppOffersModelEvent appOffersModelEvent) {
                    Logger.debug(TAG, "onAppOffersChange");
                    if (DefaultPublisher.getInstance().isEnabled()) {
                        prepareAds();
                    }
                }
            });

            DefaultPublisher.getInstance().start(new TaskFeedback<Boolean>() {

                @Override
                public void onStart() { }

                @Override
                public void onError(Exception exception) { }

                @Override
                public void onCancel() { }

                @Override
                public void onResults(Boolean result) { }

                // Only onFinish reacts; the result value is ignored and ads are prepared only if
                // the publisher reports itself enabled at that moment.
                @Override
                public void onFinish(Boolean result) {
                    if (DefaultPublisher.getInstance().isEnabled()) {
                        prepareAds();
                    }
                }

            });
        }
    }

    private void adImpression(String adId) {
        if (started) {
            DefaultPublisher.getInstance().onAppOffersImpression(adId);
        }
    }

    private void adClick(String adId) {
        if (started) {
            // The publisher resolves the click; the URL comes from onFinish, while onResults is
            // ignored.
            DefaultPublisher.getInstance().resolveAdClick(adId, new TaskFeedback<String>() {
                @Override
                public void onStart() { }

                @Override
                public void onError(Exception exception) {
                    // Error and cancel both report null, so the host sees every click answered
                    // exactly once on these paths.
                    if (callbacks != null) callbacks.onOpenAdUrl(null);
                }

                @Override
                public void onCancel() {
                    if (callbacks != null) callbacks.onOpenAdUrl(null);
                }

                @Override
                public void onResults(String url) { }

                @Override
                public void onFinish(String url) {
                    if (callbacks != null) callbacks.onOpenAdUrl(url);
                }

            });
        } else {
            if (callbacks != null) callbacks.onOpenAdUrl(null);
        }
    }

    /**
     * Builds the JSON each time from the publisher's current ordered offers in any state; a null
     * or empty offer list sends null instead of an array.
     */
    private void prepareAds() {
        if (callbacks != null) {
            List<AppOffer> offers = DefaultPublisher.getInstance().getAppOffersModel().
                    getCurrentOrderedAppOffers(AppOffersModel.AppOffersState.ANY);
            if (offers != null && !offers.isEmpty()) {
                JSONArray res = new JSONArray();
                for (AppOffer offer : offers) {
                    // An offer is kept only if it is not CONNECTED, not an inner app, not a
                    // CROSS_PROMO offer, and its id is not an installed app on this device.
                    if (offer.getState() != AppOffer.State.CONNECTED && !offer.isInnerApp() &&
                            offer.getOfferType() != FrequencyCappingConfiguration.OfferType.CROSS_PROMO &&
                            !Utils.isAppInstalled(DefaultPublisher.getInstance().getContext(), offer.getId())) {
                        // A failure while building one offer is logged and skips only that offer.
                        // For example, of three offers where one app is installed and one has no
                        // icon, the array holds one object; if all are filtered out the host
                        // receives "[]", not null.
                        try {
                            JSONObject ad = new JSONObject();
                            ad.putOpt("aId", offer.getId());
                            String name = offer.getLocalizedName();
                            // Offers without a localized name or without any icon URL are dropped;
                            // the object is added to the array only inside the icon check.
                            if (name != null) {
                                ad.put("n", name);
                                URL icon = offer.getIconUrl(AppOffer.IconUrlSize.LARGE);
                                // Falls back from the large icon to the small one.
                                if (icon == null) {
                                    icon = offer.getIconUrl(AppOffer.IconUrlSize.SMALL);
                                }
                                if (icon != null) {
                                    ad.put("icU", icon.toString());
                                    if (offer.getVideoUrl() != null) ad.putOpt("vU", offer.getVideoUrl());
                                    if (offer.getCreativeUrl() != null) ad.put("vcU", offer.getCreativeUrl());
                                    res.put(ad);
                                }
                            }

                        } catch (Exception e) {
                            Logger.debug(TAG, e, "");
                        }
                    }
                }
                callbacks.onAdsLoaded(res.toString());
            } else {
                callbacks.onAdsLoaded(null);
            }
        }
    }

    /**
     * Implemented by the host to receive the offers JSON (or null) and the resolved click URL (or
     * null).
     */
    public interface Bee7AdsCallbacks {
        void onAdsLoaded(String offersJson);

        void onOpenAdUrl(String url);
    }

}
