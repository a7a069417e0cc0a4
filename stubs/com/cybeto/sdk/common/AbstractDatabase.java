// Stand-in for a part of the Bee7 ads SDK that is not in this repository: a worker's private key-value storage.
package com.cybeto.sdk.common;

import android.content.Context;
import android.content.SharedPreferences;

public abstract class AbstractDatabase {

    private final SharedPreferences prefs;

    protected AbstractDatabase(Context context, String name) {
        prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public String getString(String key) {
        return prefs.getString(key, null);
    }

    public long getLong(String key) {
        return prefs.getLong(key, 0);
    }

    public boolean getBoolean(String key) {
        return prefs.getBoolean(key, false);
    }

    public void put(String key, String value) {
        prefs.edit().putString(key, value).commit();
    }

    public void put(String key, long value) {
        prefs.edit().putLong(key, value).commit();
    }

    public void put(String key, boolean value) {
        prefs.edit().putBoolean(key, value).commit();
    }
}
