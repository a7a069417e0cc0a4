/*
 * Finds, through AgentCore's reflective field search, the field inside a WebView that holds its
 * WebViewClient or WebChromeClient, and collects views from a view tree by type, id and class-name
 * prefix. On the first hook call, installHooks gives a probe WebView known ForwardingWebViewClient
 * and DelegatingChromeClient instances. It records in two HookFlags whether each client sat in a
 * field reached directly from the WebView, or one search level deeper. hookWebViewClient and
 * hookWebChromeClient then repeat that search on the real WebView. The flags are static, so one
 * probe result serves every later WebView; the view-search methods all end in the recursive
 * collectViews.
 */
package com.dralatec.traceback.attribution;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dralatec.traceback.ObjectField;
import com.dralatec.traceback.ObjectFieldChecker;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * 定位 {@link WebView} 内部保存 {@link WebViewClient} 与 {@link WebChromeClient} 的字段，
 * 并提供在视图层次中按类型查找视图的方法。
 */
public final class ViewHooks {

    /**
     * Set before the probe is built, so a probe that throws is never retried and its flags keep
     * whatever value they had when it failed.
     */
    private static boolean hooksInstalled = false;
    /**
     * Both flags start false, so until installHooks replaces them findHookedField does no search
     * and returns null.
     */
    private static HookFlags clientHookState = new HookFlags();
    private static HookFlags chromeHookState = new HookFlags();

    /**
     * State read by decode: the lookup table, the two flags that pick which input branch runs, and
     * the value subtracted from each table entry.
     */
    private static char[] decodeTable = new char[]{};
    private static boolean decodeFromBytes = true;
    private static boolean decodeFromChars = true;
    private static int decodeShift = 93;

    /**
     * 查找给定 {@link WebView} 中保存 {@link WebViewClient} 的字段。
     */
    public static ObjectField<WebViewClient> hookWebViewClient(WebView webView, SettingsManager settings) {
        // Must run before the lookup so clientHookState holds the probe's result rather than the
        // all-false default.
        installHooks(webView.getContext(), settings);
        return findHookedField(webView,
                new ObjectFieldChecker() {
                    @Override
                    public boolean isMatch(Field currentField, Object currentObject, Object value) {
                        // Matches by type only, so the field is found only if the WebView holds,
                        // directly or one level down, a ForwardingWebViewClient instance.
                        return value instanceof ForwardingWebViewClient;
                    }
                }, clientHookState, settings);
    }

    /**
     * 查找给定 {@link WebView} 中保存 {@link WebChromeClient} 的字段。
     */
    public static ObjectField<WebChromeClient> hookWebChromeClient(WebView webView, SettingsManager settings) {
        // Same ordering need as hookWebViewClient, here for chromeHookState.
        installHooks(webView.getContext(), settings);
        return findHookedField(webView,
                new ObjectFieldChecker() {
                    @Override
                    public boolean isMatch(Field currentField, Object currentObject, Object value) {
                        return value instanceof DelegatingChromeClient;
                    }
                }, chromeHookState, settings);
    }

    /**
     * 只执行一次：用设置了已知客户端的探测 {@link WebView} 确定客户端保存在第一层还是第二层字段中。
     */
    private static void installHooks(Context context, SettingsManager settings) {
        if (!hooksInstalled) {
            // Flipped before the try so that an exception inside still counts as installed.
            hooksInstalled = true;
            try {
                WebView hookWebView = new WebView(context);
                // Built with null arguments because only its identity is used, to tell the probe's
                // own field apart from other matches.
                ForwardingWebViewClient wvc = new ForwardingWebViewClient(null, null);
                hookWebView.setWebViewClient(wvc);
                DelegatingChromeClient cc = new DelegatingChromeClient(null, null);
                hookWebView.setWebChromeClient(cc);
                // Each probe result replaces a shared static, so if the second probe throws,
                // clientHookState is already updated while chromeHookState keeps its default.
                clientHookState = resolveHook(hookWebView, wvc,
                        new ObjectFieldChecker() {
                            @Override
                            public boolean isMatch(Field currentField, Object currentObject, Object value) {
                                return value instanceof ForwardingWebViewClient;
                            }
                        }, settings);
                chromeHookState = resolveHook(hookWebView, cc,
                        new ObjectFieldChecker() {
                            @Override
                            public boolean isMatch(Field currentField, Object currentObject, Object value) {
                                return value instanceof DelegatingChromeClient;
                            }
                        }, settings);
            } catch (Throwable t) {
                // Failures are logged and swallowed; the hook methods then continue with whatever
                // flags exist.
                TraceLogger.logError(decode(null,
                        "",
                        null, 127).intern(),
                        decode(null,
                        "",
                        null, 127).intern(), t, false);
            }
        }
    }

    /**
     * 判断探测客户端是直接在第一层字段中找到，还是在该字段值的第二层字段中找到。
     */
    private static <T> HookFlags resolveHook(WebView hookWebView, T client,
                                             final ObjectFieldChecker checker,
                                             final SettingsManager settings) {
        HookFlags flags = new HookFlags();
        // First-level search from the probe WebView; TraversalChecker keeps it from descending
        // into View values, and the filter and count arguments come from the settings.
        ObjectField foundHook = AgentCore.getInstance().findField(hookWebView, checker,
                new TraversalChecker(), settings.getFilters(), settings.getEventCount(), true);
        if (foundHook != null) {
            // Identity, not type, decides the first level: the match must be the probe instance
            // itself.
            if (foundHook.getValue() == client) {
                flags.markFirstDone();
            } else {
                // A match of the right type that is not the probe is searched once more, this time
                // with the queued-event and pending-count settings, to see whether the probe sits
                // inside it.
                foundHook = AgentCore.getInstance().findField(foundHook.getValue(), checker,
                        new TraversalChecker(), settings.getQueuedEvents(), settings.getPendingCount(), true);
                if (foundHook != null && foundHook.getValue() == client) {
                    // If neither search reaches the probe, both flags stay false and later lookups
                    // on real WebViews return null.
                    flags.markSecondDone();
                }
            }
        }

        return flags;
    }

    /**
     * 按探测结果在给定 {@link WebView} 中查找保存客户端的字段。
     */
    private static <T> ObjectField<T> findHookedField(WebView webView,
                                                      ObjectFieldChecker checker,
                                                      HookFlags flags,
                                                      final SettingsManager settings) {
        // The double negation equals firstDone || secondDone: a search runs only if the probe
        // found the client at one of the two levels.
        boolean alreadyHooked = !(!flags.isFirstDone() && !flags.isSecondDone());
        if (alreadyHooked) {
            try {
                ObjectField<T> connectClient = AgentCore.getInstance().findField(webView, checker,
                        new TraversalChecker(), settings.getFilters(), settings.getEventCount(), true);
                // For a second-level layout, a first match whose runtime class differs from its
                // field's declared type is taken as the wrapping object, and the search continues
                // inside its value.
                if (flags.isSecondDone() && connectClient != null) {
                    boolean hasClientObject =
                            connectClient.getValue().getClass().equals(connectClient.getField().getType());
                    if (!hasClientObject) {
                        return AgentCore.getInstance().findField(connectClient.getValue(), checker,
                                new TraversalChecker(), settings.getQueuedEvents(), settings.getPendingCount(), true);
                    }
                }
                // Returned for a first-level layout, or when the value's class equals the declared
                // field type; the cast is unchecked.
                return (ObjectField<T>) connectClient;
            } catch (Throwable t) {
                TraceLogger.logError(decode(null,
                        "",
                        null, 127).intern(),
                        decode(null,
                        "",
                        null, 127).intern(), t, false);
                // Search failures are logged and reported as null, the same result as finding
                // nothing.
                return null;
            }
        }
        return null;
    }

    /**
     * 查找包含给定 ID 与类型的第一个 {@link View}。
     */
    public static <E extends View> E findFirstView(Activity activity, Class<E> viewType, int id,
                                                   String typeFilter) {
        // Asks findViews to stop at the first match and not to descend into matched views.
        final List<E> views = findViews(activity, viewType, id, typeFilter, true, false, null);
        return views != null && views.size() > 0
                ? views.get(0)
                : null;
    }

    /**
     * 查找 Activity 中给定类型的所有 {@link View}。
     */
    public static <E extends View> List<E> findAllViews(Activity activity, Class<E> viewType,
                                                        boolean recursive, List<Integer> allowedIds) {
        // An id of -1 skips the id lookup, so only the tree above the content view is searched.
        return findViews(activity, viewType, -1, null, false, recursive, allowedIds);
    }

    /**
     * 查找所有匹配 ID 和类型的 {@link View}；没有找到时返回 null。
     */
    @SuppressWarnings("unchecked")
    public static <E extends View> List<E> findViews(Activity activity, Class<E> viewType,
                                                     int id, String typeFilter,
                                                     boolean findFirst, boolean recursive,
                                                     List<Integer> allowedIds) {
        List<E> views = null;
        if (id != -1) {
            // A missing id yields null; isInstance(null) is false and collectViews on null returns
            // null, so nothing is added.
            final View rootView = activity.findViewById(id);
            if (viewType.isInstance(rootView)) {
                views = new ArrayList<>();
                views.add((E) rootView);
                if (findFirst) {
                    return views;
                }
            }
            // Descendants of the id view are searched even when the id view itself did not match.
            final List<E> result = collectViews(rootView, viewType, typeFilter,
                    findFirst, recursive, allowedIds);
            if (result != null) {
                if (views == null) {
                    views = new ArrayList<>();
                }
                views.addAll(result);
            }
            // In first-only mode a hit under the id view ends the call before the whole window is
            // searched.
            if (views != null && views.size() > 0 && findFirst) {
                return views;
            }
        }

        // Otherwise the search climbs from the content view to its top ViewGroup ancestor and
        // walks that entire tree.
        final View contentView = activity.findViewById(android.R.id.content);
        if (contentView != null) {
            final List<E> result = searchUpwards(contentView, viewType, typeFilter, findFirst,
                    recursive, allowedIds);
            if (result != null) {
                if (views == null) {
                    views = new ArrayList<>();
                }
                views.addAll(result);
            }
        }
        return views;
    }

    /**
     * 从给定视图向上找到最顶层的 {@link ViewGroup} 父视图，并在其下收集匹配的视图。
     */
    private static <E extends View> List<E> searchUpwards(View childView, Class<E> viewType,
                                                          String typeFilter,
                                                          boolean findFirst,
                                                          boolean recursive,
                                                          List<Integer> allowedIds) {
        View parent = childView;
        // Climbs while the parent is a ViewGroup; it stops at the first non-ViewGroup parent, or
        // at a view with no parent, which is then the search root.
        while (parent.getParent() != null) {
            if (parent.getParent() instanceof ViewGroup) {
                parent = (View) parent.getParent();
            } else {
                break;
            }
        }
        return collectViews(parent, viewType, typeFilter, findFirst, recursive, allowedIds);
    }

    /**
     * 查找从 parent 开始的视图层次中第一个匹配给定类型的视图。
     */
    public static <E extends View> E findFirstInView(View parent, Class<E> viewType,
                                                     boolean recursive) {
        // First-only mode with no id or class-name filter.
        final List<E> result = collectViews(parent, viewType, null, true, recursive, null);
        return result == null || result.isEmpty() ? null : result.get(0);
    }

    /**
     * 查找从 parent 开始的视图层次中匹配给定类型的所有视图。
     */
    public static <E extends View> List<E> findViewsIn(View parent, Class<E> viewType,
                                                       boolean recursive,
                                                       List<Integer> allowedIds) {
        return collectViews(parent, viewType, null, false, recursive, allowedIds);
    }

    /**
     * 收集匹配指定 ID 和指定类型的所有视图。
     */
    public static <E extends View> List<E> collectViews(View root, Class<E> viewType,
                                                        String typeFilter,
                                                        boolean findFirst,
                                                        boolean recursive,
                                                        List<Integer> allowedIds) {
        // Stays null when nothing matches or root is not a ViewGroup, so callers must check for
        // null as well as empty.
        List<E> foundList = null;
        if (root instanceof ViewGroup) {
            final ViewGroup viewGroup = (ViewGroup) root;

            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                final View child = viewGroup.getChildAt(i);
                // A child that does not match is always searched, whatever recursive says; the
                // flag only governs descent below matched views.
                if (!matchesView(child, viewType, typeFilter, allowedIds)) {
                    final List<E> foundViews = collectViews(child, viewType, typeFilter,
                            findFirst, recursive, allowedIds);
                    if (foundViews != null) {
                        if (foundList == null) {
                            foundList = new ArrayList<>();
                        }
                        foundList.addAll(foundViews);
                    }

                    if (foundList != null) {
                        // In first-only mode, a hit found deeper down stops the scan of the
                        // remaining siblings.
                        if (foundList.size() > 0 && findFirst) {
                            break;
                        }
                    }
                } else {
                    if (foundList == null) {
                        foundList = new ArrayList<>();
                    }
                    //noinspection unchecked
                    foundList.add((E) child);
                    if (findFirst) {
                        break;
                    } else {
                        // Example: children A and C both match and A contains a match B; recursive
                        // false gives [A, C], and recursive true gives [A, B, C].
                        if (!recursive) {
                            continue;
                        }
                    }
                    final List<E> foundViews = collectViews(child, viewType, typeFilter,
                            findFirst, recursive, allowedIds);
                    if (foundViews != null) {
                        // Descendants of a matched view follow it in the list, giving depth-first
                        // order.
                        foundList.addAll(foundViews);
                    }
                }
            }
        }
        return foundList;
    }

    /**
     * 非空的 ID 列表只放行其中列出的 ID；typeFilter 要求视图类名以其开头。
     */
    public static <E extends View> boolean matchesView(View view, Class<E> viewType,
                                                       String typeFilter,
                                                       List<Integer> allowedIds) {
        if (viewType.isInstance(view)) {
            // A null or empty id list lets every id through; a non-empty one rejects views whose
            // id is absent from it.
            final boolean fieldFiltered = (allowedIds != null && !allowedIds.isEmpty() &&
                    !allowedIds.contains(view.getId()));
            if (!fieldFiltered) {
                // A null prefix accepts every class; the prefix "android.widget" accepts
                // android.widget.TextView but not a class from another package.
                final boolean typeFiltered = (typeFilter != null &&
                        !view.getClass().getName().startsWith(typeFilter));
                return !typeFiltered;
            }
        }
        return false;
    }

    /**
     * 还原被混淆的字符串常量。
     */
    private static String decode(int[] codes, String encodedBytes, String encodedChars, int offset) {
        try {
            char[] chars = encodedChars != null ? encodedChars.toCharArray() : null;
            byte[] bytes = encodedBytes != null ? encodedBytes.getBytes("") : null;
            char[] table = decodeTable;
            int shift = decodeShift;
            // The static flags pick the branch: the byte input when decodeFromBytes is set, the
            // int codes when decodeFromChars is clear, else the char input.
            if (decodeFromBytes) {
                int length = bytes.length;
                char[] result = new char[length];
                for (int i = 0; i < length; i++) {
                    // Input is read from last to first, so the output reverses it; each element
                    // plus offset indexes the table, and shift is subtracted from the entry.
                    result[i] = (char) (table[bytes[length - 1 - i] + offset] - shift);
                }
                return new String(result);
            }
            if (!decodeFromChars) {
                int length = codes.length;
                char[] result = new char[length];
                for (int i = 0; i < length; i++) {
                    // Unlike the byte branch, the offset is subtracted from each element before
                    // the table lookup.
                    result[i] = (char) (table[codes[length - 1 - i] - offset] - shift);
                }
                return new String(result);
            }
            int length = chars.length;
            char[] result = new char[length];
            for (int i = 0; i < length; i++) {
                result[i] = (char) (table[chars[length - 1 - i] - offset] - shift);
            }
            return new String(result);
        } catch (Throwable t) {
            // Any failure, including a checked one, is rethrown unchanged rather than wrapped.
            throw rethrow(t);
        }
    }

    /**
     * The unchecked cast to T lets a checked Throwable leave without a throws clause; the method
     * never returns, and its return type allows callers to write throw rethrow(t).
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * 搜索字段时决定是否深入某个值：不进入 {@link View} 对象。
     */
    private static final class TraversalChecker implements ObjectFieldChecker {
        @Override
        public boolean isMatch(Field currentField, Object currentObject, Object value) {
            // Returning false for View values keeps the field search out of views, such as the
            // WebView's own children.
            return !(value instanceof View);
        }
    }

    /**
     * 记录探测客户端是在第一层还是第二层字段中找到的。
     */
    static final class HookFlags {
        /**
         * Each flag is set at most once and never cleared; both can be set on the same instance.
         */
        private boolean firstDone = false;
        private boolean secondDone = false;

        /**
         * Private, yet ViewHooks can still create instances, since an enclosing class may use its
         * nested class's private members.
         */
        private HookFlags() {
        }

        final boolean isFirstDone() {
            return firstDone;
        }

        final void markFirstDone() {
            this.firstDone = true;
        }

        final boolean isSecondDone() {
            return secondDone;
        }

        final void markSecondDone() {
            this.secondDone = true;
        }
    }
}
