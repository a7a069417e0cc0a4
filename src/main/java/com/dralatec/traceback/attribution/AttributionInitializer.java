/*
 * Finds which attribution SDKs are linked into the app and starts one step per SDK found, then
 * runs itself as the last step to report a stored referrer. Each has* check asks a subclass hook
 * for the SDK class and treats any Throwable as absent, logging either way. start posts a
 * ReferrerTask to the main thread, which reads the referrer that saveReferrer wrote to
 * preferences, splits it with parseParams and clears it. Errors in runSteps and reportJson are
 * logged, not thrown.
 */
package com.dralatec.traceback.attribution;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.adjust.sdk.Adjust;
import com.appsflyer.AppsFlyerLib;
import com.kochava.base.Tracker;
import com.dralatec.traceback.LogUtils;
import com.tenjin.android.TenjinSDK;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.singular.sdk.Singular;

import org.json.JSONObject;

public abstract class AttributionInitializer implements AttributionSource {
    /**
     * Instance field that runSteps appends to and never clears, so a second runSteps call adds a
     * new set of steps after the old ones and starts all of them again.
     */
    private List<AttributionSource> steps = new ArrayList<>();

    public final void runSteps(Context context, AttributionCallback callback) {
        try {
            if (hasAppsFlyer()) {
                steps.add(new AppsFlyerTracker());
            }
            if (hasAdjust()) {
                steps.add(new AdjustTracker());
            }
            if (hasKochava()) {
                steps.add(AttributionBridge.create());
            }
            if (hasSingular()) {
                steps.add(new AttributionTracker());
            }
            if (hasTenjin()) {
                steps.add(new TenjinReporter());
            }
            steps.add(this); // Last step: reports the saved referrer, if any
            // Steps start in the order added; if one start throws, control jumps to the catch
            // below, so later steps, including the referrer report added last, never start.
            for (AttributionSource step : steps) {
                step.start(context, callback);
            }
        } catch (Throwable e) {
            TraceLogger.logWithDetails(decode('\0', 25, 0).intern(), decode('\u2134', 30, 25).intern(), decode('\0', 11, 55).intern(), e, null);
        }
    }

    public final void reportJson(Context context, JSONObject json) {
        try {
            // Only the AppsFlyer step adds to json; when its class is absent the object is left as
            // passed.
            if (hasAppsFlyer()) {
                AppsFlyerTracker.addAppsFlyerUid(context, json);
            }
        } catch (Throwable e) {
            TraceLogger.logWithDetails(decode('\0', 25, 0).intern(), decode('\u0ebc', 26, 66).intern(), decode('\u131a', 9, 92).intern(), e, null);
        }
    }

    private boolean hasAppsFlyer() {
        try {
            // The returned class is ignored; only whether the lookup throws matters, and catching
            // Throwable also turns linkage errors into false.
            getAppsFlyerClass();
            LogUtils.LogDebug(decode('\0', 25, 0).intern(), decode('\u9eb2', 23, 134).intern());
            return true;
        } catch (Throwable e) {
            LogUtils.LogDebug(decode('\0', 25, 0).intern(), decode('\0', 28, 157).intern());
            return false;
        }
    }

    protected abstract Class getAppsFlyerClass() throws ClassNotFoundException;

    private boolean hasAdjust() {
        try {
            getAdjustClass();
            LogUtils.LogDebug(decode('\0', 25, 0).intern(), decode('\0', 20, 185).intern());
            return true;
        } catch (Throwable e) {
            LogUtils.LogDebug(decode('\0', 25, 0).intern(), decode('\0', 25, 205).intern());
            return false;
        }
    }

    protected abstract Class getAdjustClass() throws ClassNotFoundException;

    private boolean hasKochava() {
        try {
            getKochavaClass();
            LogUtils.LogDebug(decode('\0', 25, 0).intern(), decode('\0', 21, 230).intern());
            return true;
        } catch (Throwable e) {
            LogUtils.LogDebug(decode('\0', 25, 0).intern(), decode('\uf898', 26, 251).intern());
            return false;
        }
    }

    protected abstract Class getKochavaClass() throws ClassNotFoundException;

    private boolean hasSingular() {
        try {
            getSingularClass();
            LogUtils.LogDebug(decode('\0', 25, 0).intern(), decode('\0', 22, 277).intern());
            return true;
        } catch (Throwable e) {
            LogUtils.LogDebug(decode('\0', 25, 0).intern(), decode('\0', 27, 299).intern());
            return false;
        }
    }

    protected abstract Class getSingularClass() throws ClassNotFoundException;

    private boolean hasTenjin() {
        try {
            getTenjinClass();
            LogUtils.LogDebug(decode('\0', 25, 0).intern(), decode('\0', 20, 326).intern());
            return true;
        } catch (Throwable e) {
            LogUtils.LogDebug(decode('\0', 25, 0).intern(), decode('\0', 25, 346).intern());
            return false;
        }
    }

    protected abstract Class getTenjinClass() throws ClassNotFoundException;

    @Override
    public final void start(Context context, AttributionCallback listener) {
        // Posting to the main looper defers the referrer report to a later main-thread message
        // instead of running it inline, so when runSteps runs on the main thread the report comes
        // after its loop finishes.
        new Handler(Looper.getMainLooper()).post(new ReferrerTask(this, context, listener));
    }

    public static void saveReferrer(Context context, String referrerUrl) {
        // commit writes synchronously; passing null, as ReferrerTask does after reporting, removes
        // the key, so one saved referrer is reported once.
        AppUtils.getPrefs(context).edit().putString(decode('\u70f3', 8, 126).intern(), referrerUrl).commit();
    }

    public static boolean hasSavedReferrer(Context context) {
        return AppUtils.getPrefs(context).getString(decode('\u70f3', 8, 126).intern(), null) != null;
    }

    static String savedReferrer(Context context) {
        return AppUtils.getPrefs(context).getString(decode('\u70f3', 8, 126).intern(), null);
    }

    static Map parseParamsInline(String params) {
        return parseParams(params);
    }

    static Map<String, String> parseParams(String params) {
        Map<String, String> mapParams = new HashMap<String, String>();
        // params must be non-null because this split is outside the try; split takes a regular
        // expression and drops trailing empty pieces.
        String[] rawParams = params.split(decode('\0', 1, 101).intern());
        for (String rawParam : rawParams) {
            try {
                String[] keyValue = rawParam.split(decode('\0', 1, 102).intern());
                // A piece without the inner separator yields one element, so keyValue[1] throws,
                // the catch logs the piece and skips it; a repeated key keeps its last value. With
                // the inner separator written as S, pieces aS1, b and aS2 give a mapped to 2, with
                // b logged and skipped.
                mapParams.put(keyValue[0], keyValue[1]);
            } catch (Exception e) {
                LogUtils.LogError(decode('\0', 25, 0).intern(), decode('\0', 23, 103).intern() + "" + rawParam, e);
            }
        }
        return mapParams;
    }

    /**
     * Loads each SDK class by name through Class.forName, so an SDK absent from the app throws
     * ClassNotFoundException and its step is left out.
     */
    static class ReflectiveSdkResolver extends AttributionInitializer {
        private static long nameKey = -2543535609550569174L;
        private static char[] encodedNames = {};

        @Override
        protected Class getAppsFlyerClass() throws ClassNotFoundException {
            return Class.forName(decodeName('\0', 26, 0).intern());
        }

        @Override
        protected Class getAdjustClass() throws ClassNotFoundException {
            return Class.forName(decodeName('\udd99', 21, 26).intern());
        }

        @Override
        protected Class getKochavaClass() throws ClassNotFoundException {
            return Class.forName(decodeName('\0', 24, 47).intern());
        }

        @Override
        protected Class getSingularClass() throws ClassNotFoundException {
            return Class.forName(decodeName('\uad1c', 25, 71).intern());
        }

        @Override
        protected Class getTenjinClass() throws ClassNotFoundException {
            return Class.forName(decodeName('\u4312', 28, 96).intern());
        }

        // XOR-decodes an SDK class name from the encoded table
        private static String decodeName(char up, int length, int offset) {
            final char[] decoded = new char[length];
            for (int i = 0; i < decoded.length; i++) {
                // Each char mixes the table entry at offset plus i with nameKey times its position
                // and the up char; the cast keeps the low 16 bits, and each getter passes its own
                // offset and length.
                decoded[i] = (char) (((nameKey * i) ^ encodedNames[i + offset]) ^ up);
            }
            return new String(decoded);
        }
    }

    /**
     * Returns class literals instead of loading by name, so no lookup throws
     * ClassNotFoundException and each SDK counts as present whenever its class links.
     */
    static final class KnownSdkResolver extends ReflectiveSdkResolver {
        @Override
        protected final Class getAppsFlyerClass() throws ClassNotFoundException {
            return AppsFlyerLib.class;
        }

        @Override
        protected final Class getAdjustClass() throws ClassNotFoundException {
            return Adjust.class;
        }

        @Override
        protected final Class getKochavaClass() throws ClassNotFoundException {
            return Tracker.class;
        }

        @Override
        protected final Class getSingularClass() throws ClassNotFoundException {
            return Singular.class;
        }

        @Override
        protected final Class getTenjinClass() throws ClassNotFoundException {
            return TenjinSDK.class;
        }
    }

    private static long xorKey = -8491658177461685172L;
    private static char[] encodedChars = {};

    // XOR-decodes an obfuscated string from the encoded table
    static String decode(char up, int length, int offset) {
        // Same scheme as decodeName with xorKey and encodedChars; every log tag and message, the
        // preference key and both parse separators in this class come from here by offset and
        // length.
        final char[] decoded = new char[length];
        for (int i = 0; i < decoded.length; i++) {
            decoded[i] = (char) (((xorKey * i) ^ encodedChars[i + offset]) ^ up);
        }
        return new String(decoded);
    }
}
