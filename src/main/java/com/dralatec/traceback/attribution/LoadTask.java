/*
 * Downloads configuration on a worker thread and, when the response names an encrypted field,
 * replaces the body with the decrypted text. It checks that the text can be encoded in a charset,
 * stores it with a timestamp, and posts it to the listener on the main thread. When the device is
 * offline, either before the request or after it fails, it registers a RetryEvent for
 * NETWORK_CONNECTED, and the whole settings-callback path runs again on reconnect. The task always
 * returns null, so results travel only through the store and MainThreadResult.
 */
package com.dralatec.traceback.attribution;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.dralatec.traceback.OnValueReceivedListener;
import com.dralatec.traceback.integrations.smaato.CharScrambler;

import java.nio.charset.Charset;

import org.json.JSONObject;

final class LoadTask extends AsyncTask<Object, Object, Object> {

    private static final long KEY = 8510044873585216165L;

    final LoadCallback outer;

    LoadTask(LoadCallback outer) {
        this.outer = outer;
    }

    @Override
    protected final Object doInBackground(Object... params) {
        try {
            // The parameter order must match the executeTask call in LoadCallback: URL, cache key,
            // then listener.
            String url = (String) params[0];
            String cacheKey = (String) params[1];
            OnValueReceivedListener listener = (OnValueReceivedListener) params[2];
            // Checking connectivity first avoids a request that cannot succeed and defers the work
            // until the network returns.
            if (!outer.outer.network.isConnected()) {
                AppUtils.registerEvent(outer.outer.context, EventType.NETWORK_CONNECTED, new RetryEvent(this, url, cacheKey, listener));
                return null;
            }

            try {
                HttpResponse response = JsonHttpClient.fetch(url);
                boolean success = response != null;

                // A null or non-200 response while online is dropped without logging, and a retry
                // is registered only when the device is offline.
                if (success && response.getStatusCode() == 200) {
                    String content = JsonHttpClient.extractBody(response);
                    JSONObject jsonResponse = new JSONObject(content);
                    String encrypted = jsonResponse.optString(decodeText("").intern());
                    // When that field is missing or empty, the raw body is used as the content.
                    if (!TextUtils.isEmpty(encrypted)) {
                        content = AppUtils.decryptAes(encrypted,
                                ContentLoader.contentKey, jsonResponse.optString(decodeText("").intern()),
                                jsonResponse.optString(decodeText("").intern()));
                    }
                    // Content that fails the encoder check is logged and not stored, so the
                    // previously cached value stays in place.
                    if (!Charset.forName(decodeText("").intern()).newEncoder()
                            .canEncode(content)) {
                        TraceLogger.logError(decodeText("").intern(), decodeText("").intern() + url +
                                decodeText("").intern(), null, false);
                        return null;
                    }
                    // Empty content is neither stored nor delivered.
                    if (!TextUtils.isEmpty(content)) {
                        outer.outer.cache.putWithTimestamp(cacheKey, content);
                        // doInBackground runs off the main thread, so the listener is invoked by
                        // posting to the main looper after the store has been updated.
                        new Handler(Looper.getMainLooper()).post(new MainThreadResult(this, listener, cacheKey, content));
                    }
                } else if (!outer.outer.network.isConnected()) {
                    AppUtils.registerEvent(outer.outer.context, EventType.NETWORK_CONNECTED, new RetryEvent(this, url, cacheKey, listener));
                }
            } catch (Exception e) {
                // When the request throws, an offline device gets a retry, while an online one
                // only logs the error with the URL.
                if (!outer.outer.network.isConnected())
                    AppUtils.registerEvent(outer.outer.context, EventType.NETWORK_CONNECTED, new RetryEvent(this, url, cacheKey, listener));
                else
                    TraceLogger.logError(decodeText("").intern(), decodeText("").intern() + url,
                            e, false);
            }
        } catch (Exception e) {
            // The outer catch covers failures outside the request itself, such as a wrong
            // parameter type in the casts above.
            TraceLogger.logError(decodeText("").intern(), decodeText("").intern(),
                    e, false);
        }
        return null;
    }

    /**
     * Returns decoded string literal.
     *
     * @param value string literal value
     */
    private static String decodeText(String value) {
        char[] cipher;
        if (value !=  null) {
            cipher = value.toCharArray(); } else {
            cipher = (char[]) null;

        }
        char[] plain = CharScrambler.unscramble(KEY, cipher);
        int index = 4;

        while (index < plain.length) {
            plain[index] = (char) (plain[index] ^ plain[index % 4] ^ (index - 4) * KEY);
            index++;
        }

        return new String(plain, 4, plain.length - 4);
    }
}
