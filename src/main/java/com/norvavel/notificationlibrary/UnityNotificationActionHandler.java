/*
 * Acts as a broadcast receiver that, on each minute time tick, scans the running services and
 * starts NotificationService if it is absent, so the service is started again whenever it has
 * stopped.
 */
package com.norvavel.notificationlibrary;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class UnityNotificationActionHandler extends BroadcastReceiver {
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(Intent.ACTION_TIME_TICK)) {
            Log.i("action handler", "onReceive: ----");
            boolean isRunning = false;
            // Integer.MAX_VALUE requests every running service; the loop never breaks early, so
            // each class name gets logged.
            for (ActivityManager.RunningServiceInfo service : ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningServices(Integer.MAX_VALUE)) {
                Log.i("Running", service.service.getClassName());

                if (NotificationService.class.getName().equals(service.service.getClassName())) {
                    isRunning = true;
                }
            }
            Log.i("isRunning", "" + isRunning);
            // The start request is sent only when no match was found.
            if (!isRunning) {
                Log.i("isRunningOK", "" + isRunning);
                Intent startService = new Intent(context, NotificationService.class);
                context.startService(startService);
            }
        }
    }
}
