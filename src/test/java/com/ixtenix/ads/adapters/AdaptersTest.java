/*
 * Drives single ad network adapters under Robolectric: each is given grid parameters, a recording
 * listener and setup before fetch and show, and the main looper is idled so the networks' posted
 * callbacks arrive. The tests compare the full ordered list of listener events, switching the
 * networks' static no-fill flags to force failures.
 */
package com.ixtenix.ads.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.ironsource.mediationsdk.IronSource;
import com.ixtenix.ads.interfaces.O7AdType;
import com.ixtenix.ads.interfaces.O7LoadStatus;
import com.smaato.soma.AdSettings;
import com.smaato.soma.BannerView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import tv.superawesome.sdk.publisher.SABannerAd;
import tv.superawesome.sdk.publisher.SAEvent;

@RunWith(RobolectricTestRunner.class)
public class AdaptersTest {

    /**
     * Turns each listener call into a short string, with the load status or reward flag appended.
     */
    static class Recorder implements BaseAdapter.Listener {
        final List<String> events = new ArrayList<>();

        public void onAdLoadSuccess(BaseAdapter adapter) { events.add("loaded"); }
        public void onAdLoadFailed(BaseAdapter adapter, O7LoadStatus status) { events.add("failed " + status); }
        public void onAdShowSuccess(BaseAdapter adapter) { events.add("shown"); }
        public void onAdShowFail(BaseAdapter adapter) { events.add("showFail"); }
        public void onAdClicked(BaseAdapter adapter) { events.add("clicked"); }
        public void onAdClosed(BaseAdapter adapter, boolean rewarded) { events.add("closed " + rewarded); }
    }

    /**
     * One activity serves as context for construction, setup, fetch and show.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final Recorder recorder = new Recorder();

    /**
     * The no-fill switches are static, so they are reset after each test to keep later tests
     * filling.
     */
    @After
    public void networksFillAgain() {
        AdSettings.setNoFill(false);
        IronSource.setNoFill(false);
    }

    /**
     * Applies parameters, then the listener, then setup, and returns the adapter typed as passed
     * in.
     */
    private <A extends BaseAdapter> A ready(A adapter, String params) throws Exception {
        adapter.setGridParams(new JSONObject(params));
        adapter.setListener(recorder);
        adapter.setup(activity);
        return adapter;
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void bannersLoadIntoTheViewTheyHandOut() throws Exception {
        SmaatoBannerAdapter smaato = ready(new SmaatoBannerAdapter(activity, "smaato", O7AdType.BANNER),
                "{\"publisherId\":1,\"placement\":2}");
        SuperawesomeBannerAdapter superawesome = ready(new SuperawesomeBannerAdapter(activity, "superawesome", O7AdType.BANNER),
                "{\"id\":3}");
        smaato.fetch(activity);
        superawesome.fetch(activity);
        idle();
        // Besides the two loads and the no-fill failure, the expected list holds a single shown
        // event for the banners.
        assertTrue(smaato.getView() instanceof BannerView);
        assertTrue(superawesome.getView() instanceof SABannerAd);
        AdSettings.setNoFill(true);
        smaato.fetch(activity);
        idle();

        assertEquals(Arrays.asList("loaded", "loaded", "shown", "failed NO_FILL"), recorder.events);
    }

    @Test
    public void supersonicRewardsOnlyItsRewardedVideo() throws Exception {
        String params = "{\"appKey\":\"key\",\"instanceId\":\"0\"}";
        SupersonicNonRewardedAdapter interstitial = ready(new SupersonicNonRewardedAdapter(activity, "supersonic", O7AdType.INTERSTITIAL), params);
        SupersonicRewardedAdapter rewarded = ready(new SupersonicRewardedAdapter(activity, "SupersonicClips", O7AdType.REWARDED), params);
        // Showing before any fetch fails at once with showFail.
        interstitial.show(activity);
        interstitial.fetch(activity);
        rewarded.fetch(activity);
        idle();
        // Interstitial and rewarded video each report shown then closed, with the reward flag true
        // only for the rewarded adapter.
        interstitial.show(activity);
        rewarded.show(activity);
        // With no fill set, the next fetch reports a NO_FILL load failure.
        IronSource.setNoFill(true);
        rewarded.fetch(activity);
        idle();

        assertEquals(Arrays.asList("showFail", "loaded", "loaded", "shown", "closed false", "shown", "closed true",
                "failed NO_FILL"), recorder.events);
    }

    @Test
    public void superawesomeRewardsOnlyAVideoPlayedToItsEnd() throws Exception {
        SuperawesomeRewardedAdapter rewarded = ready(new SuperawesomeRewardedAdapter(activity, "SuperawesomeClips", O7AdType.REWARDED), "{\"id\":9}");
        rewarded.fetch(activity);
        idle();
        // Showing here yields shown and then closed true, a rewarded close.
        rewarded.show(activity);
        // what the SDK reports when the user closes the video before its end
        rewarded.onEvent(9, SAEvent.adShown);
        rewarded.onEvent(9, SAEvent.adClosed);

        assertEquals(Arrays.asList("loaded", "shown", "closed true", "shown", "closed false"), recorder.events);
    }

    @Test
    public void testModeSwitchesToTheFixedTestPlacements() throws Exception {
        SuperawesomeRewardedAdapter rewarded = ready(new SuperawesomeRewardedAdapter(activity, "SuperawesomeClips", O7AdType.REWARDED), "{\"id\":9}");
        SuperawesomeNonRewardedAdapter interstitial = ready(new SuperawesomeNonRewardedAdapter(activity, "superawesome", O7AdType.INTERSTITIAL), "{}");
        SmaatoNonRewardedAdapter smaato = ready(new SmaatoNonRewardedAdapter(activity, "smaato", O7AdType.INTERSTITIAL), "{}");
        // Without test mode, the placement is the id grid parameter as text, and a missing id
        // gives Integer.MIN_VALUE as text.
        assertEquals("9", rewarded.getPlacementId());
        assertEquals(String.valueOf(Integer.MIN_VALUE), interstitial.getPlacementId());

        // The test mode preference is read on each getPlacementId call, since it is set after
        // setup and still takes effect; both adapters then return fixed placements.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("adsInTestMode", true).commit();
        assertEquals("30479", rewarded.getPlacementId());
        assertEquals("30473", interstitial.getPlacementId());
        // Smaato loads in test mode even with empty parameters.
        smaato.fetch(activity);
        idle();
        assertEquals(Arrays.asList("loaded"), recorder.events);
    }
}
