/*
 * Registered through IAgent.setupFrameListener and dropped with removeFrameListener.
 */
package com.dralatec.traceback;

/** Called once per drawn frame. */
public interface FrameListener {
    void onFrameChanged();
}
