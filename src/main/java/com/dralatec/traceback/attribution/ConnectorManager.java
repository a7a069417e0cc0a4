/*
 * Owns the list of IConnector instances and the EventRouter that every tracking and logging method
 * forwards to. initConnectors posts a ConnectorInitTask to the main looper only on its first call,
 * and that task calls loadConnector once per known connector. loadConnector creates each connector
 * by reflection, checks its SDK version and minimum agent version, and on success posts a
 * ConnectorStartTask to the agent's connector handler and adds it to the list. The shutdown work
 * runs on that connector handler. Log and dialog texts come from decryptString, which reads slices
 * of a static char table filled once in the static initializer.
 */
package com.dralatec.traceback.attribution;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.dralatec.traceback.EventExpander;
import com.dralatec.traceback.FrameListener;
import com.dralatec.traceback.IAgent;
import com.dralatec.traceback.IConnector;
import com.dralatec.traceback.LogUtils;
import com.dralatec.traceback.SafeRunnable;
import com.dralatec.traceback.ViewFilter;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Constructor;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class ConnectorManager {

    /**
     * The SettingsManager used by this instance
     */
    SettingsManager registry;

    /**
     * The IAgent used by this instance
     */
    IAgent agent;

    /**
     * The EventRouter used by this instance
     */
    private EventRouter eventDispatcher;

    /**
     * Makes initConnectors post ConnectorInitTask at most once per instance; read and written only
     * under the instance lock.
     */
    private boolean started = false;

    /**
     * Filled by loadConnector; the shutdown task clears it and then sets it to null, so
     * getConnectors returns null after that task has run.
     */
    private List<IConnector> connectors = new ArrayList<>();
    /**
     * Multiplied by the character index in decryptString; the long product is XORed with the table
     * char and the cast keeps only its low 16 bits.
     */
    private static final long seedKey = 6221090483986685590L;
    /**
     * Holds 548 chars; every decryptString call reads a slice of it by offset and size.
     */
    private static char[] decodeTable;

    static {
        // Each char is built from two ISO-8859-1 bytes in big-endian order, the ByteBuffer
        // default, so 548 chars need 1096 bytes; CharBuffer.get throws if fewer remain.
        try {
            String encoded = "";
            ByteBuffer buffer = ByteBuffer.wrap(encoded.getBytes("ISO-8859-1"));
            CharBuffer array = buffer.asCharBuffer();
            char[] table = new char[548];
            array.get(table, 0, 548);
            decodeTable = table;
        }
        catch (Throwable throwable) {
            // The throwable leaves through rethrow unchanged; the JVM wraps a non-Error in
            // ExceptionInInitializerError and the class then fails to initialize.
            throw rethrow(throwable);
        }
    }

    /**
     * Sets the settings manager and the agent used by this instance,
     * and creates the event router.
     */
    ConnectorManager(Context context, ViewTracker viewTracker, SettingsManager settingsManager, ActivityTracker
            activityTracker, EventSender eventSender, TracebackAgentImpl agent) {
        this.registry = settingsManager;
        this.agent = agent;

        // The router receives the trackers and the sender directly; the manager itself keeps only
        // registry and agent.
        this.eventDispatcher = new EventRouter(context, viewTracker, settingsManager, activityTracker, eventSender);
    }

    /**
     * Loads the connectors on the main thread the first time it is called.
     * Later calls only post the runnable to the main thread.
     */
    final synchronized void initConnectors(final Context context, final Runnable runnable) {

        // The flag is set before posting, so a second call made before the task has run still
        // takes the else branch and does not load connectors twice.
        if (!started) {
            started = true;

            Handler handler = new Handler(Looper.getMainLooper());

            handler.post(new ConnectorInitTask(this, context, runnable));
        } else {
            // Later calls still run the runnable on the main thread, but connectors are never
            // loaded again by this instance.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new SafeRunnable() {
                @Override
                public final void safeRun() throws Exception {
                    runnable.run();
                }
            });
        }
    }

    /**
     * Returns before any connector is shut down; the work itself runs later on the agent's
     * connector handler.
     */
    final synchronized void shutdown() {
        agent.getConnectorHandler().post(new SafeRunnable() {
            @Override
            public final void safeRun() throws UnsupportedEncodingException {
                // iterate over a copy of the list
                List<IConnector> connectorsCopy = new ArrayList<>(getConnectors());
                // Looping over the copy keeps the loop valid even if a connector's shutdown
                // changes the shared list.
                for (IConnector connector : connectorsCopy) {
                    connector.shutdown();
                }
                getConnectors().clear();
                connectors = null;
            }
        });
    }

    /**
     * Builds one object per connector holding its connector and SDK versions, keyed by connector
     * name and nested under a single decoded key; on JSONException the error is logged and the
     * partly filled object is returned.
     */
    final JSONObject connectorsToJson() {
        JSONObject json = new JSONObject();
        JSONObject connectors = new JSONObject();
        try {
            for (IConnector connector : new ArrayList<>(getConnectors())) {
                JSONObject connJson = new JSONObject();
                connJson.put(EventType.KEY_CONNECTOR_VERSION, connector.getConnectorVersion());
                connJson.put(EventType.KEY_SDK_VERSION, connector.getSdkVersion());

                // Two connectors with the same name share one key, so the later one replaces the
                // earlier entry.
                connectors.put(connector.getConnectorName(), connJson);
            }
            json.put(decryptString(4, '\ue1a9', 0).intern(), connectors);
        }
        catch (JSONException e) {
            LogUtils.LogError(decryptString(23, '\0', 4).intern(), decryptString(28, '\0', 27).intern(), e);
        }
        return json;
    }

    /**
     * Used for loading a single connector and add it to the connectors list.
     * Only connectors that pass validation will be added.
     * <p/>
     * Connector Factory - Will use reflection to determine which connector implementation to load
     *
     * @param context        the Android context
     * @param categories     names of connectors to skip
     * @param connectorName  short name of connector
     * @param connectorClass full class name of connector
     */
    void loadConnector(Context context, List categories, String connectorName, String connectorClass) {
        // The same decoded tag is used for every log line written by this method.
        String tag = decryptString(23, '\0', 4).intern();
        LogUtils.LogDebug(tag, decryptString(25, '\0', 55).intern() + connectorClass);
        try {
            // When the connector class is not bundled, forName throws ClassNotFoundException and
            // that case is only logged at debug level.
            Class<?> clazz = Class.forName(connectorClass);
            // The connector must declare a public constructor taking (Context, IAgent); otherwise
            // getConstructor throws and the Throwable branch logs it.
            Constructor<?> cons = clazz.getConstructor(new Class[]{Context.class, IAgent.class});
            IConnector connector = (IConnector) cons.newInstance(context, agent);
            boolean isValid = false;
            String sdkVersion = connector.getSdkVersion();

            // A connector reporting this decoded version string is skipped with a debug message,
            // before the category check is reached.
            if (decryptString(8, '\0',  80).intern().equals(sdkVersion)) {
                LogUtils.LogDebug(tag, decryptString(14, '\0',  88).intern() + connector
                        .getConnectorDisplayName() + decryptString(12, '\0',  102).intern());
                return;
            }

            // Matching uses getConnectorName from the instance, not the short name taken from
            // SdkNames.
            if (categories.contains(connector.getConnectorName())) {
                LogUtils.LogDebug(tag, decryptString(14, '\0',  88).intern() + connector
                        .getConnectorDisplayName() + decryptString(29, '\0',  114).intern());
                return;
            }

            // This decoded version string is accepted without the range check; a null or empty
            // sdkVersion skips both branches and leaves isValid false.
            if (decryptString(7, '\u88bd',  541).intern().equals(sdkVersion)) {
                isValid = true;
            }
            else if (!TextUtils.isEmpty(sdkVersion)) {
                // Rejected when compareVersions against the minimum is negative or against the
                // maximum is positive; a result of 0 passes, so both bounds themselves are
                // accepted.
                if (AppUtils.compareVersions(sdkVersion, connector.getMinSdkVersion()) < 0 ||
                        AppUtils.compareVersions(sdkVersion, connector.getMaxSdkVersion()) > 0) {
                    isValid = false;
                }
                else {
                    isValid = true;
                }
            }

            // A rejected connector shows a dialog, logs the versions and class name, writes an
            // external error and is never started or added.
            if (!isValid) {
                AppUtils.showDialog(context, decryptString(5, '\ud2e0',  364).intern() + connectorName + decryptString(36, '\uef37',  369).intern()
                        + connectorName + decryptString(40, '\ud148',  405).intern());
                TraceLogger.logErrorWithLine(tag, connectorName + decryptString(13, '\ud38c',  445).intern() + connector.getSdkVersion() + decryptString(21, '\u43b7',  458).intern() + connectorClass + decryptString(9, '\0',  479).intern() + connector.getConnectorVersion(), null, true, true);
                LogUtils.ExtLogError(tag, decryptString(16, '\0',  317).intern() + connectorName + decryptString(31, '\ufa59',  333).intern());
                return;
            }

            /* check the agent version against the connector's minimum agent version */
            if (AppUtils.compareVersions(decryptString(5, '\0',  311).intern(),
                    connector.getMinAgentVersion()) >= 0) {

                // Starting is deferred to the connector handler, while the list entry is added
                // right away on the calling thread.
                this.agent.getConnectorHandler().post(new ConnectorStartTask(this, connector));
                getConnectors().add(connector);
            }
            else {
                // Same reporting as the range failure, but the logged line names the connector
                // version, its required minimum agent version and the compared agent version.
                AppUtils.showDialog(context, decryptString(12, '\uf601',  143).intern() + connectorName + decryptString(74, '\u86a5',  155).intern());
                TraceLogger.logErrorWithLine(tag, connectorName + decryptString(19, '\uf6a2',  229).intern() + connector.getConnectorVersion() +
                        decryptString(34, '\0',  248).intern() + connector.getMinAgentVersion() + decryptString(29, '\0',  282).intern()
                        + decryptString(5, '\0',  311).intern() + decryptString(1, '\u2ddd',  316).intern(), null, true, true);
                LogUtils.ExtLogError(tag, decryptString(16, '\0',  317).intern() + connectorName + decryptString(31, '\ufa59',  333).intern());
            }
        }
        catch (ClassNotFoundException e) {
            LogUtils.LogDebug(tag, decryptString(12, '\u78d2',  488).intern() + connectorClass + decryptString(10, '\ue8ef',  500).intern());
        }
        catch (Throwable t) {
            // Any other failure, such as a reflection error, a failed cast to IConnector or an
            // exception from a connector method, is logged with its throwable, and a connector
            // that fails before the add is not kept.
            TraceLogger.logErrorWithLine(tag, decryptString(31, '\0',  510).intern() + connectorClass, t, true, true);
        }
    }

    /**
     * Synchronized, but it hands back the live list rather than a copy, so callers copy it before
     * iterating.
     */
    final synchronized List<IConnector> getConnectors() {
        return connectors;
    }

    public final void trackEvent(JSONObject jsonObject) {

        // Passes a null expander; trackExpandedEvent is the same path with an expander supplied.
        this.eventDispatcher.dispatchEvent(jsonObject, null);

    }

    public final void trackExpandedEvent(JSONObject jsonObject, EventExpander expander) {
        this.eventDispatcher.dispatchEvent(jsonObject, expander);
    }

    public final void sendEvent(JSONObject jsonObject) {
        this.eventDispatcher.sendPayload(jsonObject);
    }

    public final void logEventPayload(JSONObject jsonObject) {
        // Uses the one-argument dispatchEvent overload, not the two-argument one that trackEvent
        // calls with a null expander.
        this.eventDispatcher.dispatchEvent(jsonObject);
    }

    public final void logFrameEvent(JSONObject jsonObject) {
        this.eventDispatcher.dispatchFrame(jsonObject);
    }

    public final void logErrorEvent(JSONObject jsonObject) {
        this.eventDispatcher.dispatchError(jsonObject);
    }

    public final void logViewEvent(JSONObject jsonObject, ViewFilter filter) {
        this.eventDispatcher.dispatchViewEvent(jsonObject, filter);
    }

    public final void logViewAction(JSONObject jsonObject) {
        this.eventDispatcher.dispatchViewAction(jsonObject);
    }

    public final void addFrameListener(FrameListener listener) {
        // The router, not this manager, holds the frame listeners.
        this.eventDispatcher.addFrameListener(listener);
    }
    public final void removeFrameListener(FrameListener listener) {
        this.eventDispatcher.removeFrameListener(listener);
    }

    /**
     * Decodes a string of the given size from the table at the given offset.
     */
    static String decryptString(int size, char xor, int offset) {
        // offset + size must be at most 548 or the table read throws; the largest call here uses
        // offset 541 with size 7, ending exactly at 548.
        char[] buffer = new char[size];
        int index = 0;

        while (index < size) {
            // At index 0 the product is 0, so the first char is just the table char XOR xor; from
            // index 1 on, the low 16 bits of index * seedKey are mixed in as well.
            buffer[index] = (char) (decodeTable[offset + index] ^ index * seedKey ^ xor);
            index++;
        }

        return new String(buffer);
    }

    /**
     * Throws the given throwable without declaring it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased, so the original throwable is thrown as it is; the
        // RuntimeException return type only lets callers write throw rethrow(...).
        throw (T) thrown;
    }
}
