/*
 * Builds a flight analytics event. The flight's id and type, the screen-on and notify flags, an
 * error message, a business stage and a millisecond timestamp are packed into a FlightReportInfo.
 * That object is serialized to JSON and set as the extras of a ReportInfoBean tagged with the
 * flight event code. getReportBean is a shorthand that passes both flags as false, and both entry
 * points go through getReportInfoBean.
 */
package com.huawei.atom.actions.bean;

import com.huawei.atom.decisionflow.datareporter.HaEvent;
import com.huawei.atom.decisionflow.datareporter.ReportInfoBean;
import com.huawei.common.util.JsonUtils;
import com.huawei.intelligence.hibrain.decisionflow.kernel.annotation.DecisionflowImportable;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.Setter;

/**
 * 航班数据上报
 */
@DecisionflowImportable
@Builder
@AllArgsConstructor(access = AccessLevel.PACKAGE)
@Setter
@Getter
public class FlightReportInfo {
    /**
     * 航班id
     */
    private String flightId;

    /**
     * 航班类型
     */
    private String fightType;

    /**
     * 是否亮屏
     */
    @Builder.Default
    private boolean isScreenOn = false;

    /**
     * 是否触发卡片推送
     */
    @Builder.Default
    private boolean isNotify = false;

    /**
     * 异常原因
     */
    private String errorMsg;

    /**
     * 业务阶段
     */
    private String bizStage;

    /**
     * 上报时间戳
     */
    private String timestamp;

    /**
     * 获取上报信息
     *
     * @param flightInfo flightInfo
     * @param errorMsg errorMsg
     * @param bizStage bizStage
     * @return ReportInfoBean
     */
    public static ReportInfoBean getReportBean(FlightInfo flightInfo, String errorMsg, String bizStage) {
        // Screen-on and notify are both reported as false on this path; only the error and the
        // stage vary.
        return getReportInfoBean(flightInfo, false, false, errorMsg, bizStage);
    }

    /**
     * getReportInfoBean
     *
     * @param flightInfo flightInfo, 为空时返回空的上报信息
     * @param isScreenOn isScreenOn
     * @param isNotify isNotify
     * @param errorMsg errorMsg
     * @param bizStage bizStage
     * @return ReportInfoBean
     */
    @DecisionflowImportable
    public static ReportInfoBean getReportInfoBean(FlightInfo flightInfo,boolean isScreenOn,
                                                   boolean isNotify,String errorMsg, String bizStage) {
        // A null flight yields an empty ReportInfoBean with no event id or extras, so callers
        // still get a non-null result.
        if (flightInfo == null) {
            return ReportInfoBean.builder().build();
        }
        // The inner timestamp is the current milliseconds as a string. It is read separately from
        // the outer timeStamp below, so the two values can differ slightly.
        FlightReportInfo reportInfo = FlightReportInfo.builder()
                .flightId(flightInfo.getFlightId())
                .fightType(flightInfo.getFlightType())
                .isNotify(isNotify)
                .isScreenOn(isScreenOn)
                .errorMsg(errorMsg)
                .bizStage(bizStage)
                .timestamp(String.valueOf(System.currentTimeMillis()))
                .build();
        // The JSON of reportInfo becomes the extras string, so the field names of this class
        // decide the keys in the reported payload.
        return ReportInfoBean.builder()
                .timeStamp(System.currentTimeMillis())
                .eventId(HaEvent.FLIGHT_EVENT.getCode())
                .extras(JsonUtils.beanToJson(reportInfo))
                .build();
    }
}
