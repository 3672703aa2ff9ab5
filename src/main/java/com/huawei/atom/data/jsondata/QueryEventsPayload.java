/*
 * An empty Payload for querying events. Because it carries no fields to check, verifyConfig always
 * returns true.
 */
package com.huawei.atom.data.jsondata;

import com.huawei.common.data.Payload;
import com.huawei.intelligence.hibrain.decisionflow.kernel.annotation.DecisionflowImportable;

import lombok.Builder;

@Builder
@DecisionflowImportable
public class QueryEventsPayload implements Payload {
    @Override
    public boolean verifyConfig() {
        return true;
    }
}
