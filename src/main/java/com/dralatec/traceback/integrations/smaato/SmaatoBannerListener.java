/*
 * Connects Smaato banner and interstitial web views to the agent's ad-event pipeline.
 * setupListeners gives the agent a JSON descriptor built by buildEventJson, and destroy removes a
 * freshly rebuilt copy of it. register subscribes two local events, display and click, whose
 * handlers receive a CustomWebView. handleAdDisplayed classifies the view's BaseView, merges
 * banner and rich-media parameters into the event JSON, posts display tasks to the main thread and
 * sends the displayed event, while handleAdClicked merges banner parameters and sends a click
 * event. ForwardingBannerListener wraps an AlertBannerStateListener and passes each callback on,
 * keeping the event JSON and a weak reference to the view.
 */
package com.dralatec.traceback.integrations.smaato;

import com.smaato.soma.AlertBannerStateListener;
import com.smaato.soma.BannerView;
import com.smaato.soma.BaseView;
import com.smaato.soma.FullScreenBanner;
import com.smaato.soma.internal.ReceivedBanner;
import com.smaato.soma.internal.views.CustomWebView;
import com.smaato.soma.toaster.ToasterLayout;
import com.dralatec.traceback.Advertising;
import com.dralatec.traceback.LocalEvent;
import com.dralatec.traceback.LogUtils;
import com.dralatec.traceback.DralatecConnector;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

final class SmaatoBannerListener extends AbstractSmaatoIntegration {
    /**
     * Set once in the static initializer from BaseView's package, and written as a value into
     * every descriptor that buildEventJson produces.
     */
    private static final String packageName;
    private static int stateA;
    private static int stateB;

    static {
        stateA = 0;
        stateB = 1;
        packageName = BaseView.class.getPackage().getName();
        int b = stateB + 103;
        stateA = b % 128;
        switch (b % 2 == 0 ? 0 : 1) {
            case 1:
                int i = 38 / 0;
                break;
            default:
                break;
        }
    }

    /**
     * Only hands the connector to the superclass. The declared UnsupportedEncodingException is why
     * SmaatoConnector.initialize, which creates this listener, declares it too.
     */
    SmaatoBannerListener(DralatecConnector connector) throws UnsupportedEncodingException {
        super(connector);
    }

    @Override
    public final void setupListeners() {
        int b = stateB + 95;
        stateA = b % 128;
        if (b % 2 != 0) {
        }
        // destroy builds its own descriptor with the same method, so setup and removal describe
        // the same class, package, string and flag without sharing one object.
        getAgent().setupViewListeners(buildEventJson());
        int a = stateA + 69;
        stateB = a % 128;
        switch (a % 2 == 0 ? 0 : 1) {
            case 0:
                ((SmaatoBannerListener) null).superHashCode();
                return;
            default:
                return;
        }
    }

    @Override
    public final void register() {
        // The event name is the ad-displayed constant followed by two decoded suffixes. The click
        // registration below appends the same suffixes, so the two names differ only in their base
        // constant. The second suffix comes from the same call that fills the descriptor's third
        // entry.
        registerForEvent(this.EVENT_INTG_AD_DISPLAYED + decryptString(1, '\0', 0).intern() + decryptString(12, '\u0cb2', 1).intern(), new LocalEvent() {
            @Override
            public final void onEvent(JSONObject jsonObject, Object... objs) {
                // The first event parameter is cast to CustomWebView, so a parameter of any other
                // type fails here with a ClassCastException before the handler runs.
                SmaatoBannerListener.handleAdDisplayed(SmaatoBannerListener.this, jsonObject, (CustomWebView) getParam(0, objs));
            }
        });
        registerForEvent(this.EVENT_INTG_AD_CLICKED + decryptString(1, '\0', 0).intern() + decryptString(12, '\u0cb2', 1).intern(), new LocalEvent() {
            @Override
            public final void onEvent(JSONObject jsonObject, Object... objs) {
                SmaatoBannerListener.handleAdClicked(SmaatoBannerListener.this, jsonObject, (CustomWebView) getParam(0, objs));
            }
        });
        int a = stateA + 55;
        stateB = a % 128;
        switch (a % 2 != 0 ? 0 : 1) {
            case 1:
                int i = 5 / 0;
                return;
            default:
                return;
        }
    }

    @Override
    public final void destroy() {
        int a = stateB + 29;
        stateA = a % 128;
        switch (a % 2 != 0 ? 1 : 0) {
            case 0:
                // Both branches remove the view listeners with a newly built descriptor, the
                // counterpart of the call in setupListeners.
                getAgent().removeViewListeners(buildEventJson());
                return;
            default:
                getAgent().removeViewListeners(buildEventJson());
                int i = ((Object[]) null).length;
                return;
        }
    }

    /**
     * Each of the three callbacks is forwarded only when a delegate exists, so a null delegate
     * turns the wrapper into a no-op. The view is held weakly so the wrapper does not keep the web
     * view alive, which means getView can return null once the view has been collected. outer
     * keeps the enclosing listener reachable from the wrapper.
     */
    class ForwardingBannerListener implements AlertBannerStateListener {
        private AlertBannerStateListener delegate;
        private JSONObject eventObject;
        private WeakReference<CustomWebView> viewRef;
        private SmaatoBannerListener outer = SmaatoBannerListener.this;

        public final CustomWebView getView() {
            return this.viewRef.get();
        }

        public final JSONObject getObject() {
            return this.eventObject;
        }

        ForwardingBannerListener(AlertBannerStateListener delegate, JSONObject eventObject, CustomWebView view) {
            this.delegate = delegate;
            this.viewRef = new WeakReference<>(view);
            this.eventObject = eventObject;
        }

        @Override
        public void onWillLeaveActivity() {
            if (this.delegate != null) {
                this.delegate.onWillLeaveActivity();
            }
        }

        @Override
        public void onWillCancelAlert() {
            if (this.delegate != null) {
                this.delegate.onWillCancelAlert();
            }
        }

        @Override
        public void onWillShowBanner() {
            if (this.delegate != null) {
                this.delegate.onWillShowBanner();
            }
        }
    }

    /**
     * Fills four entries: BaseView's class name, its package name, the same decoded string used as
     * an event-name suffix, and the boolean true. If a put throws JSONException, the error is
     * logged and the object is returned with only the entries written so far, so callers always
     * receive a non-null object.
     */
    private static JSONObject buildEventJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(decryptString(15, '\0', 13).intern(), BaseView.class.getName());
            jsonObject.put(decryptString(13, '\u42bb', 28).intern(), packageName);
            jsonObject.put(decryptString(14, '\u799d', 41).intern(), decryptString(12, '\u0cb2', 1).intern());
            jsonObject.put(decryptString(16, '\0', 55).intern(), true);
        } catch (JSONException e) {
            LogUtils.LogError(decryptString(27, '\ue6e1', 71).intern(), decryptString(27, '\0', 98).intern(), e);
            return jsonObject;
        }
        int b = stateB + 111;
        stateA = b % 128;
        if (!(b % 2 != 0)) {
        }
        return jsonObject;
    }

    /**
     * Relies on the agent to find the first field of type FullScreenBanner on the view's runtime
     * class, then reads that field from the given view. Any exception, such as no matching field
     * or denied access, is reported to the agent together with the connector's display name, and
     * null is returned.
     */
    private FullScreenBanner findBanner(FullScreenBanner.FullScreenView view) {
        FullScreenBanner banner;
        int a = stateA + 91;
        stateB = a % 128;
        boolean z = a % 2 == 0;
        try {
            if (z) {
                banner = (FullScreenBanner) getAgent().getFirstFieldOfType(view.getClass(), FullScreenBanner.class).get(view);
                ((SmaatoBannerListener) null).superHashCode();
            } else {
                banner = (FullScreenBanner) getAgent().getFirstFieldOfType(view.getClass(), FullScreenBanner.class).get(view);
            }
        } catch (Exception e) {
            getAgent().sendErrorForIntegration(decryptString(27, '\ue6e1', 71).intern(), decryptString(51, '\ua7f7', 130).intern(), getConnector().getConnectorDisplayName(), e);
            return null;
        }
        int a2 = stateB + 71;
        stateA = a2 % 128;
        switch (a2 % 2 != 0 ? 0 : 1) {
            case 1:
                return banner;
            default:
                int i = 28 / 0;
                return banner;
        }
    }

    /**
     * Does nothing unless isInterstitialView accepts the view. The flag i becomes 1 when the
     * view's BaseView is a BannerView, a ToasterLayout or a FullScreenView. For example, a
     * ToasterLayout reaches the else branch and sets i to 1 directly. Any other BaseView leaves i
     * at 0, so no parameters are merged and no event is sent.
     */
    static void handleAdDisplayed(SmaatoBannerListener listener, JSONObject eventJson, CustomWebView view) {
        int i = 0;
        if (listener.isInterstitialView(view)) {
            int a = stateB + 111;
            stateA = a % 128;
            if (a % 2 != 0) {
            }
            BaseView interstitial = listener.getInterstitialView(view);
            if (!(interstitial instanceof BannerView) && !(interstitial instanceof ToasterLayout)) {
                int a2 = stateA + 3;
                stateB = a2 % 128;
                switch (a2 % 2 == 0 ? 89 : 27) {
                    case 27:
                        if (interstitial instanceof FullScreenBanner.FullScreenView) {
                            i = 1;
                        }
                        break;
                    default:
                        int i2 = ((Object[]) null).length;
                        if (interstitial instanceof FullScreenBanner.FullScreenView) {
                            i = 1;
                        }
                        break;
                }
            } else {
                i = 1;
            }
            if (i != 0) {
                // The banner and rich-media parameters are copied into the caller's eventJson
                // object itself. When there is no received banner, the event carries only the
                // entries the caller already put there.
                ReceivedBanner banner = listener.getReceivedBanner(view);
                if (banner != null) {
                    int a3 = stateB + 15;
                    stateA = a3 % 128;
                    if (!(a3 % 2 != 0)) {
                    }
                    listener.getAgent().copyJSONEntries(eventJson, listener.buildBannerParams(banner));
                    listener.getAgent().copyJSONEntries(eventJson, listener.extractRichMediaParams(banner.getRichMediaData(), decryptString(5, '\ub155', 125).intern()));
                }
                // A null view skips all task posting, but the displayed event below is still sent.
                switch (view != null ? 4 : 93) {
                    case 4:
                        int a4 = stateB + 97;
                        stateA = a4 % 128;
                        if (!(a4 % 2 == 0)) {
                        }
                        // For a full-screen parent, a ViewDisplayTask is posted for the parent
                        // first. findBanner then looks up the FullScreenBanner it holds, and a
                        // BannerDisplayTask is added only if that lookup succeeds.
                        if (view.getParent() instanceof FullScreenBanner.FullScreenView) {
                            int a5 = stateA + 5;
                            stateB = a5 % 128;
                            if (!(a5 % 2 == 0)) {
                            }
                            FullScreenBanner.FullScreenView fullscreen = (FullScreenBanner.FullScreenView) view.getParent();
                            if (fullscreen != null) {
                                listener.postOnMainThread(new ViewDisplayTask(listener, fullscreen, eventJson, view));
                                int a6 = stateB + 33;
                                stateA = a6 % 128;
                                if (!(a6 % 2 != 0)) {
                                }
                            }
                            FullScreenBanner fullscreenBanner = listener.findBanner(fullscreen);
                            if (fullscreenBanner != null) {
                                listener.postOnMainThread(new BannerDisplayTask(listener, fullscreenBanner, eventJson, view));
                                break;
                            }
                        } else if (view.getParent() instanceof BaseView) {
                            // For any other BaseView parent, the task receives the view that
                            // getInterstitialView returns, not necessarily the parent itself.
                            BaseView base = listener.getInterstitialView(view);
                            if (base != null) {
                                listener.postOnMainThread(new ViewDisplayTask(listener, base, eventJson, view));
                                break;
                            }
                        }
                        break;
                }
                // This is sent for every accepted view, whichever display tasks were or were not
                // posted above.
                listener.sendAdEvent(listener.EVENT_AD_DISPLAYED, eventJson, Advertising.AdType.BANNER, view);
            }
        }
    }

    /**
     * Uses the same classification as handleAdDisplayed. Accepted views get banner parameters
     * merged and EVENT_CLICK_EXTRA sent. Unlike the display path, no display tasks are posted and
     * no rich-media parameters are added.
     */
    static void handleAdClicked(SmaatoBannerListener listener, JSONObject eventJson, CustomWebView view) {
        int i;
        switch (listener.isInterstitialView(view) ? 0 : 1) {
            case 0:
                BaseView interstitial = listener.getInterstitialView(view);
                i = 1;
                // i starts at 1 and is reset to 0 only when the BaseView is none of BannerView,
                // ToasterLayout or FullScreenView.
                if (!(interstitial instanceof BannerView) && !(interstitial instanceof ToasterLayout)) {
                    int a = stateA + 17;
                    stateB = a % 128;
                    boolean fullScreen;
                    if (a % 2 == 0) {
                        fullScreen = interstitial instanceof FullScreenBanner.FullScreenView;
                        ((SmaatoBannerListener) null).superHashCode();
                    } else {
                        fullScreen = interstitial instanceof FullScreenBanner.FullScreenView;
                    }
                    if (!fullScreen) {
                        int a2 = stateA + 79;
                        stateB = a2 % 128;
                        if (a2 % 2 == 0) {
                        }
                        i = 0;
                    }
                }
                switch (i == 0 ? 0 : 1) {
                    case 0:
                        break;
                    default:
                        listener.getAgent().copyJSONEntries(eventJson, listener.buildBannerParams(listener.getReceivedBanner(view)));
                        listener.sendAdEvent(listener.EVENT_CLICK_EXTRA, eventJson, Advertising.AdType.BANNER, view);
                        break;
                }
                break;
            default:
                break;
        }
        int a3 = stateA + 85;
        stateB = a3 % 128;
        if (a3 % 2 == 0) {
        }
    }

    // Decodes an obfuscated string constant from the key table.
    private static String decryptString(int length, char xorKey, int offset) {
        // Builds a string of the given length whose characters come from consecutive keyTable
        // entries starting at offset. Each character is mixed with the index-scaled key and with
        // xorKey.
        int b = stateA + 87;
        stateB = b % 128;
        if (b % 2 == 0) {
        }
        char[] chars = new char[length];
        int index = 0;
        while (true) {
            switch (index < length ? '`' : 13) {
                case 13:
                    return new String(chars);
                default:
                    int b2 = stateA + 71;
                    stateB = b2 % 128;
                    if (b2 % 2 == 0) {
                    }
                    // index * key is computed as a long, XORed with the table entry and xorKey,
                    // then cast to int and then to char, which keeps only the low 16 bits.
                    chars[index] = (char) ((int) (((index * key) ^ keyTable[offset + index]) ^ ((long) xorKey)));
                    index++;
                    break;
            }
        }
    }

    /**
     * Calls the superclass hashCode directly rather than any override at this level.
     */
    private int superHashCode() {
        return super.hashCode();
    }

    /**
     * Multiplied by the character index in decryptString, so each position gets a different mask.
     */
    private static long key = -3536060685456516861L;

    /**
     * Shared by every decryptString call, and each call reads entries offset through offset +
     * length - 1.
     */
    private static char[] keyTable = new char[0];
}
