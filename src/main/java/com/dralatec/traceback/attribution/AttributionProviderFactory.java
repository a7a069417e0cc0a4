/*
 * Chooses the resolver: KnownSdkResolver when Prode.isEnabled() returns true, otherwise
 * ReflectiveSdkResolver.
 */
package com.dralatec.traceback.attribution;

public final class AttributionProviderFactory {

    public static AttributionInitializer create() {
        return Prode.isEnabled() ? new AttributionInitializer.KnownSdkResolver() : new AttributionInitializer.ReflectiveSdkResolver();
    }
}
