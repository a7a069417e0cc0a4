package com.dralatec.traceback.attribution;

import android.content.Context;

import com.dralatec.keeva.Keeva;
import com.dralatec.keeva.KeevaConfig;
import com.dralatec.traceback.LogUtils;

import java.util.HashMap;

/**
 * The Key-Value Store object used to interact with Keeva store.
 */
public final class KeyValueStore {

    private static int branchCounter = 0;
    private static int branchSeed = 1;
    private static long decodeKey = 7588394164042913887L;

    private Keeva store;

    /**
     * Constructs a Key-Value Store backed by Keeva.
     * @param context       Application context.
     * @param storeName     Keeva store name to be opened.
     * @param machineSalt   Value passed on to the Keeva store.
     */
    public KeyValueStore(Context context, String storeName, String machineSalt) {
        KeevaConfig.logDebug |= LogUtils.logDebug;
        this.store = new Keeva(context, storeName, machineSalt);
    }

    /**
     * Counts how many Keys-Value entries start with the <code>keyPrefix</code> value.
     *
     * @param keyPrefix The Key prefix to be counted.
     * @return          The number of entries that begin with the <code>keyPrefix</code> string.
     */
    public final int count(String keyPrefix) {
        int step = branchCounter + 43;
        branchSeed = step % 128;
        int count;
        if (step % 2 != 0) {
            count = this.store.countForNonEncryptedQuery(keyPrefix);
        } else {
            count = this.store.countForNonEncryptedQuery(keyPrefix);
            throw null;
        }
        int nextStep = branchSeed + 67;
        branchCounter = nextStep % 128;

        return count;
    }

    /**
     * Returns a hash map of all Key-Value entries that begin with the <code>keyPrefix</code> string.
     *
     * @param keyPrefix The Key prefix to  used for the search.
     * @return          The matching Key-Value entries.
     */
    public final HashMap<String, String> query(String keyPrefix) {
        int step = branchCounter + 79;
        branchSeed = step % 128;
        HashMap<String, String> map;
        if (step % 2 != 0) {
            map = this.store.getForNonEncryptedQuery(keyPrefix);
        } else {
            map = this.store.getForNonEncryptedQuery(keyPrefix);
            throw null;
        }

        return map;
    }

    /**
     * Returns a hash map of up to <code>limit</code> Key-Values entries that begin with the <code>keyPrefix</code> string.
     *
     * @param keyPrefix The Key prefix to  used for the search.
     * @param limit     Maximum number of entries that can be returned.
     * @return          The matching Key-Value entries.
     */
    public final HashMap<String, String> queryWithLimit(String keyPrefix, int limit) {
        int step = branchSeed + 3;
        branchCounter = step % 128;

        HashMap<String, String> map = this.store.getForNonEncryptedQuery(keyPrefix, limit);

        int nextStep = branchSeed + 67;
        branchCounter = nextStep % 128;
        if (nextStep % 2 == 0) {
            return map;
        } else {
            throw null;
        }
    }

    /**
     * Returns an entry from the store with the matching <code>key</code>.
     * @param key   The Key of the entry to return.
     * @return      The corresponding Value object or <code>null</code> if no such object exists.
     */
    public final String get(String key) {
        int step = branchCounter + 67;
        branchSeed = step % 128;
        String str;
        if (step % 2 == 0) {
            str = store.getForNonEncryptedKey(key);
            throw null;
        } else {
            str = store.getForNonEncryptedKey(key);
        }

        return str;
    }

    /**
     * Removes the Key-Value entry associated with <code>key</code>.
     * @param key   The Key of the entry to be removed.
     */
    public final void remove(String key) {
        int step = branchCounter + 101;
        branchSeed = step % 128;

        store.removeForNonEncryptedKey(key);

        int nextStep = branchSeed + 61;
        branchCounter = nextStep % 128;
    }

    /**
     * Puts this value into the store under this key.
     *
     * @param key   The key.
     * @param value Value object to be stored in the store.
     */
    public final void put(String key, String value) {
        int step = branchCounter + 59;
        branchSeed = step % 128;

        store.putForNonEncryptedKey(key, value);

        int nextStep = branchSeed + 93;
        branchCounter = nextStep % 128;
    }

    /**
     * Puts this value into the store under this key and stores the current time under a derived key.
     *
     * @param key   The key.
     * @param value Value object to be stored in the store.
     */
    public final void putWithTimestamp(String key, String value) {
        store.putForNonEncryptedKey(key, value);
        String timestampKey = key + decode("").intern();
        String timestamp = Long.toString(AppUtils.currentTimeMillis());
        store.putForNonEncryptedKey(timestampKey, timestamp);
        int step = branchSeed + 123;
        branchCounter = step % 128;
    }

    /**
     * Checks the timestamp stored for a particular key by {@link #putWithTimestamp(String, String)}.
     *
     * @param key           Key to be checked.
     * @param interval      Interval in milliseconds.
     *
     * @return              <code>false</code> if the key was stored less than <code>interval</code>
     *                      milliseconds ago, <code>true</code> otherwise or if no timestamp is stored.
     */
    public final boolean isWithin(String key, long interval) {
        String timestampStr = this.store.getForNonEncryptedKey(key + decode("").intern());
        if (timestampStr != null) {
            int step = branchSeed + 61;
            branchCounter = step % 128;
            if (step % 2 == 0) {
                long timestamp = AppUtils.currentTimeMillis();
                long millisDiff = timestamp - Long.parseLong(timestampStr);
                if (millisDiff < interval) {
                    return false;
                }
            } else {
                long timestamp = AppUtils.currentTimeMillis();
                long millisDiff = timestamp | Long.parseLong(timestampStr);
                if (millisDiff < interval) {
                    return false;
                }
            }
        }

        int nextStep = branchSeed + 89;
        branchCounter = nextStep % 128;

        return true;
    }

    /**
     * Decrypts a string.
     * @param str   Encrypted string.
     * @return      Decrypted string.
     */
    private static String decode(String str) {
        char[] charArray;
        if (str != null) {
            int step = branchSeed + 57;
            branchCounter = step % 128;
            if (step % 2 == 0) {
                charArray = str.toCharArray();
            } else {
                charArray = str.toCharArray();
                throw null;
            }
        } else {
            charArray = null;
        }
        char first = charArray[0];
        char[] strArray = new char[charArray.length - 1];

        int i = 1;
        while (i < charArray.length) {
            int nextStep = branchCounter + 71;
            branchSeed = nextStep % 128;
            if (nextStep % 2 == 0) {
                strArray[i << 1] = (char) ((charArray[i] | i * first) ^ decodeKey);
                i += 7;
            } else {
                strArray[i - 1] = (char) (charArray[i] ^ i * first ^ decodeKey);
                i++;
            }
        }

        return new String(strArray);
    }
}
