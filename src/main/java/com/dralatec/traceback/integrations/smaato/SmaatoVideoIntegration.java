/*
 * Tracks Smaato video ads shown in a VASTAdActivity and turns their lifecycle into agent events.
 * register subscribes to displayed, clicked and closed activity events, and each handler finds the
 * activity's VASTView by reflection and merges the ad's destination URL into the event data. On
 * display the ad type is recorded in adType, which the listener tasks later read through adTypeOf.
 * A task is also posted to the main thread to wrap the view's listener so that later callbacks are
 * reported too. setupListeners and destroy add and remove the activity listener with parameters
 * built by the same method.
 */
package com.dralatec.traceback.integrations.smaato;

import com.smaato.soma.video.RewardedVideoListener;
import com.smaato.soma.video.VASTAdActivity;
import com.smaato.soma.video.VASTAdListener;
import com.smaato.soma.video.VASTView;
import com.dralatec.traceback.Advertising;
import com.dralatec.traceback.LocalEvent;
import com.dralatec.traceback.LogUtils;
import com.dralatec.traceback.ObjectField;
import com.dralatec.traceback.DralatecConnector;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

final class SmaatoVideoIntegration extends AbstractSmaatoIntegration {
    // Branch counters: seedEven always stays even and seedOdd odd, so the guarded branches never run.
    static int seedEven = 0;
    static int seedOdd = 1;
    private static long decodeKey = -4287367315877096291L;
    private static char[] encodedChars = {};
    /**
     * Set on each display from the view's rewarded flag and read on close and by the event tasks;
     * it stays null until the first display and is shared by every ad this integration tracks.
     */
    Advertising.AdType adType;

    /**
     * Static accessor the listener event tasks use to read the adType of their integration.
     */
    static Advertising.AdType adTypeOf(SmaatoVideoIntegration integration) {
        int entryGuard = seedOdd + 45;
        seedEven = entryGuard % 128;
        Advertising.AdType type = integration.adType;
        int exitGuard = seedEven + 93;
        seedOdd = exitGuard % 128;
        if (exitGuard % 2 == 0) {
            int unreachable = 37 / 0;
        }
        return type;
    }

    SmaatoVideoIntegration(DralatecConnector connector) throws UnsupportedEncodingException {
        super(connector);
    }

    @Override
    public final void setupListeners() {
        int entryGuard = seedEven + 71;
        seedOdd = entryGuard % 128;
        // destroy removes the listener with a JSONObject from the same buildEventParams method, so
        // both calls describe the same activity class and settings.
        getAgent().setupActivityListener(buildEventParams());
        int exitGuard = seedOdd + 121;
        seedEven = exitGuard % 128;
        if (exitGuard % 2 != 0) {
            int length = ((Object[]) null).length;
        }
    }

    @Override
    public final void register() {
        // Each event name gets the same two suffix strings; the activity is taken from params slot
        // 1, except for clicks, where it is in slot 2.
        registerForEvent(EVENT_INTG_AD_DISPLAYED + unscrambleString(1, '\u2754', 0).intern() + unscrambleString(11, '\ub9bd', 1).intern(), new LocalEvent() {
            @Override
            public final void onEvent(JSONObject eventData, Object... params) {
                handleAdDisplayed(eventData, (VASTAdActivity) getParam(1, params));
            }
        });
        registerForEvent(EVENT_INTG_AD_CLICKED + unscrambleString(1, '\u2754', 0).intern() + unscrambleString(11, '\ub9bd', 1).intern(), new LocalEvent() {
            @Override
            public final void onEvent(JSONObject eventData, Object... params) {
                handleAdClicked(eventData, (VASTAdActivity) getParam(2, params));
            }
        });
        registerForEvent(EVENT_INTG_AD_CLOSED + unscrambleString(1, '\u2754', 0).intern() + unscrambleString(11, '\ub9bd', 1).intern(), new LocalEvent() {
            @Override
            public final void onEvent(JSONObject eventData, Object... params) {
                handleAdClosed(eventData, (VASTAdActivity) getParam(1, params));
            }
        });
        int exitGuard = seedOdd + 77;
        seedEven = exitGuard % 128;
        if (exitGuard % 2 != 0) {
            int unreachable = 7 / 0;
        }
    }

    @Override
    public final void destroy() {
        int entryGuard = seedEven + 59;
        seedOdd = entryGuard % 128;
        if (entryGuard % 2 != 0) {
            getAgent().removeActivityListener(buildEventParams());
        } else {
            getAgent().removeActivityListener(buildEventParams());
            Object obj = null;
            obj.hashCode();
        }
        int exitGuard = seedEven + 67;
        seedOdd = exitGuard % 128;
    }

    /**
     * Holds the activity class name, a second string entry and a true flag; on JSONException the
     * error is logged and the entries put so far are returned.
     */
    private static JSONObject buildEventParams() {
        JSONObject params = new JSONObject();
        try {
            params.put(unscrambleString(14, '\0', 12).intern(), VASTAdActivity.class.getName());
            params.put(unscrambleString(14, '\ud603', 26).intern(), unscrambleString(11, '\ub9bd', 1).intern());
            params.put(unscrambleString(16, '\0', 40).intern(), true);
        } catch (JSONException e) {
            LogUtils.LogError(unscrambleString(26, '\0', 56).intern(), unscrambleString(27, '\0', 82).intern(), e);
        }
        int exitGuard = seedOdd + 53;
        seedEven = exitGuard % 128;
        if (exitGuard % 2 != 0) {
            int unreachable = 16 / 0;
        }
        return params;
    }

    /**
     * Runs on each display: decides the ad type, merges query parameters of the click-through URL,
     * sends the displayed event, sends an extra event with the destination URL, then schedules
     * listener wrapping. An activity that is not a VASTAdActivity is ignored.
     */
    final void handleAdDisplayed(JSONObject eventData, VASTAdActivity activity) {
        int entryGuard = seedEven + 27;
        seedOdd = entryGuard % 128;
        if (entryGuard % 2 == 0) {
            boolean isVastActivity = activity instanceof VASTAdActivity;
            int length = ((Object[]) null).length;
            if (!isVastActivity) {
                return;
            }
        } else if (!(activity instanceof VASTAdActivity)) {
            return;
        }
        int typeGuard = seedOdd + 73;
        seedEven = typeGuard % 128;
        VASTView view;
        boolean rewarded;
        if (typeGuard % 2 != 0) {
            view = findVastView(activity);
            rewarded = view.isRewardedVideo();
            Object obj = null;
            obj.hashCode();
        } else {
            view = findVastView(activity);
            // A view that could not be found is treated as a plain video rather than causing a
            // failure.
            rewarded = view != null && view.isRewardedVideo();
        }
        Advertising.AdType type;
        if (rewarded) {
            type = Advertising.AdType.REWARDED_VIDEO;
        } else {
            type = Advertising.AdType.VIDEO;
            int videoGuard = seedEven + 11;
            seedOdd = videoGuard % 128;
        }
        this.adType = type;
        if (view != null) {
            try {
                // The click-through URL has one substring replaced before parseUrlParams splits
                // it; any exception, such as a missing ad or URL, is reported as an integration
                // error and the displayed event is still sent.
                getAgent().copyJSONEntries(eventData, parseUrlParams(view.getVastAd().getVideoClickThrough().replace(unscrambleString(5, '\ucd25', 109).intern(), unscrambleString(1, '\u494d', 114).intern()), unscrambleString(4, '\u33ae', 115).intern()));
            } catch (Exception e) {
                getAgent().sendErrorForIntegration(unscrambleString(26, '\0', 56).intern(), unscrambleString(23, '\u464e', 119).intern(), getConnector().getConnectorDisplayName(), e);
            }
        }
        sendEvent(EVENT_AD_DISPLAYED, prepareEventData(eventData, adType, view));
        // buildDestinationParams returns null for a null view or a JSON failure, so
        // EVENT_IMP_EXTRA is sent only when the destination URL was added.
        JSONObject destinationParams = buildDestinationParams(view);
        if (destinationParams != null) {
            // The destination URL is merged into eventData itself, so the object handed to
            // listener wrapping below also carries it.
            getAgent().copyJSONEntries(eventData, destinationParams);
            sendEvent(EVENT_IMP_EXTRA, prepareEventData(eventData, adType, view));
        }
        // Wrapping is posted to the main thread; rewarded views get the rewarded listener task,
        // other views the VAST listener task, and a null view gets neither.
        if (view != null) {
            if (view.isRewardedVideo()) {
                if (view != null) {
                    postOnMainThread(new SetRewardedListenerTask(this, view, eventData));
                }
            } else if (view != null) {
                postOnMainThread(new SetVastAdListenerTask(this, view, eventData));
            }
        }
    }

    /**
     * Only merges the destination URL into the click event data; no event is sent from this
     * method.
     */
    final void handleAdClicked(JSONObject eventData, VASTAdActivity activity) {
        int entryGuard = seedOdd + 101;
        seedEven = entryGuard % 128;
        if (activity instanceof VASTAdActivity) {
            int viewGuard = seedEven + 87;
            seedOdd = viewGuard % 128;
            if (viewGuard % 2 != 0) {
                VASTView view = findVastView(activity);
                getAgent().copyJSONEntries(eventData, buildDestinationParams(view));
            } else {
                VASTView view = findVastView(activity);
                getAgent().copyJSONEntries(eventData, buildDestinationParams(view));
                Object obj = null;
                obj.hashCode();
            }
        }
    }

    /**
     * Sends the closed event after adding the destination URL, using the adType stored at the last
     * display; other activity types send nothing.
     */
    final void handleAdClosed(JSONObject eventData, VASTAdActivity activity) {
        if (activity instanceof VASTAdActivity) {
            VASTView view = findVastView(activity);
            getAgent().copyJSONEntries(eventData, buildDestinationParams(view));
            sendEvent(EVENT_AD_CLOSED, prepareEventData(eventData, adType, view));
            int closeGuard = seedEven + 17;
            seedOdd = closeGuard % 128;
        }
        int exitGuard = seedOdd + 17;
        seedEven = exitGuard % 128;
        if (exitGuard % 2 != 0) {
            Object obj = null;
            obj.hashCode();
        }
    }

    /**
     * Returns a one-entry object holding the raw click-through URL under
     * EVENT_KEY_DESTINATION_URL, or null when the view is null or the put fails. Only
     * JSONException is caught here.
     */
    private JSONObject buildDestinationParams(VASTView view) {
        JSONObject params = null;
        int entryGuard = seedEven + 71;
        seedOdd = entryGuard % 128;
        if (entryGuard % 2 == 0) {
            Object obj = null;
            obj.hashCode();
        }
        if (view == null) {
            return params;
        }
        try {
            params = new JSONObject().put(EVENT_KEY_DESTINATION_URL, view.getVastAd().getVideoClickThrough());
        } catch (JSONException e) {
            LogUtils.LogError(unscrambleString(26, '\0', 56).intern(), unscrambleString(24, '\0', 158).intern(), e);
            return params;
        }
        int exitGuard = seedEven + 87;
        seedOdd = exitGuard % 128;
        if (exitGuard % 2 == 0) {
            int unreachable = 41 / 0;
        }
        return params;
    }

    /**
     * Reads the VASTView-typed field that getFirstFieldOfType finds on the activity's class. Any
     * exception from the lookup or the read is reported as an integration error and yields null,
     * which callers treat as no view.
     */
    private VASTView findVastView(VASTAdActivity activity) {
        VASTView adView;
        int guard = seedEven + 15;
        seedOdd = guard % 128;
        try {
            if (guard % 2 == 0) {
                adView = (VASTView) getAgent().getFirstFieldOfType(activity.getClass(), VASTView.class).get(activity);
                int length = ((Object[]) null).length;
            } else {
                adView = (VASTView) getAgent().getFirstFieldOfType(activity.getClass(), VASTView.class).get(activity);
            }
        } catch (Exception e) {
            getAgent().sendErrorForIntegration(unscrambleString(26, '\0', 56).intern(), unscrambleString(42, '\0', 182).intern(), getConnector().getConnectorDisplayName(), e);
            adView = null;
        }
        return adView;
    }

    // Reads the listener field of the view directly, for SDK versions without a listener getter.
    static VASTAdListener readVastAdListener(SmaatoVideoIntegration integration, VASTView view) {
        // The field is looked up with the matcher, the filter and a single candidate name; when no
        // field is found the method returns null. SetRewardedListenerTask casts the result to
        // RewardedVideoListener.
        ObjectField objectField = integration.getAgent().getObjectField(view, new ListenerFieldMatcher(integration), new ListenerFieldFilter(integration), Arrays.asList(new String[]{unscrambleString(16, '\0', 142).intern()}), 3);
        VASTAdListener listener;
        if (objectField == null) {
            int guard = seedEven + 27;
            seedOdd = guard % 128;
            if (guard % 2 == 0) {
                int length = ((Object[]) null).length;
            }
            listener = null;
        } else {
            int guard = seedOdd + 47;
            seedEven = guard % 128;
            listener = (VASTAdListener) objectField.getValue();
            if (guard % 2 != 0) {
                int unreachable = 85 / 0;
            }
        }
        return listener;
    }

    /**
     * Decodes a slice of encodedChars: in the XOR branch, size chars starting at index3, each
     * XORed with index times decodeKey and with iv, then cut to 16 bits. A call with size 14 and
     * index3 12 reads entries 12 to 25, so index3 plus size must stay within the table.
     */
    private static String unscrambleString(int size, char iv, int index3) {
        char[] chars;
        int index;
        int entryGuard = seedEven + 75;
        seedOdd = entryGuard % 128;
        if (entryGuard % 2 == 0) {
            chars = new char[size];
            index = 1;
        } else {
            chars = new char[size];
            index = 0;
        }
        while (index < size) {
            int loopGuard = seedOdd + 83;
            seedEven = loopGuard % 128;
            if (loopGuard % 2 == 0) {
                // index * decodeKey is a long product, so the XOR is done in 64 bits and only the
                // low 16 bits survive the char cast.
                chars[index] = (char) (encodedChars[index + index3] ^ index * decodeKey ^ iv);
                index++;
            } else {
                chars[index] = (char) (encodedChars[index3 << index] / (index * decodeKey) / iv);
                index += 4;
            }
        }
        return new String(chars);
    }

    /**
     * Forwards each VASTAdListener callback to the listener it replaced, skipping the call when
     * there was none. The view is held through a WeakReference so the wrapper does not keep the
     * view alive; readers must handle get() returning null.
     */
    class VastAdListenerWrapper implements com.smaato.soma.video.VASTAdListener {

        WeakReference<VASTView> viewRef;
        JSONObject params;
        private VASTAdListener delegate;
        /**
         * Captures the enclosing integration so the wrapper can reach the agent.
         */
        private SmaatoVideoIntegration owner = SmaatoVideoIntegration.this;

        public VastAdListenerWrapper(VASTAdListener delegate, JSONObject params, VASTView view) {
            this.delegate = delegate;
            this.params = owner.getAgent().copyJSONObject(params, true);
            this.viewRef = new WeakReference<VASTView>(view);
        }

        @Override
        public void onReadyToShow() {
            if (this.delegate != null) {
                this.delegate.onReadyToShow();
            }
        }

        @Override
        public void onWillShow() {
            if (this.delegate != null) {
                this.delegate.onWillShow();
            }
        }

        @Override
        public void onWillOpenLandingPage() {
            if (this.delegate != null) {
                this.delegate.onWillOpenLandingPage();
            }
        }

        @Override
        public void onWillClose() {
            if (this.delegate != null) {
                this.delegate.onWillClose();
            }
        }

        @Override
        public void onFailedToLoadAd() {
            if (this.delegate != null) {
                this.delegate.onFailedToLoadAd();
            }
        }
    }

    /**
     * Applies the same forwarding as VastAdListenerWrapper to the rewarded interface, which adds
     * the started, quartile and completed callbacks. The same null-delegate rule and weak view
     * reference apply.
     */
    class RewardedVideoListenerWrapper implements RewardedVideoListener {

        WeakReference<VASTView> viewRef;
        JSONObject params;
        private RewardedVideoListener delegate;
        private SmaatoVideoIntegration owner = SmaatoVideoIntegration.this;

        public RewardedVideoListenerWrapper(RewardedVideoListener delegate, JSONObject params, VASTView view) {
            this.delegate = delegate;
            this.params = owner.getAgent().copyJSONObject(params, true);
            this.viewRef = new WeakReference<VASTView>(view);
        }

        @Override
        public void onRewardedVideoStarted() {
            if (this.delegate != null) {
                this.delegate.onRewardedVideoStarted();
            }
        }

        @Override
        public void onFirstQuartileCompleted() {
            if (this.delegate != null) {
                this.delegate.onFirstQuartileCompleted();
            }
        }

        @Override
        public void onSecondQuartileCompleted() {
            if (this.delegate != null) {
                this.delegate.onSecondQuartileCompleted();
            }
        }

        @Override
        public void onThirdQuartileCompleted() {
            if (this.delegate != null) {
                this.delegate.onThirdQuartileCompleted();
            }
        }

        @Override
        public void onRewardedVideoCompleted() {
            if (this.delegate != null) {
                this.delegate.onRewardedVideoCompleted();
            }
        }

        @Override
        public void onReadyToShow() {
            if (this.delegate != null) {
                this.delegate.onReadyToShow();
            }
        }

        @Override
        public void onWillShow() {
            if (this.delegate != null) {
                this.delegate.onWillShow();
            }
        }

        @Override
        public void onWillOpenLandingPage() {
            if (this.delegate != null) {
                this.delegate.onWillOpenLandingPage();
            }
        }

        @Override
        public void onWillClose() {
            if (this.delegate != null) {
                this.delegate.onWillClose();
            }
        }

        @Override
        public void onFailedToLoadAd() {
            if (this.delegate != null) {
                this.delegate.onFailedToLoadAd();
            }
        }
    }

}
