/*
 * Delivers a stored error string to a JsCallback's onError when run, letting callUtilsJsFunction
 * hand JS failures to the connector thread as a SafeRunnable.
 */
package com.dralatec.traceback.attribution;

import com.dralatec.traceback.JsCallback;
import com.dralatec.traceback.SafeRunnable;

import java.io.UnsupportedEncodingException;

final class ErrorCallbackRunnable extends SafeRunnable {

	private JsCallback callback;
	private String error;

	ErrorCallbackRunnable(JsCallback callback, String error) {

		this.callback = callback;
		this.error = error;
	}

	@Override
	public final void safeRun() throws UnsupportedEncodingException {

		this.callback.onError(this.error);
	}
}
