/*
 * Runs the model once per place type rather than once per scene. It merges the place-detail maps
 * from every stored time record of the scene's rule and keeps only the types listed for entry. It
 * then calls the native admit with a JSON description of each type. Types the model returns 0 for
 * are added to admittedPoiTypes as a side effect of prediction. After acceptance, saveAbTestResult
 * strips those types from each record and rewrites its extra with only sceneParams and the result;
 * after rejection, every record of the rule is removed. The set is only ever added to, so results
 * build up across calls on one instance.
 */
package com.huawei.atom.model;

import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.huawei.atom.actions.bean.PoiExtraBean;
import com.huawei.atom.data.SceneTimeBean;
import com.huawei.atom.database.SceneTimeDaoHelper;
import com.huawei.common.util.JsonUtils;
import com.huawei.common.util.Logger;
import com.huawei.recengine.RecEngineNativeApi;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;

/**
 * 通用场景地点识别模型，评估当前场景地点列表中的地点，返回包含的地点状态
 *
 */
public class PoiCommonSceneModel extends BaseSceneModelChecker {
    private static final String TAG = "PoiCommonSceneModel";
    private List<String> enterPoiTypes;
    /**
     * Holds the place types whose native admit call returned 0; it is filled by predictPoiType and
     * read by updateBeanWithResult.
     */
    private Set<String> admittedPoiTypes = new HashSet<>(0);

    public PoiCommonSceneModel(String sceneId, List<String> enterPoiTypes) {
        super(sceneId);
        this.enterPoiTypes = enterPoiTypes;
    }

    private Map<String, JsonArray> filterByEnterPoiTypes(Map<String, JsonArray> poiDetailMap) {
        // Keys come from a map and are already unique, so toMap meets no duplicate keys.
        return poiDetailMap.entrySet().stream().filter(this::isEnterPoiType)
                .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));
    }

    private Map<String, JsonArray> collectPoiDetailMap() {
        List<SceneTimeBean> allSceneTimeRecordOfRule = SceneTimeDaoHelper.getAllSceneTimeRecordOfRule(getSceneId());
        if (CollectionUtils.isEmpty(allSceneTimeRecordOfRule)) {
            Logger.warn(TAG, "no sceneTime record, sceneId: " + getSceneId());
            // An empty map makes anyPoiAdmitted return true, so a rule with no records is
            // admitted.
            return new HashMap<>(0);
        }

        Map<String, JsonArray> wholePoiDetailMap = new HashMap<>();
        // Records are merged in list order, and putIfAbsent keeps the first record's detail array
        // for each type.
        allSceneTimeRecordOfRule.forEach(bean -> collectPoiDetails(wholePoiDetailMap, bean));
        return wholePoiDetailMap;
    }

    /**
     * 构建地点详细Json
     *
     * @param poiType poi类型
     * @param detail poi数据
     * @return poi信息json字符串
     */
    public static String buildPoiInfoJson(String poiType, JsonElement detail) {
        // Example: poiType "A" with details [x] becomes {"poiInfo":{"poiType":"A","details":[x]}},
        // the string passed to the native admit call.
        JsonObject infoBean = new JsonObject();
        infoBean.addProperty("poiType", poiType);
        infoBean.add("details", detail);
        JsonObject caseJson = new JsonObject();
        caseJson.add("poiInfo", infoBean);
        return JsonUtils.beanToJson(caseJson);
    }

    private boolean isEnterPoiType(Map.Entry<String, JsonArray> poiEntry) {
        return enterPoiTypes.contains(poiEntry.getKey());
    }

    private static void collectPoiDetails(Map<String, JsonArray> wholePoiDetailMap, SceneTimeBean bean) {
        String sceneExtra = bean.getExtra();
        // A record without extra adds no places but does not stop the other records from being
        // merged.
        if (TextUtils.isEmpty(sceneExtra)) {
            Logger.warn(TAG, "extra empty when predict");
            return;
        }
        // 取出场景参数拼接本场景新增的数据
        PoiExtraBean poiExtraBean = JsonUtils.jsonToBean(sceneExtra, PoiExtraBean.class)
                .orElse(new PoiExtraBean());

        Map<String, JsonArray> poiDetailMap = poiExtraBean.getPoiDetailMap();
        // A record whose extra parses but has no detail map is skipped the same way.
        if (poiDetailMap == null || poiDetailMap.isEmpty()) {
            Logger.warn(TAG, "poi detail map is empty");
            return;
        }
        // 已存在的地点不覆盖
        poiDetailMap.forEach(wholePoiDetailMap::putIfAbsent);
    }

    private Integer predictPoiEntry(Map.Entry<String, JsonArray> poiDetailEntry) {
        // The entry key is used both as the type recorded on rejection and inside the JSON sent to
        // the model.
        return predictPoiType(poiDetailEntry.getKey(),
                buildPoiInfoJson(poiDetailEntry.getKey(), poiDetailEntry.getValue()));
    }

    private static boolean isPoiAdmitted(Integer result) {
        // Any non-zero reason code, not only 1, counts as admitted.
        return result != 0;
    }

    private static void removeBeanSceneRecord(SceneTimeBean bean) {
        SceneTimeDaoHelper.removeSceneIdFromTable(bean.getSceneId());
    }

    private void updateBeanWithResult(int result, SceneTimeBean bean) {
        PoiExtraBean poiExtraBean =
                JsonUtils.jsonToBean(bean.getExtra(), PoiExtraBean.class).orElse(new PoiExtraBean());
        // 处理admittedPoiTypes
        if (!admittedPoiTypes.isEmpty()) {
            Logger.info(TAG, "deletePoiTypes: " + admittedPoiTypes);
            // Types the model rejected during this check are dropped from the record's place data
            // before it is rewritten.
            poiExtraBean.removePoiTypeInfo(admittedPoiTypes);
        }

        // 仅在存在场景参数时保留场景参数与abTest结果
        String sceneExtra = null;
        // Without sceneParams, sceneExtra stays null and the record's extra is written as null,
        // dropping the place data and the result.
        if (!TextUtils.isEmpty(poiExtraBean.getSceneParams())) {
            JsonObject extraJsonObj = new JsonObject();
            extraJsonObj.addProperty("sceneParams", poiExtraBean.getSceneParams());
            extraJsonObj.addProperty(ABTEST_RESULT_KEY, result);
            sceneExtra = JsonUtils.beanToJson(extraJsonObj);
        }
        SceneTimeDaoHelper.insertOrUpdateValueCache(
                bean.getSceneId(), sceneExtra, bean.getInsertTime());
    }

    private int predictPoiType(String poiType, String poiDetail) {
        // 记录模型拒绝的地点，后续从场景数据中删除
        Logger.info(TAG, "start mode predict, poiType: " + poiType);
        int reasonCode = RecEngineNativeApi.getInstance().nativeSceneAdmit(getSceneId(), poiDetail);
        // Only a 0 code is recorded; other codes leave the set unchanged.
        if (reasonCode == MODEL_NO_CHECK_VALUE) {
            admittedPoiTypes.add(poiType);
        }
        return reasonCode;
    }

    private boolean anyPoiAdmitted(Map<String, JsonArray> poiDetailMap) {
        // 地点信息为空，默认通过
        if (poiDetailMap == null || poiDetailMap.isEmpty()) {
            Logger.warn(TAG, "poi detail map is empty");
            return true;
        }
        // anyMatch stops at the first admitted type, so later types are never predicted or
        // recorded. Example: types A, B, C in iteration order with codes 0, 1 predict only A and
        // B, leaving the set as {A}.
        return poiDetailMap.entrySet().stream()
                .map(this::predictPoiEntry)
                .anyMatch(PoiCommonSceneModel::isPoiAdmitted);
    }

    @Override
    protected int getModelResult() {
        // 进入地点类型为空时，直接返回支持准入
        if (CollectionUtils.isEmpty(enterPoiTypes)) {
            Logger.warn(TAG, "enterPoiTypes is empty");
            // No entry types means no native calls and a support result, so the scene passes and
            // the records are still rewritten.
            return AbTestResult.MODEL_SUPPORT.getValue();
        }

        Map<String, JsonArray> wholePoiDetailMap = collectPoiDetailMap();
        Map<String, JsonArray> enterPoiDetailMap = filterByEnterPoiTypes(wholePoiDetailMap);
        Set<String> poiTypeList = enterPoiDetailMap.keySet();
        // 有地点被模型准入，或并非所有地点都被模型拒绝时，支持准入
        if (anyPoiAdmitted(enterPoiDetailMap) || poiTypeList.size() != admittedPoiTypes.size()) {
            return MODEL_SUPPORT_VALUE;
        }
        // 所有地点均被模型拒绝，拒绝准入
        return MODEL_NO_CHECK_VALUE;
    }

    @Override
    protected void removeSceneRecord() {
        List<SceneTimeBean> allSceneTimeRecordList = SceneTimeDaoHelper.getAllSceneTimeRecordOfRule(getSceneId());
        if (CollectionUtils.isEmpty(allSceneTimeRecordList)) {
            Logger.warn(TAG, "no sceneTime record, sceneId: " + getSceneId());
            return;
        }
        // Deletes by each record's own scene id, so all records of the rule go, not only the ones
        // stored under getSceneId().
        allSceneTimeRecordList.forEach(PoiCommonSceneModel::removeBeanSceneRecord);
    }

    @Override
    protected void saveAbTestResult(int abTestResult) {
        List<SceneTimeBean> allSceneTimeRecordList = SceneTimeDaoHelper.getAllSceneTimeRecordOfRule(getSceneId());
        if (CollectionUtils.isEmpty(allSceneTimeRecordList)) {
            Logger.warn(TAG, "no sceneTime record, sceneId: " + getSceneId());
            return;
        }
        Logger.info(TAG, "update scene " + getSceneId() + " abTestResult: " + abTestResult);
        // Every record of the rule gets the same result and has the same rejected types removed.
        allSceneTimeRecordList.forEach(bean -> this.updateBeanWithResult(abTestResult, bean));
    }
}
