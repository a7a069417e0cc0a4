// Stand-in for a part of the Bee7 ads SDK that is not in this repository: what every configuration from the backend shares.
package com.cybeto.sdk.common;

public abstract class AbstractConfiguration {

    /** The groups of tracking events that a configuration can turn on. */
    public enum EventsGroup {
        GMS, ADVERTISER
    }
}
