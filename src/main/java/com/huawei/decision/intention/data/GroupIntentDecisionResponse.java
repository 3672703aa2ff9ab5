/*
 * Carries the cloud decision result for one device group: an overall error pair and failure flag,
 * plus per-device entries that pair a RequestIntent.Device with its ResultIntent candidates.
 * Lombok generates the accessors, and for isNegativeResponse they are isNegativeResponse() and
 * setNegativeResponse().
 */
package com.huawei.decision.intention.data;

import lombok.AllArgsConstructor;
import lombok.Data;

import java.util.List;

/**
 * 请求分组内意图决策
 *
 */
@Data
@AllArgsConstructor
public class GroupIntentDecisionResponse {

    /**
     * 每次硬指意图决策多设备时生成一个唯一的GroupId。
     * 由各硬指自己的SDK负责生成唯一ID后，将该值带给云侧多设备决策，决策返回时一起返回。
     */
    private int groupId;

    /**
     * 是否分析失败,true表示都失败
     */
    private boolean isNegativeResponse;

    /**
     * 错误码
     * 必选
     */
    private String errorCode;
    /**
     * 错误信息
     * 必选
     */
    private String errorMsg;

    /**
     * 设备列表
     * 可选
     */
    private List<Devices> devices;

    /**
     * Declaring the all-args constructor stops Java from adding the implicit no-argument one, so
     * this constructor is needed to create an empty instance.
     */
    public GroupIntentDecisionResponse() {
    }

    /**
     * 分组内单个设备的决策结果
     */
    @Data
    public static class Devices {

        /**
         * 错误码
         */
        private String errorCode;

        /**
         * 错误信息
         */
        private String errorMsg;
        /**
         * 终端的唯一标识
         */
        private RequestIntent.Device device;

        /**
         * 候选intent
         */
        private List<ResultIntent.ResultCandidate> candidates;
    }
}
