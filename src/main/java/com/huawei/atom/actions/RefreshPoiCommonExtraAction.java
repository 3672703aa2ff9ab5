/*
 * Updates the scene time records of one POI rule when the rule is entered ("in") or left ("out"),
 * and publishes the registrations to be notified. doExecute reads the rule id and state strings
 * from the context, takes the optional trigger-info map, and loads the rule's register map. It
 * then runs refreshDataForIn or refreshDataForOut while holding a lock shared by every instance.
 * The "in" path filters the triggered POIs by fence and entry conditions, works out an exit time,
 * and updates times and counts. The "out" path refreshes or deletes the rule's existing scene time
 * records. Both paths write scene and rule notify results under the configured output keys.
 */
package com.huawei.atom.actions;

import com.huawei.atom.actions.bean.PoiTriggerCollection;
import com.huawei.atom.actions.poi.PoiAdditionalProcess;
import com.huawei.atom.awareness.ca.trace.TraceReport;
import com.huawei.atom.data.SceneRegisterBean;
import com.huawei.atom.data.SceneTimeBean;
import com.huawei.atom.database.SceneTimeDaoHelper;
import com.huawei.atom.utils.PoiDatabaseUtil;
import com.huawei.atom.utils.PoiTriggerInfoUtil;
import com.huawei.common.util.Logger;
import com.huawei.common.util.SensitiveUtil;
import com.huawei.decision.engine.framework.data.base.BaseFact;
import com.huawei.decision.integration.operator.datacenter.DataStore;
import com.huawei.intelligence.hibrain.decisionflow.kernel.Context;
import com.huawei.intelligence.hibrain.decisionflow.kernel.DecisionflowException;
import com.huawei.intelligence.hibrain.decisionflow.kernel.actions.AbstractAction;
import com.huawei.intelligence.hibrain.decisionflow.kernel.annotation.DecisionflowImportable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.NonNull;

/**
 * 根据出入围不同状态，刷新场景条件表
 *
 **/
@DecisionflowImportable
public class RefreshPoiCommonExtraAction extends AbstractAction {
    private static final long serialVersionUID = 1L;

    private static final String TAG = "RefreshPoiCommonExtraAction";

    /**
     * Static, so refreshes from all instances of this action in the process run one at a time and
     * do not interleave their database updates.
     */
    private static final Object DATA_REFRESH_LOCK = new Object();

    private String ruleIdKey = "";

    private String ruleStateKey = "";

    private String caTriggerInfoKey = "";

    /**
     * Context key for the fence-check flag; a missing or non-Boolean value counts as false.
     */
    private String shouldCheckFenceKey = "";

    private String outPutSceneResultKey = "";

    private String outPutRuleResultKey = "";

    /**
     * Context key for the computed exit time; it is written only on the "in" path, after the entry
     * conditions are met.
     */
    private String outputExitTimeKey = "";

    /**
     * Adds the interval in minutes to the current time. For example, 120 min gives now +
     * 120*60*1000 = now + 7,200,000 ms. It returns 0 when that time is not later than the
     * exitRuleTimestamp stored in the "poiCommonRule" fact, which defaults to 0.
     */
    private long getExitTime(int exitTimeInterval) {
        Logger.info(TAG, "exit time interval: " + exitTimeInterval + " min");
        BaseFact sceneFact = DataStore.queryOrCreate("poiCommonRule", null);
        long lastExitTimestamp = sceneFact.getLong("exitRuleTimestamp", 0L);
        long currentExitTime = System.currentTimeMillis() + exitTimeInterval * 60 * 1000L;
        return (currentExitTime > lastExitTimestamp) ? currentExitTime : 0L;
    }

    /**
     * Takes the largest exit time among the matched POI types in the trigger collection, and falls
     * back to 120 when the set is empty.
     */
    private int getMaxExitTimeInterval(Set<String> resultPoiTypes, PoiTriggerCollection poiTriggerCollection) {
        return resultPoiTypes.stream()
                .map(poiTriggerCollection::getExitTime)
                .max(Comparator.comparingInt(x -> x))
                .orElse(120);
    }

    /**
     * Throws DecisionflowException for a missing or non-string value; doExecute catches it, logs
     * it and stops the action.
     */
    private String getStringValueSafely(Context context, String key) {
        final Object obj = context.get(key);
        if (!(obj instanceof String)) {
            throw new DecisionflowException(key + " value is not string");
        }
        return (String) obj;
    }

    /**
     * Publishes the exit time, as a decimal string of epoch milliseconds, under the fixed key
     * "__sceneExitPolicy".
     */
    private void putExitPolicy2Context(Context context, long exitTimestamp) {
        Map<String, String> sceneExitPolicyMap = new HashMap<>();
        sceneExitPolicyMap.put("exitSceneTime", String.valueOf(exitTimestamp));
        context.put("__sceneExitPolicy", sceneExitPolicyMap);
    }

    /**
     * Entry handling: it stops early when the rule has no register records, when no trigger is
     * relevant or when no POI meets the entry conditions. Only after all three pass does it touch
     * the database or the context.
     */
    private void refreshDataForIn(Context context, Map triggerInfo, Map<String, SceneRegisterBean> datasForRegister) {
        if (datasForRegister.isEmpty()) {
            Logger.error(TAG, "not find rule register record");
            return;
        }
        // A missing trace report is only logged; the empty Optional is still passed on to the
        // filtering helpers.
        final Optional<TraceReport> traceReportOptional = Optional.ofNullable((TraceReport) context.get("traceReport"));
        if (!traceReportOptional.isPresent()) {
            Logger.warn(TAG, "traceReport does not exist!");
        }
        // 检查围栏条件，筛选并缓存
        boolean checkFence = shouldCheckFence(context, shouldCheckFenceKey);
        PoiTriggerCollection poiRelevantTrigCollection = PoiAdditionalProcess.getTriggerCollection(triggerInfo, checkFence, traceReportOptional);
        if (poiRelevantTrigCollection.isEmpty()) {
            return;
        }
        // 筛选进入的poi中，满足进入条件的
        Map<String, Set<String>> inPoiIdsMap =
                PoiTriggerInfoUtil.checkEnterCondition(datasForRegister.keySet(), poiRelevantTrigCollection.getPoiSubRuleBeans(),
                        traceReportOptional);
        if (inPoiIdsMap.isEmpty()) {
            Logger.warn(TAG, "triggered poiTypes not satisfy condition");
            return;
        }
        // Merges every value set into one set of POI types; for example, {a=[x, y], b=[y, z]}
        // gives [x, y, z].
        Set<String> resultPoiTypes = inPoiIdsMap.values().stream().flatMap(Collection::stream).collect(Collectors.toSet());
        int maxExitTimeInterval = getMaxExitTimeInterval(resultPoiTypes, poiRelevantTrigCollection);
        long exitTime = getExitTime(maxExitTimeInterval);
        // A zero result means the new exit time would not extend the stored one, so no exit policy
        // is published.
        if (exitTime > 0L) {
            putExitPolicy2Context(context, exitTime);
        }
        // Scene times are refreshed before the recommendation counts. Both calls use the same
        // matched sets that the notify results below are built from.
        PoiDatabaseUtil.refreshSceneTimesForIn(inPoiIdsMap, datasForRegister, poiRelevantTrigCollection);
        PoiDatabaseUtil.refreshRecCount(resultPoiTypes);
        context.put("reportHaSceneIdList", new ArrayList<>(resultPoiTypes));
        context.put(outPutSceneResultKey, PoiDatabaseUtil.getNotifyRegisterResults(datasForRegister, inPoiIdsMap.keySet(), false));
        context.put(outPutRuleResultKey, PoiDatabaseUtil.getNotifyRegisterResults(datasForRegister, inPoiIdsMap.keySet(), true));
        // Stored even when it is 0, so consumers of this key must treat 0 as no new exit time.
        context.put(outputExitTimeKey, exitTime);
    }

    /**
     * Exit handling: it works from the scene time records already stored for the rule rather than
     * from the register map. The packages named by those records select which registrations are
     * notified.
     */
    private void refreshDataForOut(Context context, String ruleId, Map triggerInfo, Map<String, SceneRegisterBean> datasForRegister) {
        PoiTriggerCollection poiRelevantTrigCollection = PoiAdditionalProcess.removeTriggerPois(triggerInfo);
        final List<SceneTimeBean> sceneTimeBeanList = SceneTimeDaoHelper.getAllSceneTimeRecordOfRule(ruleId);
        if (sceneTimeBeanList.isEmpty()) {
            Logger.info(TAG, "not has scene time record");
            return;
        }
        // Packages are taken from the records before they are refreshed or deleted, so the notify
        // results still name them after deletion.
        Set<String> packages = PoiDatabaseUtil.getPackagesFromSceneTimes(sceneTimeBeanList);
        if (packages.isEmpty()) {
            Logger.error(TAG, "not has package info in time scene record");
            return;
        }
        // With "eventPoiItems" present, only the records linked to the POIs that were left are
        // refreshed. Without trigger info, or without that key, every scene time record of the
        // rule is deleted.
        if ((triggerInfo != null) && triggerInfo.containsKey("eventPoiItems")) {
            // 建立需要刷新的记录关联poiId的map
            Map<String, Set<String>> outPoiIdsMap = PoiTriggerInfoUtil.getTriggeredOutPoiIds(poiRelevantTrigCollection);
            if (outPoiIdsMap == null || outPoiIdsMap.isEmpty()) {
                Logger.error(TAG, "outPoiIdsMap are empty for out");
                return;
            }
            PoiDatabaseUtil.refreshSceneTimesForOut(sceneTimeBeanList, outPoiIdsMap);
        } else { // 清空所有带此规则id的场景时间记录
            Logger.info(TAG, "delete all scene time record");
            PoiDatabaseUtil.deleteAllSceneTimeRecord(sceneTimeBeanList);
        }
        context.put(outPutSceneResultKey, PoiDatabaseUtil.getNotifyRegisterResults(datasForRegister, packages, false));
        context.put(outPutRuleResultKey, PoiDatabaseUtil.getNotifyRegisterResults(datasForRegister, packages, true));
    }

    /**
     * The parameter shadows the field of the same name; the value is true only when the context
     * holds Boolean true under that key.
     */
    private boolean shouldCheckFence(Context context, String shouldCheckFenceKey) {
        boolean shouldCheckFence = false;
        final Object shouldCheckFenceObj = context.get(shouldCheckFenceKey);
        if (shouldCheckFenceObj instanceof Boolean) {
            shouldCheckFence = (boolean) shouldCheckFenceObj;
        }
        return shouldCheckFence;
    }

    @Override
    public void checkSanity() {
        // Only these four keys are required; caTriggerInfoKey, shouldCheckFenceKey and
        // outputExitTimeKey may stay empty.
        expectNonEmptyOf("ruleIdKey", ruleIdKey);
        expectNonEmptyOf("ruleStateKey", ruleStateKey);
        expectNonEmptyOf("outPutSceneResultKey", outPutSceneResultKey);
        expectNonEmptyOf("outPutRuleResultKey", outPutRuleResultKey);
    }

    @Override
    protected void doExecute(@NonNull Context context) {
        Logger.info(TAG, "RefreshPoiCommonExtra start");
        final String ruleId;
        final String ruleState;
        try {
            ruleId = getStringValueSafely(context, ruleIdKey);
            ruleState = getStringValueSafely(context, ruleStateKey);
        } catch (DecisionflowException ex) {
            Logger.error(TAG, SensitiveUtil.getMessage(ex));
            return;
        }
        // A value that is not a Map, including a missing one, leaves triggerInfo null, which on
        // the "out" path leads to deleting all records.
        final Object triggerInfoObj = context.get(caTriggerInfoKey);
        Map triggerInfo = null;
        if (triggerInfoObj instanceof Map) {
            triggerInfo = (Map) triggerInfoObj;
        }
        // 根据ruleId获取注册信息
        Map<String, SceneRegisterBean> datasForRegister = PoiDatabaseUtil.getDefaultSubRuleRegisterMap(ruleId);
        // The register map is loaded outside the lock; only the refresh and the context writes are
        // serialized.
        synchronized (DATA_REFRESH_LOCK) {
            // The state must match "in" or "out" exactly, case included; any other value is only
            // logged.
            if ("in".equals(ruleState)) {
                refreshDataForIn(context, triggerInfo, datasForRegister);
            } else if ("out".equals(ruleState)) {
                refreshDataForOut(context, ruleId, triggerInfo, datasForRegister);
            } else {
                Logger.error(TAG, "poi state is error");
            }
        }
    }

    public void setCaTriggerInfoKey(String caTriggerInfoKey) {
        this.caTriggerInfoKey = caTriggerInfoKey;
    }

    public void setOutPutRuleResultKey(String outPutRuleResultKey) {
        this.outPutRuleResultKey = outPutRuleResultKey;
    }

    public void setOutPutSceneResultKey(String outPutSceneResultKey) {
        this.outPutSceneResultKey = outPutSceneResultKey;
    }

    public void setOutputExitTimeKey(String outputExitTimeKey) {
        this.outputExitTimeKey = outputExitTimeKey;
    }

    public void setRuleIdKey(String ruleIdKey) {
        this.ruleIdKey = ruleIdKey;
    }

    public void setRuleStateKey(String ruleStateKey) {
        this.ruleStateKey = ruleStateKey;
    }

    public void setShouldCheckFenceKey(String shouldCheckFenceKey) {
        this.shouldCheckFenceKey = shouldCheckFenceKey;
    }
}
