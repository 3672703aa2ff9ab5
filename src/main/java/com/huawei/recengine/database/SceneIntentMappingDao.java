/*
 * Static entry points over the SceneIntentMappingCache component taken from the container.
 * getMappingsBySceneId forwards non-empty scene ids to the cache. refreshMappings clears the table
 * in the main process and then saves each mapping in list order.
 */
package com.huawei.recengine.database;

import android.text.TextUtils;

import com.huawei.common.util.Logger;
import com.huawei.intelligence.component.Container;
import com.huawei.recengine.data.SceneIntentMapping;
import com.huawei.recsys.HwRecSysApp;

import java.util.ArrayList;
import java.util.List;

public class SceneIntentMappingDao {

    private static final String tag = "SceneIntentMappingDao";

    private SceneIntentMappingDao() {
    }

    /**
     * Other processes skip the clear, so there refreshMappings only adds rows or updates those
     * with the same scene id and sub-domain, and older rows stay.
     */
    private static void clearCacheIfMainProcess() {
        if (HwRecSysApp.getInstance().isMainProcess()) {
            getCache().deleteAll();
        } else {
            Logger.info(tag, "not MainProcess, no need process");
        }
    }

    private static SceneIntentMappingCache getCache() {
        return Container.getInstance().getComponent(SceneIntentMappingCache.class);
    }

    private static Long saveMapping(SceneIntentMapping.Mapping mapping) {
        return getCache().saveMapping(mapping);
    }

    /**
     * 通过场景Id查询到它的所有子域的领域和意图
     */
    public static List<SceneIntentMapping.Mapping> getMappingsBySceneId(String sceneId) {
        // 校验
        if (TextUtils.isEmpty(sceneId)) {
            Logger.warn(tag, "The sceneId should not be empty.");
            return new ArrayList<>(0);
        }

        return getCache().queryBySceneId(sceneId);
    }

    public static long refreshMappings(List<SceneIntentMapping.Mapping> mappings) {
        // 校验
        if (mappings == null || mappings.size() == 0) {
            Logger.warn(tag, "refreshMappings mappings are null");
            return -1;
        }
        clearCacheIfMainProcess();

        // The return value of each save is dropped, and the count returned is the list size
        // regardless of how many saves succeeded.
        mappings.forEach(SceneIntentMappingDao::saveMapping);
        long refreshNum = mappings.size();
        Logger.info(tag, "refreshMappings, refresh num: %d", refreshNum);

        return refreshNum;
    }

}
