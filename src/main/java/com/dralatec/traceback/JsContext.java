/*
 * Made per module by IAgent.createJsContext; DralatecConnector keeps one and routes every
 * callJsFunction through it.
 */
package com.dralatec.traceback;

/** A JavaScript module in which functions can be called. */
public interface JsContext {
    void callFunction(JsCallback callback, String function, Object... params);
}
