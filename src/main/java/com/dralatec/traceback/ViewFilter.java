package com.dralatec.traceback;

/** Narrows the views that a view listener configuration applies to. */
public interface ViewFilter {
}
