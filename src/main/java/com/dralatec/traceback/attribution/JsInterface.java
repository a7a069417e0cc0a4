/*
 * Receives JavaScript results through onResult and reposts each one, as a CallbackRunnable
 * carrying the callback id and the result, to the bridge's main thread.
 */
package com.dralatec.traceback.attribution;

import android.webkit.JavascriptInterface;

/** The object that the bridge's hidden web view calls back with each JavaScript result. */
final class JsInterface {

    final JsBridge bridge;

    JsInterface(JsBridge bridge) {
        this.bridge = bridge;
    }

    @JavascriptInterface
    public void onResult(String callbackId, String result) {
        bridge.runOnMainThread(new CallbackRunnable(this, callbackId, result));
    }
}
