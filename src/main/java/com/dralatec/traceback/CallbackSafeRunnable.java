package com.dralatec.traceback;

/** Work that an ad SDK callback hands on to the connector thread (IConnectorAdListener.onCallbackReceived). */
public abstract class CallbackSafeRunnable extends SafeRunnable {
}
