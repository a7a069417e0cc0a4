/*
 * Tests two helpers of TracebackAgentImpl: JSON copying, and a reflective search for a field value
 * through an object graph. The search is given a match test for the value, a test for which fields
 * to descend into, a list of names and a depth, and the tests vary each in turn.
 */
package com.dralatec.traceback.attribution;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.dralatec.traceback.FieldGetter;
import com.dralatec.traceback.ObjectField;
import com.dralatec.traceback.ObjectFieldChecker;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;

@RunWith(RobolectricTestRunner.class)
public class TracebackAgentImplTest {

    private final TracebackAgentImpl agent = new TracebackAgentImpl(null);

    @Test
    public void copiesJsonAndLeavesTheSessionOutOfACoreCopy() throws Exception {
        JSONObject event = new JSONObject().put("ad", "a1").put(TracebackConstants.SESSION_INFO_KEY, "s");

        assertTrue(agent.copyJSONObject(event).has(TracebackConstants.SESSION_INFO_KEY));
        // A core copy drops the session info key and keeps the rest.
        JSONObject core = agent.copyJSONObject(event, true);
        assertFalse(core.has(TracebackConstants.SESSION_INFO_KEY));
        assertEquals("a1", core.getString("ad"));

        JSONObject target = new JSONObject().put("kept", 1);
        // copyJSONEntries adds the source's keys to the target without clearing what it already
        // held.
        agent.copyJSONEntries(target, event);
        assertEquals("a1", target.getString("ad"));
        assertEquals(1, target.getInt("kept"));
        assertEquals(Looper.getMainLooper(), agent.getMainHandler().getLooper());
    }

    static class Listener {
    }

    static class Holder {
        final Listener listener = new Listener();
    }

    /**
     * The listener sits two levels down, Root to holder to listener, beside an unrelated field.
     */
    static class Root {
        final Object view = new Object();
        final Holder holder = new Holder();
    }

    private static final ObjectFieldChecker IS_LISTENER = new ObjectFieldChecker() {
        @Override
        public boolean isMatch(Field field, Object owner, Object value) {
            return value instanceof Listener;
        }
    };

    /**
     * Lets the search descend into every field.
     */
    private static final FieldGetter DESCEND = new FieldGetter() {
        @Override
        public boolean isMatch(Field field, Object owner, Object value) {
            return true;
        }
    };

    @Test
    public void findsANestedFieldWithinDepthAndPackagesOnTheMainThreadOnly() throws Exception {
        final Root root = new Root();
        // Names the test class, which prefixes the names of the nested classes searched.
        List<String> here = Collections.singletonList(getClass().getName());

        ObjectField<Listener> found = agent.getObjectField(root, IS_LISTENER, DESCEND, here, 2);
        assertSame(root.holder.listener, found.getValue());
        assertEquals(Holder.class, found.getField().getDeclaringClass());

        // With depth 1, a name list that does not cover these classes, or a call off the main
        // thread, the search returns null.
        assertNull(agent.getObjectField(root, IS_LISTENER, DESCEND, here, 1));
        assertNull(agent.getObjectField(root, IS_LISTENER, DESCEND, Collections.singletonList("other.pkg"), 2));
        assertNull(Executors.newSingleThreadExecutor().submit(() ->
                agent.getObjectField(root, IS_LISTENER, DESCEND, here, 2)).get());
    }
}
