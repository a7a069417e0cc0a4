/*
 * Delivers a stored result string to a JsCallback's onResult when run, letting callUtilsJsFunction
 * hand JS results to the connector thread as a SafeRunnable.
 */
package com.dralatec.traceback.attribution;

import com.dralatec.traceback.JsCallback;
import com.dralatec.traceback.SafeRunnable;

import java.io.UnsupportedEncodingException;

final class ResultCallbackRunnable extends SafeRunnable {

	private JsCallback callback;
	private String result;

	ResultCallbackRunnable(JsCallback callback, String result) {

		this.callback = callback;
		this.result = result;
	}

	@Override
	public final void safeRun() throws UnsupportedEncodingException {

		this.callback.onResult(this.result);
	}
}
