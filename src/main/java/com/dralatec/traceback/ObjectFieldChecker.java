/*
 * Predicate that AgentCore.findField applies to each non-null field value, both to pick the result
 * and to choose which values to descend into.
 */
package com.dralatec.traceback;

import java.lang.reflect.Field;

/** Decides whether a field, read from an object during a field search, is the one wanted. */
public interface ObjectFieldChecker {
    boolean isMatch(Field currentField, Object currentObject, Object value);
}
