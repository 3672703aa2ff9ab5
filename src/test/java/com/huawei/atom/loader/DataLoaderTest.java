/*
 * Fills the encrypted data cache, then reads keys through DataLoader, showing that the source part
 * before the dot picks the loader and that each unanswerable form yields an empty string.
 */
package com.huawei.atom.loader;

import static org.junit.Assert.assertEquals;

import com.huawei.intelligence.component.Container;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Flows read data through DataLoader with "<Source>.<key>": the source names the loader, the key its data.
 */
@RunWith(RobolectricTestRunner.class)
public class DataLoaderTest {
    @Test
    public void keysAreAnsweredByTheNamedLoader() {
        EncryptDataCacheDao cache = Container.getInstance().getComponentByClass(EncryptDataCacheDao.class);
        // Stored under source "UP", while the keys below use "Up."; the first assertion shows the
        // two still meet.
        cache.insertOrUpdate("UP", "MultiPeriodApps", "[\"com.example.mail\"]");
        // Stored in the cache, but the loader does not answer this key, as the second assertion
        // shows.
        cache.insertOrUpdate("UP", "Unserved", "[\"com.example.mail\"]");
        // the user-profile loader answers cached labels from the encrypted data cache
        assertEquals("[\"com.example.mail\"]", DataLoader.getCacheData("Up.MultiPeriodApps"));
        // a key its loader does not serve, a source with no loader and a key without a source give nothing
        assertEquals("", DataLoader.getCacheData("Up.Unserved"));
        // getData and getCacheData both give an empty string when no loader is named.
        assertEquals("", DataLoader.getData("Nobody.MultiPeriodApps"));
        // With no dot there is no source part, so no loader is chosen.
        assertEquals("", DataLoader.getData("MultiPeriodApps"));
    }
}
