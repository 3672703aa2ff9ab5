package com.huawei.atom.database;

import android.content.ContentValues;
import android.text.TextUtils;

import com.huawei.atom.data.SceneRegisterBean;
import com.huawei.atom.data.jsondata.NotifyParams;
import com.huawei.atom.data.jsondata.Scenes;
import com.huawei.common.util.JsonUtils;
import com.huawei.common.util.Logger;
import com.huawei.intelligence.component.Container;
import com.huawei.intelligence.hibrain.decisionflow.kernel.annotation.DecisionflowImportable;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Dao for scene register which is queried by rule.
 *
 */

@DecisionflowImportable
public class SceneRegisterDao {
    private static final String TAG = "SceneRegisterDao";

    private SceneRegisterDao() {
    }

    /**
     * True if any row matches. When one id is empty, the other id alone decides, because the cache
     * drops the empty one from the filter.
     */
    private static boolean checkIfExist(String businessId, String sceneId) {
        List<SceneRegisterBean> sceneRegisterBeanList =
                getSceneRegisterCache().queryByBusinessAndSceneId(businessId, sceneId);
        return !sceneRegisterBeanList.isEmpty();
    }

    /**
     * Same contract as SceneRegisterCache.deleteScene, but runs through SuggestionDbManager. An
     * empty sceneId removes every scene of the business.
     */
    public static long delete(String businessId, String sceneId) {
        Logger.info(TAG, "delete sceneId(%s) with businessId(%s)", sceneId, businessId);
        if (TextUtils.isEmpty(businessId)) {
            return -1;
        }

        if (TextUtils.isEmpty(sceneId)) {
            return SuggestionDbManager.getInstance().delete("tbl_sys_scene_register",
                    "business_id = ?", new String[]{businessId});
        }

        return SuggestionDbManager.getInstance().delete("tbl_sys_scene_register",
                "business_id = ? AND scene_id = ?",
                new String[]{businessId, sceneId});
    }

    /**
     * delete SceneTrigger
     *
     * @param businessId The business's unique identifier.
     * @param sceneIds   scene id list.
     * @return Returns -1 if there is an error; 0 if there is no data item; otherwise it is a positive integer value.
     */
    @DecisionflowImportable
    public static long delete(String businessId, List<String> sceneIds) {
        if (TextUtils.isEmpty(businessId) || sceneIds == null) {
            Logger.error(TAG, "businessId or sceneIds should not be null");
            return -1;
        }

        // Returns the number of ids processed, not the number of rows deleted, or -1 if any single
        // delete failed. An empty list returns 0. An empty id inside the list deletes every scene
        // of the business.
        long result = sceneIds.size();
        for (String sceneId : sceneIds) {
            if (delete(businessId, sceneId) == -1L) {
                result = -1;
            }
        }
        return result;
    }

    /**
     * batch insert
     *
     * @param businessId    The business identifier.
     * @param sceneTriggers SceneTrigger list
     */
    @DecisionflowImportable
    public static void batchUpdateTraceId(String businessId, List<Scenes> sceneTriggers, NotifyParams notifyParam) {
        Logger.info(TAG, "update sceneId(%s) with businessId(%s)",
                sceneTriggers.stream().map(Scenes::getSceneId).collect(Collectors.toList()), businessId);
        List<SceneRegisterBean> sceneRegisterBeans = sceneTriggers.stream()
                .map(trigger -> SceneRegisterBean.builder().sceneId(trigger.getSceneId())
                        .traceId(trigger.getTraceId()).businessId(businessId)
                        .notifyParams(JsonUtils.beanToJson(notifyParam)).regType(trigger.getRegisterType())
                        .build())
                .collect(Collectors.toList());
        for (SceneRegisterBean sceneRegisterBean : sceneRegisterBeans) {
            SceneRegisterDao.insertOrUpdate(sceneRegisterBean);
        }
    }

    /**
     * Strips the suffix that starts at the first '#'. For example, "s1#a#b" becomes "s1". Ids
     * without '#' are returned unchanged.
     */
    private static String getRawSceneId(String sceneId) {
        if (TextUtils.isEmpty(sceneId) || !sceneId.contains("#")) {
            return sceneId;
        }
        return sceneId.substring(0, sceneId.indexOf("#"));
    }

    /**
     * query all subscribe SceneRegisterBean
     *
     * @param ruleId     The rule identifier.
     * @param businessId The business identifier.
     * @return list of SceneRegisterBean.
     */
    @DecisionflowImportable
    public static List<SceneRegisterBean> getRegisteredRules(String ruleId, String businessId) {
        List<SceneRegisterBean> sceneRegisterBeanList = getSceneRegisterCache().queryRegisterRules(ruleId);
        if (sceneRegisterBeanList == null) {
            return new ArrayList<>();
        }
        return TextUtils.isEmpty(businessId) ? sceneRegisterBeanList
                : sceneRegisterBeanList.stream()
                .filter(sceneRegisterBean -> businessId.equals(sceneRegisterBean.getBusinessId()))
                .collect(Collectors.toList());
    }

    private static SceneRegisterCache getSceneRegisterCache() {
        return Container.getInstance().getComponentByClass(SceneRegisterCache.class);
    }

    /**
     * check if rule was registered.
     *
     * @param ruleId The rule identifier.
     * @return if it has registered，Return true; otherwise, return false.
     */
    @DecisionflowImportable
    public static boolean hasRuleRegistered(String ruleId) {
        List<SceneRegisterBean> sceneRegisterBeanList = getSceneRegisterCache().queryRegisterRules(ruleId);
        boolean hasRegistered = !sceneRegisterBeanList.isEmpty();
        Logger.info(TAG, "rule %s has registered = %b", ruleId, hasRegistered);
        return hasRegistered;
    }

    /**
     * Goes through SuggestionDbManager rather than SceneRegisterCache.insert, so the key checks in
     * that method are bypassed.
     */
    private static long insert(ContentValues values) {
        return SuggestionDbManager.getInstance().insert("tbl_sys_scene_register", values);
    }

    /**
     * insert or update SceneRegisterBean
     *
     * @param sceneRegisterBean SceneRegisterBean
     * @return Returns -1 if there is an error
     */
    public static long insertOrUpdate(SceneRegisterBean sceneRegisterBean) {
        if (sceneRegisterBean == null) {
            return -1L;
        }
        ContentValues values = sceneRegisterBean.toContentValues();
        if (checkIfExist(sceneRegisterBean.getBusinessId(), sceneRegisterBean.getSceneId())) {
            return update(values);
        } else {
            return insert(values);
        }
    }

    /**
     * check if scene has registered.
     *
     * @param sceneId The sceneId identifier.
     * @return if it has registered，Return true; otherwise, return false.
     */
    @DecisionflowImportable
    public static boolean isSceneRegistered(String sceneId) {
        List<SceneRegisterBean> sceneRegisterBeanList = queryRegisterScene("", sceneId);
        boolean isRegistered = !sceneRegisterBeanList.isEmpty();
        Logger.info(TAG, "scene %s is registered = %b", sceneId, isRegistered);
        return isRegistered;
    }

    /**
     * query scene register status.
     *
     * @param businessId The business identifier.
     * @param sceneId    The scene identifier.
     * @return list of SceneRegisterBean.
     */
    @DecisionflowImportable
    public static List<SceneRegisterBean> queryRegisterScene(String businessId, String sceneId) {
        return getSceneRegisterCache().queryByBusinessAndSceneId(businessId, sceneId);
    }

    /**
     * query scene register status.
     *
     * @param businessId The business identifier.
     * @param sceneId    The scene identifier.
     * @return list of scene id.
     */
    @DecisionflowImportable
    public static List<String> queryRegisterSceneId(String businessId, String sceneId) {
        List<SceneRegisterBean> sceneRegisterBeanList = queryRegisterScene(businessId, sceneId);
        return sceneRegisterBeanList.stream().map(SceneRegisterBean::getSceneId).collect(Collectors.toList());
    }

    /**
     * query all register scene id
     *
     * @return scene id set
     */
    public static Set<String> queryRegisteredSceneIds() {
        List<SceneRegisterBean> sceneRegisterBeanList = getSceneRegisterCache().queryAll();
        if (sceneRegisterBeanList == null || sceneRegisterBeanList.isEmpty()) {
            return new HashSet<>(0);
        } else {
            return sceneRegisterBeanList.stream()
                    .map(sceneRegisterBean -> getRawSceneId(sceneRegisterBean.getSceneId())).collect(Collectors.toSet());
        }
    }

    /**
     * query all subscribe SceneRegisterBean
     *
     * @param businessId The business identifier.
     * @param sceneId    The scene identifier.
     * @param regType    The register type.
     * @return list of SceneRegisterBean.
     */
    @DecisionflowImportable
    public static List<SceneRegisterBean> querySubscribeScene(String businessId, String sceneId, String regType) {
        return getSceneRegisterCache().querySubscribeScene(businessId, sceneId, regType);
    }

    /**
     * check if table is empty
     *
     * @return judge result, with true is empty, false is not.
     */
    public static boolean queryTableNotContiainAnyScene() {
        List<SceneRegisterBean> sceneRegisterBeanList = getSceneRegisterCache().queryAll();
        return sceneRegisterBeanList.isEmpty();
    }

    /**
     * update scene register status.
     *
     * @param values ContentValues.
     * @return Returns -1 if there is an error; otherwise the update result.
     */
    private static long update(ContentValues values) {
        return getSceneRegisterCache().update(values);
    }
}
