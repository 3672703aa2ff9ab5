package com.huawei.recommendsystem.utils;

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
import com.huawei.schedule.Scheduler;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * Message utils
 */
public class MessageUtils {
    private static final String tag = "MessageUtils";

    /**
     * Message session key.
     */
    private static final String sessionKey = "session";

    /**
     * Message content key.
     */
    private static final String contentKey = "content";

    /**
     * Message content data key.
     */
    private static final String contentDataKey = "contentData";

    /**
     * Message response key.
     */
    private static final String responseKey = "response";

    /**
     * Message payload key.
     */
    private static final String payloadKey = "payload";

    /**
     * Key of result code in result
     */
    private static final String resultCodeKey = "resultCode";

    /**
     * ContentData's header
     */
    private static final String headerKey = "header";

    /**
     * Key of fused message in input map
     */
    private static final String fusedMessageKey = "fusedMessage";

    private MessageUtils() {
    }

    /**
     * Build response data
     *
     * @param resultCode Result code got
     * @param message Message
     * @param messageName Message name(functionName)
     * @return response data
     */
    public static Map<String, Object> buildResultResponse(int resultCode, FusedMessage message, String messageName) {
        // The payload holds only the result code, since no extras are passed.
        return buildResponse(message, messageName, buildResultMap(null, resultCode));
    }

    private static FusedHeader buildHeader(FusedHeader header, String messageName) {
        String nameSpace = ((header != null) && (header.getNamespace() != null)) ? header.getNamespace() : "";
        String name = messageName == null ? "" : messageName;
        return FusedHeader.builder().namespace(nameSpace).name(name).build();
    }

    /**
     * Build response
     *
     * @param message Message
     * @param messageName Message name
     * @param payload Payload data
     * @return response data
     */
    public static Map<String, Object> buildResponse(FusedMessage message, String messageName,
                                                    Map<String, Object> payload) {
        // The message's session and first content header, where present, are copied into the
        // response with missing fields replaced by empty strings.
        FusedSession fusedSession = buildSession(message == null ? null : message.getSession(), messageName);
        FusedHeader originalHeader = null;
        // Only the first content data's header is reused; if there are none, the header gets an
        // empty namespace.
        if ((message != null) && (message.getContent() != null) && (message.getContent().getContentData() != null)
                && (message.getContent().getContentData().size() > 0)) {
            originalHeader = message.getContent().getContentData().get(0).getHeader();
        }

        FusedHeader header = buildHeader(originalHeader, messageName);
        Map<String, Object> contentData = new HashMap<>(2);
        contentData.put(headerKey, header);
        contentData.put(payloadKey, payload);
        Map<String, Object> content = new HashMap<>(2);
        content.put(contentDataKey, Collections.singletonList(contentData));
        Map<String, Object> response = new HashMap<>(2);
        response.put(sessionKey, fusedSession);
        response.put(contentKey, content);
        Map<String, Object> responseResult = new HashMap<>(1);
        // The response body is stored as a JSON string under one key, not as nested maps.
        responseResult.put(responseKey, JsonUtils.beanToJson(response));
        return responseResult;
    }

    /**
     * Every session field falls back to an empty string, so the serialized session never carries
     * nulls even if the input session is null.
     */
    private static FusedSession buildSession(FusedSession session, String messageName) {
        String messageNameInResponse = messageName == null ? "" : messageName;
        String sender  = ((session != null) && (session.getSenderName() != null)) ? session.getSenderName() : "";
        String service = ((session != null) && (session.getServiceName() != null)) ? session.getServiceName() : "";
        String traceId = ((session != null) && (session.getTraceId() != null)) ? session.getTraceId() : "";
        String version = ((session != null) && (session.getMessageVersion() != null))
                ? session.getMessageVersion() : "";
        return FusedSession.builder().messageName(messageNameInResponse)
                .senderName(sender)
                .serviceName(service)
                .traceId(traceId)
                .messageVersion(version)
                .build();
    }

    /**
     * Parse fused message from extras parameter
     *
     * @param extras Map from caller
     * @return FusedMessage if extras has fused message, else Optional.empty()
     */
    public static Optional<FusedMessage> parseFusedMessage(Map<String, Object> extras) {
        // The catch covers a null or failing extras map, so this method never throws and reports
        // every failure as empty.
        try {
            if (!extras.containsKey(fusedMessageKey)) {
                return Optional.empty();
            }
            final Object messageObj = extras.get(fusedMessageKey);
            // A value of another type under the key is logged and treated as absent, not cast.
            if (messageObj instanceof FusedMessage) {
                return Optional.of((FusedMessage) messageObj);
            } else {
                Logger.warn(tag, "parser fused message error");
                return Optional.empty();
            }
        } catch (Exception e) {
            Logger.error(tag, "get extras message error");
            return Optional.empty();
        }
    }

    /**
     * Build result response
     *
     * @param extras Additional params
     * @param resultCode Result code
     * @return Response of result
     */
    public static Map<String, Object> buildResultMap(Map<String, Object> extras, int resultCode) {
        // Extras are copied after the result code, so an extras entry named resultCode overwrites
        // the given code.
        Map<String, Object> result = new HashMap<>();
        result.put(resultCodeKey, resultCode);
        if (extras != null) {
            result.putAll(extras);
        }
        return result;
    }

    private static void dispatchCategoryEvent(String category) {
        Map<String, Object> map = new HashMap<>(1);
        map.put("category", category);
        // The category map is the only event data; the second builder argument is left null.
        final DecisionflowDistributor distributor = new DecisionflowDistributor(DfEventBuilder.buildEvent(map, null));
        Executor.distribute(distributor);
    }

    /**
     * Start event
     *
     * @param category Category
     * @param delay delay time
     */
    public static void startDelayedEvent(String category, long delay) {
        Logger.info(tag, "startDelayedEvent %s", category);
        // The dispatch runs later, after delay, under the current decision flow's id; the category
        // is captured now.
        Scheduler.getInstance().postHandlerTaskDelayed(
            Decisionflow.getInstance().getId(), () -> dispatchCategoryEvent(category), delay);
    }

    /**
     * Check that the message carries a message name.
     *
     * @param messageName the message name of the fused message
     * @return true if the name is present and not empty
     */
    public static boolean isValidMessageName(Optional<String> messageName) {
        return messageName.filter(name -> !name.isEmpty()).isPresent();
    }

    /**
     * Parse the header and check if it matches the given messageName and nameSpace.
     *
     * @param contentDatas List of FusedContentData representing the content data.
     * @param messageName  The expected message name to match in the header.
     * @param nameSpace   The expected namespace to match in the header.
     * @return boolean Returns true if the header's name and namespace match the given parameters; otherwise, false.
     */
    public static boolean checkHeader(List<FusedContentData> contentDatas, String messageName, String nameSpace) {
        // The first element's header is checked here, so the later null check never triggers.
        if (contentDatas == null || contentDatas.isEmpty()
            || contentDatas.get(0).getHeader() == null) {
            Logger.warn(tag, "contentData error");
            return false;
        }
        final FusedHeader header = contentDatas.get(0).getHeader();
        if (header == null) {
            Logger.warn(tag, "header error");
            return false;
        }

        // messageName and nameSpace must not be null, or equals throws.
        if (messageName.equals(header.getName()) && nameSpace.equals(header.getNamespace())) {
            return true;
        }
        Logger.warn(tag, "parse header error");
        return false;
    }

    /**
     * Check if the given list of FusedContentData is valid.
     *
     * @param contentDatas List of FusedContentData representing the content data.
     * @return true if the list is valid; otherwise, false.
     */
    public static boolean checkContentData(List<FusedContentData> contentDatas) {
        // Only the first element's payload is checked; later elements are not inspected.
        if (contentDatas == null || contentDatas.size() <= 0
            || contentDatas.get(0).getPayload() == null) {
            Logger.warn(tag, "contentDatas error");
            return false;
        }
        return true;
    }

    /**
     * Check fused message params
     *
     * @param session session in fused message
     * @return true if verify session successfully, else false
     */
    public static boolean verifySession(FusedSession session) {
        // Checks stop at the first failing field; only that field's message is logged.
        // messageVersion is not checked.
        try {
            ConfigVerifyUtils.checkNull(session, "Message.session is empty");
            ConfigVerifyUtils.checkString(session.getServiceName(), "Message.session.serviceName is empty");
            ConfigVerifyUtils.checkString(session.getMessageName(), "Message.session.messageName is empty");
            ConfigVerifyUtils.checkString(session.getSenderName(), "Message.session.senderName is empty");
            ConfigVerifyUtils.checkString(session.getTraceId(), "Message.session.traceId is empty");
            return true;
        } catch (IntelligenceRuntimeException e) {
            Logger.warn(tag, SensitiveUtil.getMessage(e));
        }
        return false;
    }

    /**
     *Verify if the FusedSession object is present and not empty.
     *
     * @param session The FusedSession object to verify.
     * @return boolean Returns true if the session is valid and present; otherwise, false.
     */
    public static boolean verifySessionPresent(FusedSession session) {
        try {
            ConfigVerifyUtils.checkNull(session, "Message.session is empty");
            return true;
        } catch (IntelligenceRuntimeException e) {
            Logger.warn(tag, SensitiveUtil.getMessage(e));
        }
        return false;
    }
}
