package com.ixtenix.ads.adapters;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.ixtenix.ads.configuration.BannerConfig;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class DralatecManagerTest {

    private static BannerConfig grid(String appId) throws Exception {
        return new BannerConfig(new JSONObject().put("ad", new JSONObject().put("dralatecTrackingAppId", appId)));
    }

    /** The tracking SDK's calls that stopped at its hidden strings, each logged by its SafeRunnable. */
    private static int sdkCalls() {
        return ShadowLog.getLogsForTag("SafeRunnable").size();
    }

    @Test
    public void theShippedGridTurnsTrackingOnOnceAndAnEmptyIdTurnsItOff() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DralatecManager.initDralatecIfSetInGrid(activity, grid(""));
        ShadowLog.clear();

        DralatecManager.initDralatecIfSetInGrid(activity, BannerConfig.load(activity));
        assertEquals(2, sdkCalls());
        DralatecManager.initDralatecIfSetInGrid(activity, grid("app-2"));
        assertEquals(2, sdkCalls());

        DralatecManager.initDralatecIfSetInGrid(activity, grid(""));
        DralatecManager.initDralatecIfSetInGrid(activity, grid(""));
        assertEquals(3, sdkCalls());
    }
}
