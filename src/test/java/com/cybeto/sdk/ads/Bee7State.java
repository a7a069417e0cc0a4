/*
 * reset writes four static fields by reflection, clearing both singletons and the adapter's cached
 * offers; a renamed field makes getDeclaredField throw and fails every test's setup.
 */
package com.cybeto.sdk.ads;

import com.cybeto.sdk.publisher.DefaultPublisher;
import com.ixtenix.ads.adapters.Bee7RewardedAdapter;

import java.lang.reflect.Field;

/** Forgets the Bee7 singletons and the offers the Bee7 adapters saw, which tests in one sandbox would share. */
public final class Bee7State {

    public static void reset() throws Exception {
        set(Bee7Ads.class, "instance", null);
        set(DefaultPublisher.class, "instance", null);
        set(Bee7RewardedAdapter.class, "offersKnown", false);
        set(Bee7RewardedAdapter.class, "lastOffers", null);
    }

    /**
     * A null target is accepted only for static fields; setAccessible allows writing private ones.
     */
    private static void set(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
