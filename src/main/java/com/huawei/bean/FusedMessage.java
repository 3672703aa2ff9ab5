/*
 * Outer wrapper of a multi-agent reply, pairing a FusedSession with a FusedContent. Session fields
 * are read as Optionals that stay empty when the session or the field is absent. getResultCode
 * maps "every agent's resultCode is 0" to the FusedSdkResultCode success or failure value.
 * isContentSuccessful only checks that the pieces are present.
 */
package com.huawei.bean;

import com.google.gson.annotations.SerializedName;
import com.huawei.decision.util.FusedSdkResultCode;

import java.util.Optional;

/**
 * 从多agent进行协作的返回结构体，在message外再包一层，用于扩展字段。
 *
 */
public class FusedMessage {
    @SerializedName(value = "session")
    private FusedSession session;
    @SerializedName(value = "content")
    private FusedContent content;

    public FusedMessage(FusedSession session, FusedContent content) {
        this.session = session;
        this.content = content;
    }

    public static FusedMessageBuilder builder() {
        return new FusedMessageBuilder();
    }

    public FusedContent getContent() {
        return content;
    }

    public Optional<String> getMessageName() {
        // A null session and a null messageName both give Optional.empty().
        return session == null ? Optional.empty() : Optional.ofNullable(session.getMessageName());
    }

    /**
     * 获取多agent状态，如果全部agent都成功，则返回成功码，否则返回失败码。
     *
     * @return 结果码
     */
    public int getResultCode() {
        // Unlike isContentSuccessful, this dereferences content directly, so content must be set
        // first. Codes 0 and 0 give SUCCESS, 0 and 2 give FAILED, and an empty list gives SUCCESS.
        return content.isAllResultsSuccessful() ? FusedSdkResultCode.SUCCESS.getValue()
            : FusedSdkResultCode.FAILED.getValue();
    }

    /**
     * 获取当前的发送方名称。
     *
     * @return 当前的发送方名称
     */
    public Optional<String> getSenderName() {
        // Same null handling as getMessageName, applied to senderName.
        return session == null ? Optional.empty() : Optional.ofNullable(session.getSenderName());
    }

    public FusedSession getSession() {
        return session;
    }

    /**
     * FusedSdk中使用，判断返回是否完整。
     *
     * @return true表示成功，false表示失败
     */
    public boolean isContentSuccessful() {
        // This checks structure only, not resultCode values, so a message can pass here while
        // getResultCode still reports FAILED.
        return session != null && content != null && content.isAllDataComplete();
    }

    public void setContent(FusedContent content) {
        this.content = content;
    }

    public void setSession(FusedSession session) {
        this.session = session;
    }

    /**
     * FusedMessage的builder。
     *
     */
    public static class FusedMessageBuilder {
        private FusedSession session;
        private FusedContent content;

        /**
         * Package-private; instances outside this package come from FusedMessage.builder().
         */
        FusedMessageBuilder() {
        }

        public FusedMessage build() {
            return new FusedMessage(this.session, this.content);
        }

        public FusedMessageBuilder content(FusedContent content) {
            this.content = content;
            return this;
        }

        public FusedMessageBuilder session(FusedSession session) {
            this.session = session;
            return this;
        }

        @Override
        public String toString() {
            return "FusedMessage.FusedMessageBuilder(session=" + this.session + ", content=" + this.content + ")";
        }
    }
}
