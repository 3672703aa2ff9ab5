/*
 * Bundles the events to subscribe to, the notify parameters and an override flag as a Payload.
 * verifyConfig checks the event list, then runs each event's verify, then passes notifyParams to
 * checkNull before calling its verify. An IntelligenceRuntimeException from any of these steps is
 * logged as a warning and turned into false.
 */
package com.huawei.atom.data.jsondata;

import com.huawei.common.data.Payload;
import com.huawei.common.util.Logger;
import com.huawei.common.util.SensitiveUtil;
import com.huawei.estimator.kernel.data.ConfigVerifyUtils;
import com.huawei.intelligence.hibrain.decisionflow.kernel.annotation.DecisionflowImportable;
import com.huawei.intelligence.utils.exception.IntelligenceRuntimeException;

import lombok.Builder;
import lombok.Getter;
import lombok.Setter;

import java.util.List;

@Builder
@Getter
@Setter
@DecisionflowImportable
public class SubscribeEventPayload implements Payload {
    @DecisionflowImportable
    private List<Events> events;

    @DecisionflowImportable
    private NotifyParams notifyParams;

    @DecisionflowImportable
    private boolean override;

    @Override
    public boolean verifyConfig() {
        try {
            ConfigVerifyUtils.checkCollection(events, "Payload.events is empty");
            for (Events event : events) {
                event.verify();
            }

            // Unlike in RegisterScenesPayload, notifyParams is passed to checkNull here before its
            // verify is called.
            ConfigVerifyUtils.checkNull(notifyParams, "Payload.notifyParams is empty");
            if (notifyParams != null) {
                notifyParams.verify();
            }
            return true;
        } catch (IntelligenceRuntimeException e) {
            Logger.warn("SubscribeEventPayload", SensitiveUtil.getMessage(e));
            return false;
        }
    }
}
