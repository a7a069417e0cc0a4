/*
 * Sets the application up at startup: attachBaseContext installs MultiDex, and onCreate sets
 * global AppConfig flags, turns off SDK logging and registers a notification receiver for the
 * system's per-minute time tick.
 */
package com.ixtenix.talkingtomfunfair;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.multidex.MultiDex;
import android.util.Log;

import com.ixtenix.funnetworks.AppConfig;
import com.ixtenix.o7sdk.O7Application;
import com.ixtenix.o7sdk.O7SDK;
import com.norvavel.notificationlibrary.UnityNotificationActionHandler;

public class TomApplication extends O7Application {

  private String TAG = "TomApplication";

  @Override
  public void onCreate() {
    super.onCreate();
    Log.d(TAG, "OnCreate:  O7Applciation  o700000000000000001 ");

    // These assignments run after super.onCreate(), so any code in O7Application.onCreate sees the
    // earlier values.
    AppConfig.RC = true;
    AppConfig.DEVEL = false;
    AppConfig.BUILD_TYPE = "";
    AppConfig.BUILD_VENDOR = "google";
    O7SDK.setEnableLogs(false);
    // ACTION_TIME_TICK is sent once per minute and reaches only receivers registered in code, not
    // in the manifest; this receiver stays registered for as long as the process lives.
    registerReceiver(new UnityNotificationActionHandler(), new IntentFilter(Intent.ACTION_TIME_TICK));
  }

  @Override
  protected void attachBaseContext(Context base) {
    Log.d(TAG, "attachBaseContext:  O7Applciation  o700000000000000002 ");
    super.attachBaseContext(base);
    // Called after super.attachBaseContext, because MultiDex.install needs the attached base
    // context to load the extra dex files.
    MultiDex.install(this);
  }

}
