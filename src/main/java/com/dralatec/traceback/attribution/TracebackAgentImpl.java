/*
 * Serves as the agent object behind IAgent, forwarding each call to helpers: listener
 * registration, touch data, field lookup by path and script building go to the AgentCore
 * singleton; reflection, JSON, URL, view and listener utilities go to AppUtils; view searches go
 * to ViewHooks; error reports go to TraceLogger. The constructor starts a dedicated HandlerThread
 * and keeps one Handler on its looper and one on the main looper, which the two handler getters
 * return. Every method also steps the two static counters, and their parity decides which switch
 * branch runs. The result returned is the delegate's result on that branch. Activity lookup uses
 * the ActivityTracker given at construction, and the worker thread's name comes from decodeString.
 */
package com.dralatec.traceback.attribution;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.dralatec.traceback.EventExpander;
import com.dralatec.traceback.FieldDefinition;
import com.dralatec.traceback.FieldDefinitionBuilder;
import com.dralatec.traceback.FieldGetter;
import com.dralatec.traceback.FrameListener;
import com.dralatec.traceback.IAgent;
import com.dralatec.traceback.JsContext;
import com.dralatec.traceback.ObjectField;
import com.dralatec.traceback.ObjectFieldChecker;
import com.dralatec.traceback.OnValueReceivedListener;
import com.dralatec.traceback.ViewFilter;

import java.lang.reflect.Field;
import java.util.List;

import org.json.JSONObject;

public final class TracebackAgentImpl implements IAgent {

    // Branch counters: evenCounter always stays even and oddCounter always stays odd,
    // so the branches that throw below are never taken.
    private static int evenCounter = 0;
    /**
     * Both counters are static, so all instances and threads step the same pair. Each step adds an
     * odd constant to one counter and stores the sum modulo 128 in the other. For example,
     * evenCounter 0 plus 95 stores 95 in oddCounter, and 95 plus 27 stores 122 back in
     * evenCounter. Keeping every added constant odd is what holds each counter's parity, so
     * changing one to an even number would send a method down its other branch.
     */
    private static int oddCounter = 1;

    // Encoded string table used by decodeString.
    private static int dataOffset = 101449090;
    /**
     * Added to lengthKey to give the output length in decodeString. When the length is instead
     * read from the table, it is also added to that table byte.
     */
    private static int lengthBias = 113;
    /**
     * Read only by decodeString, at indices computed as dataOffset plus a caller-supplied start.
     * Characters are read by walking downward from a computed index.
     */
    private static byte[] cipherData = {-31, 30, 17, -24, -10, 0, -31, 25, -13, 28, 21, -30, 29, -50, 0};
    /**
     * Added to charKey in decodeString to form the first output character, before the cast to char
     * truncates the sum to 16 bits.
     */
    private static int charBase = 924121297;

    /**
     * Source of the activity returned by getCurrentActivity, and not read anywhere else in this
     * class.
     */
    private ActivityTracker activityProvider;

    /**
     * Owns the looper behind connectorHandler. Each instance creates and starts its own thread in
     * the constructor.
     */
    private HandlerThread connectorThread;
    /**
     * Bound to connectorThread's looper, so runnables posted here run one at a time on that
     * thread, in the order they were posted.
     */
    private Handler       connectorHandler;
    /**
     * Bound to the main looper whichever thread constructs the agent, so posted work runs on the
     * UI thread.
     */
    private Handler       mainHandler;

    /**
     * Package-private, so instances are made from inside this package with the tracker that
     * getCurrentActivity reads. The thread name is produced by decodeString from the static table.
     */
    TracebackAgentImpl(ActivityTracker tracker) {
        activityProvider = tracker;
        connectorThread = new HandlerThread(decodeString((short) 0, (byte) -30, -924121230, -101449090, -98).intern());
        // The thread has to be started before getLooper is called. HandlerThread.getLooper returns
        // null for a thread that was never started, and the Handler constructor would then fail.
        connectorThread.start();
        connectorHandler = new Handler(connectorThread.getLooper());
        // Looper.getMainLooper is used rather than the caller's looper, so this handler targets
        // the UI thread even when the agent is built on a background thread.
        mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Registers activity listeners for the given config through the AgentCore singleton. Like
     * every method below, it brackets the real call with two counter steps whose empty
     * if-statements have no effect.
     */
    @Override
    public final void setupActivityListener(JSONObject tbConfig) {
        int before = evenCounter + 95;
        oddCounter = before % 128;
        if (before % 2 == 0) {}
        // The config object is passed through as-is; any parsing or validation of it happens
        // inside AgentCore.
        AgentCore.getInstance().addActivityListener(tbConfig);
        int after = oddCounter + 27;
        evenCounter = after % 128;
        if (after % 2 != 0) {}
    }

    /**
     * Same as the single-argument form, but also hands the EventExpander to AgentCore through a
     * separate registration method.
     */
    @Override
    public final void setupActivityListener(JSONObject tbConfig, EventExpander impExtractor) {
        int before = evenCounter + 37;
        oddCounter = before % 128;
        if (before % 2 == 0) {}
        AgentCore.getInstance().addActivityListenerWithExpander(tbConfig, impExtractor);
        int after = oddCounter + 17;
        evenCounter = after % 128;
        if (after % 2 != 0) {}
    }

    /**
     * Undoes setupActivityListener for the same config through AgentCore.removeActivityListener.
     * With evenCounter even, the sum is odd, so the default branch runs and makes the call once.
     */
    @Override
    public final void removeActivityListener(JSONObject tbConfig) {
        int before = evenCounter + 5;
        oddCounter = before % 128;
        switch (before % 2 == 0 ? 18 : 14) {
            case 18:
                {
                    AgentCore.getInstance().removeActivityListener(tbConfig);
                    int length = ((Object[]) null).length;
                    break;
                }
            default:
                AgentCore.getInstance().removeActivityListener(tbConfig);
                break;
        }
        int after = evenCounter + 109;
        oddCounter = after % 128;
        if (after % 2 == 0) {}
    }

    /**
     * Registers dialog listeners for the config with AgentCore. The sum oddCounter plus 5 is even,
     * so case 1 runs.
     */
    @Override
    public final void setupDialogListener(JSONObject tbConfig) {
        int before = oddCounter + 5;
        evenCounter = before % 128;
        switch (before % 2 != 0 ? 0 : 1) {
            case 1:
                AgentCore.getInstance().addDialogListener(tbConfig);
                break;
            default:
                {
                    AgentCore.getInstance().addDialogListener(tbConfig);
                    int trap = 15 / 0;
                    break;
                }
        }
    }

    /**
     * Removes dialog listeners for the config through AgentCore. An even counter plus 65 is odd,
     * which selects the default branch.
     */
    @Override
    public final void removeDialogListener(JSONObject tbConfig) {
        int before = evenCounter + 65;
        oddCounter = before % 128;
        switch (before % 2 == 0 ? 1 : 0) {
            case 1:
                {
                    AgentCore.getInstance().removeDialogListener(tbConfig);
                    int length = ((Object[]) null).length;
                    break;
                }
            default:
                AgentCore.getInstance().removeDialogListener(tbConfig);
                break;
        }
    }

    /**
     * Adds view listeners for the config with no ViewFilter. The overload below adds filtering by
     * passing a filter to AgentCore's two-argument method.
     */
    @Override
    public final void setupViewListeners(JSONObject tbConfig) {
        int before = evenCounter + 15;
        oddCounter = before % 128;
        switch (before % 2 == 0 ? 35 : 78) {
            case 35:
                {
                    AgentCore.getInstance().addViewListeners(tbConfig);
                    ((TracebackAgentImpl) null).baseHashCode();
                    break;
                }
            default:
                AgentCore.getInstance().addViewListeners(tbConfig);
                break;
        }
        int after = oddCounter + 1;
        evenCounter = after % 128;
        switch (after % 2 != 0 ? 50 : 90) {
            case 90:
                break;
            default:
                {
                    ((TracebackAgentImpl) null).baseHashCode();
                    break;
                }
        }
    }

    /**
     * Forwards both the config and the filter to AgentCore.addViewListeners. An odd counter plus
     * 115 is even, so case 31 runs.
     */
    @Override
    public final void setupViewListeners(JSONObject tbConfig, ViewFilter filter) {
        int before = oddCounter + 115;
        evenCounter = before % 128;
        switch (before % 2 != 0 ? 59 : 31) {
            case 31:
                AgentCore.getInstance().addViewListeners(tbConfig, filter);
                break;
            default:
                {
                    AgentCore.getInstance().addViewListeners(tbConfig, filter);
                    int trap = 98 / 0;
                    break;
                }
        }
    }

    /**
     * Removes view listeners registered for the config. An even counter plus 63 is odd, so the
     * default branch makes the single call.
     */
    @Override
    public final void removeViewListeners(JSONObject tbConfig) {
        int before = evenCounter + 63;
        oddCounter = before % 128;
        switch (before % 2 == 0 ? 0 : 1) {
            case 0:
                {
                    AgentCore.getInstance().removeViewListeners(tbConfig);
                    ((TracebackAgentImpl) null).baseHashCode();
                    break;
                }
            default:
                AgentCore.getInstance().removeViewListeners(tbConfig);
                break;
        }
        int after = evenCounter + 3;
        oddCounter = after % 128;
        switch (after % 2 == 0 ? 82 : 37) {
            case 37:
                break;
            default:
                {
                    int length = ((Object[]) null).length;
                    break;
                }
        }
    }

    /**
     * Registers the FrameListener with AgentCore. An odd counter plus 17 is even, so case 0 makes
     * the call.
     */
    @Override
    public final void setupFrameListener(FrameListener listener) {
        int before = oddCounter + 17;
        evenCounter = before % 128;
        switch (before % 2 != 0 ? 1 : 0) {
            case 0:
                AgentCore.getInstance().addFrameListener(listener);
                break;
            default:
                {
                    AgentCore.getInstance().addFrameListener(listener);
                    ((TracebackAgentImpl) null).baseHashCode();
                    break;
                }
        }
        int after = evenCounter + 9;
        oddCounter = after % 128;
        if (after % 2 == 0) {}
    }

    /**
     * Removes a FrameListener previously added by setupFrameListener. An odd counter plus 41 is
     * even, so the default branch runs.
     */
    @Override
    public final void removeFrameListener(FrameListener listener) {
        int before = oddCounter + 41;
        evenCounter = before % 128;
        switch (before % 2 != 0 ? 63 : 1) {
            case 63:
                {
                    AgentCore.getInstance().removeFrameListener(listener);
                    int trap = 31 / 0;
                    break;
                }
            default:
                AgentCore.getInstance().removeFrameListener(listener);
                break;
        }
        int after = oddCounter + 103;
        evenCounter = after % 128;
        if (after % 2 != 0) {}
    }

    /**
     * Deprecated on the interface. It returns whatever the ActivityTracker passed to the
     * constructor reports as current, which may be null if the tracker has none.
     */
    @Override
    @Deprecated
    public final Activity getCurrentActivity() {
        int before = evenCounter + 17;
        oddCounter = before % 128;
        Activity activity;
        switch (before % 2 == 0 ? 12 : 33) {
            case 33:
                activity = activityProvider.getCurrentActivity();
                break;
            default:
                {
                    activity = activityProvider.getCurrentActivity();
                    int length = ((Object[]) null).length;
                    break;
                }
        }
        return activity;
    }

    /**
     * Searches the activity's views for the first WebView via ViewHooks.findFirstView, passing
     * nestingLimit and websiteUrl through unchanged. Any null result from the search is returned
     * as-is.
     */
    @Override
    public final WebView getAdWebViewFromActivity(Activity activity, int nestingLimit, String websiteUrl) {
        int before = evenCounter + 55;
        oddCounter = before % 128;
        if (before % 2 == 0) {}
        AgentCore.getInstance();
        WebView view = ViewHooks.findFirstView(activity, WebView.class, nestingLimit, websiteUrl);
        int after = evenCounter + 29;
        oddCounter = after % 128;
        if (after % 2 == 0) {}
        return view;
    }

    /**
     * Behaves the same as copyJSONObject(jsonObject, false): both end in JsonUtils.copyJson with
     * asCore set to false.
     */
    @Override
    public final JSONObject copyJSONObject(JSONObject jsonObject) {
        int before = evenCounter + 97;
        oddCounter = before % 128;
        JSONObject copy;
        switch (before % 2 == 0 ? 83 : 75) {
            case 83:
                copy = JsonUtils.copyJson(jsonObject, false);
                break;
            default:
                copy = JsonUtils.copyJson(jsonObject, false);
                break;
        }
        return copy;
    }

    /**
     * Passes asCore straight to JsonUtils.copyJson. An odd counter plus 7 is even, so case 1 runs.
     */
    @Override
    public final JSONObject copyJSONObject(JSONObject jsonObject, boolean asCore) {
        int before = oddCounter + 7;
        evenCounter = before % 128;
        JSONObject copy;
        switch (before % 2 != 0 ? 0 : 1) {
            case 1:
                copy = JsonUtils.copyJson(jsonObject, asCore);
                break;
            default:
                {
                    copy = JsonUtils.copyJson(jsonObject, asCore);
                    ((TracebackAgentImpl) null).baseHashCode();
                    break;
                }
        }
        return copy;
    }

    /**
     * Merges the entries of jsonObject into copy through JsonUtils.mergeInto with asCore false.
     * Argument order is kept: the first parameter is the target.
     */
    @Override
    public final void copyJSONEntries(JSONObject copy, JSONObject jsonObject) {
        int before = evenCounter + 29;
        oddCounter = before % 128;
        switch (before % 2 == 0 ? 26 : 30) {
            case 30:
                {
                    JsonUtils.mergeInto(copy, jsonObject, false);
                    break;
                }
            default:
                {
                    JsonUtils.mergeInto(copy, jsonObject, false);
                    break;
                }
        }
        int after = oddCounter + 45;
        evenCounter = after % 128;
        if (after % 2 != 0) {}
    }

    /**
     * Same merge as the two-argument form, but with the caller's asCore flag. An odd counter plus
     * 101 is even, so case 58 runs.
     */
    @Override
    public final void copyJSONEntries(JSONObject copy, JSONObject jsonObject, boolean asCore) {
        int before = oddCounter + 101;
        evenCounter = before % 128;
        switch (before % 2 != 0 ? 2 : 58) {
            case 58:
                {
                    JsonUtils.mergeInto(copy, jsonObject, asCore);
                    break;
                }
            default:
                {
                    JsonUtils.mergeInto(copy, jsonObject, asCore);
                    ((TracebackAgentImpl) null).baseHashCode();
                    break;
                }
        }
    }

    /**
     * Same result as getFields(target, false), since both reach AppUtils.getAllFields with
     * includeParents false.
     */
    @Override
    public final Field[] getFields(Object target) {
        int before = evenCounter + 67;
        oddCounter = before % 128;
        if (before % 2 == 0) {}
        Field[] fields = AppUtils.getAllFields(target, false);
        int after = evenCounter + 17;
        oddCounter = after % 128;
        switch (after % 2 == 0 ? 70 : 80) {
            case 70:
                {
                    int trap = 76 / 0;
                    break;
                }
            default:
                break;
        }
        return fields;
    }

    /**
     * Passes includeParents to AppUtils.getAllFields and returns its array unchanged.
     */
    @Override
    public final Field[] getFields(Object target, boolean includeParents) {
        int before = oddCounter + 121;
        evenCounter = before % 128;
        if (before % 2 != 0) {}
        Field[] fields = AppUtils.getAllFields(target, includeParents);
        int after = evenCounter + 99;
        oddCounter = after % 128;
        if (after % 2 == 0) {}
        return fields;
    }

    /**
     * Returns the result of AppUtils.matchFirstGroup on the text, which may be null when nothing
     * matches, as decided by that helper.
     */
    @Override
    public final String extractPackageNameFromString(String text) {
        int before = oddCounter + 21;
        evenCounter = before % 128;
        String packageName;
        switch (before % 2 != 0 ? 0 : 1) {
            case 1:
                packageName = AppUtils.matchFirstGroup(text);
                break;
            default:
                {
                    packageName = AppUtils.matchFirstGroup(text);
                    int length = ((Object[]) null).length;
                    break;
                }
        }
        return packageName;
    }

    /**
     * Despite the parameter name, this calls AppUtils.getStringFieldOfObject with the object and
     * that string. It returns whatever that helper reads.
     */
    @Override
    public final String getFirstString(Object object, String method) {
        int before = oddCounter + 41;
        evenCounter = before % 128;
        if (before % 2 != 0) {}
        String result = AppUtils.getStringFieldOfObject(object, method);
        int after = oddCounter + 15;
        evenCounter = after % 128;
        switch (after % 2 != 0 ? 90 : 23) {
            case 90:
                {
                    int length = ((Object[]) null).length;
                    break;
                }
            default:
                break;
        }
        return result;
    }

    /**
     * Class-based form of getFirstString, using AppUtils.getStringFieldOfClass. An even counter
     * plus 73 is odd, so the default branch runs.
     */
    @Override
    public final String getFirstString(Class clazz, String method) {
        int before = evenCounter + 73;
        oddCounter = before % 128;
        String result;
        switch (before % 2 == 0 ? 1 : 0) {
            case 1:
                {
                    result = AppUtils.getStringFieldOfClass(clazz, method);
                    ((TracebackAgentImpl) null).baseHashCode();
                    break;
                }
            default:
                result = AppUtils.getStringFieldOfClass(clazz, method);
                break;
        }
        return result;
    }

    /**
     * Passes the class and prefix to AppUtils.findFieldByTypeName and returns its match.
     */
    @Override
    public final Field getFirstFieldWithPrefix(Class objectClass, String prefix) {
        int before = oddCounter + 75;
        evenCounter = before % 128;
        if (before % 2 != 0) {}
        Field field = AppUtils.findFieldByTypeName(objectClass, prefix);
        int after = oddCounter + 43;
        evenCounter = after % 128;
        if (after % 2 != 0) {}
        return field;
    }

    /**
     * Uses the runtime class of the object, so fields declared on a subclass are searched. The
     * call chain runs into getFirstFieldOfType(Class, Class, boolean) with includeConstFields
     * true.
     */
    @Override
    public final <T> Field getFirstFieldOfType(Object object, Class<T> objectClass) {
        int before = oddCounter + 35;
        evenCounter = before % 128;
        if (before % 2 != 0) {}
        // A null object throws NullPointerException here, from getClass, before any search starts.
        Field firstFieldOfType = getFirstFieldOfType(object.getClass(), objectClass, true);
        int after = evenCounter + 107;
        oddCounter = after % 128;
        if (after % 2 == 0) {}
        return firstFieldOfType;
    }

    /**
     * Same search as the Object overload, but starting from an explicit class. It also ends in the
     * three-argument overload with includeConstFields true.
     */
    @Override
    public final <T> Field getFirstFieldOfType(Class clazz, Class<T> objectClass) {
        int branch = 1;
        int before = oddCounter + 19;
        evenCounter = before % 128;
        if (before % 2 != 0) {}
        Field firstFieldOfType = getFirstFieldOfType(clazz, objectClass, true);
        int after = evenCounter + 99;
        oddCounter = after % 128;
        switch (after % 2 != 0 ? 0 : branch) {
            case 0:
                break;
            default:
                {
                    int trap = 94 / 0;
                    break;
                }
        }
        return firstFieldOfType;
    }

    /**
     * Core of the short overloads. Worked example: getFirstFieldOfType(obj, String.class) becomes
     * this method with (obj.getClass(), String.class, true), then findFieldWithOptions(cls,
     * String.class, 0, true, 0, 0, false, 0). The arguments are class, type, modifiers,
     * includeConst, arrayDepth, skip, allowHidden and onlyAnnotated.
     */
    @Override
    public final <T> Field getFirstFieldOfType(Class clazz, Class<T> objectClass, boolean includeConstFields) {
        int before = oddCounter + 39;
        evenCounter = before % 128;
        Field field;
        switch (before % 2 != 0 ? 59 : 55) {
            case 59:
                field = AppUtils.findFieldWithOptions(clazz, objectClass, 1, includeConstFields, 0, 0, false, 1);
                break;
            // An odd counter plus 39 is even, so this branch runs: modifiers 0, arrayDepth 0 and
            // skip 0, with the caller's includeConstFields flag.
            default:
                field = AppUtils.findFieldWithOptions(clazz, objectClass, 0, includeConstFields, 0, 0, false, 0);
                break;
        }
        return field;
    }

    /**
     * Because an odd counter plus 75 is even, case 1 runs. It searches with modifiers 0 and
     * includeConstFields true, using the caller's arrayDepth and skip count.
     */
    @Override
    public final <T> Field getFirstFieldOfType(Class clazz, Class<T> objectClass, int arrayDepth, int skipConstaints) {
        int before = oddCounter + 75;
        evenCounter = before % 128;
        Field field;
        switch (before % 2 != 0 ? 0 : 1) {
            case 1:
                field = AppUtils.findFieldWithOptions(clazz, objectClass, 0, true, arrayDepth, skipConstaints, false, 0);
                break;
            default:
                field = AppUtils.findFieldWithOptions(clazz, objectClass, 1, false, arrayDepth, skipConstaints, false, 0);
                break;
        }
        int after = evenCounter + 65;
        oddCounter = after % 128;
        switch (after % 2 == 0 ? 41 : 97) {
            case 41:
                {
                    int length = ((Object[]) null).length;
                    break;
                }
            default:
                break;
        }
        return field;
    }

    /**
     * Passes includeConstFields, arrayDepth and skipConstaints through, with modifiers fixed at 0
     * and allowHidden false.
     */
    @Override
    public final <T> Field getFirstFieldOfType(Class clazz, Class<T> objectClass, boolean includeConstFields, int arrayDepth, int skipConstaints) {
        int branch = 0;
        int before = oddCounter + 43;
        evenCounter = before % 128;
        if (before % 2 != 0) {}
        Field field = AppUtils.findFieldWithOptions(clazz, objectClass, 0, includeConstFields, arrayDepth, skipConstaints, false, 0);
        int after = oddCounter + 29;
        evenCounter = after % 128;
        switch (after % 2 != 0 ? 1 : branch) {
            case 0:
                break;
            default:
                {
                    int length = ((Object[]) null).length;
                    break;
                }
        }
        return field;
    }

    /**
     * Adds includeConstFields true and defers to the four-argument overload that takes
     * fieldModifiersInclude.
     */
    @Override
    public final <T> Field getFirstFieldOfType(Class clazz, Class<T> objectClass, int fieldModifiersInclude) {
        int before = oddCounter + 123;
        evenCounter = before % 128;
        Field firstFieldOfType;
        switch (before % 2 != 0 ? 94 : 79) {
            case 79:
                firstFieldOfType = getFirstFieldOfType(clazz, objectClass, fieldModifiersInclude, true);
                break;
            default:
                firstFieldOfType = getFirstFieldOfType(clazz, objectClass, fieldModifiersInclude, true);
                break;
        }
        return firstFieldOfType;
    }

    /**
     * An even counter plus 75 is odd, which selects case 0. That case searches with the given
     * modifiers and includeConstFields, and with arrayDepth 0 and skip 0.
     */
    @Override
    public final <T> Field getFirstFieldOfType(Class clazz, Class<T> objectClass, int fieldModifiersInclude, boolean includeConstFields) {
        int before = evenCounter + 75;
        oddCounter = before % 128;
        Field field;
        switch (before % 2 == 0 ? 1 : 0) {
            case 0:
                field = AppUtils.findFieldWithOptions(clazz, objectClass, fieldModifiersInclude, includeConstFields, 0, 0, false, 0);
                break;
            default:
                field = AppUtils.findFieldWithOptions(clazz, objectClass, fieldModifiersInclude, includeConstFields, 1, 1, false, 1);
                break;
        }
        int after = oddCounter + 13;
        evenCounter = after % 128;
        switch (after % 2 != 0 ? 1 : 0) {
            case 1:
                {
                    ((TracebackAgentImpl) null).baseHashCode();
                    break;
                }
            default:
                break;
        }
        return field;
    }

    /**
     * An even counter plus 1 is odd, so case 1 runs. It searches with includeConstFields true and
     * passes modifiers, arrayDepth and skip through.
     */
    @Override
    public final <T> Field getFirstFieldOfType(Class clazz, Class<T> objectClass, int fieldModifiersInclude, int arrayDepth, int skipConstaints) {
        int before = evenCounter + 1;
        oddCounter = before % 128;
        Field field;
        switch (before % 2 == 0 ? 0 : 1) {
            case 1:
                field = AppUtils.findFieldWithOptions(clazz, objectClass, fieldModifiersInclude, true, arrayDepth, skipConstaints, false, 0);
                break;
            default:
                field = AppUtils.findFieldWithOptions(clazz, objectClass, fieldModifiersInclude, false, arrayDepth, skipConstaints, false, 0);
                break;
        }
        int after = oddCounter + 7;
        evenCounter = after % 128;
        switch (after % 2 != 0 ? 46 : 62) {
            case 46:
                {
                    int length = ((Object[]) null).length;
                    break;
                }
            default:
                break;
        }
        return field;
    }

    /**
     * Passes every caller value through to AppUtils.findFieldWithOptions, with allowHidden false
     * and onlyAnnotated 0.
     */
    @Override
    public final <T> Field getFirstFieldOfType(Class clazz, Class<T> objectClass, int fieldModifiersInclude, boolean includeConstFields, int arrayDepth, int skipConstaints) {
        int before = oddCounter + 37;
        evenCounter = before % 128;
        if (before % 2 != 0) {}
        Field field = AppUtils.findFieldWithOptions(clazz, objectClass, fieldModifiersInclude, includeConstFields, arrayDepth, skipConstaints, false, 0);
        int after = evenCounter + 7;
        oddCounter = after % 128;
        if (after % 2 == 0) {}
        return field;
    }

    /**
     * The only overload that lets the caller set allowHidden and onlyAnnotated. All eight values
     * reach AppUtils.findFieldWithOptions unchanged.
     */
    @Override
    public final <T> Field getFirstFieldOfType(Class clazz, Class<T> objectClass, int fieldModifiersInclude, boolean includeConstFields, int arrayDepth, int skipConstaints, boolean allowHidden,
            int onlyAnnotated) {
        int before = oddCounter + 45;
        evenCounter = before % 128;
        if (before % 2 != 0) {}
        Field field = AppUtils.findFieldWithOptions(clazz, objectClass, fieldModifiersInclude, includeConstFields, arrayDepth, skipConstaints, allowHidden, onlyAnnotated);
        int after = evenCounter + 101;
        oddCounter = after % 128;
        if (after % 2 == 0) {}
        return field;
    }

    /**
     * Looks up a single field matching the definition via AppUtils.findFieldByDefinition.
     * getObject relies on this method and treats a null result as no match.
     */
    @Override
    public final <T> Field getField(Class clazz, FieldDefinition definition) {
        int branch = 0;
        int before = oddCounter + 69;
        evenCounter = before % 128;
        Field field;
        switch (before % 2 != 0 ? 1 : 0) {
            case 0:
                field = AppUtils.findFieldByDefinition(clazz, definition);
                break;
            default:
                {
                    field = AppUtils.findFieldByDefinition(clazz, definition);
                    ((TracebackAgentImpl) null).baseHashCode();
                    break;
                }
        }
        int after = evenCounter + 77;
        oddCounter = after % 128;
        switch (after % 2 != 0 ? 1 : branch) {
            case 1:
                break;
            default:
                {
                    ((TracebackAgentImpl) null).baseHashCode();
                    break;
                }
        }
        return field;
    }

    /**
     * Counterpart of getField for the same kind of definition. It returns every match from
     * AppUtils.findAllFieldsByDefinition rather than one.
     */
    @Override
    public final List<Field> getFields(Class clazz, FieldDefinition definition) {
        int before = evenCounter + 121;
        oddCounter = before % 128;
        if (before % 2 == 0) {}
        List<Field> fields = AppUtils.findAllFieldsByDefinition(clazz, definition);
        int after = oddCounter + 109;
        evenCounter = after % 128;
        if (after % 2 != 0) {}
        return fields;
    }

    /**
     * Returns the builder from AppUtils.newFieldDefinitionBuilder. The definitions it builds are
     * what getField, getFields and getObject consume.
     */
    @Override
    public final FieldDefinitionBuilder createFieldDefBuilder() {
        int before = evenCounter + 65;
        oddCounter = before % 128;
        if (before % 2 == 0) {}
        FieldDefinitionBuilder builder = AppUtils.newFieldDefinitionBuilder();
        int after = evenCounter + 81;
        oddCounter = after % 128;
        if (after % 2 == 0) {}
        return builder;
    }

    /**
     * Joins the two arrays through AppUtils.concatFields and returns that helper's result.
     */
    @Override
    public final Field[] combineFields(Field[] left, Field[] right) {
        int before = oddCounter + 73;
        evenCounter = before % 128;
        Field[] combined;
        switch (before % 2 != 0 ? 0 : 1) {
            case 1:
                combined = AppUtils.concatFields(left, right);
                break;
            default:
                {
                    combined = AppUtils.concatFields(left, right);
                    ((TracebackAgentImpl) null).baseHashCode();
                    break;
                }
        }
        return combined;
    }

    /**
     * Reads the time through AppUtils.currentTimeMillis instead of calling System directly.
     */
    @Override
    public final long currentTimeInMilis() {
        int before = oddCounter + 101;
        evenCounter = before % 128;
        long time;
        switch (before % 2 != 0 ? 76 : 8) {
            case 8:
                time = AppUtils.currentTimeMillis();
                break;
            default:
                {
                    time = AppUtils.currentTimeMillis();
                    ((TracebackAgentImpl) null).baseHashCode();
                    break;
                }
        }
        return time;
    }

    /**
     * Returns AgentCore's last-touch data object as AgentCore holds it.
     */
    @Override
    public final JSONObject getLastTouch() {
        int before = evenCounter + 43;
        oddCounter = before % 128;
        if (before % 2 == 0) {}
        JSONObject lastTouch = AgentCore.getInstance().getLastTouchData();
        int after = evenCounter + 1;
        oddCounter = after % 128;
        switch (after % 2 == 0 ? 21 : 63) {
            case 21:
                {
                    int trap = 65 / 0;
                    break;
                }
            default:
                break;
        }
        return lastTouch;
    }

    /**
     * The interface takes the key first, but AppUtils.getUrlParameter takes the URL first. That is
     * why the arguments are swapped on the call below.
     */
    @Override
    public final String getQueryParameter(String key, String url) {
        int before = oddCounter + 119;
        evenCounter = before % 128;
        if (before % 2 != 0) {}
        // Swapped order here: url, key.
        String value = AppUtils.getUrlParameter(url, key);
        int after = evenCounter + 103;
        oddCounter = after % 128;
        switch (after % 2 == 0 ? 52 : 36) {
            case 52:
                {
                    int trap = 98 / 0;
                    break;
                }
            default:
                break;
        }
        return value;
    }

    /**
     * The helper reverses the parameters, so html is passed first and param second to
     * AppUtils.splitParams.
     */
    @Override
    public final List<String> getAllUrlsFromHtml(String param, String html) {
        int before = oddCounter + 57;
        evenCounter = before % 128;
        List<String> urls;
        switch (before % 2 != 0 ? 78 : 74) {
            case 74:
                urls = AppUtils.splitParams(html, param);
                break;
            default:
                {
                    urls = AppUtils.splitParams(html, param);
                    int trap = 75 / 0;
                    break;
                }
        }
        int after = oddCounter + 27;
        evenCounter = after % 128;
        if (after % 2 != 0) {}
        return urls;
    }

    /**
     * Returns the int from AppUtils.compareVersions for v1 against v2, keeping the argument order.
     */
    @Override
    public final int versionCompare(String v1, String v2) {
        int before = oddCounter + 107;
        evenCounter = before % 128;
        if (before % 2 != 0) {}
        int comparison = AppUtils.compareVersions(v1, v2);
        int after = evenCounter + 91;
        oddCounter = after % 128;
        if (after % 2 == 0) {}
        return comparison;
    }

    /**
     * AgentCore returns a raw ObjectField, so the conversion to ObjectField<T> is unchecked. A
     * wrong T only surfaces when the caller reads a value.
     */
    @Override
    public final <T> ObjectField<T> createObjectField(Field field, Object object) {
        int before = evenCounter + 79;
        oddCounter = before % 128;
        ObjectField objectField;
        switch (before % 2 == 0 ? 0 : 1) {
            case 0:
                {
                    objectField = AgentCore.getInstance().createObjectField(field, object);
                    int trap = 33 / 0;
                    break;
                }
            default:
                objectField = AgentCore.getInstance().createObjectField(field, object);
                break;
        }
        return objectField;
    }

    /**
     * Same lookup as the six-argument form, with uiThreadOnly set to true.
     */
    @Override
    public final <T> ObjectField<T> getObjectField(Object object, ObjectFieldChecker checker, FieldGetter getter,
            List<String> path, int pathIdx) {
        int before = oddCounter + 97;
        evenCounter = before % 128;
        if (before % 2 != 0) {}
        ObjectField objectField = getObjectField(object, checker, getter, path, pathIdx, true);
        int after = oddCounter + 123;
        evenCounter = after % 128;
        switch (after % 2 != 0 ? 36 : 45) {
            case 36:
                {
                    ((TracebackAgentImpl) null).baseHashCode();
                    break;
                }
            default:
                break;
        }
        return objectField;
    }

    /**
     * Hands the object, checker, getter, path and starting index pathIdx to AgentCore.findField,
     * together with the uiThreadOnly flag.
     */
    @Override
    public final <T> ObjectField<T> getObjectField(Object object, ObjectFieldChecker checker, FieldGetter getter,
            List<String> path, int pathIdx, boolean uiThreadOnly) {
        int before = evenCounter + 101;
        oddCounter = before % 128;
        if (before % 2 == 0) {}
        ObjectField objectField = AgentCore.getInstance().findField(object, checker, getter, path, pathIdx, uiThreadOnly);
        int after = oddCounter + 119;
        evenCounter = after % 128;
        switch (after % 2 != 0 ? 83 : 7) {
            case 83:
                {
                    ((TracebackAgentImpl) null).baseHashCode();
                    break;
                }
            default:
                break;
        }
        return objectField;
    }

    /**
     * Reports visibility as computed by AppUtils.isViewVisible. With an odd counter, both parity
     * tests select the branches that only assign and break.
     */
    @Override
    public final boolean isViewVisible(View view) {
        int branch = 0;
        int before = oddCounter + 19;
        evenCounter = before % 128;
        boolean visible;
        switch (before % 2 != 0 ? 0 : 1) {
            case 1:
                visible = AppUtils.isViewVisible(view);
                break;
            default:
                {
                    visible = AppUtils.isViewVisible(view);
                    int trap = 19 / 0;
                    break;
                }
        }
        int after = evenCounter + 63;
        oddCounter = after % 128;
        switch (after % 2 != 0 ? 1 : branch) {
            case 1:
                break;
            default:
                {
                    int trap = 67 / 0;
                    break;
                }
        }
        return visible;
    }

    /**
     * Reads the view's current click listener through AppUtils.getClickListener. The result may be
     * null if the view has none, according to that helper.
     */
    @Override
    public final View.OnClickListener getOnClickListener(View view) {
        int before = evenCounter + 35;
        oddCounter = before % 128;
        if (before % 2 == 0) {}
        View.OnClickListener listener = AppUtils.getClickListener(view);
        int after = evenCounter + 55;
        oddCounter = after % 128;
        switch (after % 2 == 0 ? 85 : 71) {
            case 71:
                break;
            default:
                {
                    int trap = 51 / 0;
                    break;
                }
        }
        return listener;
    }

    /**
     * Touch-listener counterpart of getOnClickListener, backed by AppUtils.getTouchListener.
     */
    @Override
    public final View.OnTouchListener getOnTouchListener(View view) {
        int before = oddCounter + 55;
        evenCounter = before % 128;
        View.OnTouchListener listener;
        switch (before % 2 != 0 ? 1 : 0) {
            case 0:
                listener = AppUtils.getTouchListener(view);
                break;
            default:
                {
                    listener = AppUtils.getTouchListener(view);
                    int length = ((Object[]) null).length;
                    break;
                }
        }
        return listener;
    }

    /**
     * Hands the view and the new click listener to AppUtils.wrapClickListener, which installs it
     * on the view.
     */
    @Override
    public final void replaceOnClickListener(View target, View.OnClickListener listener) {
        int before = oddCounter + 97;
        evenCounter = before % 128;
        if (before % 2 != 0) {}
        AppUtils.wrapClickListener(target, listener);
        int after = oddCounter + 47;
        evenCounter = after % 128;
        switch (after % 2 != 0 ? 66 : 38) {
            case 38:
                break;
            default:
                {
                    int trap = 85 / 0;
                    break;
                }
        }
    }

    /**
     * Touch counterpart of replaceOnClickListener, going through AppUtils.wrapTouchListener.
     */
    @Override
    public final void replaceOnTouchListener(View target, View.OnTouchListener listener) {
        int branch = 1;
        int before = oddCounter + 3;
        evenCounter = before % 128;
        switch (before % 2 != 0 ? 0 : 1) {
            case 0:
                {
                    AppUtils.wrapTouchListener(target, listener);
                    int length = ((Object[]) null).length;
                    break;
                }
            default:
                AppUtils.wrapTouchListener(target, listener);
                break;
        }
        int after = evenCounter + 33;
        oddCounter = after % 128;
        switch (after % 2 != 0 ? 0 : branch) {
            case 1:
                {
                    int trap = 89 / 0;
                    break;
                }
            default:
                break;
        }
    }

    /**
     * View form: the completion listener is attached through AppUtils.wrapViewCompletion. The
     * MediaPlayer overload below uses a different helper.
     */
    @Override
    public final void replaceOnMediaCompletionListener(View video, MediaPlayer.OnCompletionListener listener) {
        int before = evenCounter + 11;
        oddCounter = before % 128;
        switch (before % 2 == 0 ? 1 : 0) {
            case 0:
                AppUtils.wrapViewCompletion(video, listener);
                break;
            default:
                {
                    AppUtils.wrapViewCompletion(video, listener);
                    ((TracebackAgentImpl) null).baseHashCode();
                    break;
                }
        }
    }

    /**
     * MediaPlayer form, going through AppUtils.wrapPlayerCompletion. An even counter plus 115 is
     * odd, so case 1 runs.
     */
    @Override
    public final void replaceOnMediaCompletionListener(MediaPlayer player, MediaPlayer.OnCompletionListener listener) {
        int before = evenCounter + 115;
        oddCounter = before % 128;
        switch (before % 2 == 0 ? 0 : 1) {
            case 1:
                AppUtils.wrapPlayerCompletion(player, listener);
                break;
            default:
                {
                    AppUtils.wrapPlayerCompletion(player, listener);
                    ((TracebackAgentImpl) null).baseHashCode();
                    break;
                }
        }
    }

    /**
     * Attaches a prepared listener to the view through AppUtils.wrapPreparedListener.
     */
    @Override
    public final void replaceOnMediaPreparedListener(View view, MediaPlayer.OnPreparedListener listener) {
        int before = oddCounter + 75;
        evenCounter = before % 128;
        if (before % 2 != 0) {}
        AppUtils.wrapPreparedListener(view, listener);
        int after = oddCounter + 59;
        evenCounter = after % 128;
        if (after % 2 != 0) {}
    }

    /**
     * Returns Prode.isEnabled as read at the time of the call; nothing is cached.
     */
    @Override
    public final boolean isProde() {
        int before = oddCounter + 107;
        evenCounter = before % 128;
        boolean prode;
        switch (before % 2 != 0 ? 0 : 1) {
            case 1:
                prode = Prode.isEnabled();
                break;
            default:
                {
                    prode = Prode.isEnabled();
                    int trap = 66 / 0;
                    break;
                }
        }
        int after = oddCounter + 55;
        evenCounter = after % 128;
        if (after % 2 != 0) {}
        return prode;
    }

    /**
     * Adds a null extra object and forwards to the five-argument form, matching the four values by
     * position.
     */
    @Override
    public final void sendErrorForIntegration(String exceptionId, String popupId, String alertId, Throwable tr) {
        int before = evenCounter + 1;
        oddCounter = before % 128;
        switch (before % 2 == 0 ? 25 : 36) {
            case 36:
                sendErrorForIntegration(exceptionId, popupId, alertId, tr, null);
                break;
            default:
                {
                    sendErrorForIntegration(exceptionId, popupId, alertId, tr, null);
                    int length = ((Object[]) null).length;
                    break;
                }
        }
        int after = evenCounter + 95;
        oddCounter = after % 128;
        if (after % 2 == 0) {}
    }

    /**
     * Sends the id, name, message, throwable and extra object, in that order, to
     * TraceLogger.logWithDetails.
     */
    @Override
    public final void sendErrorForIntegration(String id, String name, String message, Throwable tr, JSONObject extra) {
        int before = oddCounter + 61;
        evenCounter = before % 128;
        switch (before % 2 != 0 ? 52 : 49) {
            case 49:
                TraceLogger.logWithDetails(id, name, message, tr, extra);
                break;
            default:
                {
                    TraceLogger.logWithDetails(id, name, message, tr, extra);
                    int length = ((Object[]) null).length;
                    break;
                }
        }
        int after = oddCounter + 57;
        evenCounter = after % 128;
        if (after % 2 != 0) {}
    }

    /**
     * Returns the script text that AgentCore.buildUtilsJs produces for the context, variable name
     * and listener.
     */
    @Override
    public final String getUtilsJs(String context, String contextVar, OnValueReceivedListener listener) {
        int before = evenCounter + 103;
        oddCounter = before % 128;
        if (before % 2 == 0) {}
        String output = AgentCore.getInstance().buildUtilsJs(context, contextVar, listener);
        int after = evenCounter + 75;
        oddCounter = after % 128;
        switch (after % 2 == 0 ? 0 : 1) {
            case 0:
                {
                    ((TracebackAgentImpl) null).baseHashCode();
                    break;
                }
            default:
                break;
        }
        return output;
    }

    /**
     * Same as getUtilsJs, but built by AgentCore.buildWebViewJs.
     */
    @Override
    public final String getWebViewJs(String context, String contextVar, OnValueReceivedListener listener) {
        int before = evenCounter + 125;
        oddCounter = before % 128;
        String output;
        switch (before % 2 == 0 ? 1 : 6) {
            case 6:
                output = AgentCore.getInstance().buildWebViewJs(context, contextVar, listener);
                break;
            default:
                {
                    output = AgentCore.getInstance().buildWebViewJs(context, contextVar, listener);
                    ((TracebackAgentImpl) null).baseHashCode();
                    break;
                }
        }
        int after = evenCounter + 69;
        oddCounter = after % 128;
        if (after % 2 == 0) {}
        return output;
    }

    /**
     * Creates a JsContext through AgentCore.createContext, passing the default module name.
     */
    @Override
    public final JsContext createJsContext(String defaultModule) {
        int before = evenCounter + 39;
        oddCounter = before % 128;
        if (before % 2 == 0) {}
        JsContext context = AgentCore.getInstance().createContext(defaultModule);
        int after = evenCounter + 85;
        oddCounter = after % 128;
        if (after % 2 == 0) {}
        return context;
    }

    /**
     * Passes the object to AppUtils.removeMetaFields and returns nothing, so any effect is on the
     * object passed in.
     */
    @Override
    public final void removeImpExtraEnrtiesFromJson(JSONObject jsonObject) {
        int before = evenCounter + 53;
        oddCounter = before % 128;
        switch (before % 2 == 0 ? 2 : 9) {
            case 2:
                {
                    AppUtils.removeMetaFields(jsonObject);
                    int length = ((Object[]) null).length;
                    break;
                }
            default:
                AppUtils.removeMetaFields(jsonObject);
                break;
        }
        int after = evenCounter + 75;
        oddCounter = after % 128;
        if (after % 2 == 0) {}
    }

    /**
     * Searches under the given view with ViewHooks.findFirstInView for the class and the popup
     * flag.
     */
    @Override
    public final <E extends View> E getView(View view, Class<E> clazz, boolean asPopup) {
        int before = evenCounter + 115;
        oddCounter = before % 128;
        View found;
        switch (before % 2 == 0 ? 53 : 47) {
            case 53:
                {
                    AgentCore.getInstance();
                    found = ViewHooks.findFirstInView(view, clazz, asPopup);
                    ((TracebackAgentImpl) null).baseHashCode();
                    break;
                }
            default:
                {
                    AgentCore.getInstance();
                    found = ViewHooks.findFirstInView(view, clazz, asPopup);
                    break;
                }
        }
        int after = oddCounter + 47;
        evenCounter = after % 128;
        switch (after % 2 != 0 ? 37 : 38) {
            case 38:
                break;
            default:
                {
                    int trap = 74 / 0;
                    break;
                }
        }
        // Because of type erasure, this cast to E checks nothing at runtime. A mismatch only fails
        // where the caller uses the result.
        return (E) found;
    }

    /**
     * Returns the JSON object built by AppUtils.copyMetaFields from the given keys object.
     */
    @Override
    public final JSONObject getImpExtra(JSONObject extraKeys) {
        int before = oddCounter + 105;
        evenCounter = before % 128;
        JSONObject impExtra;
        switch (before % 2 != 0 ? 89 : 63) {
            case 89:
                {
                    impExtra = AppUtils.copyMetaFields(extraKeys);
                    int trap = 55 / 0;
                    break;
                }
            default:
                impExtra = AppUtils.copyMetaFields(extraKeys);
                break;
        }
        return impExtra;
    }

    /**
     * Returns AppUtils.hasAnyValue for the object. An odd counter plus 3 is even, and the second
     * sum is also even, so case 47 runs.
     */
    @Override
    public final boolean hasImpExtra(JSONObject jsonObject) {
        int before = oddCounter + 3;
        evenCounter = before % 128;
        if (before % 2 != 0) {}
        boolean hasExtra = AppUtils.hasAnyValue(jsonObject);
        int after = oddCounter + 1;
        evenCounter = after % 128;
        switch (after % 2 != 0 ? 13 : 47) {
            case 47:
                break;
            default:
                {
                    ((TracebackAgentImpl) null).baseHashCode();
                    break;
                }
        }
        return hasExtra;
    }

    /**
     * Exposes the handler on the worker thread started in the constructor. Work posted through it
     * stays off the UI thread and runs in posting order.
     */
    @Override
    public final Handler getConnectorHandler() {
        int before = oddCounter + 23;
        evenCounter = before % 128;
        if (before % 2 != 0) {}
        Handler handler = connectorHandler;
        int after = evenCounter + 53;
        oddCounter = after % 128;
        switch (after % 2 == 0 ? 73 : 47) {
            case 47:
                break;
            default:
                {
                    int trap = 61 / 0;
                    break;
                }
        }
        return handler;
    }

    /**
     * Returns the handler created for the main looper in the constructor.
     */
    @Override
    public final Handler getMainHandler() {
        int branch = 1;
        int before = evenCounter + 23;
        oddCounter = before % 128;
        Handler handler;
        switch (before % 2 == 0 ? 1 : 0) {
            case 0:
                handler = mainHandler;
                break;
            default:
                {
                    handler = mainHandler;
                    int trap = 94 / 0;
                    break;
                }
        }
        int after = evenCounter + 45;
        oddCounter = after % 128;
        switch (after % 2 != 0 ? 0 : branch) {
            case 0:
                break;
            default:
                {
                    int length = ((Object[]) null).length;
                    break;
                }
        }
        return handler;
    }

    /**
     * Finds the field with getField, then reads it from instance. When no field matches,
     * defaultValue is returned without touching instance.
     */
    @Override
    public final <T> T getObject(Class clazz, Object instance, FieldDefinition definition, T defaultValue) throws Exception {
        int before = evenCounter + 47;
        oddCounter = before % 128;
        if (before % 2 == 0) {}
        Field field = getField(clazz, definition);
        T result = defaultValue;
        // A null field selects case 1, which leaves result as defaultValue.
        switch (field != null ? 0 : 1) {
            case 1:
                break;
            default:
                {
                    int inner = evenCounter + 75;
                    oddCounter = inner % 128;
                    if (inner % 2 == 0) {}
                    // Field.get reads a static field when instance is null, but throws
                    // NullPointerException for an instance field. Access errors propagate through
                    // the throws clause, and the unchecked cast to T cannot fail here.
                    result = (T) field.get(instance);
                    int innerAfter = oddCounter + 17;
                    evenCounter = innerAfter % 128;
                    if (innerAfter % 2 != 0) {}
                    break;
                }
        }
        return result;
    }

    // Decodes an obfuscated string from cipherData.
    private static String decodeString(short offset, byte mask, int charKey, int start, int lengthKey) {
        // Characters are appended one at a time. Each character after the first is derived from
        // the one before it.
        StringBuilder builder = new StringBuilder();
        // The length comes from lengthKey plus lengthBias; for example, a lengthKey of -110 gives
        // 3 characters.
        int length = lengthKey + lengthBias;
        int fromTable;
        // A sum of exactly -1 means the length is stored in the table instead. That case sets
        // fromTable.
        switch (length == -1 ? 0 : 1) {
            case 0:
                {
                    int step = oddCounter + 31;
                    evenCounter = step % 128;
                    if (step % 2 != 0) {}
                    fromTable = 1;
                    break;
                }
            default:
                fromTable = 0;
                break;
        }
        if (fromTable != 0) {
            switch (cipherData != null ? 0 : 1) {
                case 0:
                    // The byte at dataOffset plus start, plus lengthBias, is cast back to byte.
                    // The length therefore lands in the range -128 to 127.
                    length = (byte) (cipherData[dataOffset + start] + lengthBias);
                    break;
                default:
                    length = (short) (((short[]) null)[dataOffset + start] + lengthBias);
                    break;
            }
        }
        // A zero or negative length skips all decoding and returns an empty string.
        if (length > 0) {
            // oddCounter plus 43 is always even, so base is computed by the else branch at the
            // second formula.
            int step = oddCounter + 43;
            evenCounter = step % 128;
            int base;
            int extra;
            resolve: {
                if (step % 2 != 0) {
                    base = (start - length) / 3 + dataOffset;
                    if (fromTable != 0) {
                        extra = 1;
                        break resolve;
                    }
                } else {
                    // Chars are read from the index start + length - 2 + dataOffset downward. With
                    // start + dataOffset = 0 and length 3, that is bytes 1 and 0. With fromTable,
                    // extra shifts this to bytes 2 and 1, skipping byte 0, which held the length.
                    base = start + length - 2 + dataOffset;
                    if (fromTable != 0) {
                        extra = 1;
                        break resolve;
                    }
                }
                int extraStep = oddCounter + 21;
                evenCounter = extraStep % 128;
                switch (extraStep % 2 != 0 ? 0 : 1) {
                    case 1:
                        extra = 0;
                        break;
                    default:
                        extra = 0;
                        break;
                }
            }
            int index = extra + base;
            // The first character comes from charKey, not from the table, so the table supplies
            // only length - 1 bytes.
            char current = (char) (charBase + charKey);
            builder.append(current);
            int count = 1;
            // The loop adds length - 1 more characters, giving length in total.
            while (count < length) {
                int next;
                switch (cipherData != null ? 0 : 1) {
                    case 0:
                        {
                            byte[] data = cipherData;
                            next = index - 1;
                            // The table byte plus offset wraps to a signed byte before the XOR
                            // with mask, and the sum with the previous char wraps modulo 65536. A
                            // change in one table byte therefore shifts every later character.
                            current = (char) (((byte) (data[index] + offset) ^ mask) + current);
                            break;
                        }
                    default:
                        next = index - 1;
                        current = (char) (((short) (((short[]) null)[index] + offset) ^ mask) + current);
                        break;
                }
                builder.append(current);
                count++;
                int loopStep = evenCounter + 45;
                oddCounter = loopStep % 128;
                // Both paths move index down by one. The parity test only updates oddCounter.
                if (loopStep % 2 == 0) {
                    index = next;
                    continue;
                }
                index = next;
            }
        }
        return builder.toString();
    }

    /**
     * Returns Object's identity hash, since the class extends Object directly.
     */
    private int baseHashCode() {
        return super.hashCode();
    }
}
