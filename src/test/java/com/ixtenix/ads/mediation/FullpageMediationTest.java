/*
 * Runs full-page mediation against the grid loaded from the activity and records every callback as
 * a string such as "loaded SmaatoClips/REWARDED". Tests fetch or show, drain the main looper so
 * callbacks posted there arrive, then compare the recorded sequence. The no-fill switches of
 * Smaato, SuperAwesome and IronSource are static: a test flips them to force fall-through to the
 * next adapter, and they are reset afterwards.
 */
package com.ixtenix.ads.mediation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.ironsource.mediationsdk.IronSource;
import com.ixtenix.ads.configuration.BannerConfig;
import com.ixtenix.ads.interfaces.O7AdCallbacks;
import com.ixtenix.ads.interfaces.O7AdInfo;
import com.ixtenix.ads.interfaces.O7AdType;
import com.smaato.soma.AdSettings;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import tv.superawesome.sdk.publisher.SAServer;

@RunWith(RobolectricTestRunner.class)
public class FullpageMediationTest {

    /**
     * Each callback appends one string; per the expected lists an O7AdInfo prints as adapter name
     * and ad type.
     */
    static class Recorder implements O7AdCallbacks {
        final List<String> events = new ArrayList<>();

        public void onAdLoadFail(O7AdType type) { events.add("loadFail " + type); }
        public void onAdLoadSuccess(O7AdInfo info) { events.add("loaded " + info); }
        public void onAdShowFail(O7AdType type) { events.add("showFail " + type); }
        public void onAdShowSuccess(O7AdInfo info) { events.add("shown " + info); }
        public void onAdClicked(O7AdInfo info) { events.add("clicked " + info); }
        public void onAdClosed(O7AdInfo info, boolean completed) { events.add("closed " + info + " " + completed); }
    }

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final Recorder recorder = new Recorder();

    /**
     * Runs after every test, passed or failed, so a no-fill switch set by one test never empties
     * the networks for the next.
     */
    @After
    public void networksFillAgain() {
        AdSettings.setNoFill(false);
        SAServer.setNoFill(false);
        IronSource.setNoFill(false);
    }

    private FullpageMediation mediation(O7AdType type) throws Exception {
        FullpageMediation mediation = new FullpageMediation(activity, type, BannerConfig.load(activity));
        mediation.setCallback(recorder);
        return mediation;
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aRewardedAdLoadsFromTheFirstGridAdapterAndClosesCompleted() throws Exception {
        // A fetch stops at the first adapter that fills; with no switch set that is SmaatoClips.
        FullpageMediation rewarded = mediation(O7AdType.REWARDED);
        rewarded.fetch(activity);
        idle();
        assertTrue(rewarded.isLoaded());
        rewarded.show(activity);
        idle();

        // Showing uses up the loaded ad, so isLoaded stays false until the next fetch.
        assertFalse(rewarded.isLoaded());
        assertEquals(Arrays.asList("loaded SmaatoClips/REWARDED", "shown SmaatoClips/REWARDED",
                "closed SmaatoClips/REWARDED true"), recorder.events);
    }

    @Test
    public void noFillFallsThroughToTheNextAdapterAndNothingLoadedCannotShow() throws Exception {
        FullpageMediation interstitials = mediation(O7AdType.INTERSTITIAL);
        // Show before any fetch has nothing loaded and reports showFail at once, without a show.
        interstitials.show(activity);
        // With Smaato empty the fetch moves on to superawesome, whose interstitial closes with
        // completed false.
        AdSettings.setNoFill(true);
        interstitials.fetch(activity);
        idle();
        interstitials.show(activity);
        idle();
        // With all three networks empty every adapter fails, and mediation reports a single
        // loadFail rather than one per adapter.
        SAServer.setNoFill(true);
        IronSource.setNoFill(true);
        interstitials.fetch(activity);
        idle();

        assertEquals(Arrays.asList("showFail INTERSTITIAL", "loaded superawesome/INTERSTITIAL",
                "shown superawesome/INTERSTITIAL", "closed superawesome/INTERSTITIAL false", "loadFail INTERSTITIAL"),
                recorder.events);
    }
}
