/*
 * Drives the tracking switch with a chosen grid and counts the SDK calls it causes through the log
 * lines tagged SafeRunnable. A switch may start a thread, so initAndWait compares the live threads
 * before and after the call and joins the new ones. The test first turns tracking off with an
 * empty id and clears the log, then checks how many calls turning on, changing the id and turning
 * off twice add.
 */
package com.ixtenix.ads.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Activity;

import com.ixtenix.ads.configuration.BannerConfig;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class DralatecManagerTest {

    private static BannerConfig grid(String appId) throws Exception {
        return new BannerConfig(new JSONObject().put("ad", new JSONObject().put("dralatecTrackingAppId", appId)));
    }

    /** Switches tracking as the app does, then waits for the thread that the switch starts. */
    private static void initAndWait(Activity activity, BannerConfig grid) throws InterruptedException {
        // Threads alive before the call are left alone, so only threads started by this switch are
        // joined, each for at most ten seconds.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        DralatecManager.initDralatecIfSetInGrid(activity, grid);
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (!before.contains(thread)) {
                thread.join(10000);
            }
        }
    }

    /** The tracking SDK's calls that stopped at its hidden strings, each logged by its SafeRunnable. */
    private static int sdkCalls() {
        return ShadowLog.getLogsForTag("SafeRunnable").size();
    }

    @Test
    public void theShippedGridTurnsTrackingOnOnceOffTheCallersThreadAndAnEmptyIdTurnsItOff() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        initAndWait(activity, grid(""));
        ShadowLog.clear();

        initAndWait(activity, BannerConfig.load(activity));
        // Turning on from the off state adds two calls, and the first one's stack lacks the
        // caller's method, so it ran on another thread.
        assertEquals(2, sdkCalls());
        for (StackTraceElement frame : ShadowLog.getLogsForTag("SafeRunnable").get(0).throwable.getStackTrace()) {
            assertNotEquals("initDralatecIfSetInGrid", frame.getMethodName());
        }
        initAndWait(activity, grid("app-2"));
        // A different non-empty id while tracking is on adds no call.
        assertEquals(2, sdkCalls());

        initAndWait(activity, grid(""));
        initAndWait(activity, grid(""));
        // Two empty ids in a row add a single call, so turning off happens once.
        assertEquals(3, sdkCalls());
    }
}
