/*
 * Ignores its start intents; START_STICKY asks Android to recreate the service after killing it,
 * and the null from onBind refuses all binding.
 */
package com.norvavel.notificationlibrary;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** The notification service that UnityNotificationActionHandler keeps alive; it stays running once started. */
public class NotificationService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
