/*
 * Waits for the start-up loader to fill the suggestion database, then checks the flight scene's
 * fence mappings and that a train-station scene row is present. A second test checks that
 * ServiceCache.insertOrUpdate updates an already cached service id in place instead of adding a
 * row.
 */
package com.huawei.atom.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;

import com.huawei.atom.data.SceneFenceMappingBean;
import com.huawei.atom.data.Service;
import com.huawei.intelligence.component.Container;

import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * At the main process start the database-loader flow loads the system tables shipped in
 * assets/present_sys_data into the suggestion database.
 */
@RunWith(RobolectricTestRunner.class)
public class SystemTablesTest {
    /**
     * Re-queries SceneCache on every call and is true once any row for that scene id has scene
     * type RAILWAY_STATION.
     */
    private static boolean isTrainSceneLoaded() {
        return Container.getInstance().getComponentByClass(SceneCache.class).queryBySceneId("1717642585000")
            .stream().anyMatch(scene -> "RAILWAY_STATION".equals(scene.getSceneType()));
    }

    @Test
    public void startLoadsTheShippedSystemTables() throws InterruptedException {
        // the tables are loaded one after another on the loader's thread
        List<SceneFenceMappingBean> mappings = SceneFenceMappingDao.query("1717642159000");
        // Runs up to 600 rounds of a 50 ms sleep, about 30 seconds, and stops only when both
        // tables show data, since they load one after another. A timeout is not reported here; the
        // assertions below fail instead.
        for (int i = 0; i < 600 && (mappings.isEmpty() || !isTrainSceneLoaded()); i++) {
            // Runs the tasks posted to the main looper so the loader's hand-offs can happen.
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
            mappings = SceneFenceMappingDao.query("1717642159000");
        }
        // the flight scene's enter and exit fences
        assertEquals(2, mappings.size());
        assertTrue(mappings.stream().anyMatch(mapping -> "poi_fence_flightSceneEnter".equals(mapping.getFenceKey())));
        assertTrue(isTrainSceneLoaded());
    }

    @Test
    public void aServiceImportedAgainIsUpdatedNotDuplicated() {
        // an update of the system tables imports services that are already cached
        ServiceCache cache = Container.getInstance().getComponentByClass(ServiceCache.class);
        ContentValues service = new ContentValues();
        service.put("service_id", "s1");
        service.put("service_name", "first");
        // The first call creates the row for service id s1.
        cache.insertOrUpdate(Collections.singletonList(service));
        service.put("service_name", "second");
        // The same ContentValues with the same service_id is passed again with only the name
        // changed.
        cache.insertOrUpdate(Collections.singletonList(service));
        List<Service> services = cache.queryByServiceId("s1");
        assertEquals(1, services.size());
        assertEquals("second", services.get(0).getServiceName());
    }
}
