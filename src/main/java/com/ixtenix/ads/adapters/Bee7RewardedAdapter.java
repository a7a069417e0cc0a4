/*
 * Shares one static offer cache among all Bee7 adapters. Before any offers arrive, fetch queues
 * the adapter until the callbacks' onAdsLoaded fires; after that, fetch replays the last list to
 * it on the main thread. In both cases fetch then asks Bee7Ads to load again. Each adapter picks
 * its offer by index, keeps its id until show uses it up, and reports success or no fill. The
 * static state is guarded by the class lock, and adapter callbacks run outside that lock.
 */
package com.ixtenix.ads.adapters;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.cybeto.sdk.ads.Bee7Ads;
import com.ixtenix.ads.interfaces.O7AdType;
import com.ixtenix.ads.interfaces.O7LoadStatus;
import com.ixtenix.funnetworks.util.NonObfuscatable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Bee7 rewarded clips over Bee7Ads. Bee7Ads keeps only the first caller's callbacks, so both entries share one
 * callbacks object, which hands each loaded offer list to every waiting adapter. The first entry shows the first
 * offer, the second entry ("-2nd") the second one. A shown clip counts an impression and, played to its end,
 * closes rewarded.
 */
public class Bee7RewardedAdapter extends FullpageAdapter<Bee7RewardedAdapter.GridParams> {

    /**
     * Holds adapters that fetched before any offers arrived; onAdsLoaded drains it.
     */
    private static final List<Bee7RewardedAdapter> waiting = new ArrayList<>();
    /**
     * This flag is kept apart from lastOffers because a delivered list may itself be null.
     */
    private static boolean offersKnown;
    private static String lastOffers;
    private static final Bee7Ads.Bee7AdsCallbacks callbacks = new Bee7Ads.Bee7AdsCallbacks() {
        @Override
        public void onAdsLoaded(String offersJson) {
            List<Bee7RewardedAdapter> adapters;
            synchronized (Bee7RewardedAdapter.class) {
                offersKnown = true;
                lastOffers = offersJson;
                // The queue is copied and cleared under the lock, and the adapters are called
                // afterwards. An adapter that fetches during delivery sees offersKnown set and is
                // replayed, so it is neither lost nor served twice, and no adapter code runs while
                // the class lock is held.
                adapters = new ArrayList<>(waiting);
                waiting.clear();
            }
            for (Bee7RewardedAdapter adapter : adapters) {
                adapter.onOffers(offersJson);
            }
        }

        @Override
        public void onOpenAdUrl(String url) {
        }
    };

    private final boolean secondInstance;
    private String offerId;

    public Bee7RewardedAdapter(Context context, String adSpotId, O7AdType adType, boolean secondInstance) {
        super(context, adSpotId, adType);
        this.secondInstance = secondInstance;
    }

    @Override
    public void fetch(Activity startupActivity) {
        getLogger().debug("fetch()");
        final String offers;
        final boolean known;
        synchronized (Bee7RewardedAdapter.class) {
            offers = lastOffers;
            known = offersKnown;
            if (!known) {
                waiting.add(this);
            }
        }
        // The replay is posted to the main looper, so fetch returns before reporting, just as it
        // does when the adapter has to wait.
        if (known) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    onOffers(offers);
                }
            });
        }
        // loadAds runs even after a replay, so a later onAdsLoaded refreshes lastOffers and serves
        // whoever is waiting at that time.
        Bee7Ads.loadAds(startupActivity, getGridParams().apiKey, callbacks);
    }

    private void onOffers(String offersJson) {
        // The second instance takes offer 1, so a list with one offer fills the first entry and
        // gives the second no fill. A null or malformed list, or an offer lacking "aId", gives no
        // fill.
        int index = secondInstance ? 1 : 0;
        try {
            JSONArray offers = offersJson == null ? new JSONArray() : new JSONArray(offersJson);
            offerId = offers.length() > index ? offers.getJSONObject(index).getString("aId") : null;
        } catch (JSONException e) {
            offerId = null;
        }
        if (offerId != null) {
            onAdLoadSuccess();
        } else {
            onAdLoadFailed(O7LoadStatus.NO_FILL);
        }
    }

    @Override
    public void show(Activity activity) {
        // Without a loaded offer, for example on a second show after one fetch, the show fails.
        if (offerId == null) {
            onAdShowFail();
            return;
        }
        Bee7Ads.onAdImpression(offerId);
        // Clearing the id makes each offer good for a single show; showing again needs a new
        // fetch.
        offerId = null;
        onAdShowSuccess();
        // Show success and a rewarded close are reported at once, in that order, right after the
        // impression call.
        onAdClosed(true);
    }

    @Override
    public String getPlacementId() {
        return getGridParams().apiKey;
    }

    @Override
    protected GridParams newGridParams() {
        return new GridParams();
    }

    public static class GridParams extends BaseAdapter.GridParams implements NonObfuscatable {
        public String apiKey;

        @Override
        protected String getParams() {
            return "apiKey=" + apiKey;
        }
    }
}
