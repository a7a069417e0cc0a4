/*
 * Subclasses implement onEvent. The registering code stores the event name and its receiver here,
 * and LocalEventManager.unregister is given only this handler, so these two fields are what
 * identify the registration.
 */
package com.dralatec.traceback;

import android.content.BroadcastReceiver;

import org.json.JSONObject;

/** The handler of one named local event, and the holder of the receiver that delivers it. */
public abstract class LocalEvent {

    private BroadcastReceiver broadcastReceiver;
    private String event;

    public abstract void onEvent(JSONObject json, Object... params);

    public void setBroadcastReceiver(BroadcastReceiver receiver) {
        this.broadcastReceiver = receiver;
    }

    public BroadcastReceiver getBroadcastReceiver() {
        return broadcastReceiver;
    }

    /** The event name it is registered under. */
    public void setEvent(String event) {
        this.event = event;
    }

    public String getEvent() {
        return event;
    }

    /** The event argument at index, or null when there is none. */
    protected Object getParam(int index, Object... params) {
        // Guards against a null array and out-of-range indexes: getParam(1, "a") and getParam(-1,
        // "a") both return null, and getParam(0, "a") returns "a".
        return params != null && index >= 0 && index < params.length ? params[index] : null;
    }
}
