/*
 * Collects fence-registration trace entries in a concurrent map keyed by traceId and sends them to
 * CA as one message. generateTraceInfo creates an entry for a traceId. addFenceInfoList and
 * updateTraceCode only change entries that already exist and return silently for unknown ids.
 * report copies the map, turns each entry into JSON inside a traceList under a traceInfo payload,
 * wraps that in a Session/Content/Message envelope and passes it to
 * CaDataAccessHelper.reportDataToCa. Entries stay in the map after reporting, so a later report
 * sends them again.
 */
package com.huawei.atom.awareness.ca.trace;

import android.os.Build;

import androidx.annotation.NonNull;

import com.huawei.android.os.SystemPropertiesEx;
import com.huawei.atom.awareness.ca.CaDataAccessHelper;
import com.huawei.common.util.JsonUtils;
import com.huawei.common.util.Logger;
import com.huawei.hiai.awareness.dataaccess.message.Content;
import com.huawei.hiai.awareness.dataaccess.message.ContentData;
import com.huawei.hiai.awareness.dataaccess.message.Message;
import com.huawei.hiai.awareness.dataaccess.message.Session;
import com.huawei.intelligence.hibrain.decisionflow.kernel.annotation.DecisionflowImportable;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.collections4.CollectionUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 后台注册打点
 */
@DecisionflowImportable
public class AwarenessRegisterTraceReporter {
    private static final String TAG = "AwarenessRegisterTraceReporter";

    private static final String HEADER_NAMESPACE = "event";

    private static final String HEADER_NAME = "fenceRegisterTrace";

    private static final String MSG_NAME = HEADER_NAME;

    /**
     * Keyed by traceId; a ConcurrentHashMap, so a null traceId passed to put or get throws
     * NullPointerException.
     */
    private final Map<String, RegisterTraceInfo> record;

    public AwarenessRegisterTraceReporter() {
        record = new ConcurrentHashMap<>();
    }

    /**
     * Builds the envelope: the session describes the device, and the content holds exactly one
     * ContentData with header namespace "event", name "fenceRegisterTrace" and the traceInfo
     * payload.
     */
    private Message generateRegisterTraceLog(Map<String, RegisterTraceInfo> reportRecords) {
        // session
        Session session = new Session();
        session.setMessageName(MSG_NAME);
        session.setMessageId(Session.getNextMessageId());
        session.setDeviceModel(Build.MODEL);
        session.setDeviceCategory("phone");
        // Falls back to an empty device name when the system property is unset.
        session.setDeviceName(SystemPropertiesEx.get("ro.config.marketing_name", ""));

        // traceInfo字段
        JSONObject traceInfo = new JSONObject();
        JSONArray traceList = new JSONArray();
        // Entries come from a HashMap copy, so the order of traceList is not defined.
        reportRecords.values().forEach(v -> traceList.put(v.toJsonObject()));
        // If the put fails, only a warning is logged and the message is still sent without the
        // traceList.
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
     * Swallows JSONException and logs the key, so callers continue with json lacking that key.
     */
    private void putIntoJsonObjectSafely(JSONObject json, String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            Logger.warn(TAG, "Json exception when putting %s!", key);
        }
    }

    /**
     * 为已生成的 traceId 追加 FenceInfo 信息。
     *
     * @param traceId       注册打点 traceId
     * @param fenceInfoList 需要追加的 FenceInfo 内容。
     */
    @DecisionflowImportable
    public void addFenceInfoList(String traceId, List<RegisterTraceInfo.FenceInfo> fenceInfoList) {
        if (!record.containsKey(traceId)) {
            return;
        }
        // A null here is only possible if the entry was removed between the containsKey check and
        // get, because ConcurrentHashMap holds no null values.
        RegisterTraceInfo original = record.get(traceId);
        if (original == null) {
            return;
        }
        // A non-empty stored list is extended in place. Otherwise setFenceInfo installs the
        // caller's list as the entry's list.
        if (CollectionUtils.isNotEmpty(original.getFenceInfo())) {
            original.getFenceInfo().addAll(fenceInfoList);
        } else {
            original.setFenceInfo(fenceInfoList);
        }
    }

    /**
     * 生成 traceId 及初始化 TraceInfo 信息。
     *
     * @param traceId        注册打点 traceId
     * @param sceneId        场景 id
     * @param traceReportCode 传入上报错误码
     */
    @DecisionflowImportable
    public void generateTraceInfo(String traceId, String sceneId, TraceReportCode traceReportCode) {
        // Only traceId and sceneId are set here; the error code and level stay unset when
        // traceReportCode is null.
        RegisterTraceInfo traceInfo = RegisterTraceInfo.builder()
                .traceId(traceId)
                .sceneId(sceneId)
                .build();
        if (traceReportCode != null) {
            traceInfo.setSceneErrorCode(traceReportCode.getCode());
            traceInfo.setErrorLevel(traceReportCode.getErrorLevel());
        }
        // Replaces any existing entry for the same traceId, dropping fence info added to it
        // earlier.
        record.put(traceId, traceInfo);
    }

    /**
     * Report trace information to CA.
     */
    @DecisionflowImportable
    public void report() {
        // Reports from a snapshot so that concurrent puts during message building do not change
        // what is sent.
        Map<String, RegisterTraceInfo> reportRecords = new HashMap<>(record);
        if (reportRecords.isEmpty()) {
            Logger.debug(TAG, "not has satisfied report records");
            return;
        }
        Message traceReport = this.generateRegisterTraceLog(reportRecords);
        Logger.debug(TAG, "trace report message: %s", JsonUtils.beanToJson(traceReport));
        // A false result is only logged; nothing is retried and the record is left unchanged.
        if (!CaDataAccessHelper.reportDataToCa(traceReport)) {
            Logger.warn(TAG, "report trace to CA failed!");
        }
    }

    @NonNull
    @Override
    public String toString() {
        // Concatenates one "{Key:..., Value:...}" block per entry with no separator; an empty map
        // gives "".
        StringBuilder stringBuilder = new StringBuilder();
        for (Map.Entry<String, RegisterTraceInfo> entry : record.entrySet()) {
            stringBuilder.append(
                    String.format(Locale.ENGLISH, "{Key:%s, Value:%s}",
                            entry.getKey(), entry.getValue()));
        }
        return stringBuilder.toString();
    }

    /**
     * 更新 traceId 对应 sceneErrorCode、errorLevel。
     * 这里场景 id 注册打点只会添加一个 sceneIf， 因此这里采用传入 resultCode 覆盖原始 sceneErrorCode。
     *
     * @param traceId        注册打点 traceId
     * @param traceReportCode 传入上报错误码
     */
    @DecisionflowImportable
    public void updateTraceCode(String traceId, TraceReportCode traceReportCode) {
        RegisterTraceInfo traceInfo = record.get(traceId);
        if (traceInfo == null) {
            return;
        }
        // The stored object is changed in place, so the following put only re-stores the same
        // instance.
        traceInfo.setSceneErrorCode(traceReportCode.getCode());
        traceInfo.setErrorLevel(traceReportCode.getErrorLevel());
        record.put(traceId, traceInfo);
    }

    /**
     * Holds the payload key used for the trace list.
     */
    private static class PayloadField {
        private static final String TRACE_INFO = "traceInfo";
    }
}
