/*
 * Checks that the SDK's public calls contain their own failures: the consent, initialisation,
 * listener and shutdown calls log exactly three errors under the SafeRunnable tag, the first
 * thrown from ConnectivityReceiver's static initialiser, and afterwards a new activity still runs
 * through its whole lifecycle.
 */
package com.dralatec.traceback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.util.Log;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DralatecTracebackTest {

    @Test
    public void startStopsAtTheHiddenStringsAndTheHostAppGoesOn() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DralatecTraceback sdk = DralatecTraceback.getInstance();

        sdk.setUserConsent(false);
        sdk.initializeWithoutGAIDCollection(activity, "app", "user", false);
        sdk.setAdListener(null);
        sdk.shutdown();

        List<ShadowLog.LogItem> failures = ShadowLog.getLogsForTag("SafeRunnable");
        assertEquals(3, failures.size());
        assertTrue(Log.getStackTraceString(failures.get(0).throwable).contains("ConnectivityReceiver.<clinit>"));
        Robolectric.buildActivity(Activity.class).setup().pause().stop().destroy();
    }
}
