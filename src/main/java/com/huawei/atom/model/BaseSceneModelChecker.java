/*
 * Default checker that sends the scene id with an empty detail string to the native admit call. On
 * rejection it deletes the scene's time records. On acceptance it merges the result into the extra
 * JSON of every stored record with that scene id. saveAbTestResult loads the records and rewrites
 * each one through updateBeanAbTestResult.
 */
package com.huawei.atom.model;

import com.google.gson.JsonObject;
import com.huawei.atom.data.SceneTimeBean;
import com.huawei.atom.database.SceneTimeDaoHelper;
import com.huawei.common.util.JsonUtils;
import com.huawei.common.util.Logger;
import com.huawei.recengine.RecEngineNativeApi;

import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

/**
 * 基本的场景模型实现，使用sceneId作为进入AI引擎的参数
 *
 */
public class BaseSceneModelChecker extends AbstractSceneModelChecker {
    protected static final String ABTEST_RESULT_KEY = "abTestResult";
    private static final String TAG = "BaseSceneModelChecker";
    private String sceneId;

    public BaseSceneModelChecker(String sceneId) {
        this.sceneId = sceneId;
    }

    private static void updateBeanAbTestResult(int abTestResult, SceneTimeBean bean) {
        // 获取到string格式后，打包为bean进行扩展更新
        JsonObject jsonObject = JsonUtils.getJsonObject(bean.getExtra()).orElse(new JsonObject());
        // addProperty overwrites any abTestResult left from an earlier check of the same record.
        jsonObject.addProperty(ABTEST_RESULT_KEY, abTestResult);
        // 给sceneExtra拼上abTestResult参数
        SceneTimeDaoHelper.insertOrUpdateValueCache(
                bean.getSceneId(), JsonUtils.beanToJson(jsonObject), bean.getInsertTime());
    }

    @Override
    protected int getModelResult() {
        // The empty second argument means no place details are sent; PoiCommonSceneModel passes a
        // JSON detail string here instead.
        return RecEngineNativeApi.getInstance().nativeSceneAdmit(sceneId, "");
    }

    @Override
    public String getSceneId() {
        return sceneId;
    }

    @Override
    protected void removeSceneRecord() {
        SceneTimeDaoHelper.removeSceneIdFromTable(sceneId);
    }

    @Override
    protected void saveAbTestResult(int abTestResult) {
        List<SceneTimeBean> sceneTimeRecordList = SceneTimeDaoHelper.getSceneTimeRecord(sceneId);
        // With no records nothing is written, but checkModel still returns true.
        if (CollectionUtils.isEmpty(sceneTimeRecordList)) {
            Logger.warn(TAG, "no sceneTime record, sceneId: " + sceneId);
            return;
        }
        Logger.info(TAG, "update scene " + sceneId + " abTestResult: " + abTestResult);
        sceneTimeRecordList.forEach(bean -> updateBeanAbTestResult(abTestResult, bean));
    }
}
