/*
 * Pairs an event name with a JSON object of extras, built through the Lombok builder. Value
 * equality and hashing cover both fields. The package-private verify is called from
 * SubscribeEventPayload.verifyConfig to check the event name through
 * ConfigVerifyUtils.checkString.
 */
package com.huawei.atom.data.jsondata;

import com.google.gson.JsonObject;
import com.huawei.estimator.kernel.data.ConfigVerifyUtils;
import com.huawei.intelligence.hibrain.decisionflow.kernel.annotation.DecisionflowImportable;

import lombok.Builder;
import lombok.Getter;
import lombok.Setter;

import java.util.Objects;

@Builder
@DecisionflowImportable
public class Events {
    @DecisionflowImportable
    @Getter
    @Setter
    private String event;

    @DecisionflowImportable
    @Getter
    @Setter
    private JsonObject extra;

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Events)) {
            return false;
        }
        Events another = (Events) obj;
        // Objects.equals lets either field be null, so two events whose fields are both null
        // compare equal and hash alike.
        return Objects.equals(event, another.event) && Objects.equals(extra, another.extra);
    }

    @Override
    public int hashCode() {
        return Objects.hash(event, extra);
    }

    void verify() {
        ConfigVerifyUtils.checkString(event, "Events.sceneId is empty");
    }
}
