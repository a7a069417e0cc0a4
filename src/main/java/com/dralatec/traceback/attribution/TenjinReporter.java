/*
 * Supplies an attribution source whose start returns at once and never invokes the callback, so no
 * attribution data arrives from this step.
 */
package com.dralatec.traceback.attribution;

import android.content.Context;

/**
 * The Tenjin step. The code reads nothing from Tenjin beyond its presence (AttributionInitializer checks its class),
 * so this step reports nothing.
 */
final class TenjinReporter implements AttributionSource {

    @Override
    public final void start(Context context, AttributionCallback callback) {
    }
}
