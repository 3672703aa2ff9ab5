/*
 * Keeps per-POI-type trigger records as a single JSON string, sceneParams. Every read or write
 * parses that string into a SceneParams that holds a list of PoiRuleInfo entries. Mutators parse
 * the string, change the list and serialize it back, and the remove methods set the string to null
 * once no entries are left. Each add replaces all entries of a POI type with one entry per recall
 * ability of the sub-rule, or a single entry when it has none. Most public methods are
 * synchronized on the instance so that parse-modify-write steps do not interleave; getPoiDetailMap
 * and getSceneParams are not.
 */
package com.huawei.atom.actions.bean;

import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.huawei.atom.utils.PoiConstant;
import com.huawei.atom.utils.PoiTriggerInfoUtil;
import com.huawei.common.util.JsonUtils;
import com.huawei.common.util.Logger;
import com.huawei.decision.bean.PoiSubRuleBean;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.BiFunction;
import java.util.stream.Collectors;

import lombok.Builder;
import lombok.Getter;
import lombok.Setter;

import org.apache.commons.collections4.CollectionUtils;

/**
 * 存储Poi业务相关的接机参数的信息解析对象
 */
public class PoiExtraBean {
    /**
     * sceneParams：扩展字段，包含较多附加信息
     */
    @SerializedName("sceneParams")
    private String sceneParams;

    /**
     * 获取SceneParams
     *
     * @return poisInfo object
     */
    private Optional<SceneParams> getSceneParamsBean() {
        // A null or empty string means nothing has been collected yet, so no parse is attempted.
        if (TextUtils.isEmpty(sceneParams)) {
            return Optional.empty();
        }

        return JsonUtils.jsonToBean(sceneParams, SceneParams.class);
    }

    /**
     * 添加激活的Poi信息
     *
     * @param triggerBeans triggerBeans
     * @param enterTime    enterTime
     */
    public synchronized void addTriggerPoiList(Collection<PoiTriggerBean> triggerBeans, long enterTime) {
        if (CollectionUtils.isEmpty(triggerBeans)) {
            return;
        }

        // When no SceneParams is obtained, a new empty one is used, so the first add creates the
        // JSON from scratch.
        SceneParams sceneParams = getSceneParamsBean().orElse(new SceneParams());
        triggerBeans.forEach(triggerBean -> sceneParams.addTriggerInfo(triggerBean, enterTime));
        // The parsed SceneParams is a separate object, so the change takes effect only after it is
        // serialized back into the field.
        this.sceneParams = JsonUtils.beanToJson(sceneParams);
    }

    /**
     * 获取已收集的poi类型列表
     *
     * @return set of poiType
     */
    public synchronized Set<String> getEnterPoiTypes() {
        // When nothing is stored, this returns a new empty set rather than null.
        return getSceneParamsBean().map(SceneParams::getPoiTypes).orElse(new HashSet<>());
    }

    /**
     * 获取Poi详细信息
     *
     * @return map
     */
    public Map<String, JsonArray> getPoiDetailMap() {
        // Keys are POI types; see getDetailMap for how several entries of one type collapse into
        // one key.
        return getSceneParamsBean().map(SceneParams::getDetailMap).orElse(new HashMap<>());
    }

    /**
     * 获取 sceneParams
     *
     * @return 获取 sceneParams
     */
    public String getSceneParams() {
        return sceneParams;
    }

    /**
     * 删除地点超出记录的poi list信息
     *
     * @param outPoisInfo outPoisInfo
     * @param enterTime   enterTime
     */
    public synchronized void removeOutPoiInfo(Map<String, Set<String>> outPoisInfo, long enterTime) {
        // If nothing is stored, nothing changes.
        getSceneParamsBean().ifPresent(sceneInfo -> {
            sceneInfo.removePoiIds(outPoisInfo, enterTime);
            // Storing null instead of an empty-list JSON makes later getSceneParamsBean calls
            // return empty, just as in the never-added state.
            if (sceneInfo.poiRuleInfoList == null || sceneInfo.poiRuleInfoList.isEmpty()) {
                this.sceneParams = null;
            } else {
                this.sceneParams = JsonUtils.beanToJson(sceneInfo);
            }
        });
    }

    /**
     * 删除不需要的Poi类型信息
     *
     * @param poiTypes poiTypes
     */
    public synchronized void removePoiTypeInfo(Set<String> poiTypes) {
        getSceneParamsBean().ifPresent(sceneInfo -> {
            sceneInfo.removePoiTypes(poiTypes);
            if (CollectionUtils.isEmpty(sceneInfo.poiRuleInfoList)) {
                this.sceneParams = null;
            } else {
                this.sceneParams = JsonUtils.beanToJson(sceneInfo);
            }
        });
    }

    /**
     * Poi激活规则里Poi列表参数: poiRuleInfo
     */
    private static class SceneParams {
        private static final String TAG = "SceneParams";

        /**
         * Poi激活规则信息
         */
        @SerializedName("poiRuleInfo")
        private List<PoiRuleInfo> poiRuleInfoList;

        /**
         * Returns a factory that fixes the POI type, enter time and ruleParams, so each call only
         * supplies a rule id and name. addTriggerInfo uses it both for the single sub-rule and for
         * each recall ability.
         */
        private BiFunction<String, String, PoiRuleInfo> getBuildInstanceFunction(String poiType, long enterTime,
            String ruleParams) {
            return (ruleId, ruleName) -> {
                return PoiRuleInfo.builder().poiType(poiType).ruleId(ruleId).ruleName(ruleName).enterTime(enterTime)
                        .ruleParams(ruleParams).build();
            };
        }

        /**
         * 根据poiType在已有列表里查找是否已收集过该类型Poi
         *
         * @param eventPoiType eventPoiType
         * @return 已收集的ruleParams 或者Optional.empty()
         */
        private Optional<String> getRuleParamsObject(String eventPoiType) {
            if (poiRuleInfoList == null || poiRuleInfoList.isEmpty()) {
                return Optional.empty();
            }
            // Only the first match is used. Entries of one type are added together with the same
            // ruleParams, so any of them carries the same value.
            return poiRuleInfoList.stream().filter(ruleInfo -> eventPoiType.equals(ruleInfo.getPoiType())).findFirst()
                    .map(PoiRuleInfo::getRuleParams);
        }

        /**
         * 激活时使用，添加新收集的poiList信息
         *
         * @param poiTriggerBean eventPoiType
         * @param enterTime      enterTime
         */
        public void addTriggerInfo(PoiTriggerBean poiTriggerBean, long enterTime) {
            // An invalid trigger is logged and skipped, leaving the list unchanged.
            if (poiTriggerBean == null || TextUtils.isEmpty(poiTriggerBean.getPoiType())
                    || poiTriggerBean.getPoiSubRuleBean() == null) {
                Logger.error(TAG, "param invalid for addTriggerInfo");
                return;
            }
            if (poiRuleInfoList == null) {
                // 如果还未添加过任何数据，则先创建默认对象
                poiRuleInfoList = new ArrayList<>();
            }
            String eventPoiType = poiTriggerBean.getPoiType();
            // This must be read before the removeIf below, which discards the old entries whose
            // params are needed for merging.
            String existPoiRuleParams = getRuleParamsObject(eventPoiType).orElse(null);
            // For types in supportSubPoiTypeList, the new item is merged with the previously
            // stored params; for other types it simply overwrites them.
            String triggerPoiItem = PoiConstant.supportSubPoiTypeList.contains(eventPoiType)
                    ? PoiTriggerInfoUtil.mergePoiItem(poiTriggerBean.getTriggerPoiItem(), existPoiRuleParams)
                    : poiTriggerBean.getTriggerPoiItem();

            // 将旧的poiId信息里的对应的poiType信息全部删除，并添加新数据
            poiRuleInfoList.removeIf(ruleInfo -> eventPoiType.equals(ruleInfo.getPoiType()));
            PoiSubRuleBean poiSubRuleBean = poiTriggerBean.getPoiSubRuleBean();

            // poiSubRuleBean is non-null here; a trigger built with a null rule was dropped at the
            // start of this method.
            List<PoiSubRuleBean.RecallAbility> eventRecallAbilities = poiSubRuleBean.getRecallAbilities();
            // All entries built here share this type, enter time and merged item.
            BiFunction<String, String, PoiRuleInfo> poiRuleBuildFunc = getBuildInstanceFunction(eventPoiType, enterTime, triggerPoiItem);
            // For example, a sub-rule with three recall abilities adds three entries for the type,
            // each with its own rule id and name. Without abilities, a single entry uses the
            // sub-rule's own id and name.
            if (eventRecallAbilities == null || eventRecallAbilities.isEmpty()) {
                // 如果该POI类型中没有添加recallAbilities字段，则无法多次触发
                PoiRuleInfo poiRuleInfo = poiRuleBuildFunc.apply(poiSubRuleBean.getSubPoiRuleId(),
                        poiSubRuleBean.getSubPoiRuleName());
                poiRuleInfoList.add(poiRuleInfo);
                return;
            }
            Logger.info(TAG, "recallAbility size is " + eventRecallAbilities.size());
            // Poi配置了多次触发规则的时候，使用多次触发规则
            eventRecallAbilities.forEach(recallAbility -> {
                PoiRuleInfo poiRuleInfo = poiRuleBuildFunc.apply(recallAbility.getSubPoiRuleId(),
                        recallAbility.getSubPoiRuleName());
                poiRuleInfoList.add(poiRuleInfo);
            });
        }

        /**
         * 返回所有的已触发poi的详情集合
         *
         * @return map
         */
        public Map<String, JsonArray> getDetailMap() {
            if (this.poiRuleInfoList == null || this.poiRuleInfoList.isEmpty()) {
                return new HashMap<>(0);
            }
            // The merge function keeps the first value, so several entries of one type (from
            // recall abilities) do not raise a duplicate-key error. Params that yield no JSON
            // object are read as an empty JsonObject.
            return poiRuleInfoList.stream().collect(
                Collectors.toMap(PoiRuleInfo::getPoiType, ruleInfo -> PoiTriggerInfoUtil.getDetailJsonArray(
                        JsonUtils.getJsonObject(ruleInfo.getRuleParams()).orElse(new JsonObject())),
                    (value1, value2) -> value1));
        }

        /**
         * 获取已有收集信息的poi类型列表
         *
         * @return set
         */
        public Set<String> getPoiTypes() {
            if (this.poiRuleInfoList == null || this.poiRuleInfoList.isEmpty()) {
                return new HashSet<>(0);
            }
            // Collecting to a set removes duplicates, so three recall-ability entries of one type
            // give one element.
            return poiRuleInfoList.stream().map(poiRuleInfo -> poiRuleInfo.poiType).collect(Collectors.toSet());
        }

        /**
         * 删除地点超出的Poi Ids
         *
         * @param outPoisInfo outPoisInfo
         * @param enterTime   enterTime
         */
        public void removePoiIds(Map<String, Set<String>> outPoisInfo, long enterTime) {
            // Null or empty input is logged and the list is left as it is.
            if (poiRuleInfoList == null || outPoisInfo == null || outPoisInfo.isEmpty()) {
                Logger.info(TAG, "no need to remove poiId info");
                return;
            }
            Set<String> outPoiTypes = outPoisInfo.keySet();
            for (Iterator<PoiRuleInfo> iterator = this.poiRuleInfoList.iterator(); iterator.hasNext();) {
                PoiRuleInfo poiRuleInfo = iterator.next();
                // Only entries whose type is a key of outPoisInfo are pruned.
                if (!outPoiTypes.contains(poiRuleInfo.getPoiType())) {
                    continue;
                }
                // 删除当前类型下的poiIds
                poiRuleInfo.removePoiIdsFromRuleParams(outPoisInfo.get(poiRuleInfo.getPoiType()), enterTime);
                // An entry whose params were cleared because no details remained is dropped
                // through the iterator, which avoids a ConcurrentModificationException during the
                // loop.
                if (TextUtils.isEmpty(poiRuleInfo.getRuleParams())) {
                    iterator.remove();
                }
            }
        }

        /**
         * 删除不需要的Poi类型信息
         *
         * @param poiTypes poiTypes
         */
        public void removePoiTypes(Set<String> poiTypes) {
            // A null list or an empty set of types is a no-op.
            if (this.poiRuleInfoList == null || CollectionUtils.isEmpty(poiTypes)) {
                Logger.info(TAG, "no need to remove poiType");
                return;
            }
            // 将需要删除的poiTypes里对应的信息里对应的poiType信息全部删除
            poiRuleInfoList.removeIf(ruleInfo -> poiTypes.contains(ruleInfo.getPoiType()));
        }
    }

    /**
     * Poi规则细节
     */
    @Builder
    @Setter
    @Getter
    private static class PoiRuleInfo {
        private static final String TAG = "PoiRuleInfo";

        /**
         * poi类型;
         */
        @SerializedName("poiType")
        private String poiType;

        /**
         * 触发规则ID;
         */
        @SerializedName("ruleId")
        private String ruleId;

        /**
         * 触发规则名称;
         */
        @SerializedName("ruleName")
        private String ruleName;

        /**
         * 进入时间;
         */
        @SerializedName("enterTime")
        private long enterTime;

        /**
         * 触发卡片参数
         */
        @SerializedName("ruleParams")
        private String ruleParams;

        /**
         * Lombok's builder() creates instances through this constructor, passing the fields in
         * their declared order, so the parameter order must match the field order.
         */
        PoiRuleInfo(String poiType, String ruleId, String ruleName, long enterTime, String ruleParams) {
            this.poiType = poiType;
            this.ruleId = ruleId;
            this.ruleName = ruleName;
            this.enterTime = enterTime;
            this.ruleParams = ruleParams;
        }

        /**
         * 删除 POI 距离较远的记录。
         *
         * @param outPoiIds outPoiIds
         * @param enterTime enterTime
         */
        private void removePoiIdsFromRuleParams(Set<String> outPoiIds, long enterTime) {
            // Null or unparsable params fall back to an empty JsonObject before the detail array
            // is read.
            JsonObject jsonObject = JsonUtils.getJsonObject(this.ruleParams).orElse(new JsonObject());
            JsonArray jsonArray = PoiTriggerInfoUtil.getDetailJsonArray(jsonObject);
            Logger.info(TAG, "start remove out poiIds: " + outPoiIds + " from " + poiType);
            PoiTriggerInfoUtil.removeOutPoiIdsFromDetail(jsonArray, outPoiIds);
            // When every detail is removed, the params become null and enterTime is left
            // unchanged; removePoiIds then drops the entry.
            if (jsonArray.isEmpty()) {
                this.ruleParams = null;
                return;
            }
            // The pruned array is stored back under "detail", and any other keys in the params
            // object are kept.
            jsonObject.add("detail", jsonArray);

            this.ruleParams = JsonUtils.beanToJson(jsonObject);
            // The enter time is refreshed only when some details remain.
            this.enterTime = enterTime;
        }
    }
}
