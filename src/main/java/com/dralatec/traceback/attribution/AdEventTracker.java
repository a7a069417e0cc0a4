package com.dralatec.traceback.attribution;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;

import com.dralatec.traceback.AdListener;
import com.dralatec.traceback.Advertising;
import com.dralatec.traceback.LocalEvent;
import com.dralatec.traceback.LogUtils;
import com.dralatec.traceback.SafeRunnable;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public final class AdEventTracker {

    private static long sStringKey = 7611887200598770349L;
    private static char[] sStringTable;

    private EventSender mEventSink;
    private AppScanner mStorage;
    private long mStartTime = System.currentTimeMillis();
    private long mLastClosedTime = 0;
    private Set<String> mDisplayedAds = new HashSet<String>();
    private Map<String, Integer> mImpressionCounts = new HashMap<String, Integer>();
    private Map<String, Integer> mClickCounts = new HashMap<String, Integer>();
    private Map<String, Boolean> mClicked = new HashMap<String, Boolean>();
    private Handler mMainHandler;
    private Handler mWorkerHandler;
    private HandlerThread mWorkerThread;
    private AdListener mAdListener;

    static {
        try {
            char[] chars = new char[761];
            ByteBuffer.wrap(""
                    .getBytes("ISO-8859-1")).asCharBuffer().get(chars, 0, 761);
            sStringTable = chars;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    public AdEventTracker() {
        mMainHandler = new Handler(Looper.getMainLooper());
        mWorkerThread = new HandlerThread(decodeString(22, '\u7064', 0).intern());
        mWorkerThread.start();
        mWorkerHandler = new Handler(mWorkerThread.getLooper());
    }

    public void setAdListener(AdListener listener) {
        mAdListener = listener;
    }

    final void dispatchEvent(String eventName, JSONObject parameters) {
        // An empty ad id is not sent
        if (parameters.optString(EventType.KEY_AD_ID, "").equals("")) {
            parameters.remove(EventType.KEY_AD_ID);
        }
        parameters.optBoolean(EventType.KEY_REPLAYED, false);
        parameters.remove(EventType.KEY_REPLAYED);
        mEventSink.sendEvent(eventName, parameters);
    }

    public void registerListeners(Context context, AppScanner storage, EventSender eventSink) {
        mStorage = storage;
        mEventSink = eventSink;

        AppUtils.registerEvent(context, EventType.EVENT_RESET_START_TIME, new EventHandler() {
            @Override
            public final void handleEvent(JSONObject parameters) {
                mStartTime = System.currentTimeMillis();
            }
        });

        AppUtils.registerEvent(context, EventType.EVENT_AD_DISPLAYED, new EventHandler() {
            @Override
            public final void handleEvent(JSONObject parameters) {
                onAdDisplayed(parameters);
            }
        });

        AppUtils.registerEvent(context, EventType.EVENT_RELAY, new EventHandler() {
            @Override
            public final void handleEvent(JSONObject parameters) {
                final String eventName = decodeString(19, '\ud581', 38).intern();
                dispatchEvent(eventName, parameters);
            }
        });

        AppUtils.registerEvent(context, EventType.EVENT_DELAYED_REPORT, new EventHandler() {
            @Override
            public final void handleEvent(JSONObject parameters) {
                setElapsedTime(parameters);

                setAdvertiserId(parameters);

                try {
                    if (parameters.has(EventType.KEY_TIMESTAMP)) {
                        long unixTime = parameters.optLong(EventType.KEY_TIMESTAMP);
                        unixTime += 5L;
                        parameters.put(EventType.KEY_TIMESTAMP, unixTime);
                    }
                } catch (JSONException e) {
                    LogUtils.LogError(decodeString(28, '\u0000', 57).intern(), decodeString(23, '\u4d33', 85).intern(), e);
                }

                // The event is sent a few milliseconds later, matching the shifted timestamp
                new Handler().postDelayed(new DelayedDispatch(AdEventTracker.this, parameters), 5L);
            }
        });

        AppUtils.registerEvent(context, EventType.EVENT_PASSTHROUGH, new EventHandler() {
            @Override
            public final void handleEvent(JSONObject parameters) {
                final String eventName = decodeString(11, '\u0000', 108).intern();
                dispatchEvent(eventName, parameters);
            }
        });

        AppUtils.registerEvent(context, EventType.EVENT_TIMED_REPORT, new EventHandler() {
            @Override
            public final void handleEvent(JSONObject parameters) {
                setElapsedTime(parameters);
                final String eventName = decodeString(11, '\u0000', 119).intern();
                dispatchEvent(eventName, parameters);
            }
        });

        AppUtils.registerEvent(context, EventType.EVENT_IMPRESSION, new EventHandler() {
            @Override
            public final void handleEvent(JSONObject parameters) {
                final JSONObject copy = JsonUtils.copy(parameters);

                final String advertiserId = parameters.optString(EventType.KEY_AD_ID, "");

                final boolean markForRelocation =
                        parameters.optBoolean(EventType.KEY_RELOCATED);

                if (!markForRelocation) {
                    // Handle impression counts
                    Integer impressions = mImpressionCounts.get(advertiserId);

                    int total = (impressions == null) ? 0 : impressions;
                    mImpressionCounts.put(advertiserId, total + 1);
                }

                setAdvertiserId(parameters);

                // Try to resolve the advertiser ID
                resolveAdvertiserId(parameters);

                // Latency is not recorded for banner, native, native HTML and external ads
                boolean skipLatency = true;
                try {
                    Advertising.AdType adType =
                            Advertising.AdType.fromInt(parameters.getInt(EventType.KEY_AD_TYPE));

                    skipLatency = false;
                    if (adType == Advertising.AdType.BANNER || adType == Advertising.AdType.NATIVE) {
                        skipLatency = true;
                    }
                    if (adType == Advertising.AdType.NATIVE_HTML || adType == Advertising.AdType.EXTERNAL) {
                        skipLatency = true;
                    }

                    if (!parameters.has(EventType.KEY_LATENCY) && !skipLatency) {
                        long displayTime = parameters.optLong(EventType.KEY_TIMESTAMP, System.currentTimeMillis());
                        displayTime -= mStartTime;
                        parameters.put(EventType.KEY_LATENCY, displayTime);
                    }

                    if (!markForRelocation) {
                        if (mImpressionCounts.get(advertiserId) > 1) {
                            String impressionCountKey = decodeString(8, '\u0000', 191).intern();
                            parameters.put(impressionCountKey, mImpressionCounts.get(advertiserId));
                        }
                    }
                } catch (JSONException e) {
                    LogUtils.LogError(decodeString(28, '\u0000', 57).intern(), decodeString(49, '\u2a5e', 199).intern());
                }

                if (parameters.optBoolean(EventType.KEY_REPLAYED)) {
                    if (!skipLatency && !mDisplayedAds.contains(advertiserId)) {
                        onAdDisplayed(copy);
                    }
                }

                String eventName;

                if (markForRelocation) {
                    eventName = decodeString(11, '\u8458', 180).intern();
                } else {
                    eventName = decodeString(10, '\u3557', 248).intern();
                }

                dispatchEvent(eventName, parameters);
            }
        });

        AppUtils.registerEvent(context, EventType.EVENT_FIELD_CLEANUP, new EventHandler() {
            @Override
            public final void handleEvent(JSONObject parameters) {
                parameters.remove(decodeString(9, '\u0000', 258).intern());
                final String eventName = decodeString(13, '\u0000', 267).intern();
                dispatchEvent(eventName, parameters);
            }
        });

        AppUtils.registerEvent(context, EventType.EVENT_INTERACTION, new EventHandler() {
            @Override
            public final void handleEvent(JSONObject parameters) {
                try {
                    final Advertising.AdType adType =
                            Advertising.AdType.fromInt(parameters.getInt(EventType.KEY_AD_TYPE));

                    // Latency is only recorded for types other than banner, native, native HTML and external
                    final boolean displayTime =
                            (adType != Advertising.AdType.BANNER) &&
                                    (adType != Advertising.AdType.NATIVE) &&
                                    (adType != Advertising.AdType.NATIVE_HTML) &&
                                    (adType != Advertising.AdType.EXTERNAL);

                    if (!parameters.has(EventType.KEY_LATENCY)) {
                        if (displayTime) {
                            long clickTime = parameters.optLong(EventType.KEY_TIMESTAMP, System.currentTimeMillis());
                            clickTime -= mStartTime;
                            parameters.put(EventType.KEY_LATENCY, clickTime);
                        }
                    }
                } catch (JSONException e) {
                    LogUtils.LogError(decodeString(28, '\u0000', 57).intern(), decodeString(51, '\u6d87', 280).intern());
                }

                final String eventName = decodeString(12, '\ued6a', 331).intern();
                dispatchEvent(eventName, parameters);
            }
        });

        AppUtils.registerEvent(context, EventType.EVENT_RETURN, new EventHandler() {
            @Override
            public final void handleEvent(JSONObject parameters) {
                try {
                    final Advertising.AdType adType =
                            Advertising.AdType.fromInt(parameters.getInt(EventType.KEY_AD_TYPE));

                    // Latency is only recorded for types other than banner, native, native HTML and external
                    final boolean displayTime =
                            (adType != Advertising.AdType.BANNER) &&
                                    (adType != Advertising.AdType.NATIVE) &&
                                    (adType != Advertising.AdType.NATIVE_HTML) &&
                                    (adType != Advertising.AdType.EXTERNAL);

                    if (!parameters.has(EventType.KEY_LATENCY)) {
                        if (displayTime) {
                            long clickTime = parameters.optLong(EventType.KEY_TIMESTAMP, System.currentTimeMillis());
                            clickTime -= mStartTime;
                            parameters.put(EventType.KEY_LATENCY, clickTime);
                        }
                    }
                } catch (JSONException e) {
                    LogUtils.LogError(decodeString(28, '\u0000', 57).intern(), decodeString(50, '\u0000', 343).intern());
                }
                final String eventName = decodeString(11, '\u979f', 393).intern();
                dispatchEvent(eventName, parameters);
            }
        });

        AppUtils.registerEvent(context, EventType.EVENT_PROGRESS, new EventHandler() {
            @Override
            public final void handleEvent(JSONObject parameters) {
                try {
                    final Advertising.AdType adType =
                            Advertising.AdType.fromInt(parameters.getInt(EventType.KEY_AD_TYPE));

                    // Latency is only recorded for types other than banner, native, native HTML and external
                    final boolean displayTime =
                            (adType != Advertising.AdType.BANNER) &&
                                    (adType != Advertising.AdType.NATIVE) &&
                                    (adType != Advertising.AdType.NATIVE_HTML) &&
                                    (adType != Advertising.AdType.EXTERNAL);

                    if (!parameters.has(EventType.KEY_LATENCY)) {
                        if (displayTime) {
                            long time = parameters.optLong(EventType.KEY_TIMESTAMP, System.currentTimeMillis());
                            parameters.put(EventType.KEY_LATENCY, time - mStartTime);
                        }
                    }

                } catch (JSONException e) {
                    LogUtils.LogError(decodeString(28, '\u0000', 57).intern(), decodeString(48, '\u2a07', 404).intern());
                }

                final String eventName = decodeString(9, '\u0000', 452).intern();
                dispatchEvent(eventName, parameters);
            }
        });

        AppUtils.registerEvent(context, EventType.EVENT_REDISPLAY, new EventHandler() {
            @Override
            public final void handleEvent(JSONObject parameters) {
                resolveAdvertiserId(parameters);

                try {
                    Advertising.AdType adType = Advertising.AdType.fromInt(parameters.getInt(EventType.KEY_AD_TYPE));

                    final boolean displayTime =
                            (adType != Advertising.AdType.BANNER) &&
                            (adType != Advertising.AdType.NATIVE) &&
                            (adType != Advertising.AdType.NATIVE_HTML) &&
                            (adType != Advertising.AdType.EXTERNAL);

                    if (!parameters.has(EventType.KEY_LATENCY)) {
                        if (displayTime) {
                            long time = parameters.optLong(EventType.KEY_TIMESTAMP, System.currentTimeMillis());
                            time -= mStartTime;
                            parameters.put(EventType.KEY_LATENCY, time);
                        }
                    }
                } catch (JSONException e) {
                    LogUtils.LogError(decodeString(28, '\u0000', 57).intern(), decodeString(50, '\u5a99', 130).intern());
                }

                final String eventName = decodeString(11, '\u8458', 180).intern();
                dispatchEvent(eventName, parameters);
            }
        });

        AppUtils.registerEvent(context, EventType.EVENT_AD_CLOSED, new EventHandler() {
            @Override
            public final void handleEvent(JSONObject parameters) {
                final String advertiserId = parameters.optString(EventType.KEY_AD_ID, "");

                final boolean replayed = parameters.optBoolean(EventType.KEY_REPLAYED);

                // A replayed close of an ad not seen as displayed reports the display first
                if (replayed) {
                    if (!mDisplayedAds.contains(advertiserId)) {

                        long closeTime = parameters.optLong(EventType.KEY_TIMESTAMP,
                                System.currentTimeMillis());

                        if ((closeTime - mLastClosedTime) > 2000) {
                            onAdDisplayed(JsonUtils.copy(parameters));
                        }
                    }
                }

                setElapsedTime(parameters);

                setAdvertiserId(parameters);

                if (mAdListener != null) {
                    mAdListener.adClosed(parameters.optString(EventType.KEY_AD_SOURCE),
                            Advertising.AdType.fromInt(parameters.optInt(EventType.KEY_AD_TYPE)));
                }

                // Send the event
                final String eventName = decodeString(9, '\u0000', 617).intern();
                dispatchEvent(eventName, parameters);

                mDisplayedAds.remove(advertiserId);
                mLastClosedTime = parameters.optLong(EventType.KEY_TIMESTAMP,
                        System.currentTimeMillis());
            }
        });

        AppUtils.registerEvent(context, EventType.EVENT_CLICK, new EventHandler() {
            @Override
            public final void handleEvent(JSONObject parameters) {
                final String advertiserId =
                        parameters.optString(EventType.KEY_AD_ID, "");
                mClicked.put(advertiserId, true);
                int clickCount = mClickCounts.containsKey(advertiserId) ? mClickCounts.get(advertiserId) : 0;
                mClickCounts.put(advertiserId, clickCount + 1);

                int count = (mClickCounts.containsKey(advertiserId)) ? mClickCounts.get(advertiserId) : 0;

                if (count > 1) {
                    putClickCount(parameters);
                }

                setElapsedTime(parameters);
                final String eventName = decodeString(13, '\u0000', 626).intern();
                dispatchEvent(eventName, parameters);
            }
        });

        AppUtils.registerEvent(context, EventType.EVENT_LINK, new EventHandler() {
            @Override
            public final void handleEvent(JSONObject parameters) {
                final String advertiserId = parameters.optString(EventType.KEY_AD_ID, "");
                int count = (mClickCounts.containsKey(advertiserId)) ? mClickCounts.get(advertiserId) : 0;

                if (count > 1) {
                    putClickCount(parameters);
                }

                setElapsedTime(parameters);
                final String eventName = decodeString(13, '\u0000', 639).intern();
                dispatchEvent(eventName, parameters);
            }
        });

        AppUtils.registerEvent(context, EventType.EVENT_MARKET_INTENT, new EventHandler() {
            @Override
            public final void handleEvent(JSONObject parameters) {
                final String advertiserId = parameters.optString(EventType.KEY_AD_ID, "");

                if (!mClicked.containsKey(advertiserId) || !mClicked.get(advertiserId)) {
                    int clickCount = mClickCounts.containsKey(advertiserId) ? mClickCounts.get(advertiserId) : 0;
                    mClickCounts.put(advertiserId, clickCount + 1);
                }

                int count = (mClickCounts.containsKey(advertiserId)) ? mClickCounts.get(advertiserId) : 0;

                if (count > 1) {
                    putClickCount(parameters);
                }

                setElapsedTime(parameters);
                setAdvertiserId(parameters);

                final String eventName = decodeString(15, '\uad9e', 652).intern();
                dispatchEvent(eventName, parameters);
            }
        });

        AppUtils.registerEvent(context, EventType.EVENT_PARSE_COMPLETE, new EventHandler() {
            @Override
            public final void handleEvent(JSONObject parameters) {
                final String eventName = decodeString(13, '\ua091', 667).intern();
                dispatchEvent(eventName, parameters);
            }
        });

        AppUtils.registerEvent(context, EventType.EVENT_NATIVE_IMAGE, new EventHandler() {
            @Override
            public final void handleEvent(JSONObject parameters) {
                resolveAdvertiserId(parameters);

                final String eventName = decodeString(11, '\ub659', 680).intern();
                dispatchEvent(eventName, parameters);
            }
        });

        AppUtils.registerEvent(context, EventType.EVENT_ERROR, new EventHandler() {
            @Override
            public final void handleEvent(JSONObject parameters) {
                final String eventName = decodeString(10, '\u0000', 691).intern();
                dispatchEvent(eventName, parameters);
            }
        });
    }

    private void onAdDisplayed(JSONObject parameters) {
        String advertiserId = parameters.optString(EventType.KEY_AD_ID, "");

        final boolean replayed = parameters.optBoolean(EventType.KEY_FORCE_DISPLAY);

        parameters.remove(EventType.KEY_FORCE_DISPLAY);

        // Remove the latency from it
        parameters.remove(EventType.KEY_LATENCY);

        // Get the ad type
        int adTypeInt = parameters.optInt(EventType.KEY_AD_TYPE);

        if (Advertising.AdType.fromInt(adTypeInt) == Advertising.AdType.EXTERNAL) {
            advertiserId = advertiserId + decodeString(4, '\u0000', 22).intern();

            try {
                parameters.put(EventType.KEY_AD_ID, advertiserId);
            } catch (JSONException ignored) {
            }
        }

        // An ad already displayed does not reset its state again
        if (!replayed) {
            if (mDisplayedAds.contains(advertiserId)) {
                Advertising.AdType adType = Advertising.AdType.fromInt(adTypeInt);
                boolean resetState = adType != Advertising.AdType.BANNER &&
                        adType != Advertising.AdType.NATIVE &&
                        adType != Advertising.AdType.NATIVE_HTML &&
                        adType != Advertising.AdType.EXTERNAL;

                if (resetState) {
                    return;
                }
            }
        }

        mImpressionCounts.put(advertiserId, 0);

        Advertising.AdType adType = Advertising.AdType.fromInt(adTypeInt);

        boolean resetState = adType != Advertising.AdType.BANNER &&
                adType != Advertising.AdType.NATIVE &&
                adType != Advertising.AdType.NATIVE_HTML &&
                adType != Advertising.AdType.EXTERNAL;

        if (resetState) {
            // Reset the start time
            mStartTime = parameters.optLong(EventType.KEY_TIMESTAMP, System.currentTimeMillis());
            mClickCounts.put(advertiserId, 0);
            mClicked.put(advertiserId, false);
        }

        // Mark that this ad was shown
        mDisplayedAds.add(advertiserId);

        if (!parameters.has(EventType.KEY_SKIP_REPORT)) {
            if (mAdListener != null) {
                mAdListener.adDisplayed(parameters.optString(EventType.KEY_AD_SOURCE),
                        Advertising.AdType.fromInt(adTypeInt));
            }

            setAdvertiserId(parameters);

            final String eventName = decodeString(12, '\ueb78', 26).intern();
            dispatchEvent(eventName, parameters);
        }
    }

    private void resolveAdvertiserId(JSONObject parameters) {
        if (parameters.has(EventType.KEY_TARGET_URL)) {
            if (!parameters.has(EventType.KEY_TARGET_PACKAGE)) {
                try {
                    parameters.put(EventType.KEY_TARGET_PACKAGE, AppUtils.matchFirstGroup(parameters.optString(EventType.KEY_TARGET_URL)));
                } catch (JSONException e) {
                    LogUtils.LogError(decodeString(28, '\u0000', 57).intern(), decodeString(35, '\u4992', 461).intern()
                            + e.getLocalizedMessage());
                }
            }
        }

        String advertiserId = parameters.optString(EventType.KEY_TARGET_PACKAGE);

        if (TextUtils.isEmpty(advertiserId)) {
            if (parameters.optInt(EventType.KEY_ADVERTISER_ID_TYPE, -1) == Advertising.AdvertiserIdType.PACKAGE_NAME.getValue()) {
                advertiserId = parameters.optString(EventType.KEY_ADVERTISER_ID);
            }
        }

        if (!TextUtils.isEmpty(advertiserId)) {
            boolean installed = mStorage.isInstalled(advertiserId);

            if (installed) {
                try {
                    String installedKey = decodeString(9, '\u5628', 496).intern();
                    parameters.put(installedKey, true);
                } catch (JSONException e) {
                    LogUtils.LogError(decodeString(28, '\u0000', 57).intern(),
                            decodeString(38, '\uf6ba', 505).intern() + e.getLocalizedMessage());
                }
            } else {
                // Store a copy for the app that is not installed yet
                JSONObject forSave = JsonUtils.copyJson(parameters, true);

                Long installTime = forSave.optLong(EventType.KEY_TIMESTAMP, System.currentTimeMillis()) + AppScanner.WEEK_MILLIS;

                try {
                    forSave.put(decodeString(9, '\u0000', 258).intern(), installTime);
                    String timestampKey = decodeString(3, '\uf810', 576).intern();
                    forSave.put(timestampKey, forSave.optLong(EventType.KEY_TIMESTAMP, System.currentTimeMillis()));
                } catch (JSONException e) {
                    LogUtils.LogError(decodeString(28, '\u0000', 57).intern(), decodeString(38, '\ucd50', 579).intern() + e.getLocalizedMessage());
                }
                mStorage.storeJson(advertiserId, forSave);
            }
        }
    }

    private static void setAdvertiserId(JSONObject parameters) {
        // Derives the advertiser ID from the ad's URL: package name first, then Amazon ID, then domain
        if (!parameters.has(EventType.KEY_ADVERTISER_ID)) {
            String packageName;

            try {
                packageName = parameters.optString(EventType.KEY_CLICK_URL);

                if (TextUtils.isEmpty(packageName)) {
                    packageName = parameters.optString(EventType.KEY_FALLBACK_URL);
                }

                packageName = AppUtils.matchFirstGroup(packageName);

                if (!TextUtils.isEmpty(packageName)) {
                    parameters.put(EventType.KEY_ADVERTISER_ID, packageName);
                    parameters.put(EventType.KEY_ADVERTISER_ID_TYPE, Advertising.AdvertiserIdType.PACKAGE_NAME.getValue());
                } else {
                    String amazonId = parameters.optString(EventType.KEY_CLICK_URL);

                    if (TextUtils.isEmpty(amazonId)) {
                        amazonId = parameters.optString(EventType.KEY_FALLBACK_URL);
                    }

                    amazonId = AppUtils.extractPatternGroup(amazonId);

                    if (!TextUtils.isEmpty(amazonId)) {
                        parameters.put(EventType.KEY_ADVERTISER_ID, amazonId);
                        parameters.put(EventType.KEY_ADVERTISER_ID_TYPE, Advertising.AdvertiserIdType.AMAZON_ID.getValue());
                    } else {
                        String domain = parameters.optString(EventType.KEY_CLICK_URL);

                        if (TextUtils.isEmpty(domain)) {
                            domain = parameters.optString(EventType.KEY_FALLBACK_URL);
                        }

                        domain = AppUtils.getHostFromUrl(domain);
                        if (!TextUtils.isEmpty(domain)) {
                            parameters.put(EventType.KEY_ADVERTISER_ID, domain);
                            parameters.put(EventType.KEY_ADVERTISER_ID_TYPE, Advertising.AdvertiserIdType.DOMAIN.getValue());
                        }
                    }
                }
            } catch (JSONException e) {
                LogUtils.LogError(decodeString(28, '\u0000', 57).intern(), decodeString(33, '\ub004', 543).intern(), e);
            }
        }
    }

    private void putClickCount(JSONObject parameters) {
        try {
            final String advertiserId = parameters.optString(EventType.KEY_AD_ID, "");
            String clickCountKey = decodeString(7, '\u0000', 701).intern();
            final Number resolverSum = mClickCounts.get(advertiserId);
            parameters.put(clickCountKey, (resolverSum == null) ? 0 : resolverSum.intValue());
        } catch (JSONException e) {
            LogUtils.LogError(decodeString(28, '\u0000', 57).intern(), decodeString(30, '\u9ad8', 708).intern()
                    + e.getLocalizedMessage());
        }
    }

    private void setElapsedTime(JSONObject parameters) {
        try {
            if (parameters.has(EventType.KEY_LATENCY)) {
                return;
            }

            Advertising.AdType adType = Advertising.AdType.fromInt(parameters.getInt(EventType.KEY_AD_TYPE));

            boolean resetState = adType != Advertising.AdType.BANNER &&
                    adType != Advertising.AdType.NATIVE &&
                    adType != Advertising.AdType.NATIVE_HTML &&
                    adType != Advertising.AdType.EXTERNAL;

            if (resetState) {
                long mStartTime = parameters.optLong(EventType.KEY_TIMESTAMP, System.currentTimeMillis());
                parameters.put(EventType.KEY_LATENCY, mStartTime - this.mStartTime);
            }
        } catch (JSONException e) {
            LogUtils.LogError(decodeString(28, '\u0000', 57).intern(), decodeString(13, '\u665e', 738).intern() +
                    (EventType.KEY_LATENCY) + decodeString(10, '\ucaf8', 751).intern() + e.getLocalizedMessage());
        }
    }

    private static String decodeString(int length, char key, int offset) {
        char[] chars = new char[length];
        for (int i = 0; i < length; i++) {
            chars[i] = (char) (sStringTable[offset + i] ^ i * sStringKey ^ key);
        }
        return new String(chars);
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    abstract class EventHandler extends LocalEvent {

        @Override
        public void onEvent(final JSONObject json, Object... params) {
            // Run all of these methods on the worker thread
            mWorkerHandler.post(new SafeRunnable() {
                @Override
                public final void safeRun() {
                    handleEvent(json);
                }
            });
        }

        abstract void handleEvent(JSONObject parameters);
    }

    private static final class DelayedDispatch extends SafeRunnable {
        private static long sStringKey = 6341987483437505793L;
        private static char[] sStringTable = {};
        private AdEventTracker mTracker;
        private JSONObject mParameters;

        DelayedDispatch(AdEventTracker tracker, JSONObject parameters) {
            mTracker = tracker;
            mParameters = parameters;
        }

        @Override
        public final void safeRun() {
            mTracker.dispatchEvent(decode(9, '\u0000', 0).intern(), mParameters);
        }

        private static String decode(int length, char key, int offset) {
            char[] chars = new char[length];
            for (int i = 0; i < length; i++) {
                chars[i] = (char) (sStringTable[offset + i] ^ i * sStringKey ^ key);
            }
            return new String(chars);
        }
    }
}
