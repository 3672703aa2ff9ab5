/*
 * Inserts, updates or deletes the cached value for one scene, depending on managerType. doExecute
 * takes the content from the "Content" entry of the context's "bundle" map and falls back to "{}".
 * It then either writes that content with the current timestamp or removes the scene id from the
 * table.
 */
package com.huawei.atom.actions;

import com.huawei.atom.database.SceneTimeDaoHelper;
import com.huawei.common.util.Logger;
import com.huawei.intelligence.hibrain.decisionflow.kernel.Context;
import com.huawei.intelligence.hibrain.decisionflow.kernel.actions.AbstractAction;

import java.util.Map;

import lombok.NonNull;

/**
 * 场景缓存操作（插入更新或删除）
 *
 */
public class SceneCacheManagerAction extends AbstractAction {
    private static final long serialVersionUID = 1L;

    private static final String TAG = "SceneCacheManagerAction";

    /**
     * Content stored when the bundle is missing, is not a Map, or holds no string under "Content".
     */
    private static final String EMPTY_JSON = "{}";

    private static final String INSERT_OR_UPDATE = "insertOrUpdate";

    private static final String DELETE = "delete";

    /**
     * Used directly as the scene id in the table, not looked up as a context key.
     */
    private String sceneIdName = "";

    private String managerType = "";

    /**
     * The timestamp is taken once at the start of doExecute and stored with the content; the
     * returned flag is only logged.
     */
    private void insertOrUpdateCache(long currentTimestamp, String content) {
        long insertOrUpdateFlag = SceneTimeDaoHelper.insertOrUpdateValueCache(sceneIdName, content, currentTimestamp);
        Logger.info(TAG, "insert or update result:%d", insertOrUpdateFlag);
    }

    @Override
    public void checkSanity() {
        expectNonEmptyOf("sceneIdName", sceneIdName);
        expectNonEmptyOf("managerType", managerType);
    }

    @Override
    protected void doExecute(@NonNull Context context) {
        long currentTimestamp = System.currentTimeMillis();
        Logger.info(TAG, "sceneIdName:%s, managerType:%s", sceneIdName, managerType);
        // The content is read for every managerType but is used only by the insert-or-update
        // branch.
        String content = EMPTY_JSON;
        final Object bundle = context.get("bundle");
        Object strContent = null;
        if (bundle instanceof Map) {
            strContent = ((Map) bundle).get("Content");
        }
        if (strContent instanceof String) {
            content = (String) strContent;
        }
        // Matching is exact and case-sensitive; any other value is only logged and changes
        // nothing.
        switch (managerType) {
            case INSERT_OR_UPDATE:
                insertOrUpdateCache(currentTimestamp, content);
                break;
            case DELETE:
                SceneTimeDaoHelper.removeSceneIdFromTable(sceneIdName);
                break;
            default:
                Logger.warn(TAG, "managerType:%s is invalid", managerType);
        }
    }

    public void setManagerType(String managerType) {
        this.managerType = managerType;
    }

    public void setSceneIdName(String sceneIdName) {
        this.sceneIdName = sceneIdName;
    }
}
