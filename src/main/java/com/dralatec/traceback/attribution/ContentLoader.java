/*
 * Serves configuration text for a given id and version by returning whatever the key-value store
 * already holds for the derived path, and queues a background refresh of that path. The three
 * public fetch methods pass fixed segments to buildAndFetch, which checks its inputs and builds
 * the path. requestAndRead then forms the full URL from the TraceSettings suffix and registers a
 * LoadCallback with the SettingsManager. The loaded and enabled flags are shared with
 * LoadCallback, which sets them once while holding a lock on this instance, so no refresh starts
 * until settings have arrived.
 */
package com.dralatec.traceback.attribution;

import android.content.Context;
import android.text.TextUtils;

import com.dralatec.traceback.OnValueReceivedListener;

/**
 * Loads JSON configuration from the server.
 */
public final class ContentLoader {

    private static final long tableKey = 7612292085316199617L;
    private static final char[] table = new char[]{};
    /**
     * Package-visible so LoadTask can pass it as the key argument to AppUtils.decryptAes together
     * with two values read from the same response.
     */
    static final String contentKey = decodeString(34, 70, '\uc515').intern();
    SettingsManager response;
    KeyValueStore cache;
    ConnectivityReceiver network;
    /**
     * Both flags are written only by LoadCallback on the first settings delivery, and enabled then
     * stays fixed for the life of this loader.
     */
    boolean loaded = false;
    boolean enabled = false;
    Context context;
    private TraceSettings identity;

    public ContentLoader(Context context, SettingsManager response, KeyValueStore cache, ConnectivityReceiver network, TraceSettings identity) {
        // The application context is kept rather than the caller's, because LoadTask and
        // RetryEvent register for connectivity events through it long after the caller may be
        // gone.
        this.context = context.getApplicationContext();
        this.response = response;
        this.cache = cache;
        this.network = network;
        this.identity = identity;
    }

    /**
     * The three fetch methods differ only in the fixed segments they hand to buildAndFetch; this
     * one and fetchFromCache share the same final segment.
     */
    public final String fetchFromServer(String bookId, String version, OnValueReceivedListener callback) {
        return buildAndFetch(bookId, decodeString(0, 2, '\u792e').intern(), version, decodeString(2, 6, '\u0b25').intern(), callback);
    }

    public final String fetchFromCache(String bookId, String version, OnValueReceivedListener callback) {
        return buildAndFetch(bookId, decodeString(8, 2, '\0').intern(), version, decodeString(2, 6, '\u0b25').intern(), callback);
    }

    public final String fetch(String bookId, String version, OnValueReceivedListener callback) {
        return buildAndFetch(bookId, decodeString(10, 4, '\u3749').intern(), version, decodeString(14, 4, '\0').intern(), callback);
    }

    private String buildAndFetch(String charmId, String theme, String extension, String language, OnValueReceivedListener callback) {
        String result = null;
        // A null or empty id or version returns null without reading the store or queueing any
        // load.
        if (!TextUtils.isEmpty(charmId) && !TextUtils.isEmpty(extension)) {
            result = requestAndRead(decodeString(18, 9, '\u76ca').intern() + charmId + decodeString(27, 1, '\0').intern() + theme + decodeString(28, 5, '\0').intern() + extension + decodeString(33, 1, '\0').intern() + language, callback);
        }
        return result;
    }

    // Returns the cached value right away; a fresh copy is loaded in the background.
    private String requestAndRead(String path, OnValueReceivedListener callback) {
        // The URL is the settings suffix followed by the path, joined with the same separator that
        // appears inside the path.
        String url = identity.getSuffix() + decodeString(27, 1, '\0').intern() + path;
        // The cache key is the path with every occurrence of that separator replaced, so the
        // stored entry and the request URL stay linked but are not the same string.
        String cacheKey = path.replace(decodeString(27, 1, '\0').intern(), decodeString(33, 1, '\0').intern());
        // The listener is registered before the read, so the returned value is the old stored
        // copy, which is null before any load has succeeded. The fresh copy reaches the callback
        // later.
        response.addListener(new LoadCallback(this, cacheKey, url, callback));
        return cache.get(cacheKey);
    }

    /**
     * Returns string from literal pool.
     *
     * @param start  start pool offset
     * @param length string length
     * @param key    encryption key
     */
    private static String decodeString(int start, int length, char key) {
        char[] temp = new char[length];
        for (int i = 0; i < length; i++) {
            temp[i] = (char) ((long) table[start + i] ^ i * tableKey ^ key);
        }
        return new String(temp);
    }

}
