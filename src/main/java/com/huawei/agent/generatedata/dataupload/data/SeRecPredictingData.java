/*
 * Holds one payload string, with its getter and setter generated by Lombok's @Getter and @Setter.
 */
package com.huawei.agent.generatedata.dataupload.data;

import lombok.Getter;
import lombok.Setter;

/**
 * 关联图查询返回的内容.
 *
 */
@Setter
@Getter
public class SeRecPredictingData {
    private String payload;
}
