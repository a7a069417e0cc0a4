/*
 * Owns a hidden WebView with JavaScript enabled and a Java object exposed to its pages, and lets
 * other code call page functions asynchronously. The WebView is created by a task posted to the
 * main looper, so webView stays null until that task runs. dispatchJs formats a function call, and
 * EvaluateRunnable registers the callback in callbacks and loads the wrapped script. Results come
 * back keyed by that id, and CallbackRunnable removes the matching callback from callbacks.
 * destroy tears the WebView down and clears the field.
 */
package com.dralatec.traceback.attribution;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.dralatec.traceback.JsCallback;
import com.dralatec.traceback.SafeRunnable;

import java.util.HashMap;

public final class JsBridge {
    String initError;
    WebView webView;
    /**
     * Pending callbacks keyed by the random id of each evaluation: EvaluateRunnable fills it and
     * CallbackRunnable drains it. It is a plain HashMap with no locking of its own.
     */
    HashMap<String, JsCallback> callbacks = new HashMap<>();
    private Handler mainHandler;

    public JsBridge(final Context context) {
        // The handler is assigned under the same lock that getHandler takes, so another thread
        // calling runOnMainThread sees it once this block ends.
        synchronized (this) {
            mainHandler = new Handler(Looper.getMainLooper());
            // WebView construction is posted to the main looper rather than done here, so the
            // constructor can be called from any thread.
            mainHandler.post(new SafeRunnable() {
                @Override
                public final void safeRun() {
                    webView = createWebView(context);
                }
            });
        }
    }

    private WebView createWebView(Context context) {
        WebView view;
        try {
            view = new WebView(context);
        } catch (Exception e) {
            // Remember why the WebView could not be created, reported later to callbacks
            initError = new StringBuilder().append(e.getClass().getName())
                    .append(decodeString(0, 2, '\0').intern())
                    .append(e.getLocalizedMessage()).toString();
            return null;
        }
        // setWillNotDraw(true) tells the view system that this view does no drawing of its own.
        view.setWillNotDraw(true);
        WebSettings settings = view.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDefaultTextEncodingName(decodeString(2, 5, '\0').intern());
        // ConsoleForwarder sends page console output to the debug log. The JsInterface object is
        // exposed to page scripts under the same name that destroy removes and buildScript uses.
        view.setWebChromeClient(new ConsoleForwarder(this));
        view.addJavascriptInterface(new JsInterface(this), decodeString(7, 13, '\0').intern());
        view.loadUrl(decodeString(20, 11, '\u1022').intern());
        return view;
    }

    /**
     * On the main thread the runnable runs inline, before this method returns. On any other thread
     * it is posted and runs later. With a null handler nothing runs.
     */
    final void runOnMainThread(Runnable runnable) {
        Handler handler = getHandler();
        if (handler != null) {
            Thread currentThread = Thread.currentThread();
            Thread mainThread = Looper.getMainLooper().getThread();
            if (currentThread != mainThread) {
                handler.post(runnable);
            } else {
                runnable.run();
            }
        }
    }

    /**
     * Returns at once; the result or error arrives later through callback.
     */
    final void dispatchJs(JsCallback callback, String function, Object ... args) {
        runOnMainThread(new EvaluateRunnable(this, JsArgFormatter.formatArgs(function, (Object[]) args), callback));
    }

    private synchronized Handler getHandler() {
        return mainHandler;
    }

    public final void destroy() {
        if (webView != null) {
            webView.removeJavascriptInterface(decodeString(7, 13, '\0').intern());
            webView.loadUrl(decodeString(20, 11, '\u1022').intern());
            webView.stopLoading();
            // freeMemory is only called below API 19 (KITKAT), the level at which it was
            // deprecated.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                webView.freeMemory();
            }
            webView.clearHistory();
            webView.removeAllViews();
            webView.destroyDrawingCache();
            webView.destroy();
            // Clearing the field makes later evaluations report initError instead of using a
            // destroyed view, and makes a second destroy do nothing.
            webView = null;
        }
    }

    // Escapes the script and wraps it into the call that reports back under the given callback id
    static String buildScript(String callbackId, String script) {
        // The four replace calls run in order, each on the previous output, so text introduced by
        // one replacement can be changed again by a later one. The format string then receives
        // seven arguments, with the interface name and callbackId each used twice.
        String escaped = script.replace(decodeString(31, 1, '\u9a2d').intern(), decodeString(32, 2, '\u9f09').intern())
                .replace(decodeString(34, 1, '\ud16e').intern(), decodeString(35, 2, '\0').intern())
                .replace(decodeString(37, 2, '\0').intern(), decodeString(39, 3, '\0').intern())
                .replace(decodeString(42, 1, '\u5506').intern(), decodeString(43, 3, '\0').intern());
        return String.format(decodeString(46, 126, '\0').intern(), decodeString(7, 13, '\0').intern(), callbackId, escaped,
                decodeString(172, 22, '\u79f1').intern(), decodeString(7, 13, '\0').intern(), callbackId,
                decodeString(172, 22, '\u79f1').intern());
    }

    // Decodes an obfuscated string from the packed table
    static String decodeString(int start, int count, char key) {
        // Each output char i is arr[start + i] xored with the low 16 bits of i * xorKey and with
        // key. For i = 0 the product is 0, so the first char is just arr[start] ^ key.
        char[] result = new char[count];
        for (int i = 0; i < count; i++) {
            result[i] = (char) (arr[start + i] ^ (i * xorKey) ^ key);
        }
        return new String(result);
    }

    private static long xorKey = -1852218773714566136L;
    private static char[] arr = {};

    /**
     * Turns a function name and its arguments into one call expression: arguments are escaped one
     * by one, joined with a separator, and placed with the name into a format string. This class
     * has its own arr and xorKey, so the same start and count give different text than in the
     * outer decodeString.
     */
    static final class JsArgFormatter {
        public static String formatArgs(String content, Object ... args) {
            StringBuilder builder = new StringBuilder();
            int length = args.length;
            for (int i = 0; i < length; i++) {
                Object obj = args[i];
                if (i > 0) {
                    builder.append(decodeString(0, 2, '\0').intern());
                }
                // A null argument becomes the literal null, so the page receives a JavaScript null
                // rather than an empty slot.
                builder.append(obj != null ? escapeArg(obj) : "null");
            }
            return String.format(decodeString(2, 6, '\u6b85').intern(), content, builder);
        }

        // Strings are escaped and quoted, numbers pass as they are, anything else becomes empty
        private static String escapeArg(Object arg) {
            if (arg instanceof String) {
                String escaped = ((String) arg).replace(decodeString(8, 1, '\0').intern(), decodeString(9, 2, '\0').intern())
                        .replace(decodeString(11, 1, '\u68b1').intern(), decodeString(12, 2, '\u5bc4').intern())
                        .replace(decodeString(14, 1, '\0').intern(), decodeString(15, 2, '\u6c95').intern())
                        .replace(decodeString(17, 1, '\0').intern(), decodeString(18, 2, '\0').intern());
                return String.format(decodeString(20, 4, '\u0697').intern(), escaped);
            }
            // Only arguments whose toString parses as a double pass through. For example, Integer
            // 42 gives 42, while Boolean true gives an empty string that leaves a blank slot
            // between separators.
            try {
                Double.parseDouble(arg.toString());
                return arg.toString();
            } catch (NumberFormatException e) {
                return "";
            }
        }

        private static String decodeString(int start, int count, char key) {
            char[] result = new char[count];
            for (int i = 0; i < count; i++) {
                result[i] = (char) (arr[start + i] ^ (i * xorKey) ^ key);
            }
            return new String(result);
        }

        private static long xorKey = 433797626349011056L;
        private static char[] arr = {};
    }
}
