package com.dralatec.traceback.attribution;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.dralatec.traceback.LogUtils;
import com.dralatec.traceback.integrations.smaato.CharScrambler;
import com.dralatec.traceback.integrations.smaato.GridMath;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base class for activity trackers.
 */
public abstract class ActivityTracker {

    /** Singleton instance of ActivityTracker */
    private static ActivityTracker instance = null;

    /**
     * Get the singleton instance of ActivityTracker.
     *
     * @param application The application.
     * @param activity The current activity.
     * @return The singleton instance of ActivityTracker.
     */
    public static ActivityTracker getInstance(Application application, Activity activity) {
        if (instance == null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                instance = new CallbackActivityTracker(application, activity);
            } else {
                instance = new PollingActivityTracker(application, activity);
                LogUtils.LogDebug(decodeString("").intern(), decodeString("").intern());
            }
        }

        return instance;
    }

    boolean changingConfigurations = false;

    private Context context;
    private List<ActivityStateListener> listeners;

    ActivityTracker(Application application, Activity activity) {
        if (application != null) {
            context = application.getApplicationContext();
        } else if (activity != null) {
            context = activity.getApplicationContext();
        }

        listeners = new ArrayList<>();
    }

    /**
     * Get the current activity.
     *
     * @return The current activity.
     */
    public abstract Activity getCurrentActivity();

    /**
     * Check if the app is in the foreground.
     *
     * @return True if the app is in the foreground, false otherwise.
     */
    public abstract boolean isAppInForeground();

    /**
     * Release any resources held by the activity tracker.
     */
    public abstract void release();

    // region activity tracking
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    static final class CallbackActivityTracker extends ActivityTracker implements Application.ActivityLifecycleCallbacks {
        private WeakReference<Application> applicationRef;
        private WeakReference<Activity> activityRef;
        private Map<Activity, Boolean> resumedActivities;

        CallbackActivityTracker(Application application, Activity activity) {
            super(application, activity);
            resumedActivities = new WeakHashMap<>();

            applicationRef = new WeakReference<>(application != null ? application : activity.getApplication());
            if (activity != null) {
                activityRef = new WeakReference<>(activity);
                DeviceInfoCollector.updateScreenSize(activity);

                synchronized (this) {
                    resumedActivities.put(activity, true);
                }
            }

            applicationRef.get().registerActivityLifecycleCallbacks(this);
        }

        @Override
        public final Activity getCurrentActivity() {
            return activityRef == null ? null : activityRef.get();
        }

        @Override
        public final synchronized boolean isAppInForeground() {
            return resumedActivities.size() > 0;
        }

        @Override
        public final void release() {
            if (applicationRef != null) {
                Application application = applicationRef.get();
                if (application != null) {
                    application.unregisterActivityLifecycleCallbacks(this);
                }
            }
        }

        private void broadcastEvent(Activity activity, String event, Bundle state) {
            LogUtils.LogDebug(decodeString("", 17, (byte) 94).intern(), decodeString("", 23, (byte) 95).intern() + event + decodeString("", 5, (byte) 27).intern() + activity);

            try {
                Intent intent = new Intent(event)
                        .putExtra(EventType.EXTRA_ACTIVITY,
                                new JSONObject()
                                        .put(EventType.KEY_CLASS_NAME, activity.getClass().getName())
                                        .toString())
                        .putExtra(EventType.EXTRA_STATE_PREFIX + 0, AppUtils.cacheObject(activity, event));

                if (state != null) {
                    intent.putExtra(EventType.EXTRA_STATE_PREFIX + 1, AppUtils.cacheObject(state, event));
                }

                LocalBroadcaster.getInstance(getContext()).sendBroadcast(intent);
            } catch (JSONException e) {
                LogUtils.LogError(decodeString("", 17, (byte) 94).intern(), decodeString("", 21, (byte) 81).intern() + e.getLocalizedMessage());
            }
        }

        @Override
        public final void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            synchronized (ActivityTracker.class) {
                if (activityRef == null) {
                    activityRef = new WeakReference<>(activity);
                    DeviceInfoCollector.updateScreenSize(activity);
                    ActivityTracker.class.notifyAll();
                }
            }

            broadcastEvent(activity, EventType.CREATED, savedInstanceState);
        }

        @Override
        public final void onActivityStarted(Activity activity) {
            if (activityRef == null) {
                activityRef = new WeakReference<>(activity);
                DeviceInfoCollector.updateScreenSize(activity);
            }

            synchronized (this) {
                resumedActivities.put(activity, true);
            }

            broadcastEvent(activity, EventType.STARTED, null);

            if (activity.getLocalClassName().equals(decodeString("", 43, (byte) 52).intern())) {
                return;
            }

            synchronized (this) {
                if (resumedActivities.size() == 1 && !changingConfigurations) {
                    // Send broadcast that we are in the foreground
                    LocalBroadcaster.getInstance(getContext()).sendBroadcast(new Intent(EventType.FOREGROUND));

                    for (Object listener : getListeners()) {
                    }

                    LogUtils.LogDebug(decodeString("", 17, (byte) 94).intern(), decodeString("", 17, (byte) 102).intern());
                } else {
                    LogUtils.LogDebug(decodeString("", 17, (byte) 94).intern(), decodeString("", 16, (byte) 14).intern());
                }
            }
        }

        @Override
        public final void onActivityResumed(Activity activity) {
            activityRef = new WeakReference<>(activity);
            DeviceInfoCollector.updateScreenSize(activity);

            broadcastEvent(activity, EventType.RESUMED, null);
        }

        @Override
        public final void onActivityPaused(Activity activity) {
            broadcastEvent(activity, EventType.PAUSED, null);
        }

        @Override
        public final void onActivityStopped(Activity activity) {
            broadcastEvent(activity, EventType.STOPPED, null);

            changingConfigurations = activity.isChangingConfigurations();

            int activitiesResumed = -1;

            synchronized (this) {
                if (resumedActivities.remove(activity) != null
                        && !activity.getLocalClassName().equals(decodeString("", 43, (byte) 52).intern())) {
                    activitiesResumed = resumedActivities.size();
                }
            }

            if (activitiesResumed >= 0) {
                if (activitiesResumed == 0 && !changingConfigurations) {
                    // Send broadcast that we are in the background
                    LocalBroadcaster.getInstance(getContext()).sendBroadcast(new Intent(EventType.BACKGROUND));

                    for (ActivityStateListener listener : getListeners()) {
                        listener.onAppBackground();
                    }

                    LogUtils.LogDebug(decodeString("", 17, (byte) 94).intern(), decodeString("", 17, (byte) 47).intern());
                } else {
                    LogUtils.LogDebug(decodeString("", 17, (byte) 94).intern(), decodeString("", 16, (byte) 14).intern());
                }
            }
        }

        @Override
        public final void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            broadcastEvent(activity, EventType.SAVE_STATE, outState);
        }

        @Override
        public final void onActivityDestroyed(Activity activity) {
            broadcastEvent(activity, EventType.DESTROYED, null);
        }
    }
    // endregion

    // region activity tracking
    /**
     * Fallback ActivityTracker implementation for use when the SDK is below
     * ICE_CREAM_SANDWICH, and thus when no Application Life Cycle Events are present.
     */
    static final class PollingActivityTracker extends ActivityTracker {
        private static long sKey = 4618892329569096891L;

        PollingActivityTracker(Application application, Activity activity) {
            super(application, activity);
        }

        @Override
        public final Activity getCurrentActivity() {
            return null;
        }

        @Override
        public final boolean isAppInForeground() {
            ActivityManager activityManager = (ActivityManager) getContext().getSystemService(decodeString("").intern());
            List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
            if (appProcesses == null) {
                return false;
            }
            final String packageName = getContext().getPackageName();
            for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
                if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                        && appProcess.processName.equals(packageName)) {
                    return true;
                }
            }
            return false;
        }

        // Decodes an obfuscated string literal using this class's key
        private static String decodeString(String in) {
            char[] chars = CharScrambler.unscramble(sKey, in != null ? in.toCharArray() : null);
            for (int i = 4; i < chars.length; i++) {
                chars[i] = (char) (chars[i] ^ chars[i % 4] ^ ((i - 4) * sKey));
            }
            return new String(chars, 4, chars.length - 4);
        }

        @Override
        public final void release() {

        }
    }
    // endregion

    protected final Context getContext() {
        return context;
    }

    public final void addListener(ActivityStateListener listener) {
        listeners.add(listener);
    }

    protected final List<ActivityStateListener> getListeners() {
        return new ArrayList<>(listeners);
    }

    private static long sKey = 101023455422684744L;
    private static char[] cipherKey = {};

    // Decodes an obfuscated string literal; the first four chars carry the per-string key
    private static String decodeString(String in) {
        char[] chars = CharScrambler.unscramble(sKey, in != null ? in.toCharArray() : null);
        for (int i = 4; i < chars.length; i++) {
            chars[i] = (char) (chars[i] ^ chars[i % 4] ^ ((i - 4) * sKey));
        }
        return new String(chars, 4, chars.length - 4);
    }

    // Decodes an obfuscated string literal with a pair substitution over cipherKey
    private static String decodeString(String in, int len, byte offset) {
        char[] message = in != null ? in.toCharArray() : null;
        char[] keytext = cipherKey;
        char codeChar = '\u0006';

        char[] mess = new char[len];

        if (len % 2 != 0) {
            len--;
            mess[len] = (char) (message[len] - offset);
        }

        if (len > 1) {
            for (int j = 0; j < len; j += 2) {
                char m1 = message[j];
                char m2 = message[j + 1];

                if (m1 == m2) {
                    mess[j] = (char) (m1 - offset);
                    mess[j + 1] = (char) (m2 - offset);
                } else {
                    int row1 = GridMath.rowOf(m1, codeChar);
                    int column1 = GridMath.columnOf(m1, codeChar);

                    int row2 = GridMath.rowOf(m2, codeChar);
                    int column2 = GridMath.columnOf(m2,codeChar);

                    if (column1 == column2) {
                        int index1 = GridMath.previousIndex(row1, codeChar);
                        int index2 = GridMath.previousIndex(row2, codeChar);

                        index1 = GridMath.multiplyAdd(index1, column1, codeChar);
                        index2 = GridMath.multiplyAdd(index2, column2, codeChar);

                        mess[j] = keytext[index1];
                        mess[j + 1] = keytext[index2];
                    } else if (row1 == row2) {
                        int index1 = GridMath.previousIndex(column1, codeChar);
                        int index2 = GridMath.previousIndex(column2, codeChar);

                        index1 = GridMath.multiplyAdd(row1, index1, codeChar);
                        index2 = GridMath.multiplyAdd(row2, index2, codeChar);

                        mess[j] = keytext[index1];
                        mess[j + 1] = keytext[index2];
                    } else {
                        mess[j] = keytext[GridMath.multiplyAdd(row1, column2, codeChar)];
                        mess[j + 1] = keytext[GridMath.multiplyAdd(row2, column1, codeChar)];
                    }
                }
            }
        }

        return new String(mess);
    }
}
