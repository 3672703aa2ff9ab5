/*
 * Holds fence-trigger traces keyed by traceId. Each trace has a list of scene entries whose
 * resultCode and errorLevel start at DEFAULT_RES_CODE. Callers add traces and then rewrite the
 * scene entries, either from the current decision-flow template or from the POI sub-rule cache.
 * They then set result codes per trace, per scene id, or for every scene still at the default.
 * reportIfAllLogged waits until no scene is at the default. report first force-unregisters fences
 * for scenes in the traces' not-register lists, then sends the traces that have reportable scenes
 * to CA. genTraceInfoForSuggestion and getTraceId map scene ids back to trace ids. The record map
 * is the only shared state.
 */
package com.huawei.atom.awareness.ca.trace;

import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.huawei.android.os.SystemPropertiesEx;
import com.huawei.atom.awareness.ca.CaDataAccessHelper;
import com.huawei.atom.awareness.ca.trace.TraceInfo.TraceSceneInfo;
import com.huawei.atom.awareness.ca.trace.TraceInfo.TraceSceneInfo.TraceSceneInfoBuilder;
import com.huawei.atom.utils.PoiTriggerInfoUtil;
import com.huawei.atom.utils.SceneBottomUtil;
import com.huawei.common.util.JsonUtils;
import com.huawei.common.util.Logger;
import com.huawei.decision.bean.PoiSubRuleBean;
import com.huawei.decision.database.PoiSubRulesInfoCache;
import com.huawei.hiai.awareness.dataaccess.message.Content;
import com.huawei.hiai.awareness.dataaccess.message.ContentData;
import com.huawei.hiai.awareness.dataaccess.message.Message;
import com.huawei.hiai.awareness.dataaccess.message.Session;
import com.huawei.intelligence.hibrain.decisionflow.kernel.DecisionflowInstance;
import com.huawei.intelligence.hibrain.decisionflow.kernel.annotation.DecisionflowImportable;
import com.huawei.intelligence.utils.ComponentAware;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Awareness trace reporter class.
 */
@DecisionflowImportable
public class AwarenessTraceReporter implements TraceReport {
    private static final String TAG = "AwarenessTraceReporter";
    private static final String HEADER_NAMESPACE = "event";
    private static final String HEADER_NAME = "sceneTrigger";
    private static final String MSG_NAME = "fenceTriggerTrace";

    /**
     * Keyed by traceId; read and rewritten by every public method, and never cleared here.
     */
    private final Map<String, TraceInfo> record;

    /**
     * constructor.
     */
    public AwarenessTraceReporter() {
        this.record = new ConcurrentHashMap<>();
    }

    /**
     * Gathers ids from every trace's not-register list and skips empty ids. Any id containing '#'
     * is replaced by one fixed constant id, so "a#b" and "c#d" both collapse into that single set
     * entry.
     */
    private Set<String> findNotRegisterSceneIds() {
        Set<String> notRegisterSet = new HashSet<>();
        record.entrySet().forEach(sceneTrace -> {
            List<TraceSceneInfo> notRegisters = sceneTrace.getValue().getNotRegisterList();
            if (notRegisters.isEmpty()) {
                return;
            }
            notRegisters.forEach(traceSceneInfo -> {
                if (TextUtils.isEmpty(traceSceneInfo.getSceneId())) {
                    return;
                }
                notRegisterSet.add(traceSceneInfo.getSceneId().contains("#")
                        ? "1683881120000" : traceSceneInfo.getSceneId());
            });
        });
        return notRegisterSet;
    }

    /**
     * generate trace scene list
     *
     * @param subRuleEntry subRules entry
     * @param version      current scene version
     * @return scene info list
     */
    private List<TraceSceneInfo> generateSceneList(Map.Entry<String, Set<String>> subRuleEntry,
                                                   String version) {
        List<TraceSceneInfo> sceneList = new ArrayList<>();
        subRuleEntry.getValue().forEach(sceneId -> {
            TraceSceneInfoBuilder sceneInfoBuilder = TraceSceneInfo.builder()
                    .sceneId(sceneId)
                    .version(version);
            // Every generated scene starts at the default code. reportIfAllLogged therefore treats
            // these scenes as not yet logged until a result is set. The entry key is not used,
            // only its set of rule keys.
            TraceReportCode defaultResCode = TraceReportCode.DEFAULT_RES_CODE;
            sceneList.add(sceneInfoBuilder
                    .resultCode(defaultResCode.getCode())
                    .errorLevel(defaultResCode.getErrorLevel())
                    .build());
        });
        return sceneList;
    }

    /**
     * Same envelope as the register reporter, but the header name is "sceneTrigger" and the
     * session message name is "fenceTriggerTrace".
     */
    private Message generateTraceLog(Map<String, TraceInfo> reportRecords) {
        // session
        Session session = new Session();
        session.setMessageName(MSG_NAME);
        session.setMessageId(Session.getNextMessageId());
        session.setDeviceModel(Build.MODEL);
        session.setDeviceCategory("phone");
        session.setDeviceName(SystemPropertiesEx.get("ro.config.marketing_name", ""));

        // traceInfo字段
        JSONObject traceInfo = new JSONObject();
        JSONArray traceList = new JSONArray();
        // Values come from a HashMap, so the order of traceList is not defined.
        reportRecords.values().forEach(traceInfo1 -> traceList.put(traceInfo1.toJsonObject()));
        this.putIntoJsonObjectSafely(traceInfo, "traceList", traceList);

        ContentData contentData = new ContentData();
        contentData.setHeader("namespace", HEADER_NAMESPACE);
        contentData.setHeader("name", HEADER_NAME);
        contentData.setPayload("eventCommonInfo", contentData.getDefaultEventCommonInfo());
        contentData.setPayload(PayloadField.TRACE_INFO, traceInfo);

        Content content = new Content();
        content.setContentVersion("2.1");
        content.setContentDatas(Collections.singletonList(contentData));

        Message message = new Message();
        message.setSession(session);
        message.setContent(content);

        return message;
    }

    /**
     * The value must be a String holding a JSON array. A missing key, another type, or a null
     * parse result all give an empty Optional.
     */
    private Optional<JsonArray> getEventPoiItems(Map<?, ?> collectItem) {
        Object poiItems = collectItem.get(PayloadField.EVENT_POI_ITEMS);
        if (poiItems instanceof String) {
            return Optional.ofNullable(JsonUtils.getJsonArray((String) poiItems));
        }
        return Optional.empty();
    }

    /**
     * get trace reported records.
     *
     * @return trace reported records.
     */
    private Map<String, TraceInfo> getReportRecords() {
        // Builds a fresh TraceInfo per trace holding only its traceId and getReportSceneInfoList.
        // Traces whose report list is empty are left out entirely.
        Map<String, TraceInfo> reportRecords = new HashMap<>();
        record.entrySet().forEach(traceRecord -> {
            List<TraceSceneInfo> reportSceneInfoList = traceRecord.getValue().getReportSceneInfoList();
            if (reportSceneInfoList.isEmpty()) {
                return;
            }

            TraceInfo traceInfo = TraceInfo.builder()
                    .sceneList(reportSceneInfoList)
                    .traceId(traceRecord.getKey())
                    .build();

            reportRecords.put(traceRecord.getKey(), traceInfo);
        });

        return reportRecords;
    }

    /**
     * Get trace sceneIds map to triggered poi types and active scene.
     * keys: triggered poiTypes,
     * values: active rules corresponding to triggered poiTypes
     *
     * @param poiItems poiItems triggered poiTypes.
     * @return trace sceneIds map to poiTypes.
     */
    @NonNull
    private Map<String, Set<String>> getTraceSceneIdsMap(List<String> poiItems) {
        // Reads every cached sub-rule once, then maps each poi type to the rule keys of a bean
        // with the same type. If several beans match, the last one wins. Repeated types collapse
        // to one key, so ["A","A","B"] with only A cached gives a map of size 1. That size is what
        // updateSceneInfoToTraceForPoi compares against the trace count.
        List<PoiSubRuleBean> subItemInfos =
                ComponentAware.getComponent(PoiSubRulesInfoCache.class).queryAll();
        Map<String, Set<String>> sceneIdsMap = new HashMap<>();
        for (String poiItem : poiItems) {
            for (PoiSubRuleBean subItemInfo : subItemInfos) {
                if (!subItemInfo.getPoiType().equals(poiItem)) {
                    continue;
                }
                sceneIdsMap.put(poiItem, subItemInfo.getRuleKeys());
            }
        }
        return sceneIdsMap;
    }

    @NonNull
    private List<String> getTriggeredPoiTypesFrom(Map<?, ?> collectItem) {
        // Only array elements that are objects with a "poiType" member contribute. When no array
        // is present, an empty list is returned.
        return getEventPoiItems(collectItem).map(j -> {
            List<String> poiTypes = new ArrayList<>();
            j.forEach(e -> {
                if (e.isJsonObject() && e.getAsJsonObject().get("poiType") != null) {
                    poiTypes.add(e.getAsJsonObject().get("poiType").getAsString());
                }
            });
            return poiTypes;
        }).orElse(new ArrayList<>(0));
    }

    /**
     * Returns the text after the first '#', e.g. "rule#HOME" gives "HOME". Ids without '#', and
     * null, are returned unchanged.
     */
    private String parsePoiType(String sceneId) {
        return sceneId != null && sceneId.contains("#")
                ? sceneId.substring(sceneId.indexOf("#") + 1)
                : sceneId;
    }

    private void putIntoJsonObjectSafely(JSONObject json, String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            Logger.warn(TAG, "Json exception when putting %s!", key);
        }
    }

    /**
     * refresh scene info in trace.
     *
     * @param sceneIdsMap active mappings maybe triggered.
     */
    private void refreshSceneId(Map<String, Set<String>> sceneIdsMap) {
        // The template version is needed for every new scene entry; without a current decision
        // flow no trace is touched.
        DecisionflowInstance decisionflow = DecisionflowInstance.getCurrent();
        if (decisionflow == null) {
            return;
        }
        Iterator<TraceInfo> iterator = record.values().iterator();
        Iterator<Map.Entry<String, Set<String>>> sceneTraceEntryIterator = sceneIdsMap.entrySet().iterator();
        String version = String.valueOf(decisionflow.getTemplate().getVersion());
        // Pairs traces and map entries by their iteration order and stops at the shorter sequence.
        // Each paired trace gets its whole scene list replaced. With 2 traces and 1 entry, only
        // the first trace iterated is updated.
        while (iterator.hasNext() && sceneTraceEntryIterator.hasNext()) {
            iterator.next().setSceneList(this.generateSceneList(sceneTraceEntryIterator.next(), version));
        }
    }

    @Override
    public void addTrace(TraceInfo traceInfo) {
        // A trace with an existing traceId replaces the stored one.
        this.record.put(traceInfo.getTraceId(), traceInfo);
    }

    @Override
    public JsonObject genTraceInfoForSuggestion(Set<String> poiTypes) {
        // With a null or empty filter, every scene is added under its full scene id.
        boolean hasFilter = poiTypes != null && !poiTypes.isEmpty();
        JsonObject traceForSuggestion = new JsonObject();
        boolean isSupportTracePoiType = PoiTriggerInfoUtil.isSupportTracePoiType();
        for (TraceInfo traceInfo : record.values()) {
            for (TraceSceneInfo sceneInfo : traceInfo.getSceneList()) {
                if (!hasFilter) {
                    traceForSuggestion.addProperty(
                            sceneInfo.getSceneId(),
                            traceInfo.getTraceId());
                    continue;
                }
                // The poi type is taken from the part of the scene id after '#'.
                if (!poiTypes.contains(parsePoiType(sceneInfo.getSceneId()))) {
                    // A scene whose poiType is not in the filter is skipped; the rest of that
                    // trace's scenes are still processed.
                    continue;
                }
                // When poi-type tracing is unsupported, the key has its poi type removed. A key
                // seen in several traces ends up mapped to the last trace's id, because
                // addProperty overwrites.
                traceForSuggestion.addProperty(
                        isSupportTracePoiType
                                ? sceneInfo.getSceneId()
                                : PoiTriggerInfoUtil.removePoiTypeForTraceSceneId(sceneInfo.getSceneId()),
                        traceInfo.getTraceId());
            }
        }
        Logger.debug(TAG, "traceInfo to suggestion: " + traceForSuggestion);
        return traceForSuggestion;
    }

    @Override
    public Optional<String> getTraceId(String sceneId) {
        // Returns the first trace in map iteration order whose scene ids include sceneId. If
        // several traces match, which one is returned is not fixed.
        return this.record.entrySet().stream()
                .filter(trace -> trace.getValue().getSceneIds().contains(sceneId))
                .map(Map.Entry::getKey)
                .findFirst();
    }

    @Override
    public void logForAllTrace(TraceReportCode resultCode) {
        // Only scenes still at the default code are changed, so results already logged for a scene
        // are kept.
        this.record.forEach((traceId, traceInfo) -> Optional.ofNullable(traceInfo)
                .ifPresent(ti -> ti.getSceneList().stream()
                        .filter(sceneInfo ->
                                sceneInfo.getResultCode() == TraceReportCode.DEFAULT_RES_CODE.getCode())
                        .forEach(sceneInfo -> {
                            sceneInfo.setResultCode(resultCode.getCode());
                            sceneInfo.setErrorLevel(resultCode.getErrorLevel());
                        })));
    }

    @Override
    public void logTrace(String traceId, TraceReportCode traceReportCode) {
        // Unknown traceIds are ignored. The put re-stores the same object after setResultCode
        // changes it in place.
        TraceInfo traceInfo = this.record.get(traceId);
        if (traceInfo == null) {
            return;
        }
        traceInfo.setResultCode(traceReportCode);
        this.record.put(traceId, traceInfo);
    }

    @Override
    public void report() {
        // Fences are force-unregistered before the empty check, so this runs even when nothing is
        // sent.
        Set<String> needUnregisterSceneIds = this.findNotRegisterSceneIds();
        SceneBottomUtil.forceUnregisterFences(needUnregisterSceneIds);
        Map<String, TraceInfo> reportRecords = this.getReportRecords();
        if (reportRecords.isEmpty()) {
            Logger.debug(TAG, "not has satisfied report records");
            return;
        }
        Message traceReport = this.generateTraceLog(reportRecords);
        Logger.debug(TAG, "trace report message: %s", JsonUtils.beanToJson(traceReport));
        // Failure is only logged; the record stays as is.
        if (!CaDataAccessHelper.reportDataToCa(traceReport)) {
            Logger.warn(TAG, "report trace to CA failed!");
        }
    }

    @Override
    public void reportIfAllLogged() {
        // allMatch on an empty stream is true. An empty record, or a trace with no scenes,
        // therefore counts as fully logged and triggers report.
        boolean canReport = this.record.values().stream()
                .allMatch(trace -> trace.getSceneList().stream().allMatch(sceneInfo ->
                        sceneInfo.getResultCode() != TraceReportCode.DEFAULT_RES_CODE.getCode()));
        if (canReport) {
            this.report();
        }
    }

    @DecisionflowImportable
    @NonNull
    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        for (Map.Entry<String, TraceInfo> entry : record.entrySet()) {
            stringBuilder.append(String.format(Locale.ENGLISH, "{Key:%s, Value:%s}",
                    entry.getKey(), entry.getValue()));
        }
        return stringBuilder.toString();
    }

    @Override
    public void updateResultForScene(Set<String> reportSceneIds, TraceReportCode resultCode) {
        // A null or empty set changes nothing and is only logged.
        if (reportSceneIds == null || reportSceneIds.isEmpty()) {
            Logger.warn(TAG, "update resultCode failed, cause sceneIdSet empty");
            return;
        }
        Iterator<TraceInfo> traceInfoIterator = this.record.values().iterator();
        while (traceInfoIterator.hasNext()) {
            TraceInfo traceInfo = traceInfoIterator.next();
            // The same scene id may appear in several traces, and every match gets the new code.
            for (TraceSceneInfo sceneInfo : traceInfo.getSceneList()) {
                if (reportSceneIds.contains(sceneInfo.getSceneId())) {
                    sceneInfo.setResultCode(resultCode.getCode());
                    sceneInfo.setErrorLevel(resultCode.getErrorLevel());
                }
            }
        }
    }

    @Override
    public void updateSceneInfoToTrace() {
        DecisionflowInstance decisionflow = DecisionflowInstance.getCurrent();
        if (decisionflow == null) {
            return;
        }
        for (TraceInfo traceInfo : this.record.values()) {
            traceInfo.getSceneList().forEach(sceneInfo -> {
                // Uses the part of the template id after the first '_', e.g. "x_123" gives "123".
                // Every scene of every trace gets this same id and the template version.
                String sceneId = decisionflow.getTemplate().getTemplateId();
                sceneInfo.setSceneId(sceneId.contains("_")
                        ? sceneId.substring(sceneId.indexOf("_") + 1)
                        : sceneId);
                sceneInfo.setVersion(String.valueOf(decisionflow.getTemplate().getVersion()));
            });
        }
    }

    @Override
    public void updateSceneInfoToTraceForPoi(Map<?, ?> collectItem) {
        List<String> poiTypes = getTriggeredPoiTypesFrom(collectItem);
        Map<String, Set<String>> sceneIdsMap = this.getTraceSceneIdsMap(poiTypes);
        Logger.info(TAG, "Trace record num %d, poiType num %d", record.size(), sceneIdsMap.keySet().size());
        // The number of traces must equal the number of distinct poi types that have sub-rules.
        // For example, 2 traces with only poi type A found marks every default scene
        // INVALID_BUNDLE_STATE and reports at once. A match hands the map to refreshSceneId.
        if (this.record.size() != sceneIdsMap.keySet().size()) {
            this.logForAllTrace(TraceReportCode.INVALID_BUNDLE_STATE);
            this.report();
            return;
        }
        this.refreshSceneId(sceneIdsMap);
    }

    @Override
    public void updateSceneInfoToTrace(String sceneId) {
        DecisionflowInstance decisionflow = DecisionflowInstance.getCurrent();
        // Does nothing without a current decision flow or with an empty sceneId. Otherwise every
        // scene of every trace is overwritten.
        if (decisionflow == null || TextUtils.isEmpty(sceneId)) {
            return;
        }
        for (TraceInfo traceInfo : this.record.values()) {
            traceInfo.getSceneList().forEach(sceneInfo -> {
                sceneInfo.setSceneId(sceneId);
                sceneInfo.setVersion(String.valueOf(decisionflow.getTemplate().getVersion()));
            });
        }
    }

    @Override
    public void updateSceneInfoToTraceForPoi(String collectItem) {
        // An absent cache entry for the poi type yields an empty set, which stops the update with
        // a warning.
        Set<String> sceneIdList = ComponentAware.getComponent(PoiSubRulesInfoCache.class)
                .queryByPoiType(collectItem)
                .map(PoiSubRuleBean::getRuleKeys)
                .orElse(new HashSet<>());
        if (sceneIdList.isEmpty()) {
            Logger.warn(TAG, "not find subRuleIds for update scene info");
            return;
        }
        Map<String, Set<String>> sceneIdsMap = new HashMap<>();
        sceneIdsMap.put(collectItem, sceneIdList);
        // A single-entry map means only the first trace in record iteration order gets a new scene
        // list.
        this.refreshSceneId(sceneIdsMap);
    }

    /**
     * Payload keys; the private constructor prevents instances.
     */
    private static class PayloadField {
        private static final String TRACE_INFO = "traceInfo";

        private static final String EVENT_POI_ITEMS = "eventPoiItems";

        private PayloadField() {
        }
    }
}
