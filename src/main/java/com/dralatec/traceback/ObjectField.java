/*
 * Pairs a reflected Field with the object that holds it, so later reads and writes act on that
 * object.
 */
package com.dralatec.traceback;

import java.lang.reflect.Field;

/** A field together with the object that holds it. */
public class ObjectField<T> {

    private final Field field;
    private final Object owner;

    public ObjectField(Field field, Object owner) {
        this.field = field;
        this.owner = owner;
        // Made accessible at construction, so getValue and setValue also reach private fields.
        field.setAccessible(true);
    }

    public Field getField() {
        return field;
    }

    @SuppressWarnings("unchecked")
    public T getValue() {
        try {
            // The cast is unchecked: asking for the wrong T fails with ClassCastException where
            // the value is used, not here.
            return (T) field.get(owner);
        } catch (IllegalAccessException e) {
            // The checked exception is wrapped, so callers need no throws clause.
            throw new IllegalStateException(e);
        }
    }

    public void setValue(Object value) {
        try {
            // Field.set throws IllegalArgumentException when the value does not fit the field's
            // type, and that exception is not caught here.
            field.set(owner, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
