/*
 * Pairs a Session with a single CommonEvent, created through the nested builder since the
 * constructor is package-private. verifyConfig checks the session's presence and fields before the
 * event's presence and contents, so a session failure is reported without the event being looked
 * at.
 */
package com.huawei.common.data;

import com.huawei.common.util.Logger;
import com.huawei.common.util.SensitiveUtil;
import com.huawei.estimator.kernel.data.ConfigVerifyUtils;
import com.huawei.intelligence.utils.exception.IntelligenceRuntimeException;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
@AllArgsConstructor(access = AccessLevel.PACKAGE)
public class CommonEventMessage {

    private Session session;

    private CommonEvent event;

    public static CommonEventMessageBuilder builder() {
        return new CommonEventMessageBuilder();
    }

    /**
     * Any IntelligenceRuntimeException raised by the session checks or the event presence check is
     * logged and turned into false; other exception types propagate.
     */
    public boolean verifyConfig() {
        try {
            ConfigVerifyUtils.checkNull(session, "Message.session is empty");
            // Null guards keep a missing session or event from causing a NullPointerException,
            // whatever checkNull does with null.
            if (this.session != null) {
                this.session.verifyConfig();
            }
            ConfigVerifyUtils.checkNull(event, "Message.events is empty");
            if (this.event != null) {
                this.event.verifyConfig();
            }
        } catch (IntelligenceRuntimeException e) {
            Logger.warn(CommonEventMessage.class.getSimpleName(), SensitiveUtil.getMessage(e));
            return false;
        }
        return true;
    }

    public static class CommonEventMessageBuilder {
        private Session session;
        private CommonEvent event;

        CommonEventMessageBuilder() {
        }

        /**
         * Either field may be left unset; the builder checks nothing, and only verifyConfig looks
         * at the values.
         */
        public CommonEventMessage build() {
            return new CommonEventMessage(this.session, this.event);
        }

        public CommonEventMessage.CommonEventMessageBuilder event(CommonEvent event) {
            this.event = event;
            return this;
        }

        public CommonEventMessage.CommonEventMessageBuilder session(Session session) {
            this.session = session;
            return this;
        }

        public String toString() {
            return "CommonEventMessage.CommonEventMessageBuilder(session=" + this.session + ", event=" + this.event + ")";
        }
    }
}
