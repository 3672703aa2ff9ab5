/*
 * Static helpers for fused ad-rerank messages: checking session, header and payload of a request,
 * building a JSON response that echoes request session and header fields, converting scored
 * services to response entries, decoding unicode escapes in tag strings, and posting delayed
 * decision-flow events. buildResponse relies on buildSession and buildHeader, which turn every
 * missing field into an empty string. The verify methods only inspect the first content data item.
 */
package com.huawei.ppsrecommend.utils;

import android.text.TextUtils;

import com.huawei.atom.decisionflow.Decisionflow;
import com.huawei.atom.decisionflow.kernel.event.DfEventBuilder;
import com.huawei.bean.FusedContentData;
import com.huawei.bean.FusedHeader;
import com.huawei.bean.FusedMessage;
import com.huawei.bean.FusedSession;
import com.huawei.common.util.JsonUtils;
import com.huawei.common.util.Logger;
import com.huawei.common.util.SensitiveUtil;
import com.huawei.decision.integration.operator.DecisionflowDistributor;
import com.huawei.decision.integration.operator.Executor;
import com.huawei.estimator.kernel.data.ConfigVerifyUtils;
import com.huawei.intelligence.utils.exception.IntelligenceRuntimeException;
import com.huawei.ppsrecommend.common.SortAdsPayload;
import com.huawei.schedule.Scheduler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public class MessageUtils {
    /**
     * Matches a literal backslash-u followed by four hex digits; group 1 is the whole escape and
     * group 2 the hex digits.
     */
    private static final Pattern UNICODE_ESCAPE_PATTERN = Pattern.compile("(\\\\u(\\p{XDigit}{4}))");

    private static final String TAG = "MessageUtils";
    private static final String SESSION_KEY = "session";
    private static final String CONTENT_KEY = "content";
    private static final String CONTENT_DATA_KEY = "contentData";
    private static final String RESPONSE_KEY = "response";
    private static final String PAYLOAD_KEY = "payload";
    private static final String RESULT_CODE_KEY = "resultCode";

    private static final String HEADER_KEY = "header";

    private static final String FUSED_MESSAGE_KEY = "fusedMessage";

    private MessageUtils() {
    }

    /**
     * Only the namespace is copied from the request header; the name is replaced by the payload
     * name, and null values become "".
     */
    private static FusedHeader buildHeader(FusedHeader header, String payloadName) {
        String namespace = header != null && header.getNamespace() != null ? header.getNamespace() : "";
        String name = payloadName == null ? "" : payloadName;
        return FusedHeader.builder()
                .namespace(namespace)
                .name(name)
                .build();
    }

    /**
     * 构建执行成功的响应
     *
     * @param fusedMessage fusedMessage
     * @param payloadName payloadName
     * @param payload payload
     * @return Map(String, Object)
     */
    public static Map<String, Object> buildResponse(FusedMessage fusedMessage, String payloadName,
                                                    Map<String, Object> payload) {
        // fusedMessage must be non-null; the response header comes from the first content data
        // item, which is cast to FusedContentData, or is built from empty values when there is
        // none.
        FusedSession session = buildSession(fusedMessage.getSession(), payloadName);
        FusedHeader header = null;
        if (fusedMessage.getContent() != null && fusedMessage.getContent().getContentData() != null
                && fusedMessage.getContent().getContentData().size() > 0) {
            header = ((FusedContentData) fusedMessage.getContent().getContentData().get(0)).getHeader();
        }
        FusedHeader respHeader = buildHeader(header, payloadName);

        // Builds response -> {session, content -> {contentData -> [{header, payload}]}}, then
        // serializes the whole response into one JSON string under the "response" key.
        Map<String, Object> content1 = new HashMap<>(2);
        content1.put(HEADER_KEY, respHeader);
        content1.put(PAYLOAD_KEY, payload);
        Map<String, Object> content2 = new HashMap<>(2);
        content2.put(CONTENT_DATA_KEY, Collections.singletonList(content1));
        Map<String, Object> response = new HashMap<>(2);
        response.put(SESSION_KEY, session);
        response.put(CONTENT_KEY, content2);
        Map<String, Object> result = new HashMap<>(1);
        result.put(RESPONSE_KEY, JsonUtils.beanToJson(response));
        return result;
    }

    /**
     * The request trace id is kept, the message name is replaced by the payload name, and each
     * missing field becomes "".
     */
    private static FusedSession buildSession(FusedSession session, String payloadName) {
        String versionCode = session != null && session.getMessageVersion() != null ? session.getMessageVersion() : "";
        String senderName = session != null && session.getSenderName() != null ? session.getSenderName() : "";
        String messageId = session != null && session.getTraceId() != null ? session.getTraceId() : "";
        String serviceName = session != null && session.getServiceName() != null ? session.getServiceName() : "";
        String newPayloadName = payloadName == null ? "" : payloadName;
        return FusedSession.builder()
                .messageName(newPayloadName)
                .serviceName(serviceName)
                .senderName(senderName)
                .traceId(messageId)
                .messageVersion(versionCode)
                .build();
    }

    /**
     * 解析UnicodeTags,解码
     *
     * @param tags tags
     * @return String
     */
    public static String decodeTags(String tags) {
        if (TextUtils.isEmpty(tags)) {
            Logger.warn(TAG, "decodeTags tags is empty");
            return "";
        }
        Matcher matcher = UNICODE_ESCAPE_PATTERN.matcher(tags);
        String resultTags = tags;
        while (matcher.find()) {
            char unicodeChar = (char) Integer.parseInt(matcher.group(2), 16);
            resultTags = resultTags.replace(matcher.group(1), unicodeChar + "");
        }
        return resultTags;
    }

    /**
     * getFusedMessage
     *
     * @param object object
     * @return Optional(FusedMessage)
     */
    public static Optional<FusedMessage> getFusedMessage(Map<String, Object> object) {
        // Returns a message only when the value under "fusedMessage" is a FusedMessage instance; a
        // missing key, another type, or any exception, such as a null map, gives empty.
        try {
            if (!object.containsKey(FUSED_MESSAGE_KEY)) {
                return Optional.empty();
            }
            Object data = object.get(FUSED_MESSAGE_KEY);
            if (data instanceof FusedMessage) {
                FusedMessage message = (FusedMessage) data;
                return Optional.of(message);
            }
            Logger.warn(TAG, "parser fused message error");
            return Optional.empty();
        } catch (Exception e) {
            Logger.error(TAG, "get extras message error");
            return Optional.empty();
        }
    }

    /**
     * Copies into a new map and leaves raw unchanged; the code is put first, so a "resultCode"
     * entry in raw overrides it, e.g. raw {resultCode: 5} with code 0 gives 5.
     */
    public static Map<String, Object> withResultCode(Map<String, Object> raw, int code) {
        Map<String, Object> result = new HashMap<>();
        result.put(RESULT_CODE_KEY, code);
        if (raw != null) {
            for (Map.Entry<String, Object> entry : raw.entrySet()) {
                result.put(entry.getKey(), entry.getValue());
            }
        }
        return result;
    }

    private static void dispatchCategoryEvent(String category) {
        Map<String, Object> rawValues = new HashMap<>(1);
        rawValues.put("category", category);
        Executor.distribute(new DecisionflowDistributor(DfEventBuilder.buildEvent(rawValues, null)));
    }

    /**
     * Keeps a service when either score is non-negative, e.g. score -1 with intent score 0.3 is
     * kept, while both negative is dropped.
     */
    private static boolean hasValidScore(SortAdsPayload.Service service) {
        return service.getScore() >= 0 || service.getIntentScore() >= 0;
    }

    private static SortAdsPayload.RespService toRespService(SortAdsPayload.Service service) {
        return SortAdsPayload.RespService.builder()
            .contentId(service.getContentId())
            .score(service.getScore())
            .intentScore(service.getIntentScore())
            .mergedScore(service.getMergedScore())
            .build();
    }

    /**
     * The task runs on the decision flow's handler after delayMs and dispatches an event carrying
     * only the category.
     */
    public static void scheduleDelayedEvent(String category, long delayMs) {
        Logger.info(TAG, "startDelayedEvent");
        int id = Decisionflow.getInstance().getId();
        Scheduler.getInstance().postHandlerTaskDelayed(id, () -> dispatchCategoryEvent(category), delayMs);
    }

    /**
     * Null or empty input gives a new empty list; input order is kept for the services that pass
     * the score filter.
     */
    public static List<SortAdsPayload.RespService> toRespServices(List<SortAdsPayload.Service> services) {
        if (services == null || services.isEmpty()) {
            Logger.warn(TAG, "pps ads rerank ppsServices is empty!");
            return new ArrayList<>();
        }
        return services.stream()
            .filter(MessageUtils::hasValidScore)
            .map(MessageUtils::toRespService)
            .collect(Collectors.toList());
    }

    /**
     * verifyHeader
     *
     * @param contentData contentData
     * @param payloadName payloadName
     * @param namespace namespace
     * @return boolean
     */
    public static boolean verifyHeader(List<FusedContentData> contentData, String payloadName, String namespace) {
        // Requires non-null payloadName and namespace, because equals is called on them; only the
        // first item's header is compared, by exact string equality.
        if (contentData == null || contentData.isEmpty() || contentData.get(0).getHeader() == null) {
            Logger.warn(TAG, "contentData error");
            return false;
        }
        FusedHeader header = contentData.get(0).getHeader();
        if (header == null) {
            Logger.warn(TAG, "header error");
            return false;
        }
        if (!payloadName.equals(header.getName()) || !namespace.equals(header.getNamespace())) {
            Logger.warn(TAG, "parse header error");
            return false;
        }
        return true;
    }

    /**
     * verifyPayload
     *
     * @param contentData contentData
     * @return boolean
     */
    public static boolean verifyPayload(List<FusedContentData> contentData) {
        // The first payload is turned into text with toString and parsed as SortAdsPayload; a
        // parse failure gives false, otherwise the result of verifyConfig is returned.
        if (contentData == null ||  contentData.size() <= 0
                || contentData.get(0).getPayload() == null) {
            Logger.warn(TAG, "contentDatas error");
            return false;
        }
        SortAdsPayload requestBean =
                JsonUtils.jsonToBean(contentData.get(0).getPayload().toString(), SortAdsPayload.class).orElse(null);
        if (requestBean == null) {
            Logger.warn(TAG, "requestBean error");
            return false;
        }
        return requestBean.verifyConfig();
    }

    /**
     * verifySession
     *
     * @param session session
     * @return boolean
     */
    public static boolean isSessionValid(FusedSession session) {
        // Returns false when checkNull throws IntelligenceRuntimeException, logging its message
        // through SensitiveUtil.
        try {
            ConfigVerifyUtils.checkNull(session, "Message.session is empty");
        } catch (IntelligenceRuntimeException e) {
            Logger.warn(TAG, SensitiveUtil.getMessage(e));
            return false;
        }
        return true;
    }
}
