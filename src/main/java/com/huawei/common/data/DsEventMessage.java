/*
 * Pairs a Session with a list of DsEvent entries, created through the nested builder. verifyConfig
 * checks the session, then the list, then each event in order, and the first
 * IntelligenceRuntimeException ends the check with a logged warning and false.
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

import java.util.List;

@Getter
@Setter
@AllArgsConstructor(access = AccessLevel.PACKAGE)
public class DsEventMessage {

    private Session session;

    private List<DsEvent> events;

    public static DsEventMessageBuilder builder() {
        return new DsEventMessageBuilder();
    }

    /**
     * Exceptions other than IntelligenceRuntimeException, for example a NullPointerException from
     * a null list element, are not caught here and reach the caller.
     */
    public boolean verifyConfig() {
        try {
            ConfigVerifyUtils.checkNull(session, "Message.session is empty");
            // Null guards keep the session call and the loop from throwing NullPointerException,
            // whatever checkNull and checkCollection do with null.
            if (session != null) {
                session.verifyConfig();
            }
            ConfigVerifyUtils.checkCollection(events, "Message.events is empty");
            if (events != null) {
                for (DsEvent event : events) {
                    event.verifyConfig();
                }
            }
        } catch (IntelligenceRuntimeException e) {
            Logger.warn(DsEventMessage.class.getSimpleName(), SensitiveUtil.getMessage(e));
            return false;
        }
        return true;
    }

    public static class DsEventMessageBuilder {
        private Session session;
        private List<DsEvent> events;

        DsEventMessageBuilder() {
        }

        /**
         * Values go to the Lombok constructor in field order, so the field order and this call
         * must match.
         */
        public DsEventMessage build() {
            return new DsEventMessage(this.session, this.events);
        }

        public DsEventMessage.DsEventMessageBuilder events(List<DsEvent> events) {
            this.events = events;
            return this;
        }

        public DsEventMessage.DsEventMessageBuilder session(Session session) {
            this.session = session;
            return this;
        }

        public String toString() {
            return "DsEventMessage.DsEventMessageBuilder(session=" + this.session + ", events=" + this.events + ")";
        }
    }
}
