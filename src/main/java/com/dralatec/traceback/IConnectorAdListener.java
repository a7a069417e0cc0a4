/*
 * One adapter per ad format inside a connector. It sets up its listeners and registers, hears
 * local events through registerForEvent, and reports with sendEvent. SDK callbacks reach it
 * through onCallbackReceived, and the run and post methods move work to the main or connector
 * thread. DralatecConnector.shutdown ends it by calling destroy and then unregisterFromAllEvents.
 */
package com.dralatec.traceback;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.View;

import org.json.JSONObject;

/** One ad format's tracking inside a connector (attribution.ConnectorAdapterBase). */
public interface IConnectorAdListener {
    void setupListeners();

    void register();

    void destroy();

    void unregisterFromAllEvents();

    DralatecConnector getConnector();

    Context getContext();

    IAgent getAgent();

    /**
     * The current JSON is held by the adapter and replaced through setCurrentJson.
     */
    JSONObject getCurrentJson();

    void setCurrentJson(JSONObject json);

    void sendEvent(String intent, JSONObject json);

    /**
     * The MainThread variant makes the handler run on the main thread.
     */
    void registerForEvent(String event, LocalEvent eventImplementor);

    void registerForEventOnMainThread(String event, LocalEvent eventImplementor);

    /**
     * Takes a CallbackSafeRunnable so a failure inside an ad SDK callback is logged rather than
     * thrown back into that SDK.
     */
    void onCallbackReceived(CallbackSafeRunnable callback);

    void onCallbackReceived(CallbackSafeRunnable callback, boolean important);

    void runOnMainThread(SafeRunnable safeRunnable);

    void postOnMainThread(SafeRunnable safeRunnable);

    /**
     * The misspelled name is the one implementers must keep.
     */
    void postDeplayedOnMainThread(SafeRunnable safeRunnable, long delayInMillis);

    void runOnConnectorThread(SafeRunnable safeRunnable);

    void postOnConnectorThread(SafeRunnable safeRunnable);

    void postDelayedOnConnectorThread(SafeRunnable code, long millis);

    /**
     * The per-adapter view of the connector's web-view script, which DralatecConnector loads
     * lazily.
     */
    String getWebViewJs();

    /**
     * Calls a function in the utility script module with the given arguments; the result or error
     * goes to jsCallback.
     */
    void callUtilsJsFunction(JsCallback jsCallback, String function, Object... params);

    void replaceOnClickListener(View targetView, View.OnClickListener onClickListener);

    void replaceOnTouchListener(View targetView, View.OnTouchListener onTouchListener);

    void replaceOnMediaCompletionListener(View targetView, MediaPlayer.OnCompletionListener onCompletionListener);

    void replaceOnMediaCompletionListener(MediaPlayer player, MediaPlayer.OnCompletionListener onCompletionListener);

    void replaceOnMediaPreparedListener(View targetView, MediaPlayer.OnPreparedListener onPreparedListener);

    <T> T getObject(Class classToSearch, FieldDefinition fieldDefinition);

    <T> T getObject(Class classToSearch, FieldDefinition fieldDefinition, T fieldDefault);

    <T> T getObject(Class classToSearch, Object classInstance, FieldDefinition fieldDefinition);

    <T> T getObject(Class classToSearch, Object classInstance, FieldDefinition fieldDefinition, T fieldDefault);
}
