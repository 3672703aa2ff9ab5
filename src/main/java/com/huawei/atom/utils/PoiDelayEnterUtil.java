/*
 * Keeps per-poi-type trigger parameters for delayed (stay-time) entries in the encrypted
 * "stayPoiTriggerParam" fact, and asks the rule engine for a stay-time fence only when no
 * unexpired fence exists for that type. executeDelayEnterTask builds the new parameters, merging
 * cached event poi items for types that support sub types, then stores them and checks the
 * "poiStayTimeFences" map in the "poiDelayEnter" fact before sending an event. removePoiFromCache
 * works the other way: it strips exiting poi ids from the cached items and drops the entry once
 * none are left. The fence identifier sent with the event and the key looked up in isPoiFirstIn
 * are built with the same underscore escaping.
 */
package com.huawei.atom.utils;

import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.huawei.atom.awareness.ca.trace.TraceReport;
import com.huawei.atom.awareness.ca.trace.TraceReportCode;
import com.huawei.atom.decisionflow.kernel.event.DfEventBuilder;
import com.huawei.common.util.CommonUtil;
import com.huawei.common.util.Logger;
import com.huawei.decision.bean.PoiSubRuleBean;
import com.huawei.decision.engine.framework.data.base.BaseFact;
import com.huawei.decision.integration.operator.DecisionflowDistributor;
import com.huawei.decision.integration.operator.Executor;
import com.huawei.decision.integration.operator.datacenter.DataStore;
import com.huawei.intelligence.hibrain.decisionflow.util.JsonUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

/**
 * Process Delayed broadcast tools.
 *
 */
public class PoiDelayEnterUtil {
    private static final String TAG = "PoiDelayEnterUtil";

    private static final String POI_PARAM_CACHE_KEY = "stayPoiTriggerParam";

    private static final String POI_DELAY_ENTER_CACHE_KEY = "poiDelayEnter";

    /**
     * Replacement for every underscore in a poi type, so "a_b" becomes "a0b".
     */
    private static final String POI_ESCAPE_STR = "0";

    /**
     * Joined with the escaped poi type to form keys of the fence map, for example "poiStayTime" +
     * "a0b".
     */
    private static final String STAY_TIME_IDENTIFIER_PREFIX = "poiStayTime";

    private PoiDelayEnterUtil() {
    }

    /**
     * Cache the trigger param of the poi type and,
     * if the poi type enters for the first time,
     * distribute a poiDelayEnter event to the rule engine.
     *
     * @param poiSubRuleBean subscribe rule info
     * @param triggerParam trigger info
     * @param traceReport trace report
     */
    public static void executeDelayEnterTask(PoiSubRuleBean poiSubRuleBean, Map triggerParam,
            Optional<TraceReport> traceReport) {
        String poiType = poiSubRuleBean.getPoiType();
        BaseFact poiParamFact = DataStore.queryAllOrCreate(POI_PARAM_CACHE_KEY, null);
        String poiTypeParamStr = poiParamFact.getString(poiType);
        // Cached items are read before the new parameters are built so the merge can use them;
        // this is null when nothing is cached for the type.
        String oldParamItems = getEventPoiItemsStr(poiType, poiTypeParamStr).orElse(null);
        Map<String, Object> triggerParamMap = getNewCaTriggerParam(poiType, triggerParam, oldParamItems);
        // An empty map means the trigger parameters held no event poi items for this type, so
        // neither the cache nor the engine is touched.
        if (triggerParamMap.isEmpty()) {
            return;
        }

        String newParamStr = caParamToStr(triggerParamMap);
        // caParamToStr returns an empty string only after a stack overflow while serializing; the
        // old cache value is kept and a trace code is logged.
        if (TextUtils.isEmpty(newParamStr)) {
            PoiTriggerInfoUtil.logTrace(traceReport, poiSubRuleBean.getRuleKeys(),
                    TraceReportCode.CA_PARAMS_PARSER_JSON_STR_FAILED);
            return;
        }
        // Parameters are stored before the first-in check, so a repeated entry during a running
        // fence still refreshes the cached items.
        poiParamFact.set(poiType, newParamStr);
        DataStore.refreshToEncryptDb(poiParamFact);

        // A later entry while the fence is still running only updates the cache and logs
        // DELAY_FENCE_REGISTERED.
        if (isPoiFirstIn(poiType)) {
            distributeDelayEnterEvent(poiSubRuleBean, getTraceIds(traceReport, poiSubRuleBean), traceReport);
            return;
        }
        Logger.info(TAG, "poi type: %s not first in", poiType);
        PoiTriggerInfoUtil.logTrace(traceReport, poiSubRuleBean.getRuleKeys(), TraceReportCode.DELAY_FENCE_REGISTERED);
    }

    /**
     * distribute delay enter event.
     */
    private static void distributeDelayEnterEvent(PoiSubRuleBean poiSubRuleBean,
            List<String> traceIds, Optional<TraceReport> traceReport) {
        Logger.info(TAG, "start distribute delay enter event");
        Map<String, Object> payload = new HashMap<>();
        payload.put("poiType", poiSubRuleBean.getPoiType());
        payload.put("stayTime", poiSubRuleBean.getStayTime());
        payload.put("traceIds", traceIds);

        String poiType = poiSubRuleBean.getPoiType();
        // Escaped the same way isPoiFirstIn builds its lookup key, so the identifier and the
        // lookup match.
        payload.put("timeFenceIdentifier", escapePoiType(poiType));
        payload.put("templateId", POI_DELAY_ENTER_CACHE_KEY);
        payload.put("category", "staySpecifiedTime");

        payload.put("traceSceneIds", poiSubRuleBean.getRuleKeys());
        // The trace report is added to the payload only when one is present.
        traceReport.ifPresent(report -> {
            payload.put("traceReport", report);
        });
        Executor.distribute(new DecisionflowDistributor(DfEventBuilder.buildEvent(payload, null)));
    }

    /**
     * when trigger the delayed position fence, get the traceId of the delayed position fence defined by rule engine.
     *
     * @param traceReportOpt   the entry point from subscribeRule
     * @param poiSubRuleBean subscribe rule
     * @return list of traceId
     */
    private static List<String> getTraceIds(Optional<TraceReport> traceReportOpt, PoiSubRuleBean poiSubRuleBean) {
        // Wrapping the Optional argument itself guards against a null Optional. The result is a
        // one-element list holding the trace id for the rule key, or an empty list when there is
        // no report or no id.
        return Optional.ofNullable(traceReportOpt)
                .flatMap(reportOpt -> reportOpt)
                .map(traceReport -> traceReport.getTraceId(poiSubRuleBean.getRuleKey()))
                .filter(Optional::isPresent)
                .map(Optional::get)
                .map(Collections::singletonList)
                .orElse(new ArrayList<>(0));
    }

    /**
     * get Builtin ca params from eventPoiItems.
     *
     * @param poiType       poi type
     * @param triggerParam ca trigger param
     * @param oldParamItems cached eventPoiItems of the poi type
     * @return new ca params
     */
    private static Map<String, Object> getNewCaTriggerParam(String poiType, Map triggerParam, String oldParamItems) {
        String newParamItems = PoiTriggerInfoUtil.getEventPoiItemsByPoiType(triggerParam, poiType).orElse(null);
        if (newParamItems == null) {
            return new HashMap<>();
        }
        // Only types in supportSubPoiTypeList combine new items with the cached ones; all other
        // types replace them.
        if (PoiConstant.supportSubPoiTypeList.contains(poiType)) {
            newParamItems = PoiTriggerInfoUtil.mergeEventPoiItems(newParamItems, oldParamItems);
        }
        // The map is copied, so overwriting "eventPoiItems" leaves the caller's triggerParam
        // unchanged.
        Map<String, Object> triggerParamMap = new HashMap<>(triggerParam);
        triggerParamMap.put("eventPoiItems", newParamItems);
        return triggerParamMap;
    }

    private static Optional<String> getEventPoiItemsStr(String poiType, String triggerParamStr) {
        if (TextUtils.isEmpty(triggerParamStr)) {
            return Optional.empty();
        }
        // The stored JSON is turned back into a map so the same extraction is used for cached and
        // fresh parameters.
        Map<String, Object> triggerParam = JsonUtils.jsonAsMap(triggerParamStr);
        return PoiTriggerInfoUtil.getEventPoiItemsByPoiType(triggerParam, poiType);
    }

    private static String caParamToStr(Map<String, Object> triggerParam) {
        // Only StackOverflowError is caught; any other failure during serialization reaches the
        // caller.
        try {
            return JsonUtils.beanToJson(triggerParam);
        } catch (StackOverflowError error) {
            Logger.warn(TAG, "trigger param to str failed");
            return "";
        }
    }

    /**
     * judge whether type of poi is first in when process delayed enter.
     *
     * @param poiType current poi type
     * @return result of judgement
     */
    private static boolean isPoiFirstIn(String poiType) {
        BaseFact delayEnterFact = DataStore.queryOrCreate(POI_DELAY_ENTER_CACHE_KEY, null);
        Object timeFences = delayEnterFact.get("poiStayTimeFences");
        // With no fence map stored yet, every type counts as first in.
        if (!(timeFences instanceof Map)) {
            return true;
        }
        String identifier = STAY_TIME_IDENTIFIER_PREFIX + escapePoiType(poiType);
        Object stayTimeEnd = ((Map<?, ?>) timeFences).get(identifier);
        if (stayTimeEnd == null) {
            return true;
        }
        // A value that cannot be parsed falls back to 0, which is always in the past, so the type
        // counts as first in and a new fence is requested.
        long timeEndValue = CommonUtil.getLong(stayTimeEnd.toString(), 0L);
        return timeEndValue < System.currentTimeMillis();
    }

    /**
     * Escape underscore to poi type in time fence.
     *
     * @param poiType poi type
     * @return escaped string
     */
    private static String escapePoiType(String poiType) {
        return poiType.replaceAll("_", POI_ESCAPE_STR);
    }

    /**
     * remove exit poi from delayed poi type cache.
     *
     * @param poiType delayed poi type
     * @param outPoiInfoJson current ca backward info of trigger condition
     */
    public static void removePoiFromCache(String poiType, String outPoiInfoJson) {
        BaseFact poiParamFact = DataStore.queryAllOrCreate(POI_PARAM_CACHE_KEY, null);
        String cachedPoiParams = poiParamFact.getString(poiType);
        Optional<JsonObject> cacheOpt = JsonUtils.getJsonObject(cachedPoiParams);
        JsonObject eventItemsObj = cacheOpt.orElse(null);

        Set<String> outPoiIds = PoiTriggerInfoUtil.getPoiIds(
                JsonUtils.getJsonObject(outPoiInfoJson).orElse(new JsonObject()));
        // Leaves the cache unchanged and skips the database write when nothing is cached or no
        // exiting ids can be read.
        if (eventItemsObj == null || outPoiIds.isEmpty()) {
            return;
        }

        String eventPoiItems = removePoiIdsFromEventPoiItems(
                eventItemsObj.get("eventPoiItems") != null
                        ? eventItemsObj.get("eventPoiItems").getAsString() : null,
                poiType, outPoiIds).orElse(null);
        // An empty result means every matching item lost all its details, so the whole entry is
        // removed instead of storing an empty array.
        if (TextUtils.isEmpty(eventPoiItems)) {
            Logger.info(TAG, "remove stayPoiTriggerParam cache from poiType: " + poiType);
            poiParamFact.remove(poiType);
        } else {
            eventItemsObj.addProperty("eventPoiItems", eventPoiItems);
            poiParamFact.set(poiType, JsonUtils.beanToJson(eventItemsObj));
        }
        DataStore.refreshToEncryptDb(poiParamFact);
    }

    private static Optional<String> removePoiIdsFromEventPoiItems(String oldParamStr, String poiType, Set<String> outPoiIds) {
        Logger.info(TAG, "from poiType: %s remove outIds: %s", poiType, outPoiIds.toString());

        JsonArray eventPoiItemsArr = JsonUtils.getJsonArray(oldParamStr);
        if (eventPoiItemsArr == null || eventPoiItemsArr.isEmpty()) {
            return Optional.empty();
        }
        // The iterator allows items to be removed during the loop without a
        // ConcurrentModificationException.
        Iterator<JsonElement> it = eventPoiItemsArr.iterator();
        while (it.hasNext()) {
            JsonElement item = it.next();
            Optional<String> poiTypeOpt = PoiTriggerInfoUtil.getPoiTypeInEventItem(item);
            // Items of other poi types are kept as they are.
            if (!poiType.equals(poiTypeOpt.orElse(null))) {
                continue;
            }
            JsonArray detailPoiArr = PoiTriggerInfoUtil.getDetailJsonArray(item.getAsJsonObject());
            PoiTriggerInfoUtil.removeOutPoiIdsFromDetail(detailPoiArr, outPoiIds);
            // removeOutPoiIdsFromDetail edits the detail array in place, so an item is dropped
            // only once all of its details have been removed.
            if (detailPoiArr.isEmpty()) {
                it.remove();
            }
        }
        // An empty Optional here tells removePoiFromCache to delete the cache entry for the type.
        if (eventPoiItemsArr.isEmpty()) {
            return Optional.empty();
        }
        return Optional.ofNullable(JsonUtils.beanToJson(eventPoiItemsArr));
    }
}
