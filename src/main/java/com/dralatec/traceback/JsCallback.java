/*
 * Receives the result or error of a JavaScript call made through JsContext.callFunction or
 * DralatecConnector.callJsFunction; either method may throw UnsupportedEncodingException.
 */
package com.dralatec.traceback;

import java.io.UnsupportedEncodingException;

/** Receives the outcome of a JavaScript call. */
public interface JsCallback {
    void onResult(String result) throws UnsupportedEncodingException;

    void onError(String error) throws UnsupportedEncodingException;
}
