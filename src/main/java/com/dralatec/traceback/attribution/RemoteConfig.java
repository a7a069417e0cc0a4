package com.dralatec.traceback.attribution;

import android.text.TextUtils;

import com.dralatec.traceback.OnValueReceivedListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>Configuration class which holds configuration values received through a {@link ContentLoader},
 * for example "keys", "limit", "pending" (see {@link #load(ContentLoader)}).
 */
public final class RemoteConfig {

    private static char[] table = new char[]{};
    private static long key = -5074211762554598852L;

    private JSONObject config = new JSONObject();
    private final List<String> keys =
            Arrays.asList(decode(0, 20, '\000').intern(), decode(20, 15, '\000').intern(),
                    ""
            );
    private final int limit = 7,
            retryCount = 2;
    private final List<String> pending = new ArrayList<>();

    /**
     * <p>Requests configuration values from the loader. After this method has been called,
     * other methods return fetched configuration values otherwise default values.
     *
     * @param loader content loader
     */
    final void load(ContentLoader loader) {
        String configString = loader.fetch(decode(35, 9, '\000').intern(), decode(44, 3, '\000').intern(), new OnValueReceivedListener() {
            @Override
            public final void onValueReceived(String name, String value) {
                if (TextUtils.isEmpty(value)) {
                    return;
                }
                try {
                    config = new JSONObject(value);
                } catch (JSONException e) {
                    // malformed values keep the previous configuration
                }
            }
        });
        if (!TextUtils.isEmpty(configString)) {
            try {
                config = new JSONObject(configString);
            } catch (JSONException e) {
                // malformed values keep the previous configuration
            }
        }
    }

    final List<String> getKeys() {
        return JsonUtils.optStringList(config, decode(47, 3, '\000').intern(), keys);
    }

    final int getLimit() {
        return config.optInt(decode(50, 4, '\000').intern(), limit);
    }

    final List<String> getPending() {
        List<String> result = JsonUtils.optStringList(config, decode(54, 3, '\000').intern(), pending);
        return result;
    }

    final int getRetryCount() {
        return config.optInt(decode(57, 4, '\u6274').intern(), retryCount);
    }

    final List<String> getExcluded() {
        return JsonUtils.optStringList(config, decode(61, 3, '\u2f2a').intern(), new ArrayList<>());
    }

    final List<String> getIncluded() {
        return JsonUtils.optStringList(config, decode(64, 3, '\000').intern(), new ArrayList<>());
    }

    // Decodes a string from the table by xor with the key and the given mask.
    private static String decode(int st, int le, char ot) {
        char[] ca = new char[le];
        for (int i = 0; i < le; i++)
            ca[i] = (char) ((table[st + i] ^ (i * key)) ^ ot);
        return new String(ca);
    }
}
