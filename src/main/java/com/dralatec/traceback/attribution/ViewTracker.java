package com.dralatec.traceback.attribution;

import android.os.Build;
import android.view.View;

import com.dralatec.traceback.LogUtils;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public final class ViewTracker {
    static int tempo;
    static int beat;

    List<View> views = new ArrayList<View>();
    List<ViewListener> listeners = new ArrayList<ViewListener>();

    static {
        tempo = 0;
        beat = 1;
        int i = beat + 41;
        tempo = i % 128;
        if (i % 2 != 0) {
            int length = ((Object[]) null).length;
        }
    }

    public interface ViewListener {
        void onViewAdded(View view);
        void onViewRemoved(View view);
    }

    // Registers a frame listener that compares the tracked views with the current window views.
    void startTracking() {
        ArrayList<View> snapshot = new ArrayList<View>(views);
        AgentCore.getInstance().addFrameListener(new FrameUpdater(this, snapshot));
        int i = tempo + 41;
        beat = i % 128;
        if (i % 2 == 0) {
            ((ViewTracker) null).hashCode();
        }
    }

    void notifyViewAdded(View view) {
        int i = beat + 57;
        tempo = i % 128;
        Iterator<ViewListener> iterator = listeners.iterator();
        while (iterator.hasNext()) {
            int j = beat + 51;
            tempo = j % 128;
            iterator.next().onViewAdded(view);
        }
    }

    void notifyViewRemoved(View view) {
        Iterator<ViewListener> iterator = listeners.iterator();
        int i = beat + 103;
        tempo = i % 128;
        while (iterator.hasNext()) {
            int j = beat + 63;
            tempo = j % 128;
            iterator.next().onViewRemoved(view);
            if (j % 2 != 0) {
                int length = ((Object[]) null).length;
            }
        }
    }

    private static Class globalClass = null;
    private static Object globalInstance = null;
    private static Field viewsField = null;
    private static char[] ALPHABET = {};

    // Reads the root views held by the window manager through reflection.
    static List<View> getWindowViews() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                int i = beat + 83;
                tempo = i % 128;

                if ((globalClass == null) || (globalInstance == null)) {
                    globalClass = Class.forName(decodeString(new int[]{}, false, "").intern());
                    globalInstance = globalClass.getMethod(decodeString(new int[]{}, true, "").intern())
                            .invoke(null);
                }

                List<View> list = readViewList(globalClass, globalInstance);
                int i2 = beat + 1;
                tempo = i2 % 128;

                return list;
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                int i2 = beat + 1;
                tempo = i2 % 128;
                if (i2 % 2 != 0) {
                    ((ViewTracker) null).hashCode();
                }

                if ((globalClass == null) || (globalInstance == null)) {
                    globalClass = Class.forName(decodeString(new int[]{}, true, "").intern());
                    globalInstance = globalClass.getMethod(decodeString(new int[]{}, true, "").intern())
                            .invoke(null);
                }

                return readViewList(globalClass, globalInstance);
            }
        } catch (Throwable e) {
            LogUtils.LogDebug(decodeString(new int[]{}, true, "").intern(),
                    decodeString(new int[]{}, false, "").intern() + e.getLocalizedMessage());
        }

        return new ArrayList<View>();
    }

    private static List<View> readViewList(Class windowManager, Object windowManagerInstance) throws Exception {
        List<View> result;

        if (viewsField == null) {
            viewsField = windowManager.getDeclaredField(decodeString(new int[]{}, false, "").intern());
            viewsField.setAccessible(true);
        }

        Object obj = viewsField.get(windowManagerInstance);

        if (obj instanceof List) {
            int i = tempo + 17;
            beat = i % 128;
            if (i % 2 == 0) {
                result = (List) viewsField.get(windowManagerInstance);
                int length = ((Object[]) null).length;
                return result;
            }
            result = (List) viewsField.get(windowManagerInstance);

            return result;
        } else if (obj instanceof View[]) {
            int j = beat + 65;
            tempo = j % 128;
            View[] s_ = (View[]) viewsField.get(windowManagerInstance);

            result = Arrays.asList(s_);

            return result ;
        }

        result  = new ArrayList<View>();

        return result;
    }

    private static String decodeString(int[] index, boolean trackCounter, String input) {
        try {
            return decodeChecked(index, trackCounter, input);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String decodeChecked(int[] index,
            boolean trackCounter,
            String input) throws UnsupportedEncodingException {
        int entry = beat + 25;
        tempo = entry % 128;
        byte[] decoded;

        if(input != null) {
        	int j = beat + 9;
            tempo = j % 128;
            decoded = input.getBytes("");
        } else {
            decoded = null;
        }

        int start = index[0];
        int range = index[1];
        int seed = index[2];
        int shift = index[3];

        final char[] array = ALPHABET;
        char[] slice = new char[range];

        System.arraycopy(array, start, slice, 0, range);
        char[] result = slice;

        if(decoded != null) {
        	int j = tempo + 57;
            beat = j % 128;

            char previous;
        	int i;

            if (j % 2 == 0) {
                result = new char[range];
                previous = '\u0001';
                i = 1;
            } else {
                result = new char[range];
                previous = '\0';
                i = 0;
            }

        	for(; i < range; i++) {
        		if(decoded[i] != 1) {
        			result[i] = (char)((slice[i] << 1) - previous);
        		} else {
        			result[i] = (char)((slice[i] << 1) + 1 - previous);
        		}

                previous = result[i];
            }
        }

        if(shift > 0) {
            char[] buffer = new char[range];

            System.arraycopy(result, 0, buffer, 0, range);

            System.arraycopy(buffer, 0, result, range - shift, shift);
            System.arraycopy(buffer, shift, result, 0, range - shift);
        }

        if(trackCounter) {
            char[] buffer = new char[range];
            int i = 0;

            for(; i < range; i++) {
                buffer[i] = result[range - i - 1];
            }

            int counter = beat + 45;
            tempo = counter % 128;

            result = buffer;
        }

        if (seed > 0) {
            int counter = tempo + 73;
            beat = counter % 128;

            for (int i = 0; i < range; i++) {
                result[i] -= index[2];
            }
        }

        return new String(result);
    }
}
