/*
 * Groups timing and filtering settings behind a Lombok builder, getters and setters: an interval,
 * a delay, a rebind delay, a no-icon filter flag and a screen index string. Only timeInterval and
 * screenIndexs carry @DecisionflowImportable.
 */
package com.huawei.atom.data.jsondata;

import com.huawei.intelligence.hibrain.decisionflow.kernel.annotation.DecisionflowImportable;

import lombok.Builder;
import lombok.Getter;
import lombok.Setter;

@Builder
@Getter
@Setter
@DecisionflowImportable
public class ExtraParams {
    @DecisionflowImportable
    private int timeInterval;

    private boolean isFilterNoIconApp;

    private int timeDelay;

    private int rebindDelayTime;

    @DecisionflowImportable
    private String screenIndexs;

}
