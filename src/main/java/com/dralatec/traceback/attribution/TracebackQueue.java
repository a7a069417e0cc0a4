package com.dralatec.traceback.attribution;

import android.text.TextUtils;

import com.dralatec.traceback.LogUtils;
import com.dralatec.traceback.integrations.smaato.CipherMixer;

import java.util.Collection;
import java.util.HashMap;
import java.util.PriorityQueue;
import java.util.Queue;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A queue of Traceback Records kept in a key-value store.
 * It writes entries to storage immediately and reads them back when needed.
 */
public final class TracebackQueue {

    private static int branchCounter = 0;
    private static int branchSeed = 1;
    private static char cipherMask = '\ub065';

    private boolean pending = false;
    private String name = "";
    private String keyPrefix = "";
    private int maxSize = 0;
    private boolean empty = true;

    private KeyValueStore store;

    public TracebackQueue(String name, String keyPrefix, KeyValueStore store) {
        this(name, keyPrefix, store, (byte) 0);
    }

    private TracebackQueue(String name, String keyPrefix, KeyValueStore store, byte unused) {
        this.keyPrefix = keyPrefix;
        this.maxSize = 10000;
        this.name = name;
        this.store = store;
        String suffix = decode('\u3daa', "\0\0\0\0", "", 177452097, "").intern();
        int count = this.store.count(this.keyPrefix + suffix);
        boolean empty = count <= 0;
        setEmpty(empty);
    }

    /**
     * Wraps a Traceback JSON data object together with a random UUID.
     *
     * @param data        Traceback data JSON object.
     * @return            A wrapped message for Traceback.
     * @throws JSONException if a value cannot be put into the wrapper.
     */
    public static JSONObject wrap(JSONObject data) throws JSONException {
        JSONObject wrapper = new JSONObject();
        wrapper.put(decode('\u06ea', "\0\0\0\0", "", 0, "").intern(), UUID.randomUUID().toString());
        wrapper.put(decode('\0', "\0\0\0\0", "", 0, "").intern(), data);
        int step = branchSeed + 67;
        branchCounter = step % 128;

        return wrapper;
    }

    /**
     * Loads Traceback Records from storage. At most <code>limit</code> entries are loaded from storage.
     *
     * @param limit Maximum number of elements to load.
     * @return      A Queue of loaded Records, or <code>null</code> if nothing is stored.
     */
    public final Queue<JsonRecord> loadEntries(int limit) {
        Queue<JsonRecord> queue = null;

        HashMap<String, String> entries = this.store.queryWithLimit(this.keyPrefix + decode('\u3daa', "\0\0\0\0", "", 177452097, "").intern(), limit);
        if (entries.size() == 0) {
            int step = branchSeed + 3;
            branchCounter = step % 128;
            this.setEmpty(true);
            return queue;
        }

        queue = new PriorityQueue<>();
        Collection<String> jsonArray = entries.values();
        for (String json : jsonArray) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                JsonRecord record = new JsonRecord(jsonObject, true);
                queue.add(record);
            } catch (Exception e) {
                String tag = getTag();
                String message = decode('\u92db', "\0\0\0\0", "", 0, "").intern() + json;
                LogUtils.LogError(tag, message);
                continue;
            }
            int step = branchSeed + 3;
            branchCounter = step % 128;
        }

        return queue;
    }

    /**
     * Counts the current number of Traceback Records in this queue.
     *
     * @return  Current size of this queue.
     */
    public final int count() {
        int count = this.store.count(this.keyPrefix + decode('\u3daa', "\0\0\0\0", "", 177452097, "").intern());
        int step = branchSeed + 73;
        branchCounter = step % 128;

        return count;
    }

    /**
     * Stores a Traceback Record to storage, unless the queue already holds more than its maximum size.
     *
     * @param record    A Traceback Record to store.
     */
    public final void add(JsonRecord record) {
        int count = this.store.count(this.keyPrefix + decode('\u3daa', "\0\0\0\0", "", 177452097, "").intern());
        if (count <= maxSize) {
            String json = record.getJson().toString();
            String tag = getTag();
            String message = decode('\u4c21', "\0\0\0\0", "", 0, "").intern();
            LogUtils.LogDebug(tag, message, json);
            String identifier = record.getIdentifier();

            String keyStr = this.keyPrefix + identifier;
            if (TextUtils.isEmpty(keyStr)) {
                int step = branchCounter + 81;
                branchSeed = step % 128;

                String errorTag = getTag();
                String errorMessage = decode('\ue51f', "\0\0\0\0", "", 0, "").intern();
                LogUtils.LogError(errorTag, errorMessage);

                return;
            }
            this.store.put(keyStr, json);
            this.setEmpty(false);
        }
        int nextStep = branchSeed + 87;
        branchCounter = nextStep % 128;
    }

    /**
     * Removes a Traceback Record from storage.
     *
     * @param record    A Traceback Record to remove from storage.
     */
    public final void remove(JsonRecord record) {
        String keyStr = this.keyPrefix + record.getIdentifier();
        store.remove(keyStr);

        int step = branchCounter + 67;
        branchSeed = step % 128;
    }

    /**
     * Setting this through a function to enable synchronized method, for thread safety
     *
     * @param val   Boolean value to indicate if no data is stored through this queue.
     */
    private synchronized void setEmpty(boolean val) {
        int step = branchCounter + 69;
        branchSeed = step % 128;
        if (step % 2 != 0) {
            this.empty = val;
        } else {
            this.empty = val;
            throw null;
        }
        int nextStep = branchSeed + 75;
        branchCounter = nextStep % 128;
        if (nextStep % 2 != 0) {
            int q = 98 / 0;
        }
    }

    private String getTag() {
        String prefix = decode('\0', "\0\0\0\0", "", -923501338, "").intern();
        String suffix = decode('\u61d6', "\0\0\0\0", "", 356751367, "").intern();
        String tag = prefix + name + suffix;
        int step = branchCounter + 41;
        branchSeed = step % 128;

        return tag;
    }

    /**
     * Decodes an obfuscated string with a four-character running key.
     */
    private static String decode(char key, String keyChars, String data, int offset, String seed) {
        int step = branchCounter + 119;
        branchSeed = step % 128;
        char[] seedChars;
        if (seed != null) {
            int nextStep = branchCounter + 23;
            branchSeed = nextStep % 128;
            seedChars = seed.toCharArray();
        } else {
            seedChars = null;
        }
        char[] dataChars = data != null ? data.toCharArray() : null;
        char[] keyArray = keyChars != null ? keyChars.toCharArray() : null;
        char[] state = seedChars.clone();
        char[] stateKey = keyArray.clone();
        state[0] ^= key;
        stateKey[2] += (char) offset;
        int length = dataChars.length;
        char[] result = new char[length];
        int lastStep = branchCounter + 101;
        branchSeed = lastStep % 128;
        for (int index = 0; index < length; index++) {
            CipherMixer.mix(state, stateKey, index);
            result[index] = (char) (dataChars[index] ^ state[(index + 3) % 4] ^ cipherMask);
        }
        return new String(result);
    }
}
