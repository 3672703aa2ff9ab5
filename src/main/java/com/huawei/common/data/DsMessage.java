/*
 * Pairs a Session with a list of DsContext entries and verifies them against a payload class
 * chosen by the caller. The session is checked first, then the list, then each entry, which
 * receives the class to decode its JSON payload; the first IntelligenceRuntimeException stops the
 * check, is logged and gives false.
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
public class DsMessage {

    private Session session;

    private List<DsContext> context;

    public static DsMessageBuilder builder() {
        return new DsMessageBuilder();
    }

    /**
     * Passing null for clazz limits each entry to header and payload-presence checks; a class
     * whose verifyConfig rejects the decoded payload makes the whole message false.
     */
    public boolean verifyConfig(Class<? extends Payload> clazz) {
        try {
            ConfigVerifyUtils.checkNull(session, "Message.session is empty");
            if (session != null) {
                session.verifyConfig();
            }
            ConfigVerifyUtils.checkCollection(context, "Message.context is empty");
            // The loop is guarded so a null list never throws NullPointerException here; a null
            // element inside the list still would, and it is not caught.
            if (context != null) {
                for (DsContext dsContext : context) {
                    dsContext.verifyConfig(clazz);
                }
            }
        } catch (IntelligenceRuntimeException e) {
            Logger.warn(DsMessage.class.getSimpleName(), SensitiveUtil.getMessage(e));
            return false;
        }
        return true;
    }

    public static class DsMessageBuilder {
        private Session session;
        private List<DsContext> context;

        DsMessageBuilder() {
        }

        public DsMessage build() {
            return new DsMessage(this.session, this.context);
        }

        public DsMessage.DsMessageBuilder context(List<DsContext> context) {
            this.context = context;
            return this;
        }

        public DsMessage.DsMessageBuilder session(Session session) {
            this.session = session;
            return this;
        }

        public String toString() {
            return "DsMessage.DsMessageBuilder(session=" + this.session + ", context=" + this.context + ")";
        }
    }
}
