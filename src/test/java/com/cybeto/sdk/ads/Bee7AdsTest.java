/*
 * Tests the Bee7Ads facade under Robolectric by feeding offers straight into the publisher's offer
 * model and reading what the recorded callbacks received. Each test resets the SDK singletons
 * first, and each step that posts work to the main looper is followed by idling it, so callbacks
 * have run before the assertions.
 */
package com.cybeto.sdk.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.cybeto.sdk.publisher.DefaultPublisher;
import com.cybeto.sdk.publisher.FrequencyCappingConfiguration.OfferType;
import com.cybeto.sdk.publisher.appoffer.AppOffer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class Bee7AdsTest {

    /**
     * Keeps every callback argument in arrival order, nulls included, so tests can check both
     * content and count.
     */
    static class Recorder implements Bee7Ads.Bee7AdsCallbacks {
        final List<String> loaded = new ArrayList<>();
        final List<String> urls = new ArrayList<>();

        @Override
        public void onAdsLoaded(String offersJson) {
            loaded.add(offersJson);
        }

        @Override
        public void onOpenAdUrl(String url) {
            urls.add(url);
        }
    }

    private final Recorder recorder = new Recorder();

    @Before
    public void freshSdk() throws Exception {
        Bee7State.reset();
    }

    private static AppOffer offer(String id, AppOffer.State state, boolean inner, OfferType type, String name,
                                  String small, String large) throws Exception {
        return new AppOffer(id, state, inner, type, name, small == null ? null : new URL(small),
                large == null ? null : new URL(large), "http://v/" + id, null, "http://click/" + id);
    }

    /**
     * Replaces the model's whole offer list, then idles the main looper so any reload it posts has
     * reached the callbacks.
     */
    private static void setOffers(AppOffer... offers) {
        DefaultPublisher.getInstance().getAppOffersModel().setAppOffers(Arrays.asList(offers));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String lastLoaded() {
        return recorder.loaded.get(recorder.loaded.size() - 1);
    }

    @Test
    public void loadAdsReportsTheOffersThatPassTheFilter() throws Exception {
        String own = RuntimeEnvironment.getApplication().getPackageName();
        // Only game.a and game.b pass: game.c is connected, game.d is marked inner, game.e is a
        // cross promotion, the app's own package is dropped, game.f has no name and game.g no
        // small icon.
        setOffers(offer("game.a", AppOffer.State.NOT_CONNECTED, false, OfferType.REGULAR, "A", "http://i/s", "http://i/l"),
                offer("game.b", AppOffer.State.NOT_CONNECTED, false, OfferType.REGULAR, "B", "http://i/s", null),
                offer("game.c", AppOffer.State.CONNECTED, false, OfferType.REGULAR, "C", "http://i/s", null),
                offer("game.d", AppOffer.State.NOT_CONNECTED, true, OfferType.REGULAR, "D", "http://i/s", null),
                offer("game.e", AppOffer.State.NOT_CONNECTED, false, OfferType.CROSS_PROMO, "E", "http://i/s", null),
                offer(own, AppOffer.State.NOT_CONNECTED, false, OfferType.REGULAR, "Own", "http://i/s", null),
                offer("game.f", AppOffer.State.NOT_CONNECTED, false, OfferType.REGULAR, null, "http://i/s", null),
                offer("game.g", AppOffer.State.NOT_CONNECTED, false, OfferType.REGULAR, "G", null, null));

        // Loading reports through onAdsLoaded as a JSON array string, one object per passing offer
        // with the keys aId, n, icU and vU.
        Bee7Ads.loadAds(RuntimeEnvironment.getApplication(), "key", recorder);
        shadowOf(Looper.getMainLooper()).idle();

        JSONArray ads = new JSONArray(lastLoaded());
        assertEquals(2, ads.length());
        JSONObject first = ads.getJSONObject(0);
        assertEquals("game.a", first.getString("aId"));
        assertEquals("A", first.getString("n"));
        // icU prefers the large icon and falls back to the small one, as game.b shows.
        assertEquals("http://i/l", first.getString("icU"));
        assertEquals("http://v/game.a", first.getString("vU"));
        assertEquals("http://i/s", ads.getJSONObject(1).getString("icU"));

        // A second loadAds while the SDK runs leaves the first callbacks in place: later offer
        // changes reach only the first recorder, an all-filtered list arrives as [] and an empty
        // list as null.
        Recorder second = new Recorder();
        Bee7Ads.loadAds(RuntimeEnvironment.getApplication(), "other", second);
        setOffers(offer("game.c", AppOffer.State.CONNECTED, false, OfferType.REGULAR, "C", "http://i/s", null));
        assertEquals("[]", lastLoaded());
        setOffers();
        assertNull(lastLoaded());
        assertEquals(Collections.emptyList(), second.loaded);
    }

    @Test
    public void impressionsAndClicksNeedAStartedSdk() throws Exception {
        AppOffer a = offer("game.a", AppOffer.State.NOT_CONNECTED, false, OfferType.REGULAR, "A", "http://i/s", null);
        setOffers(a);
        // Before any loadAds, impressions and clicks are dropped, and a loadAds with a null key
        // does not start the SDK either.
        Bee7Ads.onAdImpression("game.a");
        Bee7Ads.onAdClick("game.a");
        assertEquals(0, a.getImpressions());
        assertEquals(Collections.emptyList(), recorder.urls);

        Bee7Ads.loadAds(RuntimeEnvironment.getApplication(), null, recorder);
        Bee7Ads.onAdImpression("game.a");
        assertEquals(0, a.getImpressions());

        Bee7Ads.loadAds(RuntimeEnvironment.getApplication(), "key", recorder);
        Bee7Ads.onAdImpression("game.a");
        Bee7Ads.onAdClick("game.a");
        // An unknown offer id still answers a click, with a null URL.
        Bee7Ads.onAdClick("unknown");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, a.getImpressions());
        assertEquals(Arrays.asList("http://click/game.a", null), recorder.urls);
    }
}
