/*
 * Accepts every field value that is not a View, null included, since null fails the instanceof
 * test.
 */
package com.dralatec.traceback.integrations.smaato;

import android.view.View;

import com.dralatec.traceback.FieldGetter;

import java.lang.reflect.Field;

/** While looking for the VAST listener, descends into any value but another view. */
final class ListenerFieldFilter implements FieldGetter {

    ListenerFieldFilter(SmaatoVideoIntegration integration) {
    }

    @Override
    public boolean isMatch(Field currentField, Object currentObject, Object value) {
        return !(value instanceof View);
    }
}
