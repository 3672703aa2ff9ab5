/*
 * Aggregates stored RequestSavingInfo records for one date into string counters for reporting. The
 * constructor drops records that lack isSuccess or reasoningDelay. It then counts the rest by the
 * text of isSuccess ("null", "false" or "true"). Finally it averages the numeric delays over the
 * responses, which are the "false" and "true" records.
 */
package com.huawei.servicesrecommend.hareporter;

import com.google.gson.annotations.SerializedName;
import com.huawei.common.util.CommonUtil;
import com.huawei.common.util.Logger;

import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

public class RequestReportingInfo {
    private static final String LOG_TAG = "RequestReportingInfo";

    @SerializedName("date")
    private String date;

    @SerializedName("reqTimes")
    private String reqTimes;

    @SerializedName("rspTimes")
    private String rspTimes;

    @SerializedName("successRspTimes")
    private String successRspTimes;

    @SerializedName("reasoningDelay")
    private String reasoningDelay;

    public RequestReportingInfo(String date, List<RequestSavingInfo> requestSavingInfoList) {
        // On a null date, or a null or empty list, every field stays null.
        if (date == null || requestSavingInfoList == null || requestSavingInfoList.isEmpty()) {
            Logger.warn(LOG_TAG, "date or requestSavingInfoList is empty");
            return;
        }
        List<RequestSavingInfo> filterList = requestSavingInfoList.stream()
            .filter(Objects::nonNull)
            .filter(RequestReportingInfo::hasIsSuccess)
            .filter(RequestReportingInfo::hasReasoningDelay)
            .collect(Collectors.toList());

        // reqTimes counts only records whose isSuccess is the text "null". RequestSavingInfo
        // writes that value when a zero status came with no service list.
        long reqCount = filterList.stream()
            .filter(RequestReportingInfo::isSuccessNull)
            .count();
        long failCount = filterList.stream()
            .filter(RequestReportingInfo::isSuccessFalse)
            .count();
        long successCount = filterList.stream()
            .filter(RequestReportingInfo::isSuccessTrue)
            .count();
        long rspCount = failCount + successCount;
        // Delays stored as the text "null" are skipped; any other value goes through
        // CommonUtil.getInteger with a default of 0. Example: records true/100, false/300 and
        // null/null give reqCount 1, rspCount 2, allDelays 400 and an average of 200.
        long allDelays = filterList.stream()
            .map(RequestSavingInfo::getReasoningDelay)
            .filter(RequestReportingInfo::isNotNullValue)
            .map(RequestReportingInfo::parseCount)
            .reduce(Integer::sum)
            .orElse(0);
        // Integer division. With no responses the average is 0 rather than a division by zero.
        int averageDelay = rspCount > 0 ? (int) (allDelays / rspCount) : 0;
        this.date = date;
        this.reqTimes = String.valueOf(reqCount);
        this.rspTimes = String.valueOf(rspCount);
        this.successRspTimes = String.valueOf(successCount);
        this.reasoningDelay = String.valueOf(averageDelay);
    }

    private static boolean hasIsSuccess(RequestSavingInfo requestInfo) {
        return requestInfo.getIsSuccess() != null;
    }

    private static boolean hasReasoningDelay(RequestSavingInfo requestInfo) {
        return requestInfo.getReasoningDelay() != null;
    }

    private static boolean isSuccessNull(RequestSavingInfo requestInfo) {
        return requestInfo.getIsSuccess().equals("null");
    }

    private static boolean isSuccessFalse(RequestSavingInfo requestInfo) {
        return requestInfo.getIsSuccess().equals("false");
    }

    private static boolean isSuccessTrue(RequestSavingInfo requestInfo) {
        return requestInfo.getIsSuccess().equals("true");
    }

    private static boolean isNotNullValue(String value) {
        return !value.equals("null");
    }

    private static Integer parseCount(String value) {
        return CommonUtil.getInteger(value, 0);
    }
}
