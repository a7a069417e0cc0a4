package com.dralatec.traceback;

/** Decides, during a field search, whether the search descends into a field's value. */
public interface FieldGetter extends ObjectFieldChecker {
}
