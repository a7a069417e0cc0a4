/*
 * The whole surface a connector may call on the SDK, grouped as listener set-up and removal, JSON
 * copying, reflective field lookup and object search, URL and HTML helpers, view and media
 * listener replacement, error reporting, JavaScript loading and calling, impression extras, and
 * the two thread handlers. Connectors get an instance from DralatecConnector.getAgent and reach it
 * again through IConnectorAdListener.getAgent.
 */
package com.dralatec.traceback;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.View;
import android.webkit.WebView;

import java.lang.reflect.Field;
import java.util.List;

import org.json.JSONObject;

/** What a connector may ask of the tracking SDK; implemented by attribution.TracebackAgentImpl. */
public interface IAgent {
    /**
     * Each setup method has a remove counterpart that takes a JSONObject configuration in the same
     * way; the overload's EventExpander adds data to the emitted events.
     */
    void setupActivityListener(JSONObject tbConfig);
    void setupActivityListener(JSONObject tbConfig, EventExpander impExtractor);
    void removeActivityListener(JSONObject tbConfig);
    void setupDialogListener(JSONObject tbConfig);
    void removeDialogListener(JSONObject tbConfig);
    void setupViewListeners(JSONObject tbConfig);
    void setupViewListeners(JSONObject tbConfig, ViewFilter filter);
    void removeViewListeners(JSONObject tbConfig);
    /**
     * The same FrameListener instance must be passed to remove as was passed to setup.
     */
    void setupFrameListener(FrameListener listener);
    void removeFrameListener(FrameListener listener);
    @Deprecated
    Activity getCurrentActivity();
    /**
     * nestingLimit and websiteUrl bound and steer the search for a WebView inside the activity's
     * views.
     */
    WebView getAdWebViewFromActivity(Activity activity, int nestingLimit, String websiteUrl);
    JSONObject copyJSONObject(JSONObject jsonObject);
    JSONObject copyJSONObject(JSONObject jsonObject, boolean asCore);
    void copyJSONEntries(JSONObject copy, JSONObject jsonObject);
    void copyJSONEntries(JSONObject copy, JSONObject jsonObject, boolean asCore);
    /**
     * The includeParents overload decides whether superclass fields are added to the target's own
     * fields.
     */
    Field[] getFields(Object target);
    Field[] getFields(Object target, boolean includeParents);
    String extractPackageNameFromString(String text);
    String getFirstString(Object object, String method);
    String getFirstString(Class clazz, String method);
    Field getFirstFieldWithPrefix(Class objectClass, String prefix);
    <T> Field getFirstFieldOfType(Object object, Class<T> objectClass);
    <T> Field getFirstFieldOfType(Class clazz, Class<T> objectClass);
    <T> Field getFirstFieldOfType(Class clazz, Class<T> objectClass, boolean exactType);
    <T> Field getFirstFieldOfType(Class clazz, Class<T> objectClass, int includeModifiers, int excludeModifiers);
    <T> Field getFirstFieldOfType(Class clazz, Class<T> objectClass, boolean exactType, int includeModifiers, int excludeModifiers);
    <T> Field getFirstFieldOfType(Class clazz, Class<T> objectClass, int skip);
    <T> Field getFirstFieldOfType(Class clazz, Class<T> objectClass, int skip, boolean exactType);
    <T> Field getFirstFieldOfType(Class clazz, Class<T> objectClass, int skip, int includeModifiers, int excludeModifiers);
    <T> Field getFirstFieldOfType(Class clazz, Class<T> objectClass, int skip, boolean exactType, int includeModifiers, int excludeModifiers);
    <T> Field getFirstFieldOfType(Class clazz, Class<T> objectClass, int skip, boolean exactType, int includeModifiers, int excludeModifiers, boolean searchSuperclass, int superLevelLimit);
    <T> Field getField(Class clazz, FieldDefinition definition);
    /**
     * getField returns a single field for a FieldDefinition, and getFields every field it matches;
     * createFieldDefBuilder is how a connector builds that definition.
     */
    List<Field> getFields(Class clazz, FieldDefinition definition);
    FieldDefinitionBuilder createFieldDefBuilder();
    Field[] combineFields(Field[] left, Field[] right);
    /**
     * The misspelled name is the one implementers must keep.
     */
    long currentTimeInMilis();
    JSONObject getLastTouch();
    String getQueryParameter(String key, String url);
    List<String> getAllUrlsFromHtml(String param, String html);
    int versionCompare(String v1, String v2);
    <T> ObjectField<T> createObjectField(Field field, Object object);
    <T> ObjectField<T> getObjectField(Object object, ObjectFieldChecker checker, FieldGetter getter, List<String> path, int pathIdx);
    <T> ObjectField<T> getObjectField(Object object, ObjectFieldChecker checker, FieldGetter getter, List<String> path, int pathIdx, boolean uiThreadOnly);
    /**
     * The replace methods below are what IConnectorAdListener's matching replace methods take
     * over, for click, touch, media completion and media prepared listeners.
     */
    boolean isViewVisible(View view);
    View.OnClickListener getOnClickListener(View view);
    View.OnTouchListener getOnTouchListener(View view);
    void replaceOnClickListener(View target, View.OnClickListener listener);
    void replaceOnTouchListener(View target, View.OnTouchListener listener);
    void replaceOnMediaCompletionListener(View video, MediaPlayer.OnCompletionListener listener);
    void replaceOnMediaCompletionListener(MediaPlayer player, MediaPlayer.OnCompletionListener listener);
    void replaceOnMediaPreparedListener(View view, MediaPlayer.OnPreparedListener listener);
    boolean isProde();
    /**
     * Two overloads for reporting a connector failure with its Throwable; the second also carries
     * a JSONObject of extra data.
     */
    void sendErrorForIntegration(String exceptionId, String popupId, String alertId, Throwable tr);
    void sendErrorForIntegration(String id, String name, String message, Throwable tr, JSONObject extra);
    /**
     * Both script loaders return a value at once and may report a later one through the listener;
     * DralatecConnector.getWebViewJsCode relies on that to keep its copy current.
     */
    String getUtilsJs(String context, String contextVar, OnValueReceivedListener listener);
    String getWebViewJs(String context, String contextVar, OnValueReceivedListener listener);
    /**
     * DralatecConnector calls this once per connector, passing its connector name as the default
     * module.
     */
    JsContext createJsContext(String defaultModule);
    void removeImpExtraEnrtiesFromJson(JSONObject jsonObject);
    <E extends View> E getView(View view, Class<E> clazz, boolean asPopup);
    JSONObject getImpExtra(JSONObject extraKeys);
    boolean hasImpExtra(JSONObject jsonObject);
    /**
     * The connector handler and the main handler let connectors post work to those two threads.
     */
    Handler getConnectorHandler();
    Handler getMainHandler();
    <T> T getObject(Class clazz, Object instance, FieldDefinition definition, T defaultValue) throws Exception;
}
