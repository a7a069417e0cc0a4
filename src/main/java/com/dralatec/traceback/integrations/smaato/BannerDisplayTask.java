/*
 * Wraps a full-screen banner's current alert state listener in a ForwardingBannerListener, which
 * carries this task's event data and web view.
 */
package com.dralatec.traceback.integrations.smaato;

import com.dralatec.traceback.SafeRunnable;
import com.smaato.soma.AlertBannerStateListener;
import com.smaato.soma.FullScreenBanner;
import com.smaato.soma.internal.views.CustomWebView;

import org.json.JSONObject;

/** On the main thread: puts a forwarding listener, once, in front of a full-screen banner's state listener. */
final class BannerDisplayTask extends SafeRunnable {

    private final SmaatoBannerListener listener;
    private final FullScreenBanner banner;
    private final JSONObject eventData;
    private final CustomWebView webView;

    BannerDisplayTask(SmaatoBannerListener listener, FullScreenBanner banner, JSONObject eventData, CustomWebView webView) {
        this.listener = listener;
        this.banner = banner;
        this.eventData = eventData;
        this.webView = webView;
    }

    @Override
    public final void safeRun() {
        AlertBannerStateListener current = banner.getAlertBannerStateListener();
        // A listener that is already forwarding is left alone, so a second run for the same banner
        // does not stack wrappers. A null current listener fails the instanceof test and is
        // wrapped too.
        if (!(current instanceof SmaatoBannerListener.ForwardingBannerListener)) {
            // listener.new binds the inner wrapper to the given SmaatoBannerListener instance.
            banner.setAlertBannerStateListener(listener.new ForwardingBannerListener(current, eventData, webView));
        }
    }
}
