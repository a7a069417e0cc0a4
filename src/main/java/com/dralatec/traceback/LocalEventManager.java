/*
 * Sends an event as an Intent through LocalBroadcaster and passes registration and removal to
 * AppUtils.
 */
package com.dralatec.traceback;

import android.content.Context;
import android.content.Intent;

import com.dralatec.traceback.attribution.AppUtils;
import com.dralatec.traceback.attribution.EventType;
import com.dralatec.traceback.attribution.LocalBroadcaster;

import org.json.JSONObject;

/** The in-process event bus: post sends, register and unregister are AppUtils' receiving half. */
public final class LocalEventManager {

    public static void post(Context context, String event, JSONObject json, Object... params) {
        // json must not be null, since its toString() is called; the payload travels as text, not
        // as a JSONObject.
        Intent intent = new Intent(event).putExtra(EventType.PAYLOAD_EXTRA, json.toString());
        if (params != null) {
            for (int i = 0; i < params.length; i++) {
                // Each argument goes through AppUtils.cacheObject under the event name, and the
                // Intent carries what that returns. Two arguments give extras named with the
                // prefix plus 0 and the prefix plus 1, and the receiver reads them back by index.
                intent.putExtra(EventType.ARGUMENT_EXTRA_PREFIX + i, AppUtils.cacheObject(params[i], event));
            }
        }
        // Sent through the in-process LocalBroadcaster, not the system broadcast.
        LocalBroadcaster.getInstance(context).sendBroadcast(intent);
    }

    public static void register(Context context, String event, LocalEvent handler) {
        AppUtils.registerEvent(context, event, handler);
    }

    public static void unregister(Context context, LocalEvent handler) {
        AppUtils.unregisterEvent(context, handler);
    }
}
