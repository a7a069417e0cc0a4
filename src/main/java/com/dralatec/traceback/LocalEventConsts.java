/*
 * String constants only. The intg names run from the agent to the connector adapters, the ad and
 * video names run from the adapters to the ad-event tracker, and the two key names are JSON fields
 * carried by click events. Changing a value breaks every sender and receiver that uses the old
 * string.
 */
package com.dralatec.traceback;

/**
 * Names of the local events between the agent, the connector adapters and the ad-event tracker, and the JSON keys
 * they carry. The adapter-to-tracker names are the ones attribution.EventType listens to.
 */
public class LocalEventConsts {

    /** Agent to adapter; an adapter appends its separator and tag. */
    public static final String EVENT_INTG_AD_DISPLAYED = "com.dralatec.traceback.intg.displayed";
    /**
     * Like displayed, the clicked and closed names are prefixes that each adapter extends with its
     * own separator and tag.
     */
    public static final String EVENT_INTG_AD_CLICKED = "com.dralatec.traceback.intg.clicked";
    public static final String EVENT_INTG_AD_CLOSED = "com.dralatec.traceback.intg.closed";

    /** Adapter to tracker. */
    public static final String EVENT_AD_DISPLAYED = "com.dralatec.traceback.ad.displayed";
    public static final String EVENT_AD_CLOSED = "com.dralatec.traceback.ad.closed";
    public static final String EVENT_AD_CLICKED = "com.dralatec.traceback.ad.click";
    /**
     * The impression and link events carry extra data about an impression or a click.
     */
    public static final String EVENT_IMP_EXTRA = "com.dralatec.traceback.ad.impression";
    public static final String EVENT_CLICK_EXTRA = "com.dralatec.traceback.ad.link";
    public static final String EVENT_VIDEO_STARTED = "com.dralatec.traceback.video.started";
    public static final String EVENT_VIDEO_COMPLETED = "com.dralatec.traceback.video.completed";

    /**
     * JSON keys for the URL that was clicked and the URL the click leads to.
     */
    public static final String EVENT_KEY_CLICK_URL = "clickUrl";
    public static final String EVENT_KEY_DESTINATION_URL = "targetUrl";
}
