/*
 * Checks that a callbacks object registered on a host activity flags activity creation only while
 * it is registered. A fresh object starts unflagged, creating another activity sets the flag, and
 * an object unregistered before the next creation stays unflagged.
 */
package com.ixtenix.talkingtomfunfair;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActivityCallbacksTest {

    @Test
    public void recordsActivitiesCreatedWhileRegisteredOnly() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityCallbacks callbacks = ActivityCallbacks.create();
        ActivityCallbacks.register(host, callbacks);
        assertFalse(callbacks.isNewActivityStarted());

        // Only onCreate is driven here, which already sets the flag.
        Robolectric.buildActivity(Activity.class).create();
        assertTrue(callbacks.isNewActivityStarted());

        ActivityCallbacks later = ActivityCallbacks.create();
        ActivityCallbacks.register(host, later);
        ActivityCallbacks.unregister(host, later);
        Robolectric.buildActivity(Activity.class).create();
        assertFalse(later.isNewActivityStarted());
    }
}
