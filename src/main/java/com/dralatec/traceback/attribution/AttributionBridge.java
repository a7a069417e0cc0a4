package com.dralatec.traceback.attribution;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.kochava.base.AttributionListener;
import com.kochava.base.AttributionUpdateListener;
import com.kochava.base.Tracker;
import com.dralatec.traceback.LogUtils;
import com.dralatec.traceback.ObjectField;
import com.dralatec.traceback.ObjectFieldChecker;
import com.dralatec.traceback.integrations.smaato.CipherMixer;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A bridge to an attribution SDK.  Concrete instances of this class enable
 * reporting installation data from an attribution tracking platform.
 */
public abstract class AttributionBridge implements AttributionSource
{

    //
    // Constants
    //
    private static final int MAX_ATTEMPTS = 5;
    private static final long RETRY_DELAY_MS = 5000L;

    // lookup data for decodeText
    private static char[] sCharTable = {};
    private static boolean sUseByteIndices = true;
    private static boolean sUseCharIndices = true;
    private static int sCharShift = 165;

    //
    // Instance Variables
    //
    boolean enabled = true;
    int attempts = 0;


    //
    // Getters and Setters
    //

    /**
     * Factory method for creating an {@link AttributionBridge} instance best
     * suited to the given device running this app.
     *
     * @return a new instance of a concrete sub class
     */
    public static AttributionBridge create()
    {
        if (Prode.isEnabled()) {
            return new KochavaBridge();
        }
        return new ReflectionBridge();
    }


    //
    // private/protected Methods
    //

    /**
     * @return the class of the attribution listener
     */
    protected abstract Class findPrimaryClass() throws ClassNotFoundException;

    /**
     * @return the class of the attribution update listener
     */
    protected abstract Class findSecondaryClass() throws ClassNotFoundException;

    /**
     * @return <code>true</code> if the class designated as the attribution
     * listener is available at runtime.
     */
    final boolean hasPrimaryClass()
    {
        try
        {
            this.findPrimaryClass();
            return true;
        } catch (final ClassNotFoundException e)
        {
            return false;
        }
    }

    /**
     * @return <code>true</code> if the class designated as the attribution
     * update listener is available at runtime.
     */
    final boolean hasSecondaryClass()
    {
        try
        {
            this.findSecondaryClass();
            return true;
        } catch (final ClassNotFoundException e)
        {
            return false;
        }
    }

    /**
     * Retrieves the device id of the attribution SDK.
     *
     * @return the device id or null if not available
     */
    private static String fetchDeviceId()
    {
        try
        {
            return Tracker.getDeviceId();
        } catch (final Throwable e)
        {
            LogUtils.LogError(AttributionBridge.decodeText(null, "", null, 127).intern(),
                    AttributionBridge.decodeText(null, "", null, 127).intern(), e);
        }
        return null;
    }

    /**
     * Reports the attribution data.
     *
     * @param callback callback to report back attribution
     */
    static void reportAttribution(final AttributionCallback callback)
    {
        final String attribution = Tracker.getAttribution();
        if (null != attribution)
        {
            final Map<String, String> dataMap = new HashMap<String, String>();

            dataMap.put(AttributionBridge.decodeText(null, "", null, 127).intern(), attribution);

            callback.onAttribution(AttributionBridge.decodeText(null, "", null, 127).intern(), dataMap, AttributionBridge.fetchDeviceId());
        }

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void start(final Context context, final AttributionCallback callback)
    {
        final Handler handler = new Handler(Looper.getMainLooper());

        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                pollAttribution(callback);
            }
        });

    }

    /**
     * Installs the listener wrappers, reports the current attribution and
     * schedules another attempt while enabled and below the attempt limit.
     *
     * @param callback callback to report back attribution
     */
    private void pollAttribution(final AttributionCallback callback)
    {
        try
        {
            new Handler().post(new Runnable()
            {
                @Override
                public void run()
                {
                    installListeners(callback);
                }
            });
            AttributionBridge.reportAttribution(callback);
            synchronized (AttributionBridge.class)
            {
                this.attempts++;
                if (this.enabled && this.attempts < MAX_ATTEMPTS)
                {
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            pollAttribution(callback);
                        }
                    }, RETRY_DELAY_MS);
                }
            }
        } catch (final Throwable e)
        {
            synchronized (AttributionBridge.class)
            {
                this.enabled = false;
            }
        }
    }

    /**
     * Replaces the listener held by the tracker with a wrapper that reports
     * attribution data to the callback.
     *
     * @param callback callback to report back attribution
     */
    private void installListeners(final AttributionCallback callback)
    {
        try
        {
            final Field instanceField = AppUtils.findFieldOfTypeInClass(Tracker.class, Tracker.class);
            instanceField.setAccessible(true);
            final Object tracker = instanceField.get(null);
            final List<String> packages = Arrays.asList(new String[]{AttributionBridge.decodeText(null, "", null, 127).intern()});
            final ObjectFieldChecker descendFilter = new ObjectFieldChecker()
            {
                @Override
                public boolean isMatch(final Field field, final Object currentObject, final Object value)
                {
                    return !field.getType().isPrimitive();
                }
            };
            if (this.hasSecondaryClass())
            {
                final ObjectField field = AgentCore.getInstance().findField(tracker, new ObjectFieldChecker()
                {
                    @Override
                    public boolean isMatch(final Field field, final Object currentObject, final Object value)
                    {
                        try
                        {
                            return findSecondaryClass().isAssignableFrom(field.getType());
                        } catch (final ClassNotFoundException e)
                        {
                            return false;
                        }
                    }
                }, descendFilter, packages, 4, false);
                if (field != null)
                {
                    final AttributionUpdateListener value = (AttributionUpdateListener) field.getValue();
                    if (!(value instanceof UpdateListenerWrapper))
                    {
                        field.setValue(new UpdateListenerWrapper(value, callback));
                    }
                }
                return;
            }
            if (!this.hasPrimaryClass())
            {
                return;
            }
            final ObjectField field = AgentCore.getInstance().findField(tracker, new ObjectFieldChecker()
            {
                @Override
                public boolean isMatch(final Field field, final Object currentObject, final Object value)
                {
                    try
                    {
                        return findPrimaryClass().isAssignableFrom(field.getType());
                    } catch (final ClassNotFoundException e)
                    {
                        return false;
                    }
                }
            }, descendFilter, packages, 4, false);
            if (field == null)
            {
                return;
            }
            final AttributionListener value = (AttributionListener) field.getValue();
            if (value instanceof ListenerWrapper)
            {
                return;
            }
            field.setValue(new ListenerWrapper(value, callback));
        } catch (final Throwable e)
        {
            TraceLogger.logWithDetails(AttributionBridge.decodeText(null, "", null, 127).intern(),
                    AttributionBridge.decodeText(null, "", null, 127).intern(),
                    AttributionBridge.decodeText(null, "", null, 127).intern(), e, null);
        }
    }

    /**
     * Decodes a string from the lookup table.
     *
     * @param indices table indices, used when neither bytes nor chars are used
     * @param bytes   table indices encoded as bytes
     * @param chars   table indices encoded as chars
     * @param offset  offset applied to each index
     * @return the decoded string
     */
    static String decodeText(final int[] indices, final String bytes, final String chars, final int offset)
    {
        final char[] charIndices = chars != null ? chars.toCharArray() : null;
        byte[] byteIndices = null;

        if (bytes != null)
        {
            try
            {
                byteIndices = bytes.getBytes("");
            } catch (final UnsupportedEncodingException e)
            {
                throw AttributionBridge.<RuntimeException>sneakyThrow(e);
            }
        }

        if (sUseByteIndices)
        {
            final int length = byteIndices.length;
            final char[] result = new char[length];

            for (int i = 0; i < length; i++)
            {
                result[i] = (char) (sCharTable[byteIndices[length - 1 - i] + offset] - sCharShift);
            }
            return new String(result);
        }

        if (sUseCharIndices)
        {
            final int length = charIndices.length;
            final char[] result = new char[length];

            for (int i = 0; i < length; i++)
            {
                result[i] = (char) (sCharTable[charIndices[length - 1 - i] - offset] - sCharShift);
            }
            return new String(result);
        }

        final int length = indices.length;
        final char[] result = new char[length];

        for (int i = 0; i < length; i++)
        {
            result[i] = (char) (sCharTable[indices[length - 1 - i] - offset] - sCharShift);
        }
        return new String(result);
    }

    /**
     * Rethrows the given throwable unchanged, even if it is checked.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T
    {
        throw (T) thrown;
    }


    //
    // Internal Classes
    //

    /**
     * Listener used to obtain attribution data and provide it to the callback
     * <p/>
     * This class just wraps the actual listener that it serves, forwarding the
     * call to it, then reporting the attribution data to the given callback.
     */
    final class ListenerWrapper implements AttributionListener
    {

        //
        // Instance Variables
        //
        private static final long K_DECODE_KEY = 8091993443187000142L;
        private final char[] mCharTable = {};
        private AttributionListener listener;
        private AttributionCallback callback;

        //
        // Constructor(s)
        //

        /**
         * Constructor
         *
         * @param listenerImplentation the actual listener that we are
         *                             wrapping
         */
        ListenerWrapper(final AttributionListener listenerImplentation, final AttributionCallback callback)
        {
            this.listener = listenerImplentation;
            this.callback = callback;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public final void onAttributionReceived(final String attribution)
        {
            try
            {
                AttributionBridge.reportAttribution(this.callback);
            } catch (final Throwable e)
            {
                TraceLogger.logError(this.decodeText(0, 23, '\0').intern(), this.decodeText(23, 30, '\ud94d').intern(), e, false);
            }

            if (this.listener != null)
            {
                this.listener.onAttributionReceived(attribution);
            }
        }

        /**
         * Decodes a string from the lookup table.
         *
         * @param start  first table index
         * @param length number of characters
         * @param mask   character mask
         * @return the decoded string
         */
        private String decodeText(final int start, final int length, final char mask)
        {
            final char[] result = new char[length];

            for (int i = 0; i < length; i++)
            {
                result[i] = (char) (mCharTable[start + i] ^ i * K_DECODE_KEY ^ mask);
            }
            return new String(result);
        }

    }

    /**
     * Listener used to obtain attribution data and provide it to the callback
     * <p/>
     * This class just wraps the actual listener that it serves, forwarding the
     * call to it, then reporting the attribution data to the given callback.
     */
    final class UpdateListenerWrapper implements AttributionUpdateListener
    {

        //
        // Instance Variables
        //
        private static final int K_CHAR_SHIFT = 180;
        private static final boolean K_USE_BYTE_INDICES = true;
        private static final boolean K_USE_CHAR_INDICES = true;
        private final char[] mCharTable = {};
        private AttributionUpdateListener listener;
        private AttributionCallback callback;

        //
        // Constructor(s)
        //

        /**
         * Constructor
         *
         * @param listenerImplentation the actual listener that we are
         *                             wrapping
         */
        UpdateListenerWrapper(final AttributionUpdateListener listenerImplentation, final AttributionCallback callback)
        {
            this.listener = listenerImplentation;
            this.callback = callback;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public final void onAttributionUpdated(final String data)
        {
            try
            {
                AttributionBridge.reportAttribution(this.callback);
            } catch (final Throwable e)
            {
                TraceLogger.logError(this.decodeText(null, "", null, 127).intern(), this.decodeText(null, "", null, 127).intern(),
                        e, false);
            }

            if (this.listener != null)
            {
                this.listener.onAttributionUpdated(data);
            }
        }

        /**
         * Decodes a string from the lookup table.
         *
         * @param indices table indices, used when neither bytes nor chars are used
         * @param bytes   table indices encoded as bytes
         * @param chars   table indices encoded as chars
         * @param offset  offset applied to each index
         * @return the decoded string
         */
        private String decodeText(final int[] indices, final String bytes, final String chars,
                                  final int offset)
        {
            final char[] charIndices = chars != null ? chars.toCharArray() : null;
            byte[] byteIndices = null;

            if (bytes != null)
            {
                try
                {
                    byteIndices = bytes.getBytes("");
                } catch (final UnsupportedEncodingException e)
                {
                    throw AttributionBridge.<RuntimeException>sneakyThrow(e);
                }
            }

            if (K_USE_BYTE_INDICES)
            {
                final int length = byteIndices.length;
                final char[] result = new char[length];

                for (int i = 0; i < length; i++)
                {
                    result[i] = (char) (mCharTable[byteIndices[length - 1 - i] + offset] - K_CHAR_SHIFT);
                }
                return new String(result);
            }

            if (K_USE_CHAR_INDICES)
            {
                final int length = charIndices.length;
                final char[] result = new char[length];

                for (int i = 0; i < length; i++)
                {
                    result[i] = (char) (mCharTable[charIndices[length - 1 - i] - offset] - K_CHAR_SHIFT);
                }
                return new String(result);
            }

            final int length = indices.length;
            final char[] result = new char[length];

            for (int i = 0; i < length; i++)
            {
                result[i] = (char) (mCharTable[indices[length - 1 - i] - offset] - K_CHAR_SHIFT);
            }
            return new String(result);
        }

    }

    /**
     * A default implementation of the class that looks up the listener
     * classes by name
     */
    static class ReflectionBridge extends AttributionBridge
    {

        //
        // Constants
        //
        private static char sSalt = 0x15c2;


        /**
         * Default Constructor
         */
        private ReflectionBridge()
        {
            super();
        }


        /**
         * {@inheritDoc}
         *
         * @see com.dralatec.traceback.attribution.AttributionBridge#findPrimaryClass()
         */
        @Override
        protected Class findPrimaryClass()
                throws ClassNotFoundException
        {
            return Class.forName(ReflectionBridge.decodeText('\0', "", "", 0, "").intern());
        }

        /**
         * {@inheritDoc}
         *
         * @see com.dralatec.traceback.attribution.AttributionBridge#findSecondaryClass()
         */
        @Override
        protected Class findSecondaryClass()
                throws ClassNotFoundException
        {
            return Class.forName(ReflectionBridge.decodeText('\uc7d5', "", "", 0, "").intern());
        }


        /**
         * Decodes a class name.
         *
         * @param stateMask   value xor-ed into the first state character
         * @param keySource   characters of the key
         * @param data        encoded characters
         * @param keyShift    value added to the third key character
         * @param stateSource characters of the initial state
         * @return the decoded string
         */
        private static String decodeText(final char stateMask, final String keySource, final String data,
                                         final int keyShift, final String stateSource)
        {
            final char[] stateChars = stateSource != null ? stateSource.toCharArray() : null;
            final char[] dataChars = data != null ? data.toCharArray() : null;
            final char[] keyChars = keySource != null ? keySource.toCharArray() : null;

            final char[] state = stateChars.clone();
            final char[] key = keyChars.clone();
            state[0] ^= stateMask;
            key[2] += (char) keyShift;

            final int length = dataChars.length;
            final char[] result = new char[length];
            for (int i = 0; i < length; i++)
            {
                CipherMixer.mix(state, key, i);

                result[i] = (char) (dataChars[i] ^ state[(i + 3) % 4] ^ sSalt);
            }
            return new String(result);
        }
    }


    /**
     * Implementation that uses the listener classes directly
     */
    static final class KochavaBridge extends ReflectionBridge
    {
        private KochavaBridge()
        {
            super();
        }

        @Override
        protected final Class findPrimaryClass()
                throws ClassNotFoundException
        {
            return AttributionListener.class;
        }

        @Override
        protected final Class findSecondaryClass()
                throws ClassNotFoundException
        {
            return AttributionUpdateListener.class;
        }
    }

}
