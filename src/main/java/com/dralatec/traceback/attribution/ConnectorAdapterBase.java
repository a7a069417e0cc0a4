/*
 * Bridges a connector to shared infrastructure: the context and agent come from the connector,
 * JSON state passes through the agent, local events go through LocalEventManager, and work is
 * dispatched to the agent's main or connector handler. Registrations made here are tracked in one
 * list so unregisterFromAllEvents can undo them together. JS call outcomes are moved back to the
 * connector thread, and failed field lookups are reported and turned into a default value.
 * Subclasses supply setupListeners and register, which the constructor calls.
 */
package com.dralatec.traceback.attribution;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.VideoView;

import com.dralatec.traceback.CallbackSafeRunnable;
import com.dralatec.traceback.FieldDefinition;
import com.dralatec.traceback.IAgent;
import com.dralatec.traceback.IConnectorAdListener;
import com.dralatec.traceback.JsCallback;
import com.dralatec.traceback.LocalEvent;
import com.dralatec.traceback.LocalEventConsts;
import com.dralatec.traceback.LocalEventManager;
import com.dralatec.traceback.SafeRunnable;
import com.dralatec.traceback.DralatecConnector;
import com.dralatec.traceback.integrations.smaato.CipherMixer;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * Base class of the connector adapters. It holds the connector, the local events registered
 * through it and the current JSON, and offers helpers to run code on the main thread or on
 * the connector thread.
 */
public abstract class ConnectorAdapterBase extends LocalEventConsts implements IConnectorAdListener {

	// mask applied to every character of the decoded strings
	private static final int STRING_MASK = 1313062375;

	/**
	 * Holds the listener objects actually handed to LocalEventManager, which for registerForEvent
	 * are the wrappers rather than the caller's implementors.
	 */
	private List<LocalEvent> registeredEvents;
	// stored and handed out only as copies (see getCurrentJson and setCurrentJson)
	private JSONObject currentJson;
	private DralatecConnector connector;


	/**
	 * registeredEvents is created before setupListeners and register run, so registrations made
	 * from them have a list to add to; those overrides run before the subclass's own field
	 * initializers.
	 */
	protected ConnectorAdapterBase(DralatecConnector connector) throws UnsupportedEncodingException {

		this.connector = connector;

		this.registeredEvents = new ArrayList<LocalEvent>();

		// let the subclass declare the local events it listens to.
		setupListeners();

		// register to our events.
		register();
	}


	//
	// public methods ->>
	//

	@Override
	public DralatecConnector getConnector() {

		return this.connector;
	}

	@Override
	public Context getContext() {

		return this.getConnector().getContext();
	}

	@Override
	public IAgent getAgent() {

		return this.getConnector().getAgent();
	}


	@Override
	public JSONObject getCurrentJson() {

		return this.getAgent().copyJSONObject(this.currentJson);
	}

	@Override
	public void setCurrentJson(JSONObject inObject) {

		this.currentJson = this.getAgent().copyJSONObject(inObject, true);
	}

	@Override
	public void sendEvent(String intent, JSONObject json) {

		LocalEventManager.post(getContext(), intent, json);
	}

	// registers the event through a wrapper whose work is handed to the connector thread.
	@Override
	public void registerForEvent(final String event, final LocalEvent eventImplementor) {

		// The wrapper, not eventImplementor, is what gets registered and tracked, and it moves
		// every delivered event onto the connector thread before calling the implementor.
		registerForEventOnMainThread(event, new LocalEvent() {

			@Override
			public void onEvent(final JSONObject json, final Object... params) {

				runOnConnectorThread(new SafeRunnable() {

					@Override
					public void safeRun() {

						eventImplementor.onEvent(json, params);
					}
				});
			}
		});
	}

	@Override
	public synchronized void registerForEventOnMainThread(String event, LocalEvent eventImplementor) {

		// synchronized keeps register-and-record atomic with respect to unregisterFromAllEvents.
		LocalEventManager.register(getContext(), event, eventImplementor);

		// kept so that unregisterFromAllEvents can remove it later
		registeredEvents.add(eventImplementor);
	}

	// unregister from all local events.
	public synchronized void unregisterFromAllEvents() {
		Iterator<LocalEvent> iterator = registeredEvents.iterator();

		while (iterator.hasNext()) {

			LocalEvent toRemove = iterator.next();
			LocalEventManager.unregister(this.getContext(), toRemove);
		}

		// Cleared after the loop, so a second call finds nothing to unregister.
		registeredEvents.clear();
	}


	// continues the callback on the connector thread.
	@Override
	public void onCallbackReceived(CallbackSafeRunnable callback) {
		onCallbackReceived(callback, false);
	}

	// when important is set, the callback passes through the main thread before it is
	// posted to the connector thread; failures while posting are ignored.
	@Override
	public void onCallbackReceived(final CallbackSafeRunnable callback, boolean important) {

		// The catch also swallows failures from getAgent or the handlers, so a callback that
		// cannot be posted is dropped without a report.
		try {

			if (important)
				postOnMainThread(new SafeRunnable() {
					@Override
					public void safeRun() {
						postOnConnectorThread(callback);
					}
				});

			else
				postOnConnectorThread(callback);

		} catch (Throwable e) {
		}
	}

	// runs directly when already on the main thread, otherwise posts to it.
	@Override
	public void runOnMainThread(SafeRunnable safeRunnable) {

		// Running inline means the runnable executes before anything already queued on the main
		// handler.
		if (Looper.myLooper() == Looper.getMainLooper()) {

			safeRunnable.run();
			return;
		}

		this.postOnMainThread(safeRunnable);
	}

	@Override
	public void postOnMainThread(SafeRunnable safeRunnable) {
		this.getAgent().getMainHandler().post(safeRunnable);
	}

	// posts to the main handler after the given delay.
	@Override
	public void postDeplayedOnMainThread(SafeRunnable safeRunnable, long delayInMillis) {
		this.getAgent().getMainHandler().postDelayed(safeRunnable, delayInMillis);
	}

	// runs directly when already on the connector thread, otherwise posts to it.
	@Override
	public void runOnConnectorThread(SafeRunnable safeRunnable) {

		// Compares against the connector handler's looper; when it matches, the runnable runs
		// inline, ahead of work already queued there.
		if (Looper.myLooper() == this.getAgent().getConnectorHandler().getLooper()) {

			safeRunnable.run();
			return;
		}

		this.postOnConnectorThread(safeRunnable);
	}

	@Override
	public void postOnConnectorThread(SafeRunnable safeRunnable) {
		this.getAgent().getConnectorHandler().post(safeRunnable);
	}

	// posts to the connector handler after the given delay.
	@Override
	public void postDelayedOnConnectorThread(SafeRunnable code, long millis) {
		this.getAgent().getConnectorHandler().postDelayed(code, millis);
	}

	@Override
	public String getWebViewJs() {

		return this.getConnector().getWebViewJsCode();
	}

	@Override
	public void callUtilsJsFunction(final JsCallback jsCallback, final String function, final Object... params) {

		this.getConnector().callJsFunction(new JsCallback() {

					@Override
					public void onResult(String result) {
						// Both outcomes are moved to the connector thread, whatever thread the
						// connector reports them on.
						runOnConnectorThread(new ResultCallbackRunnable(jsCallback, result));
					}

					@Override
					public void onError(String error)
					{
						runOnConnectorThread(new ErrorCallbackRunnable(jsCallback, error));
					}
		}, function, params);
	}

	@Override
	public void replaceOnClickListener(final View targetView, final View.OnClickListener onClickListener) {

		runOnMainThread(new SafeRunnable() {

			@Override
			public void safeRun() throws UnsupportedEncodingException {

				if (targetView != null) {

					targetView.setOnClickListener(onClickListener);
				}
			}
		});
	}


	@Override
	public void replaceOnTouchListener(final View targetView, final View.OnTouchListener onTouchListener) {

		runOnMainThread(new SafeRunnable() {

			@Override
			public void safeRun() throws UnsupportedEncodingException {

				if (targetView != null) {

					targetView.setOnTouchListener(onTouchListener);
				}
			}
		});
	}


	@Override
	public void replaceOnMediaCompletionListener(final View targetView, final MediaPlayer.OnCompletionListener onCompletionListener) {

		runOnMainThread(new SafeRunnable() {

			@Override
			public void safeRun() throws UnsupportedEncodingException {

				// A non-null targetView must be a VideoView, or the cast on the next line fails.
				if (targetView != null) {

					(((VideoView) targetView)).setOnCompletionListener(onCompletionListener);
				}
			}
		});

	}
	@Override
	public void replaceOnMediaCompletionListener(final MediaPlayer view, final MediaPlayer.OnCompletionListener onCompletionListener) {

		runOnMainThread(new SafeRunnable() {

			@Override
			public void safeRun() throws UnsupportedEncodingException {

				if (view != null) {

					view.setOnCompletionListener(onCompletionListener);
				}
			}
		});

	}


	@Override
	public void replaceOnMediaPreparedListener(final View targetView, final MediaPlayer.OnPreparedListener onPreparedListener) {

		runOnMainThread(new SafeRunnable() {

			@Override
			public void safeRun() throws UnsupportedEncodingException {

				// As above, a non-null targetView must be a VideoView for the cast on the next
				// line.
				if (targetView != null) {

					(((VideoView) targetView)).setOnPreparedListener(onPreparedListener);
				}
			}
		});

	}


	@Override
	public <T> T getObject(final Class classToSearch, final FieldDefinition fieldDefinition) {

		// Casting null to Object selects the overload that takes a default value; with a bare null
		// the call would match two three-argument overloads.
		return (T) this.getObject(classToSearch, fieldDefinition, (Object) null);
	}

	@Override
	public <T> T getObject(final Class classToSearch, final FieldDefinition fieldDefinition, final T fieldDefault) {

		return this.getObject(classToSearch, null, fieldDefinition, fieldDefault);
	}


	@Override
	public <T> T getObject(final Class classToSearch, final Object classInstance, final FieldDefinition fieldDefinition) {

		return this.getObject(classToSearch, classInstance, fieldDefinition, null);
	}

	@Override
	public <T> T getObject(final Class classToSearch, final Object classInstance, final FieldDefinition fieldDefinition, final T fieldDefault) {

		try {
			// Any exception from the agent's lookup is reported with the connector's display name
			// and the searched type and class, and fieldDefault is returned instead of propagating
			// it.
			return this.getAgent().getObject(classToSearch, classInstance, fieldDefinition, fieldDefault);
		}catch (Exception e) {
			this.getAgent().sendErrorForIntegration(decryptString(0, "", "", '\0', "\0\0\0\0").intern(), decryptString(0, "", "", '\ucd67', "\0\0\0\0").intern() + fieldDefinition.getTypeToFind() + decryptString(2140812411, "", "", '\0', "\0\0\0\0").intern() + classToSearch + decryptString(0, "", "", '\ufc2a', "\0\0\0\0").intern(), this.getConnector().getConnectorDisplayName(), e);
			return fieldDefault;
		}
	}




    /**
     * Builds the string one char at a time. The salt's first char is XORed with mask and offset is
     * added to the key's third char. Then, at each position, CipherMixer.mix updates both arrays,
     * and the output char is the text char XOR salt[(i + 3) % 4] XOR STRING_MASK, keeping the low
     * 16 bits.
     */
    private static String decryptString(int offset, String salt, String text, char mask, String key) {
        char[] keyArray = key != null ? key.toCharArray() : null;
        char[] textArray = text != null ? text.toCharArray() : null;

        // salt and key must be non-null; salt needs at least four chars because index (i + 3) % 4
        // is read, and key needs at least three for the offset.
        char[] saltArray = (salt != null ? salt.toCharArray() : null).clone();
        char[] keyClone = keyArray.clone();

        saltArray[0] ^= mask;
        keyClone[2] += (char) offset;

        char[] result = new char[textArray.length];

		for(int i = 0; i < textArray.length; i++) {
			CipherMixer.mix(saltArray, keyClone, i);
			result[i] = (char) ((textArray[i] ^ saltArray[(i + 3) % 4]) ^ STRING_MASK);
		}

        return new String(result);
    }
}
