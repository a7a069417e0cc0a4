/*
 * Records some lifecycle events in one list for every activity of the application, because
 * register adds the instance to the Application rather than to a single activity. Only created,
 * started and paused events are recorded; the other callbacks only log. Callers use
 * isNewActivityStarted to ask whether any activity has been created since registration.
 */
package com.ixtenix.talkingtomfunfair;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.ixtenix.funnetworks.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class ActivityCallbacks implements Application.ActivityLifecycleCallbacks {

    public static final String TAG = "ActivityCallbacks";

    public static final String ON_ACTIVITY_CREATED = "onActivityCreated";
    public static final String ON_ACTIVITY_PAUSED = "onActivityPaused";
    public static final String ON_ACTIVITY_STARTED = "onActivityStarted";

    /**
     * Event names in arrival order, duplicates kept; the list is never cleared, so it grows by one
     * entry per recorded event.
     */
    List<String> mCallbacksList;

    /**
     * Private, so instances come only from create().
     */
    private ActivityCallbacks() {
        mCallbacksList = new ArrayList<>();
    }

    public static ActivityCallbacks create() {
        return new ActivityCallbacks();
    }

    public static void register(Activity activity, ActivityCallbacks callback) {
        activity.getApplication().registerActivityLifecycleCallbacks(callback);
    }

    /**
     * This must get the same instance that was passed to register, or the callbacks stay
     * registered.
     */
    public static void unregister(Activity activity, ActivityCallbacks callback) {
        activity.getApplication().unregisterActivityLifecycleCallbacks(callback);
    }

    /**
     * Becomes true at the first recorded onActivityCreated and stays true for the life of the
     * instance.
     */
    public boolean isNewActivityStarted() {
        return mCallbacksList.contains(ON_ACTIVITY_CREATED);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        Logger.debug(TAG, "onActivityCreated:" + activity.getLocalClassName());
        mCallbacksList.add(ON_ACTIVITY_CREATED);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        Logger.debug(TAG, "onActivityDestroyed:" + activity.getLocalClassName());
    }

    @Override
    public void onActivityPaused(Activity activity) {
        Logger.debug(TAG, "onActivityPaused:"+ activity.getLocalClassName());
        mCallbacksList.add(ON_ACTIVITY_PAUSED);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        Logger.debug(TAG, "onActivityResumed:"+ activity.getLocalClassName());
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        Logger.debug(TAG, "onActivitySaveInstanceState:"+ activity.getLocalClassName());
    }

    @Override
    public void onActivityStarted(Activity activity) {
        Logger.debug(TAG, "onActivityStarted:"+ activity.getLocalClassName());
        mCallbacksList.add(ON_ACTIVITY_STARTED);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        Logger.debug(TAG, "onActivityStopped:"+activity.getLocalClassName());
    }
}
