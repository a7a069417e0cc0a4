/*
 * Subclasses register their ad-format adapters with addAdListener and use the agent for scripts
 * and JavaScript calls. The web-view script is fetched lazily and later replaced when the agent
 * reports a newer one. One JsContext is created on first use and serves every call. shutdown tears
 * down every adapter and empties the list.
 */
package com.dralatec.traceback;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/** Base of an ad network connector: holds the context, the agent and the connector's ad-format adapters. */
public abstract class DralatecConnector implements IConnector {

    private final Context context;
    private final IAgent agent;
    /**
     * A plain ArrayList, so adapters should be added on the thread that later calls shutdown or
     * with other ordering that keeps them from overlapping.
     */
    private final List<IConnectorAdListener> adListeners = new ArrayList<>();
    private JsContext jsContext;
    /**
     * volatile so that a script written by the listener on another thread is seen by later
     * getWebViewJsCode calls.
     */
    private volatile String webViewJsCode;

    public DralatecConnector(Context context, IAgent agent) {
        this.context = context;
        this.agent = agent;
    }

    protected void addAdListener(IConnectorAdListener listener) {
        adListeners.add(listener);
    }

    public IAgent getAgent() {
        return agent;
    }

    public Context getContext() {
        return context;
    }

    /** The web-view script for this connector: the cached copy now, the loaded one once it arrives. */
    public String getWebViewJsCode() {
        // The check and the assignment are not atomic: two threads can both ask the agent, and the
        // last write wins. A null from the agent leaves the field null, so the next call asks
        // again.
        if (webViewJsCode == null) {
            webViewJsCode = agent.getWebViewJs(getConnectorName(), getConnectorVersion(), new OnValueReceivedListener() {
                @Override
                public void onValueReceived(String name, String value) {
                    // Overwrites whatever the first call returned, so later callers get the newer
                    // script.
                    webViewJsCode = value;
                }
            });
        }
        return webViewJsCode;
    }

    public synchronized void callJsFunction(JsCallback callback, String function, Object... params) {
        // Created once under the method's lock; every call on this connector then runs through the
        // same context, one at a time.
        if (jsContext == null) {
            jsContext = agent.createJsContext(getConnectorName());
        }
        jsContext.callFunction(callback, function, params);
    }

    @Override
    public void shutdown() {
        // Each adapter is destroyed before its event registrations are dropped.
        for (IConnectorAdListener listener : adListeners) {
            listener.destroy();
            listener.unregisterFromAllEvents();
        }
        // Emptying the list makes a second shutdown do nothing.
        adListeners.clear();
    }
}
