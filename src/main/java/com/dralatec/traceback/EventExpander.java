package com.dralatec.traceback;

/** Adds data to the events that an activity listener configuration emits. */
public interface EventExpander {
}
