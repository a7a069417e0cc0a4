/*
 * Relays local broadcast events to LocalEvent callbacks, passing objects between sender and
 * receivers by a cached ID with a reference count. It also parses and unwraps URLs, compares
 * version strings, manages a fixed set of JSON meta keys, computes a Base64 MAC, decrypts data
 * with a password-derived key, and uses reflection to find fields and chain onto existing view,
 * list and media listeners. Mutable static caches are guarded by the AppUtils.class monitor, which
 * the static synchronized methods also use. A receiver must be registered before objects are
 * cached for its event, because cacheObject copies the current receiver count. Literal strings
 * come from decode, which reads a character table filled in the static initializer.
 */
package com.dralatec.traceback.attribution;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.UrlQuerySanitizer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.VideoView;

import com.dralatec.keeva.Base64;
import com.dralatec.traceback.FieldDefinition;
import com.dralatec.traceback.FieldDefinitionBuilder;
import com.dralatec.traceback.LocalEvent;
import com.dralatec.traceback.LogUtils;
import com.dralatec.traceback.SafeRunnable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.security.spec.KeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.Mac;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

public class AppUtils {

    /**
     * Shared matcher reused by every definition-based search; it is reconfigured under the
     * AppUtils.class lock for each search, because it carries a skip counter.
     */
    private static FieldMatcher definitionMatcher;
    /**
     * Single search definition reused by findFieldWithOptions; it is reconfigured on each call, so
     * configuring and searching happen under one lock.
     */
    private static FieldSearchDefinition fieldSearch;

    /**
     * Reflected listener fields are looked up once and kept for later calls; a null value means
     * the lookup has not yet succeeded.
     */
    private static Field onClickListenerField = null;
    private static Field onTouchListenerField = null;
    private static Field listenerInfoField = null;
    private static Field absListScrollListenerField = null;

    /**
     * Scratch list shared by the single-result searches; it is cleared before each use, so only
     * the first element is read and the list is never handed out.
     */
    private static List<Field> searchResults = null;

    /**
     * Registers a receiver for the action named by event and increments that event's receiver
     * count. On each broadcast the receiver parses the JSON payload extra, collects cached objects
     * by ID, decrements each ID's reference count, and then calls finalEvent.onEvent. Exceptions
     * thrown by the callback are logged and do not propagate.
     */
    public static void registerEvent(Context ctx, final String event, final LocalEvent finalEvent) {
        BroadcastReceiver receiver = new BroadcastReceiver() {
            // Per-receiver key for this receiver's own decode table; it is separate from the outer
            // class table.
            private final long decodeKey = -930754672697099897L;
            private final char[] encodedChars = {};

            @Override
            public final void onReceive(Context context, Intent intent) {
                String separator = decode(73, 1, '\0').intern();
                String tag = decode(0, 21, '\u5ffa').intern();

                LogUtils.LogDebug(tag, decode(21, 15, '\ued31').intern() + intent.getAction() +
                                decode(36, 13, '\u3497').intern() + intent.getExtras());

                // Stays an empty object when the payload extra is missing or fails to parse, so
                // the callback still gets a non-null payload.
                JSONObject payload = new JSONObject();

                List<String> passedArgumentIds = new ArrayList<String>();
                List<Object> passedArgumentObjects = new ArrayList<Object>();

                try {
                    String payloadStr = intent.getStringExtra(EventType.PAYLOAD_EXTRA);
                    if(payloadStr != null) {
                        payload = new JSONObject(payloadStr);
                    }

                    // Argument IDs are read from extras numbered 0, 1, 2 and so on, stopping at
                    // the first missing number. If extras 0 and 1 are present but 2 is absent,
                    // extra 3 is never read.
                    int paramNumber = 0;
                    String argumentId = null;
                    while((argumentId = intent.getStringExtra(EventType.ARGUMENT_EXTRA_PREFIX + paramNumber)) != null) {
                        passedArgumentIds.add(argumentId);
                        // An ID with no cached entry contributes null, which keeps positions
                        // aligned with the sender's argument order.
                        Object cachedObj = getCachedObject(argumentId);
                        passedArgumentObjects.add(cachedObj);

                        LogUtils.LogDebug(tag, decode(49, 13, '\uaa01').intern() + cachedObj
                                    + decode(62, 11, '\0').intern() + argumentId);

                        paramNumber++;
                    }

                    // Each receiver that handles the broadcast consumes one reference. While more
                    // than one remains, the count is lowered. On the last one, or when no count
                    // exists, the object and its count are dropped, so later receivers get null
                    // for that ID.
                    synchronized (AppUtils.class) {
                        for(String id : passedArgumentIds)
                        {
                            Integer refCnt = valueCounts.get(intent.getAction() + separator + id);
                            if (refCnt != null && refCnt != 1) {
                                valueCounts.put(
                                        event + separator + id,
                                        refCnt - 1);
                            } else {
                                objectCache.remove(id);
                                valueCounts.remove(event + separator + id);
                            }
                        }
                    }
                } catch (JSONException e) {
                    // A parse failure happens before the argument loop, so the callback below runs
                    // with an empty payload and no arguments.
                    LogUtils.LogError(tag, decode(74, 39, '\0').intern() + event);
                    LogUtils.LogError(tag, decode(113, 8, '\0').intern() + e.getLocalizedMessage());
                }

                try {
                    finalEvent.onEvent(payload, passedArgumentObjects.toArray());
                } catch (Throwable e) {
                    try {
                        // For logging only, the event name is cut to the text after the first
                        // separator. When there is no separator the name is used whole.
                        String shortEvent = event;
                        if(shortEvent.contains(separator)) {
                            shortEvent = shortEvent.substring(shortEvent.indexOf(separator)+1);
                        }
                        TraceLogger.logWithStack(
                                tag,
                                decode(121, 21, '\0').intern() + event,
                                decode(142, 6, '\0').intern() + shortEvent + decode(148, 1, '\0').intern(),
                                e
                        );

                        LogUtils.LogError(tag, decode(121, 21, '\0').intern() + shortEvent);
                        LogUtils.LogError(tag, decode(149, 8, '\0').intern(), e);
                    } catch (Exception ee) {}
                }
            }

            // Decodes a string from this receiver's embedded character table.
            private String decode(int offset, int length, char key) {
                char[] chars = new char[length];
                for (int index = 0; index < length; index++) {
                    // Each output char is the table char XORed with index times decodeKey,
                    // truncated to 16 bits by the cast, and with the per-call key. An offset plus
                    // length past the table end throws.
                    chars[index] = (char) (encodedChars[offset + index] ^ index * decodeKey ^ key);
                }
                return new String(chars);
            }
        };

        // The LocalEvent keeps its receiver and event name so that unregisterEvent can find both
        // later.
        finalEvent.setBroadcastReceiver(receiver);
        finalEvent.setEvent(event);

        LocalBroadcaster.getInstance(ctx).registerReceiver(receiver, new IntentFilter(event));

        // Counts how many receivers listen to each event. cacheObject copies this number as an
        // object's starting reference count.
        synchronized (AppUtils.class) {
            Integer receiverCount = receiverCounts.get(event);
            if(receiverCount == null) {
                receiverCount = 0;
            }

            receiverCounts.put(event, receiverCount + 1);
        }
    }

    /**
     * Unregisters the receiver stored on the LocalEvent and lowers its event's count. A count that
     * reaches zero stays in the map as zero and is not removed.
     */
    public static void unregisterEvent(Context ctx, LocalEvent event) {
        LocalBroadcaster.getInstance(ctx).unregisterReceiver(event.getBroadcastReceiver());

        synchronized (AppUtils.class) {
            Integer receiverCount = receiverCounts.get(event.getEvent());
            if (receiverCount != null) {
                receiverCounts.put(event.getEvent(), receiverCount - 1);
            }
        }
    }

    /**
     * Uses the same monitor as the blocks locked on AppUtils.class, so lookups see consistent
     * cache state. A null ID returns null.
     */
    private static synchronized Object getCachedObject(String id) {
        return id == null ? null : objectCache.get(id);
    }

    /**
     * Stores obj under a new random UUID and sets its reference count to the number of receivers
     * currently registered for eventName. If no receiver is registered, the count is null, and the
     * first receiver to see the ID removes it.
     */
    public static synchronized String cacheObject(Object obj, String eventName) {
        String id = UUID.randomUUID().toString();
        objectCache.put(id, obj);
        valueCounts.put(eventName + decode(0, 1, '\0').intern() + id, receiverCounts.get(eventName));

        return id;
    }

    /**
     * From Honeycomb on, tasks go to the shared thread pool so they run in parallel. Older
     * versions use the default execute, which has its own scheduling.
     */
    @TargetApi(Build.VERSION_CODES.CUPCAKE)
    public static void executeTask(AsyncTask<Object, Object, Object> task, Object... params) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
        } else {
            task.execute(params);
        }
    }

    /**
     * Returns the value of the named query parameter, or null when it is absent or parsing throws.
     * One decoded substring is replaced with another before the URL is handed to
     * UrlQuerySanitizer.
     */
    public static String getUrlParameter(String url, String name) {
        String target = null;
        try {
            url = url.replace(decode(1, 5, '\u4f62').intern(), decode(6, 1, '\0').intern());
            UrlQuerySanitizer sanitizer = new UrlQuerySanitizer(url);
            if(sanitizer.hasParameter(name)) {
                target = sanitizer.getValue(name);
            }
        } catch (Exception e) {
        }

        return target;
    }

    /**
     * Splits url on separator, which String.split treats as a regex, and ignores the text before
     * the first match. Each later piece is cut at a decoded delimiter and prefixed with separator
     * again. For example, "x;p1;p2" with ";" gives [";p1", ";p2"] when the delimiter does not
     * appear. On error, the entries collected so far are returned.
     */
    public static List<String> splitParams(String url, String separator) {
        List<String> parsed = new ArrayList<String>();

        try {
            String[] params = url.split(separator);

            for (int i = 1; i < params.length; i++) {
                String param = params[i].split(decode(7, 5, '\ue45c').intern())[0];
                parsed.add(separator + param);
            }
        } catch (Exception e) {
            TraceLogger.logError(
                    decode(12, 21, '\u3a5d').intern(),
                    decode(33, 14, '\u164d').intern() + separator + decode(47, 15, '\u6307').intern(),
                    e,
                    false
            );
        }

        return parsed;
    }

    /**
     * When the URL contains the marker, the text after its first occurrence is split into
     * parameters. Each parameter value is URL-decoded, and the first one that starts with either
     * decoded prefix is unwrapped again by recursion. If nothing qualifies, or an error occurs,
     * the input URL is returned unchanged.
     */
    private static String unwrapRedirect(String url) {
        if(url.contains(decode(62, 1, '\u1902').intern())) {
            try {
                String[] params = url.substring(url.indexOf(decode(62, 1, '\u1902').intern())+1)
                        .split(decode(6, 1, '\0').intern());

                for(String param : params) {
                    String[] subs = param.split(decode(63, 1, '\u843e').intern());
                    if(subs.length > 1) {
                        String innerUrl = URLDecoder.decode(subs[1], decode(64, 5, '\u0c26').intern());
                        if(innerUrl.startsWith(decode(69, 7, '\0').intern()) || innerUrl.startsWith(decode(
                                76, 8, '\uc132').intern())) {
                            return unwrapRedirect(innerUrl);
                        }
                    }
                }
            } catch (Exception e) {
                TraceLogger.logError(decode(12, 21, '\u3a5d').intern(),
                        decode(84, 29, '\u057d').intern() + url, e, false);
            }
        }

        return url;
    }

    /**
     * Removes characters matching a decoded regex, splits on a decoded delimiter, and finds the
     * first component where the two versions differ. That component is compared as an integer, so
     * components [1,10] against [1,9] give 1. When one version is a prefix of the other, the
     * longer one is greater, so [1,2,3] against [1,2] gives 1. Equal inputs give 0. A non-numeric
     * differing component throws NumberFormatException.
     */
    public static int compareVersions(String version1, String version2) {
        String[] v1 = version1.replaceAll(decode(113, 7, '\0').intern(), "").split(decode(120, 2, '\0').intern());
        String[] v2 = version2.replaceAll(decode(113, 7, '\0').intern(), "").split(decode(120, 2, '\0').intern());

        int i = 0;
        while(i < v1.length && i < v2.length && v1[i].equals(v2[i])) {
            i++;
        }

        if (i < v1.length && i < v2.length) {
            return Integer.signum(Integer.valueOf(v1[i]).compareTo(Integer.valueOf(v2[i])));
        } else {
            return Integer.signum(v1.length - v2.length);
        }
    }

    /**
     * Wall-clock time from Calendar, which changes when the device clock is set.
     */
    public static long currentTimeMillis() {
        return Calendar.getInstance().getTimeInMillis();
    }

    /**
     * Milliseconds since boot, including sleep, which is unaffected by clock changes and suits
     * measuring intervals.
     */
    public static long elapsedRealtime() {
        return SystemClock.elapsedRealtime();
    }

    /**
     * Removes the seven base meta keys and the two extra keys. Keys that are absent are ignored by
     * JSONObject.remove.
     */
    public static void removeMetaFields(JSONObject object) {
        List<String> keyList = buildKeyList();
        keyList.add(EventType.FIRST_EXTRA_META_KEY);
        keyList.add(EventType.SECOND_EXTRA_META_KEY);

        for (String metaKey : keyList) {
            object.remove(metaKey);
        }
    }

    /**
     * Copies the nine meta keys into a new object. For a missing key opt returns null, and
     * org.json's put with a null value removes the key, so absent source keys are also absent in
     * the copy.
     */
    public static JSONObject copyMetaFields(JSONObject source) {
        List<String> keyList = buildKeyList();
        keyList.add(EventType.FIRST_EXTRA_META_KEY);
        keyList.add(EventType.SECOND_EXTRA_META_KEY);

        JSONObject clone = new JSONObject();

        for (String metaKey : keyList) {
            try {
                clone.put(metaKey, source.opt(metaKey));
            } catch (JSONException e) {
            }
        }

        return clone;
    }

    /**
     * Checks only the seven base keys, not the two extra ones. optString gives an empty string for
     * a missing key, so only a non-empty value counts.
     */
    public static boolean hasAnyValue(JSONObject object) {
        for (String key : buildKeyList()) {
            if(!TextUtils.isEmpty(object.optString(key))) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns a new mutable list on each call, so callers can append the extra keys without
     * changing other callers' lists.
     */
    private static List<String> buildKeyList() {
        List<String> keyList = new ArrayList<String>();
        keyList.add(EventType.FIRST_META_KEY);
        keyList.add(EventType.SECOND_META_KEY);
        keyList.add(EventType.THIRD_META_KEY);
        keyList.add(EventType.FOURTH_META_KEY);
        keyList.add(EventType.FIFTH_META_KEY);
        keyList.add(EventType.SIXTH_META_KEY);
        keyList.add(EventType.SEVENTH_META_KEY);
        return keyList;
    }

    /**
     * App-private preferences file whose name comes from the decode table.
     */
    public static SharedPreferences getPrefs(Context ctx) {
        return ctx.getSharedPreferences(decode(122, 16, '\0').intern(), Context.MODE_PRIVATE);
    }

    /**
     * Builds a key by concatenating slices of an embedded token, a decoded character and slices of
     * the shared settings value. The slice positions are taken from the indexes table, partly
     * through nested lookups. It then computes a MAC over marker with two decoded characters
     * removed and returns the result Base64-encoded. Any failure, including a slice out of range,
     * is logged and returns null.
     */
    public static String computeHmac(String marker) {
        int[] indexes = {};
        char[] keyChars = {};
        String token = new String(keyChars);

        String cfg = TraceSettings.getSharedValue();
        String tokenSource = new StringBuilder().append(new String(new char[]{})).append(token).toString();
        String cfgSource = new StringBuilder().append(emptyString).append(cfg).toString();

        // The key is assembled from slices of the embedded token and the shared value
        int lastStart = indexes[12] - (indexes[7] - indexes[6] / 2) - 2;
        String key = new StringBuilder()
                .append(tokenSource.substring(indexes[indexes[3]], indexes[indexes[3]] + indexes[2]))
                .append(tokenSource.substring(indexes[indexes[14]], indexes[indexes[14]] + indexes[indexes[16]]))
                .append(tokenSource.substring(indexes[5] + indexes[indexes[17]],
                        indexes[5] + indexes[indexes[17]] + 4))
                .append(tokenSource.substring(indexes[indexes[13]], indexes[indexes[13]] + indexes[2]))
                .append(tokenSource.substring(indexes[indexes[4]], indexes[indexes[4]] + indexes[10]))
                .append(decode(158, 1, '\uf63b').intern())
                .append(cfgSource.substring(indexes[7] - (indexes[5] + indexes[indexes[17]]),
                        indexes[7] - (indexes[5] + indexes[indexes[17]]) + indexes[2] - indexes[1]))
                .append(cfgSource.substring(indexes[indexes[7] - 2],
                        indexes[indexes[7] - 2] + indexes[6] - indexes[5]))
                .append(cfgSource.substring(indexes[indexes[7] - 2] << 1,
                        (indexes[indexes[7] - 2] << 1) + indexes[16] - indexes[13]))
                .append(cfgSource.substring(indexes[12] - (indexes[7] - 2), indexes[12] - (indexes[7] - 2) + 1))
                .append(cfgSource.substring(lastStart, indexes[2] + lastStart))
                .toString();

        String result = null;
        try {
            Mac mac = Mac.getInstance(new String(new char[]{}));
            mac.init(new SecretKeySpec(key.getBytes(decode(64, 5, '\u0c26').intern()), mac.getAlgorithm()));

            byte[] rawHmac = mac.doFinal(marker.replaceAll(decode(159, 1, '\uf345').intern(), "")
                    .replaceAll(decode(160, 1, '\0').intern(), "").getBytes(decode(64, 5, '\u0c26').intern()));
            result = Base64.encode(rawHmac);
        } catch (Exception e) {
            LogUtils.LogError(decode(12, 21, '\u3a5d').intern(),
                    decode(161, 7, '\0').intern() + e.getLocalizedMessage());
        }

        return result;
    }

    /**
     * Base64-decodes cipherData, drops its first 16 bytes, and decrypts the rest with a key
     * derived from passPhrase and the hex salt. The derivation uses one iteration and a 256-bit
     * key length, and the IV is the first block-size bytes of the hex IV. The plaintext is decoded
     * as text. Any failure is logged and returns whatever the buffer holds, which is an empty
     * string because the buffer is appended only after a full read.
     */
    public static String decryptAes(
            String cipherData,
            String passPhrase,
            String stringIv,
            String stringSalt
    ) {
        byte[] encrypted = android.util.Base64.decode(cipherData.getBytes(), android.util.Base64.DEFAULT);
        encrypted = Arrays.copyOfRange(encrypted, 16, encrypted.length);

        InputStream inputStream = null;
        StringBuilder buffer = new StringBuilder();
        try {
            byte [] iv = hexToBytes(stringIv);
            byte[] salt = hexToBytes(stringSalt);

            String algorithm = decode(168, 20, '\u6cc2').intern();
            String keyAlgorithm = decode(188, 34, '\u5c94').intern();
            String provider = decode(222, 2, '\0').intern();

            Cipher cipher = Cipher.getInstance(algorithm);

            KeySpec keySpec = new PBEKeySpec(
                    passPhrase.toCharArray(),
                    salt,
                    1,
                    256
            );

            SecretKeyFactory factory = SecretKeyFactory.getInstance(
                    keyAlgorithm,
                    provider
            );

            cipher.init(
                    Cipher.DECRYPT_MODE,
                    factory.generateSecret(keySpec),
                    new IvParameterSpec(iv, 0, cipher.getBlockSize())
            );

            inputStream = new CipherInputStream(
                    new ByteArrayInputStream(encrypted),
                    cipher
            );
            // Reads the stream in 8 KB chunks until read returns -1, so plaintext of any length is
            // gathered into one byte array before text decoding.
            byte [] buf = new byte[8192];
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            int read = inputStream.read(buf);
            while (read >= 0) {
                bytes.write(buf, 0, read);
                read = inputStream.read(buf);
            }
            buffer.append(new String(bytes.toByteArray(), decode(64, 5, '\u0c26').intern()));
        } catch (Exception e) {
            TraceLogger.logError(decode(12, 21, '\u3a5d').intern(), decode(224, 23, '\0').intern(), e, false);
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {}
        }

        return buffer.toString();
    }

    /**
     * Turns each pair of hex digits into one byte, with the high nibble first, so "0a1f" gives
     * bytes 0x0a and 0x1f. The input must have even length, because an odd length reads past the
     * end on its last pair.
     */
    private static byte[] hexToBytes(String hex) {
        int length = hex.length();
        byte[] hexByte = new byte[length / 2];
        for(int k = 0; k < length; k += 2) {
            int iHex = Character.digit(hex.charAt(k), 16);
            int iHex2 = Character.digit(hex.charAt(k + 1), 16);
            hexByte[k / 2] = (byte) ((iHex << 4) + iHex2);
        }

        return hexByte;
    }

    /**
     * Collects fields of the object's class and of every superclass, because -1 is never equal to
     * the level counter, which starts at 0.
     */
    public static Field[] getAllFields(Object obj, boolean includeSuper) {
        return getFieldsUpTo(obj.getClass(), includeSuper, -1 /* No Limit */);
    }

    /**
     * Joins the class's declared fields with its public fields, which include inherited public
     * ones, so a field can appear more than once. With includeSuper the walk adds each
     * superclass's fields until the root or until limit levels have been added. A limit of 0 adds
     * no superclass fields.
     */
    private static Field[] getFieldsUpTo(Class clazz,
                                         boolean includeSuper,
                                         int limit) {
        Field[] result = clazz.getDeclaredFields();
        result = concatFields(result, clazz.getFields());
        if (includeSuper) {
            Class superClass = clazz.getSuperclass();
            int superLevel = 0;
            while(superClass != null && superLevel != limit) {
                Field[] superFields = superClass.getDeclaredFields();
                superFields = concatFields(superFields, superClass.getFields());
                result = concatFields(result, superFields);
                superClass = superClass.getSuperclass();
                superLevel++;
            }
        }
        return result;
    }

    /**
     * Returns a new array with all of fields1 followed by all of fields2. Neither input is
     * changed.
     */
    public static Field[] concatFields(Field[] fields1, Field[] fields2) {
        int len1 = fields1.length;
        int len2 = fields2.length;
        Field[] result = new Field[len1 + len2];

        System.arraycopy(fields1, 0, result, 0, len1);
        System.arraycopy(fields2, 0, result, len1, len2);

        return result;
    }

    /**
     * Fully decodes the URL, then tries five decoded regexes in order, each of which must match
     * the whole string. It returns capture group 1 of the first one that matches, or null.
     */
    public static String matchFirstGroup(String url) {
        if ((url == null)) {
            return null;
        }

        String unwrapped = decodeFully(url);

        String[] patterns = new String[] {
                decode(247, 65, '\u0eeb').intern(),
                decode(312, 34, '\udecf').intern(),
                decode(346, 32, '\u65a1').intern(),
                decode(378, 36, '\0').intern(),
                decode(414, 43, '\ua485').intern()
        };

        for(String regex : patterns) {
            Pattern p = Pattern.compile(regex);
            Matcher m = p.matcher(unwrapped);
            if(m.matches()) {
                return m.group(1);
            }
        }

        return null;
    }

    /**
     * Returns capture group 1 when the decoded regex matches the whole fully decoded URL, and null
     * otherwise or for null input.
     */
    public static String extractPatternGroup(String url) {
        if((url == null)) {
            return null;
        }
        String unwrapped = decodeFully(url);

        Pattern p = Pattern.compile(decode(457, 38, '\u1d81').intern());
        Matcher m = p.matcher(unwrapped);

        if(!m.matches()) {
            return null;
        }

        String group = m.group(1);

        return group;
    }

    /**
     * Takes the host from the unwrapped URL. If the URI does not parse, it tries again with the
     * text before the first of two decoded markers. It returns null when that fails, when neither
     * marker is present, or when the URI has no host.
     */
    public static String getHostFromUrl(String url) {
        String host = null;

        // Unwraps any redirect urls in the url
        url = unwrapRedirect(url);

        try {
            host = new URI(url).getHost();
        } catch (URISyntaxException e) {
            try {
                if(url.contains(decode(6, 1, '\0').intern())) {
                    String newURL = url.substring(0, url.indexOf(decode(6, 1, '\0').intern()));
                    host = new URI(newURL).getHost();
                } else if(url.contains(decode(62, 1, '\u1902').intern())) {
                    String newURL = url.substring(0, url.indexOf(decode(62, 1, '\u1902').intern()));
                    host = new URI(newURL).getHost();
                }
            } catch (URISyntaxException exx) {
                LogUtils.LogError(decode(12, 21, '\u3a5d').intern(),
                        decode(495, 29, '\ua3b2').intern() + url, exx);
            }
        }

        return host;
    }

    /**
     * URL-decodes repeatedly until the value stops changing, which handles multiple levels of
     * encoding. A value that reaches a fixed point is returned at once, and the replacement passes
     * below run only when decoding throws. In that case unwrapped keeps the last value that
     * decoded successfully, because the break comes before the assignment.
     */
    private static String decodeFully(String url) {
        String unwrapped = url;
        while(true) {
            String newVal = "";
            try {
                newVal = URLDecoder.decode(unwrapped, decode(64, 5, '\u0c26').intern());

                if (newVal.equals(unwrapped)) {
                    return newVal;
                }
            } catch (Exception e) {
                break;
            }
            unwrapped = newVal;
        }

        String currVal = unwrapped;

        String cur = decode(524, 3, '\0').intern();
        String rep = decode(527, 1, '\0').intern();

        // Each replacement repeats until nothing changes, because one pass of String.replace can
        // leave new occurrences formed by adjacent text.
        do {
            String nV = currVal.replace(cur, rep);
            if(nV.equals(currVal)) {
                break;
            }
            currVal = nV;
        } while(true);

        do {
            String nV = currVal.replace(decode(528, 3, '\ue3c7').intern(), decode(62, 1, '\u1902').intern());
            if(nV.equals(currVal)) {
                break;
            }
            currVal = nV;
        } while(true);

        do {
            String nV = currVal.replace(decode(531, 3, '\0').intern(), decode(63, 1, '\u843e').intern());
            if(nV.equals(currVal)) {
                break;
            }
            currVal = nV;
        } while(true);

        do {
            String nV = currVal.replace(decode(534, 3, '\ua552').intern(), decode(537, 1, '\0').intern());
            if(nV.equals(currVal)) {
                break;
            }
            currVal = nV;
        } while(true);

        return currVal;
    }

    /**
     * Posts the dialog to the main looper, so this can be called from any thread. The neutral
     * button only dismisses it.
     */
    public static void showDialog(final Context ctx, final String message) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new SafeRunnable() {
            // Key for this runnable's own decode table, separate from the outer class table.
            private final long decodeKey = 6644754591035900387L;
            private final char[] encodedChars = {};

            @Override
            public final void safeRun() {
                AlertDialog alertDialog = new AlertDialog.Builder(ctx).create();
                alertDialog.setTitle(decode(0, 14, '\0').intern());
                alertDialog.setMessage(message);
                alertDialog.setButton(
                        AlertDialog.BUTTON_NEUTRAL,
                        decode(14, 2, '\0').intern(),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });

                alertDialog.show();
            }

            // Decodes a string from this runnable's embedded character table.
            private String decode(int offset, int length, char key) {
                char[] chars = new char[length];
                for (int index = 0; index < length; index++) {
                    chars[index] = (char) (encodedChars[offset + index] ^ index * decodeKey ^ key);
                }
                return new String(chars);
            }
        });
    }

    /**
     * Passes a null instance, so only static String fields can be read. Reading an instance field
     * throws, and that field is skipped by the catch.
     */
    public static String getStringFieldOfClass(Class clazz, String valuePattern) {
        return searchStringFields(null, clazz, valuePattern);
    }

    public static String getStringFieldOfObject(Object object, String valuePattern) {
        return searchStringFields(object, object.getClass(), valuePattern);
    }

    /**
     * Checks only fields declared directly on clazz whose type is exactly String. It returns the
     * first non-null value that the pattern matches in full, or null. The pattern is compiled
     * again for each field, and errors on a field skip that field.
     */
    private static String searchStringFields(Object object, Class clazz, String valuePattern) {
        String iter = null;

        Field[] fields = clazz.getDeclaredFields();

        for (int i = 0; i < fields.length; i++) {
            if (fields[i].getType().equals(String.class)) {
                fields[i].setAccessible(true);
                try {
                    iter = (String) fields[i].get(object);

                    if (iter == null) {
                        continue;
                    }

                    Pattern p = Pattern.compile(valuePattern);
                    Matcher m = p.matcher(iter);

                    if(m.matches()) {
                        return iter;
                    }
                } catch (Exception e) {

                }
            }
        }

        return null;
    }

    /**
     * Matches fields whose type name starts with typeName, ignoring case. This matcher has no
     * definition, so getFieldsForDefinition returns only the fields declared on clazz and no skip
     * counting applies. It returns the first match, or null.
     */
    public static Field findFieldByTypeName(Class clazz, final String typeName) {
        FieldMatcher definitionMatcher = new FieldMatcher() {
            @Override
            public final boolean matches(Field field) {
                return field.getType().getName().toLowerCase().startsWith(typeName.toLowerCase());
            }
        };

        synchronized (AppUtils.class) {
            if(searchResults == null) {
                searchResults = new ArrayList<Field>();
            }

            searchResults.clear();
            collectMatchingFields(clazz, definitionMatcher, searchResults);

            if(!searchResults.isEmpty()) {
                return searchResults.get(0);
            }

            return null;
        }
    }

    /**
     * Searches the object's class for a public field assignable to fieldType. The 1 passed as the
     * include-modifiers argument is Modifier.PUBLIC. It returns the first match.
     */
    public static <T> Field findFieldOfType(Object object, Class<T> fieldType) {
        return findFieldWithOptions(
                object.getClass(),
                fieldType,
                0,
                true,
                0,
                1,
                false,
                0
        );
    }

    /**
     * Same search with a superclass limit of 8 and no required modifiers.
     */
    public static <T> Field findFieldOfTypeInClass(Class clazz, Class<T> fieldType) {
        return findFieldWithOptions(
                clazz,
                fieldType,
                0,
                true,
                8,
                0,
                false,
                0
        );
    }

    public static <T> Field findDeclaredFieldOfType(Class clazz, Class<T> fieldType) {
        return findFieldWithOptions(
                clazz,
                fieldType,
                0,
                true,
                0,
                0,
                false,
                0
        );
    }

    /**
     * Returns the match that comes after the first skip matches, so skip 2 gives the third
     * matching field.
     */
    public static <T> Field findFieldOfTypeSkipping(Class clazz, Class<T> fieldType, int skip) {
        return findFieldWithOptions(
                clazz,
                fieldType,
                skip,
                true,
                0,
                0,
                false,
                0
        );
    }

    /**
     * Fills the shared definition and searches with it. The lock must cover both steps, or a
     * concurrent call could reconfigure the definition in the middle of a search.
     */
    public static <T> Field findFieldWithOptions(
            Class clazz,
            Class<T> fieldType,
            int skip,
            boolean searchInSuper,
            int superLimit,
            int includeModifiers,
            boolean exactType,
            int excludeModifiers
    ) {
        synchronized (AppUtils.class) {
            if(fieldSearch == null) {
                fieldSearch = new FieldSearchDefinition();
            }

            fieldSearch.configure(
                    fieldType,
                    skip,
                    searchInSuper,
                    superLimit,
                    includeModifiers,
                    exactType,
                    excludeModifiers
            );

            return findFieldByDefinition(clazz, fieldSearch);
        }
    }

    /**
     * Returns the first field that def matches, or null. The shared scratch list is reused under
     * the lock.
     */
    public static Field findFieldByDefinition(Class clazz, FieldDefinition def) {
        synchronized (AppUtils.class) {
            if(searchResults == null) {
                searchResults = new ArrayList<Field>();
            }

            searchResults.clear();
            collectFieldsByDefinition(clazz, def, searchResults);

            if(!searchResults.isEmpty()) {
                return searchResults.get(0);
            }

            return null;
        }
    }

    /**
     * Returns every match in a new list that belongs to the caller.
     */
    public static List<Field> findAllFieldsByDefinition(Class clazz, FieldDefinition definition) {
        List<Field> resultFields = new ArrayList<Field>();

        collectFieldsByDefinition(clazz, definition, resultFields);

        return resultFields;
    }

    /**
     * Installing the definition resets the shared matcher's skip counter, so each search starts
     * counting skips from zero.
     */
    private static void collectFieldsByDefinition(Class clazz, FieldDefinition definition, List<Field> resultFields) {
        synchronized (AppUtils.class) {
            if(definitionMatcher == null) {
                definitionMatcher = new FieldMatcher();
            }

            definitionMatcher.setDefinition(definition);

            collectMatchingFields(clazz, definitionMatcher, resultFields);
        }
    }

    /**
     * Makes each match accessible so callers can read or write private fields. Fields are checked
     * in array order, and that order decides which match a skip count passes over.
     */
    private static void collectMatchingFields(Class clazz, FieldMatcher matcher, List<Field> resultFields) {
        Field[] declaredFields = getFieldsForDefinition(clazz, matcher.getDefinition());

        for (Field current : declaredFields) {
            if(matcher.matches(current)) {
                current.setAccessible(true);
                resultFields.add(current);
            }
        }
    }

    /**
     * Without a definition, or when the definition does not ask for superclasses, only the fields
     * declared on clazz are searched.
     */
    private static Field[] getFieldsForDefinition(Class clazz, FieldDefinition definition) {
        if(definition == null) {
            return clazz.getDeclaredFields();
        }

        if(definition.shouldSearchInSuperclass()) {
            return getFieldsUpTo(clazz,
                    definition.shouldSearchInSuperclass(),
                    definition.getSuperLevelLimit()
            );
        }

        return clazz.getDeclaredFields();
    }

    /**
     * Decides whether a field meets a definition. Required modifiers must all be present and
     * excluded modifiers all absent, ignored types are rejected, and the type must be equal or
     * assignable as the definition asks. After that, the first skipCount matches are rejected, one
     * per call, which makes the matcher stateful across one search.
     */
    static class FieldMatcher {
        private FieldDefinition definition;
        private int skipCount;

        private FieldMatcher() {
        }

        public final void setDefinition(FieldDefinition definition) {
            this.definition = definition;
            // Resetting the counter here is what lets one matcher instance be reused between
            // searches.
            this.skipCount = this.definition.getSkipFields();
        }

        public final FieldDefinition getDefinition() {
            return definition;
        }

        public boolean matches(Field field) {
            if(definition == null) {
                return false;
            }

            if((field.getModifiers() & definition.getModifiersToInclude())
                    != definition.getModifiersToInclude()) {
                return false;
            }

            if((field.getModifiers() & definition.getModifiersToExclude()) != 0) {
                return false;
            }

            if(definition.getTypesToIgnore().contains(field.getType())) {
                return false;
            }

            if (definition.shouldSearchForExactType()) {
                if (!field.getType().equals(definition.getTypeToFind())) {
                    return false;
                }
            } else {
                if (!definition.getTypeToFind().isAssignableFrom(field.getType())) {
                    return false;
                }
            }

            // Once the counter has reached zero, every later match is accepted, so collecting all
            // fields returns everything after the skipped ones.
            if(skipCount == 0) {
                return true;
            }

            skipCount--;

            return false;
        }
    }

	// Decodes a string from the embedded character table.
	private static String decode(int offset, int length, char key) {
		char[] chars = new char[length];
		for (int index = 0; index < length; index++) {
			chars[index] = (char) (encodedChars[offset + index] ^ index * decodeKey ^ key);
		}
		return new String(chars);
	}

	/**
	 * Gives callers a builder for definitions to pass to findFieldByDefinition or
	 * findAllFieldsByDefinition.
	 */
	public static FieldDefinitionBuilder newFieldDefinitionBuilder() {
		return new FieldSearchDefinition.FieldDefinitionBuilderImpl();
	}

	/**
	 * A single shared Rect is reused to avoid an allocation per call. Its hit-rect contents are
	 * overwritten by getGlobalVisibleRect, whose return value is the result.
	 */
	private static Rect hitRect = new Rect();
	public static boolean isViewVisible(View v) {
		v.getHitRect(hitRect);
		return v.getGlobalVisibleRect(hitRect);
	}

	/**
	 * Newer SDKs keep view listeners in a separate holder object, so the field is searched there
	 * when one exists and on View otherwise. The field is cached from whichever class the first
	 * successful lookup used. Any failure returns null.
	 */
	public static OnClickListener getClickListener(View v) {
		try {
			Class srchClass = View.class;
			Object toLook = v;

			Object listenerInfo = getListenerInfo(v);
			if(listenerInfo != null) {
				toLook = listenerInfo;
				srchClass = listenerInfo.getClass();
			}

			synchronized (AppUtils.class) {
				if (onClickListenerField == null) {
					onClickListenerField = srchClass.getDeclaredField(decode(
							538, 16, '\u78f3').intern());
					onClickListenerField.setAccessible(true);
				}
			}

			return (OnClickListener) onClickListenerField.get(toLook);
		} catch (Exception e) {

			return null;
		}
	}

	/**
	 * Follows the same lookup as getClickListener, with its own cached field.
	 */
	public static OnTouchListener getTouchListener(View v) {
		try {
			Class srchClass = View.class;
			Object toLook = v;

			Object listenerInfo = getListenerInfo(v);
			if(listenerInfo != null) {
				toLook = listenerInfo;
				srchClass = listenerInfo.getClass();
			}

			synchronized (AppUtils.class) {
				if (onTouchListenerField == null) {
					onTouchListenerField = srchClass.getDeclaredField(decode(
							554, 16, '\ua961').intern());
					onTouchListenerField.setAccessible(true);
				}
			}

			return (OnTouchListener) onTouchListenerField.get(toLook);
		} catch (Exception e) {

			return null;
		}
	}

	/**
	 * Only on versions after Ice Cream Sandwich is the listener holder read from View through a
	 * cached field. Otherwise, or on failure, it returns null.
	 */
	private static Object getListenerInfo(View v) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            try {
	            synchronized (AppUtils.class) {
                	if (listenerInfoField == null) {
                		listenerInfoField = View.class.getDeclaredField(decode(
									570, 13, '\udd32').intern());
	                	listenerInfoField.setAccessible(true);
	                }
            	}

                return listenerInfoField.get(v);
            } catch (Exception e) {

            }
        }

        return null;
	}

	/**
	 * Chains the new listener onto an existing one. A view with no listener, or one already
	 * chained, is left unchanged, which stops repeated calls from nesting chains.
	 */
	public static void wrapClickListener(View view, OnClickListener listener) {
		OnClickListener currListener = getClickListener(view);
		if(currListener != null && !(currListener instanceof ChainedClickListener)) {
			view.setOnClickListener(new ChainedClickListener(currListener, listener));
		}
	}

	public static void wrapTouchListener(View view, OnTouchListener listener) {
		OnTouchListener currListener = getTouchListener(view);
		if(currListener != null && !(currListener instanceof ChainedTouchListener)) {
			view.setOnTouchListener(new ChainedTouchListener(currListener, listener));
		}
	}

	/**
	 * Searches the runtime class of the view, so subclasses of the video view are handled as well.
	 */
	public static void wrapViewCompletion(View view, OnCompletionListener onCompletionListener) {
		Class videoViewClazz = view.getClass();
		wrapCompletionField(videoViewClazz, view, onCompletionListener);
	}

	public static void wrapPlayerCompletion(MediaPlayer player, OnCompletionListener onCompletionListener) {
		Class playerClass = MediaPlayer.class;
		wrapCompletionField(playerClass, player, onCompletionListener);
	}

	/**
	 * Finds the first completion-listener field, passing Modifier.FINAL as the include-modifiers
	 * argument, and replaces the current listener with a chain of the current and new listeners. A
	 * null current listener, or one already chained, is left alone. Failures are logged and not
	 * thrown.
	 */
	private static void wrapCompletionField(Class c, Object videoView, OnCompletionListener onCompletionListener) {
		try {
			Field onCompletionField = findFieldWithOptions(
					c,
					MediaPlayer.OnCompletionListener.class,
					0,
					true,
					0,
					Modifier.FINAL,
					false,
					0
			);

			if (onCompletionField != null) {
				Object currListenerObj = onCompletionField.get(videoView);
				if (currListenerObj != null) {
					if (currListenerObj instanceof ListenerChain)
						return;

					onCompletionField.set(videoView, new ListenerChain(
							(OnCompletionListener) currListenerObj,
							onCompletionListener
					));
				}
			}
		} catch (Exception e) {
			TraceLogger.logError(decode(12, 21, '\u3a5d').intern(), decode(
					583, 41, '\0').intern(), e, false);
		}
	}

	/**
	 * Searches VideoView's fields whatever the runtime class of view is. It chains only when a
	 * listener is set and is not already a chain, and failures are logged.
	 */
	public static void wrapPreparedListener(View view, OnPreparedListener onPreparedListener) {
		Class videoViewClazz = VideoView.class;

		try {
			Field field = findFieldByDefinition(videoViewClazz, new FieldSearchDefinition.FieldDefinitionBuilderImpl()
					.setTypeToFind(MediaPlayer.OnPreparedListener.class)
					.build());
			if(field == null) {
				return;
			}

			Object currListenerObj = field.get(view);
			if(currListenerObj == null) {
				return;
			}

			if(!(currListenerObj instanceof PreparedListenerChain)) {
				field.set(view, new PreparedListenerChain(
					(OnPreparedListener) currListenerObj,
					onPreparedListener
				));
			}
		} catch (Exception e) {
			TraceLogger.logError(decode(12, 21, '\u3a5d').intern(), decode(
					624, 39, '\u438f').intern(), e, false);
		}
	}

	/**
	 * Reads the list's scroll listener through the cached reflected field. It returns null when
	 * the field is unavailable or cannot be read.
	 */
	public static OnScrollListener getScrollListener(AbsListView absListView) {
		try {
			Field field = getAbsListScrollField();
			if(field != null) {
				return (OnScrollListener) field.get(absListView);
			}
		} catch (Exception e) {

		}
		return null;
	}

	/**
	 * Looks up and caches the field on first use. While the lookup keeps failing it returns null
	 * and tries again on the next call.
	 */
	public static Field getAbsListScrollField() {
		try {
			synchronized (AppUtils.class) {
				if (absListScrollListenerField == null) {
					absListScrollListenerField = AbsListView.class
							.getDeclaredField(decode(663, 17, '\u08eb').intern());
					absListScrollListenerField.setAccessible(true);
				}
			}

			return absListScrollListenerField;
		} catch (Exception e) {

			return null;
		}
	}

	private static final String emptyString = new String(new char[]{});

	private static long decodeKey;
	private static char[] encodedChars = null;

	static {
		try {
			decodeKey = -3625373280604731216L;
			encodedChars = new char[680];
			ByteBuffer.wrap("".getBytes("ISO-8859-1"))
				.asCharBuffer()
				.get(encodedChars, 0, 680);
		} catch(Throwable t) {
			throw new RuntimeException(t);
		}
	}

	/**
	 * Maps a cached object's ID to the object. Entries are removed when the last receiver consumes
	 * them.
	 */
	private static Map<String, Object> objectCache = new HashMap<String, Object>();
	/**
	 * Maps an event name to the number of its registered receivers.
	 */
	private static Map<String, Integer> receiverCounts = new HashMap<String, Integer>();
	/**
	 * Maps an event name, a separator and an ID to the number of receivers still expected to
	 * consume that cached object.
	 */
	private static Map<String, Integer> valueCounts = new HashMap<String, Integer>();

}
