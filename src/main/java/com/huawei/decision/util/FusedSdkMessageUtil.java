/*
 * Translates between fused-SDK messages and the parameter maps an on-device SDK consumes, in both
 * directions. Outbound, transDispatchParams passes SortServices, QueryService and QueryIntent
 * messages through as the FusedMessage object itself. Every other message is rebuilt as a legacy
 * map holding a JSON session and a CommonContent, with its name mapped through
 * MESSAGE_CONVERT_MAP. Inbound, transResultMessage reads the callback's response string: content
 * already in fused form is parsed directly, while legacy content is grafted back onto the original
 * request message, with header names mapped through RESULT_NAME_CONVERT_MAP. The two name maps are
 * built once at class load and only read afterwards.
 */
package com.huawei.decision.util;

import android.text.TextUtils;
import android.util.Pair;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.huawei.bean.FusedContent;
import com.huawei.bean.FusedContentData;
import com.huawei.bean.FusedHeader;
import com.huawei.bean.FusedMessage;
import com.huawei.bean.FusedSession;
import com.huawei.common.data.CommonContent;
import com.huawei.common.data.DsContext;
import com.huawei.common.data.Header;
import com.huawei.common.util.JsonUtils;
import com.huawei.common.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * 融合sdk端侧消息转化工具
 *
*/
public class FusedSdkMessageUtil {
    /**
     * 消息名称
     */
    private static final String MESSAGE_NAME = "messageName";

    /**
     * 响应名称
     */
    private static final String DS_RESPONSE_NAME = "response";

    /**
     * 消息发送者
     */
    private static final String SENDER = "sender";

    /**
     * Maps a fused request name to a legacy lower-camel name, applied to the session's messageName
     * by parseMessageName; names not listed pass through unchanged.
     */
    private static final HashMap<String, String> MESSAGE_CONVERT_MAP = buildMessageNameConvertMap();

    private static final String TAG = "FusedSdkMessageUtil";

    /**
     * Initial capacity for the dispatch maps, which hold at most four entries: session, content,
     * id and category, or fusedMessage, id and category.
     */
    private static final int DISPATCH_MAP_SIZE = 4;

    /**
     * Per-payload resultCode that legacy results use for success; distinct from
     * FusedSdkResultCode.SUCCESS, which is what this class reports.
     */
    private static final int OLD_SUCCESS_CODE = 0;

    /**
     * Message names routed to generateFusedMap; matching is exact and case-sensitive, so any other
     * name, including an empty one, takes the legacy path.
     */
    private static final Set<String> NEW_MESSAGE_NAME_SET = new HashSet<String>() {
        {
            add("SortServices");
            add("QueryService");
            add("QueryIntent");
        }
    };

    /**
     * Maps a legacy response header name to a fused request name, used by transHeaderName when
     * rebuilding result content; for example, IntentsRsp becomes RecommendServices.
     */
    private static final HashMap<String, String> RESULT_NAME_CONVERT_MAP = buildResultNameConvertMap();

    /**
     * A compile-time constant, so it already holds 16 when the map builders run during static
     * initialization, even though it is declared after them.
     */
    private static final int CONVERT_MAP_SIZE = 16;

    private FusedSdkMessageUtil() {

    }

    private static HashMap<String, String> buildMessageNameConvertMap() {
        HashMap<String, String> map = new HashMap<>(CONVERT_MAP_SIZE);
        map.put("RegisterScenes", "registerScenes");
        map.put("UnregisterScenes", "unregisterScenes");
        map.put("RegisterRules", "registerRules");
        map.put("UnregisterRules", "unregisterRules");
        map.put("QueryScenes", "queryScenes");
        map.put("QueryRules", "queryRules");
        map.put("QueryRulesResult", "queryRulesResult");
        map.put("QueryEnteringScenes", "queryEnteringScenes");
        map.put("EnableIntentModeling", "enableIntentModeling");
        map.put("QueryEnableStatus", "queryEnableStatus");
        map.put("RecommendServices", "recommendServices");
        return map;
    }

    private static HashMap<String, String> buildResultNameConvertMap() {
        HashMap<String, String> map = new HashMap<>(CONVERT_MAP_SIZE);
        map.put("RegisterScenesRsp", "RegisterScenes");
        map.put("UnregisterScenesRsp", "UnregisterScenes");
        map.put("registerRulesRsp", "RegisterRules");
        map.put("unregisterRulesRsp", "UnregisterRules");
        map.put("QueryScenesResult", "QueryScenes");
        map.put("QueryRulesRsp", "QueryRules");
        map.put("queryRulesResultRsp", "QueryRulesResult");
        map.put("QueryEnteringScenesResult", "QueryEnteringScenes");
        map.put("EnableIntentModelingRsp", "EnableIntentModeling");
        map.put("QueryEnableStatusRsp", "QueryEnableStatus");
        map.put("IntentsRsp", "RecommendServices");
        return map;
    }

    /**
     * Builds the legacy dispatch map: content data become a version 1.0 CommonContent, the session
     * is rebuilt as JSON, and both are serialized to JSON strings. The id is the session's sender,
     * or an empty string when absent. Category is added only when the message name differs from
     * it, so sender A with message name queryScenes gives category queryScenes, while equal names
     * leave category out.
     */
    private static Map<String, Object> generate30FormatMap(FusedMessage message) {
        Logger.info(TAG, "generate 3.0 format map used to adapt existed function");
        List<DsContext> contentDatas = generateContentDatas(message.getContent());
        CommonContent commonContent = CommonContent.builder()
                .contentDatas(contentDatas)
                .contentVersion("1.0")
                .build();
        JsonObject session = generateSession(message.getSession(), message.getContent());
        String senderName = parserPrimitiveValueOf(session, SENDER);
        Map<String, Object> dispatchMap = new HashMap<>(DISPATCH_MAP_SIZE);
        dispatchMap.put("session", JsonUtils.beanToJson(session));
        dispatchMap.put("content", JsonUtils.beanToJson(commonContent));
        dispatchMap.put("id", senderName);
        String messageName = parserPrimitiveValueOf(session, MESSAGE_NAME);
        if (messageName != null && !messageName.equals(senderName)) {
            dispatchMap.put("category", messageName);
        }
        return dispatchMap;
    }

    /**
     * Null content, or an absent or empty content data list, gives a new empty list, so
     * CommonContent always receives a list; otherwise each entry is converted by
     * FusedContentData.toDsContext in order.
     */
    private static List<DsContext> generateContentDatas(FusedContent content) {
        if (content == null) {
            return new ArrayList<>();
        }
        List<FusedContentData> fusedContentDatas = content.getContentData();
        if (fusedContentDatas == null || fusedContentDatas.isEmpty()) {
            return new ArrayList<>();
        }
        return fusedContentDatas.stream().map(FusedContentData::toDsContext).collect(Collectors.toList());
    }

    /**
     * In the fused dispatch map the message object itself is stored, not a JSON string. Absent
     * sender or message names count as empty strings, so two absent names are equal and no
     * category is added.
     */
    private static Map<String, Object> generateFusedMap(FusedMessage message) {
        Logger.info(TAG, "generate fused sdk format map");
        String senderName = message.getSenderName().orElse("");
        Map<String, Object> dispatchMap = new HashMap<>(DISPATCH_MAP_SIZE);
        dispatchMap.put("fusedMessage", message);
        dispatchMap.put("id", senderName);
        String messageName = message.getMessageName().orElse("");
        if (!messageName.equals(senderName)) {
            dispatchMap.put("category", messageName);
        }
        return dispatchMap;
    }

    private static JsonObject generateSession(FusedSession fusedSession, FusedContent fusedContent) {
        JsonObject session = new JsonObject();
        // businessId is added before the null-session check, so even a message without a session
        // carries it.
        parseBusinessId(fusedContent).ifPresent(businessId -> session.addProperty("businessId", businessId));
        if (fusedSession == null) {
            return session;
        }
        if (fusedSession.getSenderName() != null) {
            session.addProperty(SENDER, fusedSession.getSenderName());
        }
        String messageName = parseMessageName(fusedSession.getMessageName());
        if (messageName != null) {
            session.addProperty(MESSAGE_NAME, messageName);
        }
        // The receiver is fixed; traceId and messageVersion are copied into sessionId and version
        // as they are.
        session.addProperty("receiver", "NativeIntentAnalysis");
        session.addProperty("sessionId", fusedSession.getTraceId());
        session.addProperty("version", fusedSession.getMessageVersion());
        return session;
    }

    /**
     * True only when every context has a payload whose resultCode is 0; a missing payload or
     * resultCode counts as failure. An empty list would pass, but parseResultObject returns before
     * calling this on empty content.
     */
    private static boolean isAllResultSuccess(List<DsContext> contextList) {
        return contextList.stream().allMatch(data -> {
            JsonObject playload = data.getPayload();
            if (playload == null) {
                return false;
            }
            JsonElement resultCode = playload.get("resultCode");
            return resultCode != null && resultCode.getAsInt() == OLD_SUCCESS_CODE;
        });
    }

    /**
     * Fused-format results are recognised by a content object carrying a contentData key. Anything
     * else, including an empty object from an unparsable response, takes the legacy path.
     */
    private static boolean isFusedFormatResult(JsonObject jsonObject) {
        JsonElement contentElement = jsonObject.get("content");
        if (contentElement == null || !contentElement.isJsonObject()) {
            return false;
        }
        return contentElement.getAsJsonObject().get("contentData") != null;
    }

    private static Optional<String> parseBusinessId(FusedContent fusedContent) {
        if (fusedContent == null) {
            return Optional.empty();
        }
        List<FusedContentData> fusedContentDatas = fusedContent.getContentData();
        if (fusedContentDatas == null || fusedContentDatas.isEmpty()) {
            return Optional.empty();
        }
        // Only the first content data entry is consulted. If its payload lacks a primitive
        // businessId the value is an empty string, so the Optional is still present and an empty
        // businessId property is added.
        return fusedContentDatas.stream()
                .findFirst()
                .map(contentData -> parserPrimitiveValueOf(contentData.getPayload(), "businessId"));
    }

    private static String parseMessageName(String oriName) {
        if (oriName != null && MESSAGE_CONVERT_MAP.containsKey(oriName)) {
            return MESSAGE_CONVERT_MAP.get(oriName);
        }
        return oriName;
    }

    /**
     * Legacy result path. decision is the original request message; if it does not parse or fails
     * isContentSuccessful, it is returned unchanged with FAILED. Otherwise its content is replaced
     * by the callback's contexts, so the reply keeps the request's session but carries the result
     * payloads.
     */
    private static Pair<Integer, String> parseResultObject(JsonObject jsonObject, String decision) {
        FusedMessage fusedMessage = JsonUtils.jsonToBean(decision, FusedMessage.class).orElse(null);
        if (fusedMessage == null || !fusedMessage.isContentSuccessful()) {
            Logger.warn(TAG, "dispatchParams format error");
            return new Pair<>(FusedSdkResultCode.FAILED.getValue(), decision);
        }
        CommonContent commonContent = JsonUtils.jsonToBean(jsonObject.get("content"),
                CommonContent.class).orElse(null);
        if (commonContent == null || commonContent.getContentDatas() == null || commonContent.getContentDatas().isEmpty()) {
            Logger.warn(TAG, "content of callback result is format error");
            // The request's own content is cleared rather than echoed back, so this FAILED reply
            // carries an empty content data list instead of the request payloads.
            fusedMessage.setContent(new FusedContent(new ArrayList<>()));
            return new Pair<>(FusedSdkResultCode.FAILED.getValue(), JsonUtils.beanToJson(fusedMessage));
        }
        List<DsContext> contexts = commonContent.getContentDatas();
        fusedMessage.setContent(transResultContent(contexts));
        String fusedSdkMessage = JsonUtils.beanToJson(fusedMessage);
        // Any payload with a resultCode other than 0 makes the whole reply FAILED, while the
        // translated message is still returned.
        if (isAllResultSuccess(contexts)) {
            return new Pair<>(FusedSdkResultCode.SUCCESS.getValue(), fusedSdkMessage);
        } else {
            return new Pair<>(FusedSdkResultCode.FAILED.getValue(), fusedSdkMessage);
        }
    }

    /**
     * Returns an empty string, never null, when the object is null, the field is absent or the
     * field is not a primitive. Primitives are stringified, so {"sender": 5} gives "5" and
     * {"sender": {}} gives an empty string.
     */
    private static String parserPrimitiveValueOf(JsonObject jsonObject, String fieldName) {
        return java.util.Optional
                .ofNullable(jsonObject)
                .filter(json -> json.has(fieldName))
                .map(json -> json.get(fieldName))
                .filter(JsonElement::isJsonPrimitive)
                .map(JsonElement::getAsString)
                .orElse("");
    }

    /**
     * 将融合消息转换为端侧sdk可以解析的下发参数
     *
     * @param fusedMessage 融合后的消息
     * @return 转换后的下发参数
     */
    public static Map<String, Object> transDispatchParams(FusedMessage fusedMessage) {
        // An absent message name becomes an empty string, which is not in NEW_MESSAGE_NAME_SET and
        // so goes to the legacy format.
        String messageName = fusedMessage.getMessageName().orElse("");
        if (NEW_MESSAGE_NAME_SET.contains(messageName)) {
            return generateFusedMap(fusedMessage);
        } else {
            return generate30FormatMap(fusedMessage);
        }
    }

    /**
     * Same lookup as parseMessageName but over result names; null, empty and unmapped names are
     * returned unchanged.
     */
    private static String transHeaderName(String oriName) {
        if (!TextUtils.isEmpty(oriName) && RESULT_NAME_CONVERT_MAP.containsKey(oriName)) {
            return RESULT_NAME_CONVERT_MAP.get(oriName);
        }
        return oriName;
    }

    /**
     * Rebuilds each context as fused content data in order, keeping the payload as is; a context
     * without a header gets a null header instead of being skipped.
     */
    private static FusedContent transResultContent(List<DsContext> contexts) {
        List<FusedContentData> contentDatas = new ArrayList<>();
        for (DsContext context : contexts) {
            Header header = context.getHeader();
            FusedHeader fusedHeader = null;
            if (header != null) {
                fusedHeader = new FusedHeader(header.getNamespace(), transHeaderName(header.getName()));
            }
            FusedContentData contentData = new FusedContentData(fusedHeader, context.getPayload());
            contentDatas.add(contentData);
        }
        return new FusedContent(contentDatas);
    }

    /**
     * 将端侧回调结果转换为融合sdk的结果码和消息
     *
     * @param result      原始消息，转换失败时原样返回
     * @param dispatchMap 回调结果
     * @return 结果码和转换后的消息
     */
    public static Pair<Integer, String> transResultMessage(String result, Map dispatchMap) {
        // result is the original request message, returned unchanged on the early failures below;
        // the callback must put a String under the response key.
        Object response = dispatchMap != null ? dispatchMap.get(DS_RESPONSE_NAME) : null;
        if (dispatchMap == null) {
            Logger.warn(TAG, "callback result is null");
            return new Pair<>(FusedSdkResultCode.FAILED.getValue(), result);
        }
        if (!(response instanceof String)) {
            Logger.warn(TAG, "response of callback result is not string");
            return new Pair<>(FusedSdkResultCode.FAILED.getValue(), result);
        }
        // A response that does not parse becomes an empty JsonObject, which then fails the
        // fused-format check and is handled by the legacy path.
        JsonObject jsonObject = JsonUtils.jsonToBean(response.toString(), JsonObject.class).orElse(new JsonObject());
        if (!isFusedFormatResult(jsonObject)) {
            return parseResultObject(jsonObject, result);
        }
        FusedMessage fusedMessage = JsonUtils.jsonToBean(jsonObject, FusedMessage.class).orElse(null);
        // In fused format the callback's own result code is reported as is. If the content fails
        // isContentSuccessful, the callback JSON, not the request, is returned with FAILED.
        if (fusedMessage == null || !fusedMessage.isContentSuccessful()) {
            Logger.warn(TAG, "result data format error");
            return new Pair<>(FusedSdkResultCode.FAILED.getValue(), JsonUtils.beanToJson(jsonObject));
        }
        return new Pair<>(fusedMessage.getResultCode(), JsonUtils.beanToJson(fusedMessage));
    }
}
