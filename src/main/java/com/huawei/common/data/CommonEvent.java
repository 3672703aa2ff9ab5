/*
 * Holds an event version and a list of DsEvent entries, created through the nested builder since
 * the all-fields constructor is package-private. verifyConfig checks the version and the list,
 * then each entry's header and payload presence; no payload class is involved, so payloads are
 * only checked for null, never decoded.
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
public class CommonEvent {

    private String eventVersion;

    private List<DsEvent> eventDatas;

    public static CommonEventBuilder builder() {
        return new CommonEventBuilder();
    }

    /**
     * Returns false on the first IntelligenceRuntimeException, after logging its message through
     * SensitiveUtil; other exception types, for example from a null list element, propagate.
     */
    public boolean verifyConfig() {
        try {
            ConfigVerifyUtils.checkString(eventVersion, "Event.eventVersion is empty");
            ConfigVerifyUtils.checkCollection(eventDatas, "Event.eventDatas is empty");
            if (eventDatas != null) {
                for (DsEvent event : eventDatas) {
                    event.verifyConfig();
                }
            }

        } catch (IntelligenceRuntimeException e) {
            Logger.warn(CommonEvent.class.getSimpleName(), SensitiveUtil.getMessage(e));
            return false;
        }
        return true;
    }

    public static class CommonEventBuilder {
        private String eventVersion;
        private List<DsEvent> eventDatas;

        CommonEventBuilder() {
        }

        /**
         * Arguments go to the Lombok constructor in field order, so reordering the fields changes
         * which value lands where.
         */
        public CommonEvent build() {
            return new CommonEvent(this.eventVersion, this.eventDatas);
        }

        public CommonEvent.CommonEventBuilder eventDatas(List<DsEvent> eventDatas) {
            this.eventDatas = eventDatas;
            return this;
        }

        public CommonEvent.CommonEventBuilder eventVersion(String eventVersion) {
            this.eventVersion = eventVersion;
            return this;
        }

        public String toString() {
            return "CommonEvent.CommonEventBuilder(eventVersion=" + this.eventVersion + ", eventDatas=" + this.eventDatas + ")";
        }
    }
}
