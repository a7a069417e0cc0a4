/*
 * Calls the notification action handler directly and checks which intents start the notification
 * service. A time tick starts it while the activity manager lists no running instance. Once the
 * shadow activity manager reports the service running, neither a time tick nor a time change
 * starts anything.
 */
package com.norvavel.notificationlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class UnityNotificationActionHandlerTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void timeTickStartsTheNotificationServiceWhenItIsNotRunning() {
        new UnityNotificationActionHandler().onReceive(app, new Intent(Intent.ACTION_TIME_TICK));

        assertEquals(NotificationService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void aRunningServiceOrAnotherActionStartsNothing() {
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, NotificationService.class);
        // Listing a RunningServiceInfo for NotificationService makes the handler see the service
        // as already running.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));

        new UnityNotificationActionHandler().onReceive(app, new Intent(Intent.ACTION_TIME_TICK));
        new UnityNotificationActionHandler().onReceive(app, new Intent(Intent.ACTION_TIME_CHANGED));

        // Neither call started a service, so the queue of started services is empty.
        assertNull(shadowOf(app).getNextStartedService());
    }
}
