/*
 * A process-wide singleton that holds receivers and their filters in registration order.
 * sendBroadcast picks, under the lock, the receivers whose filter lists the intent's action, then
 * posts one main-thread task that calls each of them in that order. Matching looks at the action
 * only; categories and data in the filter play no part.
 */
package com.dralatec.traceback.attribution;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** In-process broadcasts: intents go, on the main thread, to the receivers registered here whose filter matches. */
public final class LocalBroadcaster {

    /**
     * Created on the first getInstance call and kept for the life of the process; it stores the
     * application context, so passing in an activity does not keep that activity alive.
     */
    private static LocalBroadcaster instance;

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Keyed by receiver, so registering the same receiver again replaces its filter instead of
     * adding a second entry; the linked map keeps delivery in first-registration order.
     */
    private final Map<BroadcastReceiver, IntentFilter> receivers = new LinkedHashMap<>();

    private LocalBroadcaster(Context context) {
        this.context = context;
    }

    public static synchronized LocalBroadcaster getInstance(Context context) {
        if (instance == null) {
            instance = new LocalBroadcaster(context.getApplicationContext());
        }
        return instance;
    }

    public synchronized void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        receivers.put(receiver, filter);
    }

    public synchronized void unregisterReceiver(BroadcastReceiver receiver) {
        receivers.remove(receiver);
    }

    /** Returns whether any receiver matched. */
    public boolean sendBroadcast(final Intent intent) {
        final List<BroadcastReceiver> matched = new ArrayList<>();
        synchronized (this) {
            for (Map.Entry<BroadcastReceiver, IntentFilter> entry : receivers.entrySet()) {
                if (entry.getValue().hasAction(intent.getAction())) {
                    matched.add(entry.getKey());
                }
            }
        }
        // Delivery is always deferred, even when called on the main thread, so sendBroadcast
        // returns before any receiver runs. A receiver unregistered after this point still gets
        // this intent, because the list is already fixed.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (BroadcastReceiver receiver : matched) {
                    receiver.onReceive(context, intent);
                }
            }
        });
        // The result says a receiver matched, not that it has run.
        return !matched.isEmpty();
    }
}
