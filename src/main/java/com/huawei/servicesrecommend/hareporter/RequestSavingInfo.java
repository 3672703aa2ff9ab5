/*
 * Captures the outcome of one request so it can be written to the device database through
 * toColumnValues. It can later be rebuilt, with its record id, through the four-argument
 * constructor. isSuccess and reasoningDelay are kept as text, and the text "null" in them is a
 * marker that RequestReportingInfo counts separately.
 */
package com.huawei.servicesrecommend.hareporter;

import com.huawei.intelligence.hibrain.devicedb.ColumnValues;
import com.huawei.intelligence.hibrain.devicedb.Database;
import com.huawei.intelligence.utils.ComponentAware;
import com.huawei.servicesrecommend.common.ServiceRecInfo;

import java.util.List;

public class RequestSavingInfo {
    private static final String LOG_TAG = "RequestSavingInfo";

    private static final String TIMESTAMP_KEY = "timestamp";

    private static final String REASONING_DELAY_KEY = "reasoningDelay";

    private static final String IS_SUCCESS_KEY = "isSuccess";

    private long timestamp;

    private String reasoningDelay;

    private String isSuccess;

    private long recordId;

    /**
     * Measures the delay as the current time minus reqTime. Status 0 with a service list gives
     * "true". Status 0 with a null list replaces both values with the text "null". Any other
     * status gives "false" and keeps the delay. recordId stays 0 here.
     */
    public RequestSavingInfo(long reqTime, int status, List<ServiceRecInfo> services) {
        timestamp = System.currentTimeMillis();
        reasoningDelay = String.valueOf(timestamp - reqTime);
        if (status == 0) {
            isSuccess = "true";
            if (services == null) {
                reasoningDelay = "null";
                isSuccess = "null";
            }
        } else {
            isSuccess = "false";
        }
    }

    public String getIsSuccess() {
        return isSuccess;
    }

    public String getReasoningDelay() {
        return reasoningDelay;
    }

    public long getRecordId() {
        return recordId;
    }

    public long getTimestamp() {
        return timestamp;
    }

    /**
     * 推理响应信息转换
     */
    public ColumnValues toColumnValues() {
        // Only the three keyed columns are written; recordId is not part of the values.
        ColumnValues contentValues = ComponentAware.getComponent(Database.class).newColumnValues();
        contentValues.putLong(TIMESTAMP_KEY, timestamp);
        contentValues.putString(REASONING_DELAY_KEY, reasoningDelay);
        contentValues.putString(IS_SUCCESS_KEY, isSuccess);
        return contentValues;
    }

    public RequestSavingInfo(long recordId,
        long timestamp,
        String reasoningDelay,
        String isSuccess) {
        this.recordId = recordId;
        this.timestamp = timestamp;
        this.reasoningDelay = reasoningDelay;
        this.isSuccess = isSuccess;
    }
}
