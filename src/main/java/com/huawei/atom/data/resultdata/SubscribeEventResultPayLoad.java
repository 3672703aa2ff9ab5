/*
 * Groups an overall result code with the per-event subscription results behind it.
 */
package com.huawei.atom.data.resultdata;

import lombok.Builder;
import lombok.Getter;
import lombok.Setter;

import java.util.List;

@Builder
@Getter
@Setter
public class SubscribeEventResultPayLoad {
    private int resultCode;
    private List<SubscribeEventResult> resultData;
}
