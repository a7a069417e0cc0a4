/*
 * Parses the grid's "adapters" object into one ordered list of name-and-params entries per ad
 * type. The lists are built once in the constructor and are only read afterwards, through
 * getAdapters.
 */
package com.ixtenix.ads.configuration;

import com.ixtenix.ads.interfaces.O7AdType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** The ads configuration (the grid): per ad type, the adapters to try in order, each with its params. */
public class BaseConfig {

    /** One adapter of the grid. */
    public static class Entry {
        public final String name;
        public final JSONObject params;

        Entry(String name, JSONObject params) {
            this.name = name;
            this.params = params;
        }
    }

    private final Map<O7AdType, List<Entry>> adapters = new EnumMap<>(O7AdType.class);

    BaseConfig(JSONObject grid) throws JSONException {
        JSONObject byType = grid.optJSONObject("adapters");
        // Every ad type gets a list, which is empty when the grid lacks that type or the whole
        // "adapters" object, so getAdapters never wraps a null.
        for (O7AdType type : O7AdType.values()) {
            List<Entry> entries = new ArrayList<>();
            JSONArray list = byType == null ? null : byType.optJSONArray(type.name());
            for (int i = 0; list != null && i < list.length(); i++) {
                JSONObject entry = list.getJSONObject(i);
                // Each entry needs a "name", because getString throws JSONException without one,
                // but "params" may be absent and then stays null.
                entries.add(new Entry(entry.getString("name"), entry.optJSONObject("params")));
            }
            adapters.put(type, entries);
        }
    }

    /** The adapters of the type, in the order the grid gives. */
    public List<Entry> getAdapters(O7AdType type) {
        return Collections.unmodifiableList(adapters.get(type));
    }
}
