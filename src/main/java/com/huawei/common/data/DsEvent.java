/*
 * A header plus a raw JSON payload, checked by the package-private verifyConfig that CommonEvent
 * and DsEventMessage call for each list entry. Checks throw instead of returning a result, and
 * only the payload's presence is checked, never its content.
 */
package com.huawei.common.data;

import com.google.gson.JsonObject;
import com.huawei.estimator.kernel.data.ConfigVerifyUtils;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
@AllArgsConstructor(access = AccessLevel.PACKAGE)
public class DsEvent {

    private Header header;
    private JsonObject payload;

    public static DsEventBuilder builder() {
        return new DsEventBuilder();
    }

    /**
     * Header fields are checked before the payload, so a bad header is the failure reported when
     * both are wrong; unlike DsContext there is no exemption for a missing payload.
     */
    void verifyConfig(){
        ConfigVerifyUtils.checkNull(header, "Event.header is empty");
        if (header != null) {
            header.verifyConfig();
        }
        ConfigVerifyUtils.checkNull(payload, "Event.payload is empty");
    }

    public static class DsEventBuilder {
        private Header header;
        private JsonObject payload;

        DsEventBuilder() {
        }

        public DsEvent build() {
            return new DsEvent(this.header, this.payload);
        }

        public DsEvent.DsEventBuilder header(Header header) {
            this.header = header;
            return this;
        }

        public DsEvent.DsEventBuilder payload(JsonObject payload) {
            this.payload = payload;
            return this;
        }

        public String toString() {
            return "DsEvent.DsEventBuilder(header=" + this.header + ", payload=" + this.payload + ")";
        }
    }
}
