/*
 * One asynchronous attribution lookup, started with a context and reporting later through an
 * AttributionCallback.
 */
package com.dralatec.traceback.attribution;

import android.content.Context;

/** One attribution lookup step; it reports to the callback when its data arrives. */
interface AttributionSource {
    /**
     * May return before any data arrives; AppsFlyerTracker reports later, and never at all on
     * failure.
     */
    void start(Context context, AttributionCallback callback);
}
