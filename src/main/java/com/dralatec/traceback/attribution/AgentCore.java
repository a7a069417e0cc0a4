/*
 * Singleton that builds the SDK's parts in one synchronized initialize and keeps the ones shutdown
 * and the agent need. Setup order matters: the store and network receiver come first, then
 * settings loaded through the content loader, then the event sender, the ad-event tracker and
 * finally the connectors, whose start-up runnable launches the attribution lookup. The
 * package-private methods are the agent's route into the connector manager, the content loader and
 * the JS bridge. A reflective field search walks object graphs for connectors. Every method except
 * initialize and findField assumes initialize has run.
 */
package com.dralatec.traceback.attribution;

import android.app.Activity;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.dralatec.traceback.AdListener;
import com.dralatec.traceback.EventExpander;
import com.dralatec.traceback.FrameListener;
import com.dralatec.traceback.JsContext;
import com.dralatec.traceback.LogUtils;
import com.dralatec.traceback.ObjectField;
import com.dralatec.traceback.ObjectFieldChecker;
import com.dralatec.traceback.OnValueReceivedListener;
import com.dralatec.traceback.ViewFilter;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK's core: DralatecTraceback starts it, it builds and joins the SDK's parts (storage, settings, event
 * sender, ad-event tracker, activity and view trackers, the agent and its connectors, the JS bridge and the
 * attribution lookup), and the agent reaches them through it.
 */
public final class AgentCore {

    private static final String TAG = "AgentCore";
    private static final AgentCore instance = new AgentCore();

    /**
     * Null until initialize runs, as are the other parts, so shutdown and setAdListener fail
     * before then.
     */
    private Context context;
    private ConnectivityReceiver network;
    private ContentLoader contentLoader;
    private AdEventTracker adEventTracker;
    private ConnectorManager connectorManager;
    private JsBridge jsBridge;

    public static AgentCore getInstance() {
        return instance;
    }

    /** Builds the SDK for the app and starts its connectors and the attribution lookup. */
    public synchronized void initialize(Activity activity, String appId, String userId, boolean consent) {
        // The application context is kept, so the SDK does not hold on to the activity.
        context = activity.getApplicationContext();
        KeyValueStore store = new KeyValueStore(context, appId, userId);

        network = new ConnectivityReceiver(context);
        // The same receiver object is kept in network because unregisterReceiver in shutdown needs
        // that exact instance.
        context.registerReceiver(network, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        TraceSettings identity = new TraceSettings();
        SettingsManager settings = new SettingsManager(new RemoteConfig());
        contentLoader = new ContentLoader(context, settings, store, network, identity);
        // The loader needs the settings and the settings load through the loader, so the settings
        // object is built empty, handed to the loader, and filled only afterwards.
        settings.load(contentLoader);

        JSONObject session = new JSONObject();
        try {
            // A null appId or userId leaves its key out, because org.json's put removes the name
            // when given a null value.
            session.put("appId", appId).put("userId", userId).put("consent", consent);
        } catch (JSONException e) {
            LogUtils.LogError(TAG, "session", e);
        }
        final EventSender eventSender = new EventSender(new TracebackQueue(appId, identity.getName(), store),
                identity.withPrefix(identity.getName()), session);
        // A static hookup, so trace output from anywhere in the SDK goes to this sender.
        TraceLogger.setListener(eventSender);

        AppScanner scanner = new AppScanner(context, store);
        adEventTracker = new AdEventTracker();
        // The tracker is registered before the connectors start, so events they post from the
        // start have a receiver.
        adEventTracker.registerListeners(context, scanner, eventSender);

        ActivityTracker activityTracker = ActivityTracker.getInstance(activity.getApplication(), activity);
        TracebackAgentImpl agent = new TracebackAgentImpl(activityTracker);
        jsBridge = new JsBridge(context);
        connectorManager = new ConnectorManager(context, new ViewTracker(), settings, activityTracker, eventSender, agent);
        // The attribution lookup is passed to initConnectors as a runnable, so it runs when
        // ConnectorManager invokes it, not inside initialize.
        connectorManager.initConnectors(context, new Runnable() {
            @Override
            public void run() {
                AttributionProviderFactory.create().runSteps(context, new AttributionCallback() {
                    @Override
                    public void onAttribution(String source, Map<String, String> data, String deviceId) {
                        try {
                            // putOpt leaves the advertiser id key out when deviceId is null; the
                            // attribution map is sent as a nested JSON object.
                            eventSender.sendEvent(EventType.ATTRIBUTION_UPDATE, new JSONObject()
                                    .put(EventType.KEY_AD_SOURCE, source)
                                    .put(EventType.KEY_LABEL, new JSONObject(data))
                                    .putOpt(EventType.KEY_ADVERTISER_ID, deviceId));
                        } catch (JSONException e) {
                            LogUtils.LogError(TAG, "attribution", e);
                        }
                    }
                });
            }
        });
    }

    public void setAdListener(AdListener listener) {
        // Throws NullPointerException before initialize, because adEventTracker is still null.
        adEventTracker.setAdListener(listener);
    }

    /** Shuts the connectors down and stops listening to the network. */
    public synchronized void shutdown() {
        // Connectors stop first, then the network receiver is dropped, then the JS bridge is
        // destroyed.
        connectorManager.shutdown();
        context.unregisterReceiver(network);
        jsBridge.destroy();
    }

    /**
     * These wrappers only forward the configuration, expander, filter or listener to
     * connectorManager, so they too need initialize to have run.
     */
    final void addActivityListener(JSONObject config) {
        connectorManager.trackEvent(config);
    }

    final void addActivityListenerWithExpander(JSONObject config, EventExpander expander) {
        connectorManager.trackExpandedEvent(config, expander);
    }

    final void removeActivityListener(JSONObject config) {
        connectorManager.sendEvent(config);
    }

    final void addDialogListener(JSONObject config) {
        connectorManager.logEventPayload(config);
    }

    final void removeDialogListener(JSONObject config) {
        connectorManager.logFrameEvent(config);
    }

    final void addViewListeners(JSONObject config) {
        connectorManager.logErrorEvent(config);
    }

    final void addViewListeners(JSONObject config, ViewFilter filter) {
        connectorManager.logViewEvent(config, filter);
    }

    final void removeViewListeners(JSONObject config) {
        connectorManager.logViewAction(config);
    }

    final void addFrameListener(FrameListener listener) {
        connectorManager.addFrameListener(listener);
    }

    final void removeFrameListener(FrameListener listener) {
        connectorManager.removeFrameListener(listener);
    }

    /** Nothing in the SDK records touches, so there is no last touch to tell. */
    final JSONObject getLastTouchData() {
        // A new object on each call, so a caller may change it without affecting others.
        return new JSONObject();
    }

    final <T> ObjectField<T> createObjectField(Field field, Object owner) {
        return new ObjectField<>(field, owner);
    }

    /**
     * Searches root's fields, and then, up to maxDepth levels down, the fields of the values that descend accepts
     * and whose class lies under one of the package prefixes, for the first field whose value match accepts. With
     * uiThreadOnly, a search off the main thread finds nothing.
     */
    final <T> ObjectField<T> findField(Object root, ObjectFieldChecker match, ObjectFieldChecker descend,
                                       List<String> packages, int maxDepth, boolean uiThreadOnly) {
        // Looper.myLooper() is null on threads without a looper, so those threads also count as
        // off the main thread.
        if (root == null || (uiThreadOnly && Looper.myLooper() != Looper.getMainLooper())) {
            return null;
        }
        // Identity, not equals, marks visited objects, so objects with custom equals are never
        // mistaken for each other and reference cycles end.
        return search(root, match, descend, packages, maxDepth, new IdentityHashMap<Object, Boolean>());
    }

    private <T> ObjectField<T> search(Object owner, ObjectFieldChecker match, ObjectFieldChecker descend,
                                      List<String> packages, int depth, Map<Object, Boolean> seen) {
        // The owner is marked before any descent, so a chain A to B to A stops at the second A.
        seen.put(owner, true);
        // Every field of every class level is tested against match before any descent, so a match
        // held by the owner, even in a superclass field, wins over one nested deeper.
        for (Class<?> c = owner.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                Object value = readField(field, owner);
                if (value != null && match.isMatch(field, owner, value)) {
                    return new ObjectField<>(field, owner);
                }
            }
        }
        // depth counts the root as one level: maxDepth 1 or 0 searches only the root, and 2 adds
        // the values held directly by the root.
        if (depth <= 1) {
            return null;
        }
        for (Class<?> c = owner.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                Object value = readField(field, owner);
                // Only unseen values whose class passes isUnder and that descend accepts are
                // entered; an object reachable by two paths is searched only along the first.
                if (value != null && !seen.containsKey(value) && isUnder(value.getClass(), packages)
                        && descend.isMatch(field, owner, value)) {
                    ObjectField<T> found = search(value, match, descend, packages, depth - 1, seen);
                    if (found != null) {
                        return found;
                    }
                }
            }
        }
        return null;
    }

    private static Object readField(Field field, Object owner) {
        // Static and primitive fields give null, so match never sees them and the search never
        // descends through them.
        if (Modifier.isStatic(field.getModifiers()) || field.getType().isPrimitive()) {
            return null;
        }
        try {
            // setAccessible can throw a RuntimeException when access is refused; that field is
            // then treated as null.
            field.setAccessible(true);
            return field.get(owner);
        } catch (RuntimeException | IllegalAccessException e) {
            return null;
        }
    }

    /**
     * A null list allows no descent at all. An empty prefix matches every class, and
     * "com.example." matches com.example.ads.View.
     */
    private static boolean isUnder(Class<?> type, List<String> packages) {
        if (packages != null) {
            for (String prefix : packages) {
                if (type.getName().startsWith(prefix)) {
                    return true;
                }
            }
        }
        return false;
    }

    final String buildUtilsJs(String module, String version, OnValueReceivedListener listener) {
        // The utility script comes through fetchFromServer, while the web-view script below comes
        // through fetchFromCache.
        return contentLoader.fetchFromServer(module, version, listener);
    }

    final String buildWebViewJs(String module, String version, OnValueReceivedListener listener) {
        return contentLoader.fetchFromCache(module, version, listener);
    }

    final JsContext createContext(String module) {
        // Each call gives a new context, but all contexts share the single JsBridge created in
        // initialize.
        return new JsBridgeContext(jsBridge, module);
    }
}
