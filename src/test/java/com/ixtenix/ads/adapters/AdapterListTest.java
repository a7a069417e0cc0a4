/*
 * Tests AdapterList's factory methods: getAdapters builds every built-in adapter anew on each
 * call, and createS2SAdapter picks an adapter class from the ad type.
 */
package com.ixtenix.ads.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ixtenix.ads.interfaces.O7AdType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.EnumMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class AdapterListTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void getAdaptersBuildsAFreshSetOfEveryBuiltInAdapter() {
        Set<BaseAdapter> adapters = AdapterList.getAdapters(context);
        Map<O7AdType, Integer> perType = new EnumMap<>(O7AdType.class);
        Set<String> nameAndType = new HashSet<>();
        Set<Class<?>> classes = new HashSet<>();
        for (BaseAdapter adapter : adapters) {
            perType.merge(adapter.getAdType(), 1, Integer::sum);
            // Joins spot id and type so that two adapters with the same pair would collapse in the
            // set.
            nameAndType.add(adapter.getAdSpotId() + "/" + adapter.getAdType());
            classes.add(adapter.getClass());
        }
        // 105 adapters with 105 distinct spot and type pairs but only 49 classes, so many classes
        // serve several spots or types; 34 are rewarded and 8 native.
        assertEquals(105, adapters.size());
        assertEquals(105, nameAndType.size());
        assertEquals(49, classes.size());
        assertEquals(Integer.valueOf(34), perType.get(O7AdType.REWARDED));
        assertEquals(Integer.valueOf(8), perType.get(O7AdType.NATIVE_AD));

        Set<BaseAdapter> again = AdapterList.getAdapters(context);
        assertEquals(105, again.size());
        // No adapter from the second call equals one from the first, so each call returns new
        // instances.
        again.retainAll(adapters);
        assertTrue(again.isEmpty());
    }

    @Test
    public void createS2SAdapterNeedsANameAndATemplateAndSingleOutsBanners() {
        Handler handler = new Handler(Looper.getMainLooper());
        // A null name or a null template yields no adapter.
        assertNull(AdapterList.createS2SAdapter(context, handler, null, null, null, "t", O7AdType.BANNER));
        assertNull(AdapterList.createS2SAdapter(context, handler, null, null, "s2s", null, O7AdType.BANNER));
        // Banners get S2SBannerAdapter and native ads S2SFullpageAdapter; a null type gives
        // something other than a BannerAdapter, which includes null.
        assertTrue(AdapterList.createS2SAdapter(context, handler, null, null, "s2s", "t", O7AdType.BANNER) instanceof S2SBannerAdapter);
        assertTrue(AdapterList.createS2SAdapter(context, handler, null, null, "s2s", "t", O7AdType.NATIVE_AD) instanceof S2SFullpageAdapter);
        assertFalse(AdapterList.createS2SAdapter(context, handler, null, null, "s2s", "t", null) instanceof BannerAdapter);
    }
}
