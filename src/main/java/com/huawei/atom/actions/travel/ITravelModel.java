/*
 * Contract for reconciling stored flights with fetched details and for applying ticket SMS by
 * flight type.
 */
package com.huawei.atom.actions.travel;

import com.huawei.atom.actions.bean.RefreshTicketInfoState;

public interface ITravelModel {
    boolean processFlightDetails(String flightDetailInfo);

    RefreshTicketInfoState refreshTicketInfo(String flightType, String smsInfo);
}
