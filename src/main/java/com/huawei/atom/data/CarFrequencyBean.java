package com.huawei.atom.data;

import lombok.Builder;
import lombok.Getter;
import lombok.Setter;

/*
 * 场景状态与事件的记录信息
 */
@Getter
@Setter
@Builder
public class CarFrequencyBean {
    // 场景状态
    private String state;

    // 事件名
    private String event;

    // 插入时间戳
    private Long timestamp;
}
