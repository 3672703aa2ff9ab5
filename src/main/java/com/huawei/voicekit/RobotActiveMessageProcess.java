/*
 * Turns a reported event map into a VoiceKit intent and sends it. sendRobotActiveMessage builds
 * the intent through generateRobotActiveIntent, which wraps a session block and a content block in
 * one JSON string under the message extra, then hands it to VoiceKitManager.sendData. The content
 * block is rebuilt from the JSON text in reportedMessage's content entry. Only the first
 * contentDatas entry is read, its header name becomes an Event header, and only
 * robotInteractionInfo survives from its payload.
 */
package com.huawei.voicekit;

import android.content.Intent;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.huawei.common.data.DsContext;
import com.huawei.common.data.Header;
import com.huawei.common.data.Session;
import com.huawei.common.util.CommonUtil;
import com.huawei.common.util.JsonUtil;
import com.huawei.common.util.JsonUtils;
import com.huawei.common.util.Logger;
import com.huawei.common.util.SystemUtil;
import com.huawei.intelligence.hibrain.decisionflow.kernel.annotation.DecisionflowImportable;

import jakarta.validation.constraints.NotNull;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;

/**
 * 用于上报事件
 */
@DecisionflowImportable
public class RobotActiveMessageProcess {
    private static final String TAG = "RobotActiveMessageProcess";

    @NotNull
    private final Map<String, Object> reportedMessage;

    @DecisionflowImportable
    public RobotActiveMessageProcess(Map<String, Object> reportedMessage) {
        this.reportedMessage = reportedMessage;
    }

    private List<DsContext> generateContentDatas() {
        Map decisionEngineContentData = getReportedContentData(reportedMessage);
        Optional<Header> headerOptional = generateHeader(decisionEngineContentData);
        // Without a usable header no DsContext is built, and the content block carries an empty
        // contentDatas list; the send itself still goes ahead.
        if (!headerOptional.isPresent()) {
            Logger.warn(TAG, "contentData header is null");
            return Collections.emptyList();
        }

        Optional<JsonObject> payloadBeanMessageOptional = generatePayload(decisionEngineContentData);
        DsContext dsContext = DsContext.builder()
                .header(headerOptional.get())
                .payload(payloadBeanMessageOptional.orElse(new JsonObject())).build();
        return Collections.singletonList(dsContext);
    }

    private Map generateContentMessage() {
        Map map = new HashMap(2);
        map.put(VoiceKitConstant.CONTENT_VERSION_KEY, "1.0");
        map.put(VoiceKitConstant.CONTENT_DATAS_KEY, generateContentDatas());
        return map;
    }

    private Optional<Header> generateHeader(Map decisionEngineContentData) {
        Map headerOfDecisionEngineContentData = verifyMap(decisionEngineContentData, VoiceKitConstant.HEADER_KEY,
            Map.class, Collections.emptyMap());
        // header.name must be a String; a non-string name or a missing header rejects the whole
        // entry.
        if (headerOfDecisionEngineContentData.isEmpty()
                || !(headerOfDecisionEngineContentData.get(VoiceKitConstant.NAME_KEY) instanceof String)) {
            Logger.warn(TAG, "receive contentData header is null or header name is not string type");
            return Optional.empty();
        }
        return Optional.of(Header.builder().namespace("Event").
                name((String) headerOfDecisionEngineContentData.get(VoiceKitConstant.NAME_KEY)).build());
    }

    private Optional<JsonObject> generatePayload(Map decisionEngineContentData) {
        Map decisionEngineContentDataPayload = verifyMap(decisionEngineContentData, VoiceKitConstant.PAYLOAD_KEY,
            Map.class, Collections.emptyMap());
        if (decisionEngineContentDataPayload == null || decisionEngineContentDataPayload.isEmpty()) {
            Logger.warn(TAG, "receive payloadMap is null");
            return Optional.empty();
        }
        // Every other payload key is dropped. Only robotInteractionInfo is copied into a new map
        // and round-tripped through JSON to obtain a JsonObject.
        Object robotInteractionInfo = decisionEngineContentDataPayload.get(VoiceKitConstant.ROBOT_INTERACTION_INFO_KEY);
        JsonObject parseJson = null;
        // If the payload lacks robotInteractionInfo, parseJson stays null and the caller falls
        // back to an empty object.
        if (robotInteractionInfo != null) {
            Logger.info(TAG, "reported message has robotInteractionInfo");
            Map realPayloadMap = new HashMap(1);
            realPayloadMap.put(VoiceKitConstant.ROBOT_INTERACTION_INFO_KEY, robotInteractionInfo);
            parseJson = JsonUtil.parseJson(JsonUtils.beanToJson(realPayloadMap));
        }
        return Optional.ofNullable(parseJson);
    }

    private Session generateSessionMessage() {
        return Session.builder().messageName("triggerEvent").sender("DecisionEngine")
                .receiver("voicekit").sessionId(SystemUtil.getRandomUuid()).version("1.0.0").build();
    }

    private Map getReportedContentData(Map<String, Object> reportedMessage) {
        List contentDatas = parseContentDatas(reportedMessage);
        // Only index 0 is used and extra entries are ignored. A non-map first entry yields an
        // empty map, which then fails the header check.
        if (!CollectionUtils.isEmpty(contentDatas)
                && contentDatas.get(0) instanceof Map) {
            return (Map) contentDatas.get(0);
        }
        Logger.warn(TAG, "contentData is null or instance error");
        return Collections.emptyMap();
    }

    private List parseContentDatas(Map<String, Object> reportedMessage) {
        // The content entry is expected to hold JSON text; String.valueOf turns a missing entry
        // into the text "null".
        Map messageMap = JsonUtils.jsonToBeanByType(String.valueOf(reportedMessage.get(
            VoiceKitConstant.CONTENT_KEY)), (new HashMap()).getClass());
        // Yields an empty list when the parsed map lacks contentDatas or its value is not a List.
        return verifyMap(messageMap, VoiceKitConstant.CONTENT_DATAS_KEY, List.class, Collections.emptyList());
    }

    /**
     * Returns def unless data[mapName] is an instance of clazz. A missing key fails the same way,
     * since null is never an instance. Example: {"header": "x"} checked against Map.class returns
     * def.
     */
    private <T> T verifyMap(Map data, String mapName, Class<T> clazz, T def) {
        if (data == null || clazz == null || TextUtils.isEmpty(mapName)) {
            Logger.warn(TAG, "data or clazz is null, or mapName is empty %s", mapName);
            return def;
        }
        if (!clazz.isInstance(data.get(mapName))) {
            Logger.warn(TAG, "%s: item %s not %s", TAG, mapName, clazz.getName());
            return def;
        }
        return clazz.cast(data.get(mapName));
    }

    /**
     * 生成RobotActive意图信息
     *
     * @return robotActiveIntent 意图
     */
    public Optional<Intent> generateRobotActiveIntent() {
        // Always returns a present Optional. When content parsing fails, the message still goes
        // out with an empty contentDatas list.
        Map map = new HashMap(2);
        map.put(VoiceKitConstant.SESSION_KEY, generateSessionMessage());
        map.put(VoiceKitConstant.CONTENT_KEY, generateContentMessage());
        String message = JsonUtils.beanToJson(map);
        Intent robotActiveIntent = new Intent();
        robotActiveIntent.putExtra(VoiceKitConstant.MESSAGE_KEY, message);
        Logger.info(TAG, "generateData message = %s", CommonUtil.anonymous(message));
        return Optional.of(robotActiveIntent);
    }

    /**
     * 发送上报事件
     */
    @DecisionflowImportable
    public void sendRobotActiveMessage() {
        // An empty or null map stops here, before any JSON is built.
        if (MapUtils.isEmpty(reportedMessage)) {
            Logger.warn(TAG, "reportedMessage is null");
            return;
        }
        Logger.info(TAG, "sendRobotActiveMessage begin " + CommonUtil.anonymous(reportedMessage.toString()));
        generateRobotActiveIntent().ifPresent(robotActiveIntent ->
            VoiceKitManager.getInstance().sendData(robotActiveIntent));
    }
}
