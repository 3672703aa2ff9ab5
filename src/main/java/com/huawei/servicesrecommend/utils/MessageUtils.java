/*
 * Converts between the map-based extras of an intent request and a Message, and builds the
 * response map that answers it. parseMessage accepts two layouts: a "message" entry holding
 * session and context, read as VERSION_2 with content version "1.0", or top-level session and
 * content entries, read as VERSION_3. buildIntentRequestMap mirrors the request: it swaps sender
 * and receiver, reuses the first context header's namespace and wraps the payload. It serializes
 * the result under "result" for VERSION_2 and under "response" otherwise. Smaller helpers add a
 * result code, compare the first header with a target, and validate a session; Message is a
 * mutable holder with its own builder.
 */
package com.huawei.servicesrecommend.utils;

import com.google.gson.JsonObject;
import com.huawei.common.data.DsContext;
import com.huawei.common.data.Header;
import com.huawei.common.data.Session;
import com.huawei.common.util.JsonUtils;
import com.huawei.common.util.Logger;
import com.huawei.common.util.SensitiveUtil;
import com.huawei.estimator.kernel.data.ConfigVerifyUtils;
import com.huawei.intelligence.utils.exception.IntelligenceRuntimeException;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * Message 辅助类
 */
public class MessageUtils {
    /**
     * These keys are used both when reading request extras and when writing the response maps.
     */
    private static final String SESSION_KEY = "session";
    private static final String CONTENT_KEY = "content";
    private static final String CONTENT_DATAS_KEY = "contentDatas";
    private static final String CONTENT_VERSION_KEY = "contentVersion";
    private static final String RESPONSE_KEY = "response";
    private static final String CONTEXT_KEY = "context";
    private static final String MESSAGE_KEY = "message";
    private static final String RESULT_KEY = "result";
    private static final String PAYLOAD_KEY = "payload";
    private static final String RESULT_CODE_KEY = "resultCode";
    private static final String HEADER_KEY = "header";

    private static final String LOG_TAG = "MessageUtil";

    private MessageUtils() {
    }

    /**
     * A null header or namespace becomes an empty namespace, and the header name is set to the
     * given response name, or "" when that is null.
     */
    private static Header buildHeader(Header reqHeader, String findCandidateSlotResp) {
        return Header.
                builder().
                namespace((reqHeader == null || reqHeader.getNamespace() == null) ? "" : reqHeader.getNamespace()).
                name(findCandidateSlotResp == null ? "" : findCandidateSlotResp).
                build();
    }

    /**
     * 构造响应 Intent 的 MessageMap
     *
     * @param reqIntentMessage  请求意图的 Message
     * @param source            源端
     * @param findCandidateSlotResp   响应的消息
     * @param response          响应内容
     * @return                  键值对
     */
    public static Map<String, Object> buildIntentRequestMap(Message reqIntentMessage,
            String source, String findCandidateSlotResp, Map<String, Object> response) {
        // A null request yields an empty map with neither a "result" nor a "response" key.
        if(reqIntentMessage == null) {
            Logger.warn(LOG_TAG, "reqIntentMessage is null");
            return new HashMap<String, Object>(0);
        }
        Session session = buildSession(reqIntentMessage.getSession(), source);
        // Only the first content data's header is used. A null or empty list gives a header with
        // an empty namespace.
        Header header = buildHeader(
                reqIntentMessage.getContentDatas() != null && reqIntentMessage.getContentDatas().size() > 0
                        ? reqIntentMessage.getContentDatas().get(0).getHeader() : null, findCandidateSlotResp);
        // The payload is stored as given, including null.
        Map<String, Object> content = new HashMap<String, Object>(2);
        content.put(HEADER_KEY, header);
        content.put(PAYLOAD_KEY, response);

        Map<String, Object> msgContent = new HashMap<String, Object>(2);
        Map<String, Object> result = new HashMap<String, Object>(1);
        // VERSION_2 produces {session, context: [content]} serialized under "result". Every other
        // type, including a null type from an empty Message, produces {session, content:
        // {contentVersion, contentDatas: [content]}} serialized under "response".
        if(reqIntentMessage.getMessageType() == Message.MessageType.VERSION_2){
            msgContent.put(SESSION_KEY, session);
            List<Map<String, Object>> contexts = Collections.singletonList(content);
            msgContent.put(CONTEXT_KEY, contexts);
            result.put(RESULT_KEY, JsonUtils.beanToJson(msgContent));
        }else {
            Map<String, Object> msg = new HashMap<String, Object>(2);
            msg.put(CONTENT_VERSION_KEY, reqIntentMessage.getContentVersion() == null ? "" : reqIntentMessage.getContentVersion());
            List<Map<String, Object>> send_contentDatas = Collections.singletonList(content);
            msg.put(CONTENT_DATAS_KEY, send_contentDatas);
            msgContent.put(SESSION_KEY, session);
            msgContent.put(CONTENT_KEY, msg);
            result.put(RESPONSE_KEY, JsonUtils.beanToJson(msgContent));
        }
        return result;
    }

    /**
     * Sender and receiver are swapped from the request, so the reply is addressed back to whoever
     * sent it; messageName is set to source. Each missing field becomes "".
     */
    private static Session buildSession(Session reqSession, String source) {
        return Session.builder().
                messageName(source==null?"":source).
                sender((reqSession == null)||(reqSession.getReceiver() == null )?"":reqSession.getReceiver()).
                receiver((reqSession == null)||(reqSession.getSender() == null ) ?"":reqSession.getSender()).
                sessionId((reqSession == null)||(reqSession.getSessionId() == null )?"":reqSession.getSessionId()).
                version((reqSession == null)||(reqSession.getVersion() == null ) ?"":reqSession.getVersion()).
                build();
    }

    /**
     * 解析 extras 中的 Message
     *
     * @param extras    Extra Map
     * @return          Message
     */
    public static Message parseMessage(Map<String, Object> extras) {
        // Extras without a "message" entry are treated as VERSION_3.
        Message.MessageType messageType = Message.MessageType.VERSION_3;
        String sessionString;
        String contextDataString;
        String version;
        // Any exception while reading is caught, and an empty Message is returned. This includes a
        // null extras map, a missing key, and an empty Optional from getJsonObject, whose get
        // throws.
        try {
            if (extras.containsKey(MESSAGE_KEY)) {
                JsonObject messagesObj = JsonUtils.getJsonObject(extras.get(MESSAGE_KEY).toString()).get();
                sessionString = messagesObj.get(SESSION_KEY).toString();
                contextDataString = messagesObj.get(CONTEXT_KEY).toString();
                // This layout carries no content version of its own, so "1.0" is fixed here.
                version = "1.0";
                messageType = Message.MessageType.VERSION_2;
            } else {
                // In this layout the session entry is already a string form, while the content
                // entry is parsed again to reach contentDatas and contentVersion.
                sessionString = extras.get(SESSION_KEY).toString();
                JsonObject content = JsonUtils.getJsonObject(extras.get(CONTENT_KEY).toString()).get();
                contextDataString = content.get(CONTENT_DATAS_KEY).toString();
                version = content.get(CONTENT_VERSION_KEY).getAsString();
            }
        } catch (Exception e) {
            Logger.error(LOG_TAG, "get extras message error");
            return Message.builder().build();
        }

        // Decoding happens outside the try block; a session that fails to decode becomes null and
        // is caught by the check below.
        Session session = JsonUtils.jsonToBean(sessionString, Session.class).orElse(null);
        List<DsContext> contexts = JsonUtils.fromJsonArray(contextDataString, DsContext.class);

        // An undecodable session, or a context list that is null or empty, returns a Message whose
        // fields are all null, the same as the read-failure path.
        if (session == null || contexts == null || contexts.isEmpty()) {
            Logger.error(LOG_TAG, "session or contentDatas parse error");
            return Message.builder().build();
        }

        return Message.builder().withMessageType(messageType).withSession(session)
                .withContentVersion(version).withContentDatas(contexts).build();
    }

    /**
     * 复制 Map 并插入结果码
     *
     * @param map        负载 Map
     * @param resultCode 需要插入的结果码
     * @return Result Map
     */
    public static Map<String, Object> withResultCode(Map<String, Object> map, int resultCode) {
        // Builds a new map, and the input map is left unchanged.
        Map<String, Object> result = new HashMap<>();
        // resultCode is put first, so an existing "resultCode" entry in map overwrites it. For
        // example, {resultCode: 5} with resultCode 0 gives 5.
        result.put(RESULT_CODE_KEY, resultCode);
        if (map != null) {
            for (Map.Entry<String, Object> item : map.entrySet()) {
                result.put(item.getKey(), item.getValue());
            }
        }
        return result;
    }

    /**
     * 检查 Header 是否匹配
     *
     * @param contextDatas  上下文内容列表
     * @param targetName    目标的 Header Name
     * @param namespance    目标的 Header namespace
     * @return              是否匹配
     */
    public static boolean isHeaderMatching(List<DsContext> contextDatas, String targetName, String namespance){
        // Only the first context is examined, and a null header fails here.
        if(contextDatas == null || contextDatas.isEmpty() || contextDatas.get(0).getHeader() == null){
            Logger.warn(LOG_TAG, "contentDatas error");
            return false;
        }
        Header header = contextDatas.get(0).getHeader();
        if(header == null){
            Logger.warn(LOG_TAG, "header error");
            return false;
        }

        // Both comparisons are exact and case-sensitive, and both must match. targetName and
        // namespance must be non-null because equals is called on them.
        if(!targetName.equals(header.getName()) || !namespance.equals(header.getNamespace())){
            Logger.warn(LOG_TAG, "parse header error");
            return false;
        }

        return true;
    }

    /**
     * A null session, or a failed verifyConfig, raised as IntelligenceRuntimeException, is logged
     * and reported as false; other exception types propagate.
     */
    public static boolean isSessionValid(Session session) {
        try {
            ConfigVerifyUtils.checkNull(session, "Message.session is empty");
            session.verifyConfig();
            return true;
        } catch (IntelligenceRuntimeException e) {
            Logger.warn(LOG_TAG, SensitiveUtil.getMessage(e));
            return false;
        }
    }

    /**
     * Intent Message 实体类
     */
    public static class Message {
        /**
         * All four fields are null in a Message built from an empty builder, which is what
         * parseMessage returns on failure.
         */
        private MessageType messageType;
        private Session session;// Message上下文信息
        private String contentVersion;
        private List<DsContext> contentDatas;

        Message(MessageType messageType, Session session, String contentVersion, List<DsContext> contentDatas) {
            this.messageType = messageType;
            this.session = session;
            this.contentVersion = contentVersion;
            this.contentDatas = contentDatas;
        }

        public static MessageBuilder builder() {
            return new MessageBuilder();
        }

        public List<DsContext> getContentDatas() {
            return this.contentDatas;
        }

        public String getContentVersion() {
            return this.contentVersion;
        }

        public MessageType getMessageType() {
            return this.messageType;
        }

        /**
         * Empty when either the session or its sender is null.
         */
        public Optional<String> getSender() {
            if (this.session == null) {
                return Optional.empty();
            } else {
                return Optional.ofNullable(this.session.getSender());
            }
        }

        public Session getSession() {
            return this.session;
        }

        public void setContentDatas(List<DsContext> contentDatas) {
            this.contentDatas = contentDatas;
        }

        public void setContentVersion(String contentVersion) {
            this.contentVersion = contentVersion;
        }

        public void setMessageType(MessageType messageType) {
            this.messageType = messageType;
        }

        public void setSession(Session session) {
            this.session = session;
        }

        /**
         * 消息类型
         */
        public enum MessageType {
            /**
             * 版本 2
             */
            VERSION_2,
            /**
             * 版本 3
             */
            VERSION_3
        }

        /**
         * Fields not set stay null, and each call to build creates a new Message from the current
         * values.
         */
        public static class MessageBuilder {
            private MessageType messageType;
            private Session session;
            private String contentVersion;
            private List<DsContext> contentDatas;

            MessageBuilder() {
            }

            /**
             * The same builder can be reused; later with-calls do not affect Messages already
             * built.
             */
            public Message build() {
                return new Message(messageType, session, contentVersion, contentDatas);
            }

            public MessageBuilder withContentDatas(List<DsContext> contentDatas) {
                this.contentDatas = contentDatas;
                return this;
            }

            public MessageBuilder withContentVersion(String contentVersion) {
                this.contentVersion = contentVersion;
                return this;
            }

            public MessageBuilder withMessageType(MessageType messageType) {
                this.messageType = messageType;
                return this;
            }

            public MessageBuilder withSession(Session session) {
                this.session = session;
                return this;
            }

            @Override
            public String toString() {
                return "MessageUtils.Message.MessageBuilder(messageType=" + this.messageType + ", session=" + this.session + ", contentVersion=" + this.contentVersion + ", contentDatas=" + this.contentDatas + ")";
            }
        }
    }
}
