/*
 * Five strings, messageName, sender, receiver, sessionId and version, created through the nested
 * builder. verifyConfig checks them in that order and lets any exception escape, leaving the
 * message classes to catch it and return false.
 */
package com.huawei.common.data;

import com.huawei.estimator.kernel.data.ConfigVerifyUtils;
import com.huawei.intelligence.hibrain.decisionflow.kernel.annotation.DecisionflowImportable;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
@AllArgsConstructor(access = AccessLevel.PACKAGE)
@DecisionflowImportable
public class Session {
    @DecisionflowImportable
    private String messageName;
    @DecisionflowImportable
    private String sender;
    @DecisionflowImportable
    private String receiver;
    /**
     * sessionId and version carry no DecisionflowImportable mark but are still checked by
     * verifyConfig like the other three.
     */
    private String sessionId;
    private String version;

    public static SessionBuilder builder() {
        return new SessionBuilder();
    }

    /**
     * Checks run in field order, so when two fields would fail, the earlier one, such as sender
     * before version, is the one reported.
     */
    public void verifyConfig() {
        ConfigVerifyUtils.checkString(messageName, "Session.messageName is empty");
        ConfigVerifyUtils.checkString(sender, "Session.sender is empty");
        ConfigVerifyUtils.checkString(receiver, "Session.receiver is empty");
        ConfigVerifyUtils.checkString(sessionId, "Session.sessionId is empty");
        ConfigVerifyUtils.checkString(version, "Session.version is empty");
    }

    public static class SessionBuilder {
        private String messageName;
        private String sender;
        private String receiver;
        private String sessionId;
        private String version;

        SessionBuilder() {
        }

        public Session build() {
            // All five arguments are Strings passed in field order, so reordering the fields would
            // silently swap values instead of failing to compile.
            return new Session(this.messageName, this.sender, this.receiver, this.sessionId, this.version);
        }

        public Session.SessionBuilder messageName(String messageName) {
            this.messageName = messageName;
            return this;
        }

        public Session.SessionBuilder receiver(String receiver) {
            this.receiver = receiver;
            return this;
        }

        public Session.SessionBuilder sender(String sender) {
            this.sender = sender;
            return this;
        }

        public Session.SessionBuilder sessionId(String sessionId) {
            this.sessionId = sessionId;
            return this;
        }

        public String toString() {
            return "Session.SessionBuilder(messageName=" + this.messageName + ", sender=" + this.sender + ", receiver=" + this.receiver + ", sessionId=" + this.sessionId + ", version=" + this.version + ")";
        }

        /**
         * Unset builder values stay null; nothing is checked until verifyConfig runs on the built
         * Session.
         */
        public Session.SessionBuilder version(String version) {
            this.version = version;
            return this;
        }
    }
}
