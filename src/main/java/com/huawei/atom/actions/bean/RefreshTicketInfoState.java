/*
 * Three result states, SUCCESS, FAILED and UNKNOWN, carrying the same DecisionflowImportable
 * marker as FlightReportInfo.
 */
package com.huawei.atom.actions.bean;

import com.huawei.intelligence.hibrain.decisionflow.kernel.annotation.DecisionflowImportable;

@DecisionflowImportable
public enum RefreshTicketInfoState {
    /**
     * 成功
     */
    SUCCESS,
    /**
     * 失败
     */
    FAILED,
    /**
     * 未知
     */
    UNKNOWN


}
