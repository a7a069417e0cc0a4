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

    private static int logged(String message) {
        int count = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(DralatecManager.class.getName())) {
            count += item.msg.equals(message) ? 1 : 0;
        }
        return count;
    }

    @Test
    public void theFirstGridWithAnAppIdTurnsTrackingOnAndAnEmptyOneTurnsItOff() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BannerConfig shipped = BannerConfig.load(activity);
        DralatecManager.initDralatecIfSetInGrid(activity, shipped);
        assertEquals(0, logged("Dralatec tracking disabled."));

        DralatecManager.initDralatecIfSetInGrid(activity, grid("app-1"));
        DralatecManager.initDralatecIfSetInGrid(activity, grid("app-2"));
        assertEquals(1, logged("Dralatec tracking enabled."));

        DralatecManager.initDralatecIfSetInGrid(activity, shipped);
        assertEquals(1, logged("Dralatec tracking disabled."));
    }
}
