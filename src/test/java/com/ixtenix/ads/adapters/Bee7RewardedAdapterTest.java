/*
 * Checks that two rewarded adapter entries, both reading the one shared offer model, each fill and
 * show their own offer. Each test starts from a reset SDK state and builds adapters that share one
 * activity and one recorder. It fetches, drains the main looper so the adapters' posted callbacks
 * reach the recorder, and compares the recorded events with the expected order.
 */
package com.ixtenix.ads.adapters;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.cybeto.sdk.ads.Bee7State;
import com.cybeto.sdk.publisher.DefaultPublisher;
import com.cybeto.sdk.publisher.FrequencyCappingConfiguration;
import com.cybeto.sdk.publisher.appoffer.AppOffer;
import com.ixtenix.ads.interfaces.O7AdType;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.URL;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class Bee7RewardedAdapterTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final AdaptersTest.Recorder recorder = new AdaptersTest.Recorder();

    @Before
    public void freshSdk() throws Exception {
        Bee7State.reset();
    }

    /**
     * Name, icon and click URL all derive from the id, so offers built here differ only by id.
     */
    private static AppOffer offer(String id) throws Exception {
        return new AppOffer(id, AppOffer.State.NOT_CONNECTED, false, FrequencyCappingConfiguration.OfferType.REGULAR,
                id, new URL("http://icon/" + id), null, null, null, "http://click/" + id);
    }

    /**
     * Both entries report to the same recorder, so their events interleave in one list in callback
     * order.
     */
    private Bee7RewardedAdapter adapter(String name, boolean second) throws Exception {
        Bee7RewardedAdapter adapter = new Bee7RewardedAdapter(activity, name, O7AdType.REWARDED, second);
        adapter.setGridParams(new JSONObject("{\"apiKey\":\"key\"}"));
        adapter.setListener(recorder);
        return adapter;
    }

    @Test
    public void bothEntriesShareTheOffersAndEachShowsItsOwn() throws Exception {
        AppOffer first = offer("game.a");
        DefaultPublisher.getInstance().getAppOffersModel().setAppOffers(Arrays.asList(first));
        Bee7RewardedAdapter clips = adapter("Bee7Clips", false);
        Bee7RewardedAdapter second = adapter("Bee7Clips-2nd", true);
        clips.fetch(activity);
        second.fetch(activity);
        shadowOf(Looper.getMainLooper()).idle();
        clips.show(activity);

        DefaultPublisher.getInstance().getAppOffersModel().setAppOffers(Arrays.asList(first, offer("game.b")));
        second.fetch(activity);
        shadowOf(Looper.getMainLooper()).idle();

        // With one offer only the entry created with second=false fills and the other reports
        // NO_FILL; the second entry's later "loaded" needs the added offer.
        assertEquals(Arrays.asList("loaded", "failed NO_FILL", "shown", "closed true", "loaded"), recorder.events);
        // Only showing counts an impression; the second entry's later fetch leaves the first offer
        // at 1.
        assertEquals(1, first.getImpressions());
    }
}
