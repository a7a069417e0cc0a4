/*
 * Checks KeyValueStore's reads by exact key and by key prefix: q. matches q.1 and q.2 but not
 * other, queryWithLimit caps the result size, and after remove the key reads null and the count
 * drops.
 */
package com.dralatec.traceback.attribution;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class KeyValueStoreTest {

    @Test
    public void keepsValuesByKeyAndFindsThemByPrefix() {
        KeyValueStore store = new KeyValueStore(RuntimeEnvironment.getApplication(), "store", "salt");
        store.put("q.1", "one");
        store.put("q.2", "two");
        store.put("other", "three");

        assertEquals("one", store.get("q.1"));
        assertEquals(2, store.count("q."));
        assertEquals(2, store.query("q.").size());
        assertEquals(1, store.queryWithLimit("q.", 1).size());

        store.remove("q.1");
        assertNull(store.get("q.1"));
        assertEquals(1, store.count("q."));
        // A second store opened with the same name and salt sees the removal, so the data outlives
        // the instance.
        assertEquals(1, new KeyValueStore(RuntimeEnvironment.getApplication(), "store", "salt").count("q."));
    }
}
