package com.huawei.atom.database;

import com.huawei.atom.data.SceneFenceMappingBean;
import com.huawei.intelligence.component.Container;

import java.util.List;
import java.util.Set;

/**
 * Static entry points delegating to the SceneFenceMappingCache component. store inserts or updates
 * by the (scene_id, fence_key) pair and returns -1 on invalid input or failure.
 */
public class SceneFenceMappingDao {
    private static SceneFenceMappingCache getSceneFenceMappingCache() {
        return Container.getInstance().getComponentByClass(SceneFenceMappingCache.class);
    }

    /**
     * query
     *
     * @param sceneId sceneId
     * @return 查询结果
     */
    public static List<SceneFenceMappingBean> query(String sceneId) {
        return getSceneFenceMappingCache().query(sceneId);
    }

    /**
     * 查询所有
     *
     * @return 返回结果
     */
    public static List<SceneFenceMappingBean> queryAll() {
        return getSceneFenceMappingCache().queryAll();
    }

    /**
     * store
     *
     * @param bean bean
     * @return 存储结果
     */
    public static long store(SceneFenceMappingBean bean) {
        return getSceneFenceMappingCache().insertOrUpdate(bean);
    }

    /**
     * 查询scene id 在给定的集合内的场景围栏映射
     *
     * @param sceneIdSet sceneIdSet
     * @return 查询结果
     */
    public static List<SceneFenceMappingBean> query(Set<String> sceneIdSet) {
        return getSceneFenceMappingCache().query(sceneIdSet);
    }
}
