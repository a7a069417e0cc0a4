/*
 * Wraps two WebChromeClients so that a page's loading progress reaches both the observer and the
 * earlier client. Only onProgressChanged is forwarded; every other callback gets WebChromeClient's
 * default behaviour.
 */
package com.dralatec.traceback.attribution;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

/** A WebChromeClient that passes progress on to the client it replaced and to an observer. */
final class DelegatingChromeClient extends WebChromeClient {

    private final WebChromeClient original;
    private final WebChromeClient observer;

    DelegatingChromeClient(WebChromeClient original, WebChromeClient observer) {
        this.original = original;
        this.observer = observer;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        // The observer sees each progress value before the original client does; a null on either
        // side is skipped.
        if (observer != null) {
            observer.onProgressChanged(view, newProgress);
        }
        if (original != null) {
            original.onProgressChanged(view, newProgress);
        }
    }
}
