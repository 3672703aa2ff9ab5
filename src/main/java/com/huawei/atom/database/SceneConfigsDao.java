/*
 * Static entry points over the SceneConfigsCache component, which each call fetches again from the
 * Container. queryBySceneId never returns null: when no row is stored, it builds a bean with the
 * requested sceneId and an empty configs map.
 */
package com.huawei.atom.database;

import com.huawei.atom.data.SceneConfigsBean;
import com.huawei.intelligence.component.Container;
import com.huawei.intelligence.hibrain.decisionflow.kernel.annotation.DecisionflowImportable;

import java.util.Collections;
import java.util.List;

@DecisionflowImportable
public class SceneConfigsDao {
    private static final String TAG = "SceneConfigsDao";

    private SceneConfigsDao() {
    }

    /**
     * 删除表内所有数据
     */
    public static void deleteAll() {
        getSceneConfigsCache().deleteAll();
    }

    private static SceneConfigsCache getSceneConfigsCache() {
        return Container.getInstance().getComponentByClass(SceneConfigsCache.class);
    }

    public static long insertOrUpdate(SceneConfigsBean bean) {
        return getSceneConfigsCache().insertOrUpdate(bean);
    }

    /**
     * 根据场景查询参数
     *
     * @param sceneId 场景id
     * @return 返回查询结果
     */
    @DecisionflowImportable
    public static SceneConfigsBean queryBySceneId(String sceneId) {
        List<SceneConfigsBean> configsList = getSceneConfigsCache().queryBySceneId(sceneId);
        if (configsList.isEmpty()) {
            return SceneConfigsBean.builder().sceneId(sceneId)
                    .configs(Collections.emptyMap()).build();
        }
        // sceneId is the table's primary key, so at most one row is expected and the first one is
        // returned.
        return configsList.get(0);
    }
}
