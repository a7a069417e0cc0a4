/*
 * Receives each EventBus event as its id plus the unchanged payload.
 */
package com.ixtenix.talkingfriends.event;

public interface EventListener {
    void onEvent(int eventId, Object data);
}
