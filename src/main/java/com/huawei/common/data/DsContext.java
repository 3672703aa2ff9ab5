/*
 * One header plus a raw JSON payload, checked in three stages: the header fields, a null check on
 * the payload, and, when a payload class is given, decoding the JSON into that class and asking it
 * to verify itself. Failures are thrown as IntelligenceRuntimeException, not returned, so callers
 * such as CommonContent and DsMessage turn them into false.
 */
package com.huawei.common.data;

import com.google.gson.JsonObject;
import com.huawei.common.util.JsonUtils;
import com.huawei.estimator.kernel.data.ConfigVerifyUtils;
import com.huawei.intelligence.hibrain.decisionflow.kernel.annotation.DecisionflowImportable;
import com.huawei.intelligence.utils.exception.IntelligenceRuntimeException;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.Setter;

import java.util.Optional;

@Getter
@Setter
@AllArgsConstructor(access = AccessLevel.PACKAGE)
@DecisionflowImportable
public class DsContext {

    private Header header;
    @DecisionflowImportable
    private JsonObject payload;

    public static DsContextBuilder builder() {
        return new DsContextBuilder();
    }

    void verifyConfig(Class<? extends Payload> clazz) {
        ConfigVerifyUtils.checkNull(header, "Context.header is empty");
        if (this.header != null) {
            this.header.verifyConfig();
        }

        // an unsubscribe event may come without payload
        if (this.header != null
                && "Event".equals(this.header.getNamespace())
                && "UnsubscribeEvents".equals(this.header.getName())
                && payload == null) {
            // Matching is exact and case-sensitive: namespace "Event" with name
            // "UnsubscribeEvents" and a null payload returns here, skipping both the payload null
            // check and decoding.
            return;
        }

        ConfigVerifyUtils.checkNull(payload, "Context.payload is empty");
        // With a null class only the payload's presence is checked, and its content is never
        // decoded.
        if (clazz == null) {
            return;
        }
        // An empty Optional from decoding is treated as failure, as is a decoded payload whose own
        // verifyConfig returns false.
        Optional<? extends Payload> payloadOpt = JsonUtils.jsonToBean(payload, clazz);
        if (!payloadOpt.isPresent()) {
            throw new IntelligenceRuntimeException("the payloadOpt is empty");
        }
        if (!payloadOpt.get().verifyConfig()) {
            throw new IntelligenceRuntimeException("the payload is illegal");
        }
    }

    public static class DsContextBuilder {
        private Header header;
        private JsonObject payload;

        DsContextBuilder() {
        }

        public DsContext build() {
            return new DsContext(this.header, this.payload);
        }

        public DsContext.DsContextBuilder header(Header header) {
            this.header = header;
            return this;
        }

        public DsContext.DsContextBuilder payload(JsonObject payload) {
            this.payload = payload;
            return this;
        }

        public String toString() {
            return "DsContext.DsContextBuilder(header=" + this.header + ", payload=" + this.payload + ")";
        }
    }
}
