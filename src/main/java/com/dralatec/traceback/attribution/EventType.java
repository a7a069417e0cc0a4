/*
 * Central string constants shared by the SDK's broadcasters and listeners: local event actions,
 * intent extra names and JSON keys. Posters and receivers match these by exact string equality, so
 * changing a value here changes it on both sides at once, whereas a literal copied elsewhere would
 * stop matching. Several entries alias LocalEventConsts, so the connector adapters and this
 * package use one value. The shared package prefix keeps these action names distinct from any
 * other actions registered on the same broadcaster.
 */
package com.dralatec.traceback.attribution;

import com.dralatec.traceback.LocalEventConsts;

/** Names of the SDK's local events, intent extras and JSON keys. */
public final class EventType {

    /** Intent extras of the local event bus: the payload JSON and the cached argument ids. ActivityTracker writes under the EXTRA_ names, AppUtils reads under these. */
    public static final String PAYLOAD_EXTRA = "com.dralatec.traceback.payload.extra";
    public static final String ARGUMENT_EXTRA_PREFIX = "com.dralatec.traceback.argument.extra.prefix";
    /**
     * EXTRA_ACTIVITY is the same string as PAYLOAD_EXTRA, not a separate key, so the writer's name
     * and the reader's name cannot drift apart.
     */
    public static final String EXTRA_ACTIVITY = PAYLOAD_EXTRA;
    /**
     * Same aliasing for the argument prefix.
     */
    public static final String EXTRA_STATE_PREFIX = ARGUMENT_EXTRA_PREFIX;

    /** Activity lifecycle and app state broadcasts (ActivityTracker). */
    public static final String CREATED = "com.dralatec.traceback.created";
    /**
     * EventRouter subscribes only to CREATED and DESTROYED, turning them into the connector's
     * ad-displayed and ad-closed events for watched activities.
     */
    public static final String STARTED = "com.dralatec.traceback.started";
    public static final String RESUMED = "com.dralatec.traceback.resumed";
    public static final String PAUSED = "com.dralatec.traceback.paused";
    public static final String STOPPED = "com.dralatec.traceback.stopped";
    public static final String SAVE_STATE = "com.dralatec.traceback.save.state";
    public static final String DESTROYED = "com.dralatec.traceback.destroyed";
    public static final String FOREGROUND = "com.dralatec.traceback.foreground";
    public static final String BACKGROUND = "com.dralatec.traceback.background";

    /** Network state broadcasts (ConnectivityReceiver). */
    public static final String NETWORK_CONNECTED = "com.dralatec.traceback.network.connected";
    public static final String NETWORK_DISCONNECTED = "com.dralatec.traceback.network.disconnected";

    /** Ad events; the ones the connector adapters post share their value with LocalEventConsts. */
    public static final String AD_DETAILS_EVENT = "com.dralatec.traceback.ad.details.event";
    public static final String AD_EVENT = "com.dralatec.traceback.ad.event";
    public static final String AD_OBJECT_EVENT = "com.dralatec.traceback.ad.object.event";
    public static final String AD_STATUS_EVENT = "com.dralatec.traceback.ad.status.event";
    public static final String ATTRIBUTION_UPDATE = "com.dralatec.traceback.attribution.update";
    /**
     * These three take their values from LocalEventConsts, so an event posted under the
     * LocalEventConsts name is received under the name used here.
     */
    public static final String EVENT_AD_CLOSED = LocalEventConsts.EVENT_AD_CLOSED;
    public static final String EVENT_AD_DISPLAYED = LocalEventConsts.EVENT_AD_DISPLAYED;
    public static final String EVENT_CLICK = LocalEventConsts.EVENT_AD_CLICKED;
    public static final String EVENT_DELAYED_REPORT = "com.dralatec.traceback.event.delayed.report";
    public static final String EVENT_ERROR = "com.dralatec.traceback.event.error";
    public static final String EVENT_FIELD_CLEANUP = "com.dralatec.traceback.event.field.cleanup";
    /**
     * EVENT_IMPRESSION and EVENT_LINK are the LocalEventConsts values EVENT_IMP_EXTRA and
     * EVENT_CLICK_EXTRA under other names.
     */
    public static final String EVENT_IMPRESSION = LocalEventConsts.EVENT_IMP_EXTRA;
    public static final String EVENT_INTERACTION = "com.dralatec.traceback.event.interaction";
    public static final String EVENT_LINK = LocalEventConsts.EVENT_CLICK_EXTRA;
    public static final String EVENT_MARKET_INTENT = "com.dralatec.traceback.event.market.intent";
    public static final String EVENT_NATIVE_IMAGE = "com.dralatec.traceback.event.native.image";
    public static final String EVENT_PARSE_COMPLETE = "com.dralatec.traceback.event.parse.complete";
    public static final String EVENT_PASSTHROUGH = "com.dralatec.traceback.event.passthrough";
    public static final String EVENT_PREFIX = "com.dralatec.traceback.event.prefix";
    public static final String EVENT_PROGRESS = "com.dralatec.traceback.event.progress";
    public static final String EVENT_REDISPLAY = "com.dralatec.traceback.event.redisplay";
    public static final String EVENT_RELAY = "com.dralatec.traceback.event.relay";
    public static final String EVENT_RESET_START_TIME = "com.dralatec.traceback.event.reset.start.time";
    public static final String EVENT_RETURN = "com.dralatec.traceback.event.return";
    public static final String EVENT_TIMED_REPORT = "com.dralatec.traceback.event.timed.report";

    /** JSON keys. */
    public static final String FIFTH_META_KEY = "fifthMetaKey";
    public static final String FIRST_EXTRA_META_KEY = "firstExtraMetaKey";
    public static final String FIRST_META_KEY = "firstMetaKey";
    public static final String FOURTH_META_KEY = "fourthMetaKey";
    public static final String KEY_ADVERTISER_ID = "advertiserId";
    public static final String KEY_ADVERTISER_ID_TYPE = "advertiserIdType";
    public static final String KEY_AD_ID = "adId";
    public static final String KEY_AD_INFO = "adInfo";
    public static final String KEY_AD_SOURCE = "adSource";
    public static final String KEY_AD_TYPE = "adType";
    /**
     * The fully qualified class a config names; EventRouter matches lifecycle broadcasts against
     * it and removes configs by it.
     */
    public static final String KEY_CLASS_NAME = "className";
    /**
     * KEY_CLICK_URL and KEY_TARGET_URL reuse LocalEventConsts keys, so connector payloads and this
     * package read the same field.
     */
    public static final String KEY_CLICK_URL = LocalEventConsts.EVENT_KEY_CLICK_URL;
    public static final String KEY_CONNECTOR_VERSION = "connectorVersion";
    public static final String KEY_FALLBACK_URL = "fallbackUrl";
    public static final String KEY_FORCE_DISPLAY = "forceDisplay";
    /**
     * The tag that EventRouter appends after the separator when it posts a connector event.
     */
    public static final String KEY_LABEL = "label";
    public static final String KEY_LATENCY = "latency";
    public static final String KEY_OBJECT_ID = "objectId";
    public static final String KEY_RELOCATED = "relocated";
    public static final String KEY_REPLAYED = "replayed";
    public static final String KEY_SDK_VERSION = "sdkVersion";
    public static final String KEY_SKIP_REPORT = "skipReport";
    public static final String KEY_TARGET_PACKAGE = "targetPackage";
    public static final String KEY_TARGET_URL = LocalEventConsts.EVENT_KEY_DESTINATION_URL;
    public static final String KEY_TIMESTAMP = "timestamp";
    public static final String SECOND_EXTRA_META_KEY = "secondExtraMetaKey";
    public static final String SECOND_META_KEY = "secondMetaKey";
    public static final String SEVENTH_META_KEY = "seventhMetaKey";
    public static final String SIXTH_META_KEY = "sixthMetaKey";
    public static final String THIRD_META_KEY = "thirdMetaKey";
}
