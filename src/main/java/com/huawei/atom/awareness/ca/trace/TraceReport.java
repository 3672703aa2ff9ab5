package com.huawei.atom.awareness.ca.trace;

import com.google.gson.JsonObject;
import com.huawei.intelligence.hibrain.decisionflow.kernel.annotation.DecisionflowImportable;

import java.util.Map;
import java.util.Optional;
import java.util.Set;

/**
 * TraceReport 实现 TraceId 追踪上报。
 */
@DecisionflowImportable
public interface TraceReport {
    /**
     * 根据 sceneId 获取 traceId。
     *
     * @param sceneId 认知场景id
     * @return String
     */
    Optional<String> getTraceId(String sceneId);

    /**
     * 追加追踪数据。
     *
     * @param traceInfo TraceInfo
     */
    void addTrace(TraceInfo traceInfo);

    /**
     * 将未日志上报的 traceInfo 统一上报。
     *
     * @param traceReportCode 错误码
     */
    void logForAllTrace(TraceReportCode traceReportCode);

    /**
     * 记录 traceId 对应的追踪信息。
     *
     * @param traceId traceId
     * @param traceReportCode trace状态码
     */
    void logTrace(String traceId, TraceReportCode traceReportCode);

    /**
     * 批量更新 sceneIds 对应的 sceneInfo 的 resultCode。
     *
     * @param sceneIds 需要更新的 sceneIds
     * @param traceReportCode resultCode
     */
    void updateResultForScene(Set<String> sceneIds, TraceReportCode traceReportCode);

    /**
     * 批量更新场景的注册状态。
     */
    void updateSceneInfoToTrace();

    /**
     * 将 sceneId 对应的 sceneInfo 集合中的注册状态刷新。
     *
     * @param sceneId sceneId
     */
    void updateSceneInfoToTrace(String sceneId);

    /**
     * 更新 POI 场景的注册状态。
     *
     * @param sceneId sceneId
     */
    void updateSceneInfoToTraceForPoi(String sceneId);

    /**
     * 更新 POI 场景的注册状态。
     *
     * @param sceneInfoMap Map<?, ?>
     */
    void updateSceneInfoToTraceForPoi(Map<?, ?> sceneInfoMap);

    /**
     * 上报 sceneInfo。
     */
    void report();

    /**
     * 当所有追踪记录都已记录日志时进行上报。
     */
    void reportIfAllLogged();

    /**
     * 根据 sceneIds 生成追踪信息。
     *
     * @param sceneIds Set<String>
     * @return JsonObject
     */
    JsonObject genTraceInfoForSuggestion(Set<String> sceneIds);
}
