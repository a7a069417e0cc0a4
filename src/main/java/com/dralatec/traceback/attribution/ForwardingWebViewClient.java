package com.dralatec.traceback.attribution;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/** A WebViewClient that passes page loads on to the client it replaced and to an observer. */
final class ForwardingWebViewClient extends WebViewClient {

    private final WebViewClient original;
    private final WebViewClient observer;

    ForwardingWebViewClient(WebViewClient original, WebViewClient observer) {
        this.original = original;
        this.observer = observer;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        if (observer != null) {
            observer.onPageFinished(view, url);
        }
        if (original != null) {
            original.onPageFinished(view, url);
        }
    }
}
