/*
 * Matches by runtime type, so any implementation of VASTAdListener counts, including wrappers,
 * while a null value never matches.
 */
package com.dralatec.traceback.integrations.smaato;

import com.dralatec.traceback.ObjectFieldChecker;
import com.smaato.soma.video.VASTAdListener;

import java.lang.reflect.Field;

/** Matches the field of a VAST view that holds its ad listener. */
final class ListenerFieldMatcher implements ObjectFieldChecker {

    ListenerFieldMatcher(SmaatoVideoIntegration integration) {
    }

    @Override
    public boolean isMatch(Field currentField, Object currentObject, Object value) {
        return value instanceof VASTAdListener;
    }
}
