/*
 * A main-thread task that AttributionTracker.start posts. While the tracker is enabled and has not
 * yet sent anything, each run counts an attempt, reads a boolean field declared on Singular by
 * reflection and, if that field is true, asks Singular for attribution data through an
 * AttributionHandler. The handler's callback sets attributionSent, so that later runs do nothing.
 */
package com.dralatec.traceback.attribution;

import android.os.Handler;

import com.dralatec.traceback.SafeRunnable;

import java.lang.reflect.Field;

import net.singular.sdk.Singular;

final class AttributionRunnable extends SafeRunnable {

    private AttributionTracker tracker;
    private AttributionCallback listener;

    AttributionRunnable(AttributionTracker tracker, AttributionCallback listener) {
        this.tracker = tracker;
        this.listener = listener;
    }

    @Override
    public final void safeRun() {
        if (tracker.attributionEnabled && !tracker.attributionSent) {
            try {
                // Counts every run that passes the guard; the repost check below compares it with
                // 20.
                tracker.retryCount++;
                int constIndex = AttributionTracker.opIndex + 83;
                AttributionTracker.nextIndex = constIndex % 128;
                try {
                    // Reads Singular's boolean field reflectively; attribution data is requested only when it is set
                    Field singularEnabledField;
                    boolean singularEnabled;
                    // The parity of opIndex + 83 picks the branch: opIndex 0 gives 83, which is
                    // odd, so the field is made accessible and attributionEnabled stays true; the
                    // even branch clears attributionEnabled, so later runs skip the body.
                    if (constIndex % 2 != 0) {
                        singularEnabledField = AppUtils.findDeclaredFieldOfType(Singular.class, Boolean.TYPE);
                        singularEnabledField.setAccessible(true);
                        singularEnabled = ((Boolean) singularEnabledField.get(singularEnabledField.getName())).booleanValue();
                        tracker.attributionEnabled = true;
                    } else {
                        singularEnabledField = AppUtils.findDeclaredFieldOfType(Singular.class, Boolean.TYPE);
                        singularEnabledField.setAccessible(false);
                        singularEnabled = ((Boolean) singularEnabledField.get(singularEnabledField.getName())).booleanValue();
                        tracker.attributionEnabled = false;
                    }
                    if (singularEnabled) {
                        // The handler gets the shared tracker, which lets a successful callback
                        // stop further runs.
                        Singular.getAttributionData(new AttributionHandler(tracker, listener));
                    }
                } catch (Throwable t) {
                    // Any reflection or SDK failure is logged and ends this run; the return means
                    // it never reaches the outer catch, so it causes no repost.
                    TraceLogger.logWithDetails(AttributionTracker.decodeString('\0', "\0\0\0\0", "", 0, "").intern(), AttributionTracker.decodeString('\u0eec', "\0\0\0\0", "", -1876427805, "").intern(), AttributionTracker.decodeString('\0', "\0\0\0\0", "", 0, "").intern(), t, null);
                    return;
                }
                int parm = AttributionTracker.opIndex + 95;
                AttributionTracker.nextIndex = parm % 128;
                if (parm % 2 == 0) {

                }
            } catch (Exception e) {
                // Only a RuntimeException that reaches this outer catch causes a repost.
                if (e instanceof RuntimeException) {
                    if (tracker.retryCount < 20) {
                        // new Handler() binds to the current thread's looper, here the main one.
                        // Reposts are 5000 ms apart and happen only while retryCount is under 20,
                        // so there are at most 20 runs.
                        new Handler().postDelayed(this, 5000);
                    }
                }
            }
        }
    }
}
