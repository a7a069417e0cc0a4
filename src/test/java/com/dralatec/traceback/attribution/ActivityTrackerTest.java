/*
 * Checks that ActivityTracker, given null as its first argument and an activity already set up,
 * reports that activity as current and the app as in the foreground; the tracker is released
 * before the activity is paused, stopped and destroyed.
 */
package com.dralatec.traceback.attribution;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ActivityTrackerTest {

    @Test
    public void anActivityWithoutItsApplicationIsTrackedUntilReleased() {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        ActivityTracker tracker = ActivityTracker.getInstance(null, controller.get());

        assertSame(controller.get(), tracker.getCurrentActivity());
        assertTrue(tracker.isAppInForeground());
        tracker.release();
        controller.pause().stop().destroy();
    }
}
