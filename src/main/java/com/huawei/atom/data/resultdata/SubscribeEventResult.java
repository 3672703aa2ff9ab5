/*
 * Pairs one subscribed event name with its int error code.
 */
package com.huawei.atom.data.resultdata;

import lombok.Builder;
import lombok.Getter;
import lombok.Setter;

@Builder
@Getter
@Setter
public class SubscribeEventResult {
    private String event;
    private int errorCode;
}
