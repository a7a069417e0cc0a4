/*
 * Holds three lists of connector configurations, guarded by the router's own monitor. It registers
 * the lifecycle listeners, or starts view tracking, lazily on the first add, and it removes
 * configurations by class name. Frame listeners are driven by a Choreographer callback that
 * reposts itself while any listener remains. Callbacks always work on copies taken under the lock,
 * so listeners can add or remove entries while being called without disturbing the iteration.
 */
package com.dralatec.traceback.attribution;

import android.app.Activity;
import android.content.Context;
import android.view.Choreographer;

import com.dralatec.traceback.EventExpander;
import com.dralatec.traceback.FrameListener;
import com.dralatec.traceback.LocalEvent;
import com.dralatec.traceback.LocalEventConsts;
import com.dralatec.traceback.LocalEventManager;
import com.dralatec.traceback.ViewFilter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Keeps the listener configurations that connectors hand the agent (activities, dialogs and views to watch, each
 * named by class and tagged), drives the frame listeners once per frame, and turns the activity tracker's lifecycle
 * broadcasts for a watched activity into the connector's ad-displayed and ad-closed events (event name, separator,
 * tag; the activity as the argument).
 */
final class EventRouter {

    /**
     * Joins the event name and the label, so an event name E and the label banner give E:banner.
     */
    static final String TAG_SEPARATOR = ":";

    private final Context context;
    private final ViewTracker viewTracker;
    private final List<JSONObject> activityConfigs = new ArrayList<>();
    private final List<JSONObject> dialogConfigs = new ArrayList<>();
    private final List<JSONObject> viewConfigs = new ArrayList<>();
    private final List<FrameListener> frameListeners = new ArrayList<>();
    /**
     * Set once and never cleared, so the two lifecycle listeners are registered at most once, even
     * after every activity config has been removed.
     */
    private boolean watchingActivities;
    /**
     * Likewise, ViewTracker is started at most once.
     */
    private boolean trackingViews;
    /**
     * True while a frame callback is scheduled; it stops a second addFrameListener call from
     * starting a parallel loop.
     */
    private boolean frameLoopRunning;

    EventRouter(Context context, ViewTracker viewTracker, SettingsManager settingsManager,
                ActivityTracker activityTracker, EventSender eventSender) {
        this.context = context;
        this.viewTracker = viewTracker;
    }

    /** Watch the activity the configuration names. */
    final synchronized void dispatchEvent(JSONObject config, EventExpander expander) {
        activityConfigs.add(config);
        // Registration is lazy: no lifecycle listener exists until the first activity config is
        // added.
        if (!watchingActivities) {
            watchingActivities = true;
            LocalEventManager.register(context, EventType.CREATED, new LifecycleEvent(LocalEventConsts.EVENT_INTG_AD_DISPLAYED));
            LocalEventManager.register(context, EventType.DESTROYED, new LifecycleEvent(LocalEventConsts.EVENT_INTG_AD_CLOSED));
        }
    }

    final synchronized void sendPayload(JSONObject config) {
        // Removes every stored config whose class name matches, not just the object passed in, so
        // duplicates for the same class go together.
        removeConfig(activityConfigs, config);
    }

    /** Watch the dialog the configuration names. */
    final synchronized void dispatchEvent(JSONObject config) {
        dialogConfigs.add(config);
    }

    final synchronized void dispatchFrame(JSONObject config) {
        removeConfig(dialogConfigs, config);
    }

    /** Watch the views the configuration names. */
    final void dispatchError(JSONObject config) {
        dispatchViewEvent(config, null);
    }

    final synchronized void dispatchViewEvent(JSONObject config, ViewFilter filter) {
        viewConfigs.add(config);
        if (!trackingViews) {
            trackingViews = true;
            viewTracker.startTracking();
        }
    }

    final synchronized void dispatchViewAction(JSONObject config) {
        removeConfig(viewConfigs, config);
    }

    final void addFrameListener(FrameListener listener) {
        synchronized (this) {
            frameListeners.add(listener);
            // A loop is already scheduled and picks up the new listener on its next frame.
            if (frameLoopRunning) {
                return;
            }
            frameLoopRunning = true;
        }
        // Choreographer.getInstance needs a thread with a Looper, so the first addFrameListener
        // call must come from such a thread, usually the main thread.
        Choreographer.getInstance().postFrameCallback(new Choreographer.FrameCallback() {
            @Override
            public void doFrame(long frameTimeNanos) {
                List<FrameListener> listeners;
                synchronized (EventRouter.this) {
                    listeners = new ArrayList<>(frameListeners);
                    // The flag drops to false on an empty snapshot, so a later addFrameListener
                    // starts a new loop. For example, after the last listener is removed, one more
                    // frame runs, finds the list empty and stops.
                    frameLoopRunning = !listeners.isEmpty();
                }
                for (FrameListener listener : listeners) {
                    listener.onFrameChanged();
                }
                // The repost check uses the same snapshot as the flag above, so the flag and the
                // scheduled callback stay consistent.
                if (!listeners.isEmpty()) {
                    Choreographer.getInstance().postFrameCallback(this);
                }
            }
        });
    }

    final synchronized void removeFrameListener(FrameListener listener) {
        // Removes a single occurrence; the loop stops at the first frame that finds the list
        // empty.
        frameListeners.remove(listener);
    }

    private static void removeConfig(List<JSONObject> configs, JSONObject config) {
        String className = config.optString(EventType.KEY_CLASS_NAME);
        // Iterating backwards keeps the remaining indexes valid as entries are removed.
        for (int i = configs.size() - 1; i >= 0; i--) {
            if (configs.get(i).optString(EventType.KEY_CLASS_NAME).equals(className)) {
                configs.remove(i);
            }
        }
    }

    /** Turns one lifecycle broadcast of a watched activity into the connector event. */
    private final class LifecycleEvent extends LocalEvent {
        private final String connectorEvent;

        LifecycleEvent(String connectorEvent) {
            this.connectorEvent = connectorEvent;
        }

        @Override
        public void onEvent(JSONObject json, Object... params) {
            Object activity = getParam(0, params);
            // Only broadcasts whose first argument is an Activity are handled; any other broadcast
            // is ignored.
            if (!(activity instanceof Activity)) {
                return;
            }
            List<JSONObject> configs;
            synchronized (EventRouter.this) {
                // Copying under the lock lets the events be posted without holding the router's
                // monitor, while configs may change in the meantime.
                configs = new ArrayList<>(activityConfigs);
            }
            for (JSONObject config : configs) {
                // The fully qualified class name must match exactly, so a subclass of a watched
                // activity does not match.
                if (activity.getClass().getName().equals(config.optString(EventType.KEY_CLASS_NAME))) {
                    // One event is posted per matching config: two configs for the same class with
                    // different labels post two events. The payload is an empty JSON object and
                    // the activity is the only argument.
                    LocalEventManager.post(context, connectorEvent + TAG_SEPARATOR + config.optString(EventType.KEY_LABEL),
                            new JSONObject(), activity);
                }
            }
        }
    }
}
