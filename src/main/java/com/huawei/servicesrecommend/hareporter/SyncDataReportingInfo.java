/*
 * Collects counts from a data sync run and sends them as one analytics event through
 * HaReportHelper. The values come from the builder or from the setters, which can still change
 * them after build. report reads the fields at call time, adds the current time, picks a result
 * code and serializes the map to JSON. The nested ResultCode enum holds the string codes written
 * under resultCode.
 */
package com.huawei.servicesrecommend.hareporter;

import com.huawei.atom.decisionflow.datareporter.HaEvent;
import com.huawei.atom.decisionflow.datareporter.HaReportHelper;
import com.huawei.common.util.JsonUtils;
import com.huawei.common.util.Logger;

import java.util.HashMap;
import java.util.Map;

public class SyncDataReportingInfo {
    private static final String LOG_TAG = "SyncDataReportingInfo";

    private static final String TIMESTAMP_KEY = "timestamp";

    private static final String UP_SUCCESS_AMOUNT_KEY = "upSuccessAmount";

    private static final String MATERIAL_TOTAL_AMOUNT_KEY = "materialTotalAmount";

    private static final String MATERIAL_SUCCESS_AMOUNT_KEY = "materialSuccessAmount";

    private static final String RESULT_CODE_KEY = "resultCode";

    private int materialTotalAmount;

    private int materialSuccessAmount;

    private boolean success;

    private int upSuccessAmount;

    /**
     * Each constant carries the string sent as resultCode, and strValue returns it; the constant's
     * own name is never sent.
     */
    public enum ResultCode {
        SYNC_DATA_SUCCESS_RESULT_CODE("0"),
        SYNC_UP_DATA_FAIL_RESULT_CODE("-1"),
        SYNC_CA_DATA_FAIL_RESULT_CODE("-2"),
        UNREQUESTED_SYNC_CA_RESULT_CODE("-3");

        private final String name;

        ResultCode(String str) {
            this.name = str;
        }

        public String strValue() {
            return name;
        }
    }

    SyncDataReportingInfo(int materialTotalAmount, int materialSuccessAmount, boolean success,
        int upSuccessAmount) {
        this.materialTotalAmount = materialTotalAmount;
        this.materialSuccessAmount = materialSuccessAmount;
        this.success = success;
        this.upSuccessAmount = upSuccessAmount;
    }

    public static SyncDataReportingInfoBuilder builder() {
        return new SyncDataReportingInfoBuilder();
    }

    /**
     * Can be called more than once. Each call builds a fresh map, with a new timestamp, from the
     * fields as they are at that moment.
     */
    public void report() {
        Map<String, String> content = new HashMap<>();
        content.put(TIMESTAMP_KEY, String.valueOf(System.currentTimeMillis()));
        content.put(UP_SUCCESS_AMOUNT_KEY, String.valueOf(upSuccessAmount));
        content.put(MATERIAL_TOTAL_AMOUNT_KEY, String.valueOf(materialTotalAmount));
        content.put(MATERIAL_SUCCESS_AMOUNT_KEY, String.valueOf(materialSuccessAmount));
        // The checks run in order and the first match wins. No successful up-sync gives "-1" even
        // when success is true. Otherwise success gives "0", a material total of zero gives "-3",
        // and anything else gives "-2". Example: upSuccessAmount 3, success false and
        // materialTotalAmount 0 yield "-3".
        if (upSuccessAmount == 0) {
            content.put(RESULT_CODE_KEY, ResultCode.SYNC_UP_DATA_FAIL_RESULT_CODE.strValue());
        } else if (success) {
            content.put(RESULT_CODE_KEY, ResultCode.SYNC_DATA_SUCCESS_RESULT_CODE.strValue());
        } else if (materialTotalAmount == 0) {
            content.put(RESULT_CODE_KEY, ResultCode.UNREQUESTED_SYNC_CA_RESULT_CODE.strValue());
        } else {
            content.put(RESULT_CODE_KEY, ResultCode.SYNC_CA_DATA_FAIL_RESULT_CODE.strValue());
        }
        Logger.info(LOG_TAG, "syncDataInfo report to HA.");
        // The map is serialized with JsonUtils and tagged with the sync data event code.
        HaReportHelper.getInstance()
            .reportHaInfo(HaEvent.RECOMMEND_SYNC_DATA_EVENT.getCode(), JsonUtils.beanToJson(content));
    }

    /**
     * The setters let a caller fill in results after build and before report.
     */
    public void setMaterialSuccessAmount(int materialSuccessAmount) {
        this.materialSuccessAmount = materialSuccessAmount;
    }

    public void setMaterialTotalAmount(int materialTotalAmount) {
        this.materialTotalAmount = materialTotalAmount;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public void setUpSuccessAmount(int upSuccessAmount) {
        this.upSuccessAmount = upSuccessAmount;
    }

    /**
     * 构造器
     */
    public static class SyncDataReportingInfoBuilder {
        private int materialTotalAmount;

        private int materialSuccessAmount;

        private boolean success;

        private int upSuccessAmount;

        SyncDataReportingInfoBuilder() {
        }

        public SyncDataReportingInfoBuilder materialTotalAmount(int materialTotalAmount) {
            this.materialTotalAmount = materialTotalAmount;
            return this;
        }

        public SyncDataReportingInfoBuilder materialSuccessAmount(int materialSuccessAmount) {
            this.materialSuccessAmount = materialSuccessAmount;
            return this;
        }

        public SyncDataReportingInfoBuilder success(boolean success) {
            this.success = success;
            return this;
        }

        public SyncDataReportingInfoBuilder upSuccessAmount(int upSuccessAmount) {
            this.upSuccessAmount = upSuccessAmount;
            return this;
        }

        /**
         * Unset builder values keep the Java defaults: 0 for the counts and false for success. So
         * build() followed straight by report() sends result code "-1".
         */
        public SyncDataReportingInfo build() {
            return new SyncDataReportingInfo(materialTotalAmount, materialSuccessAmount, success,
                upSuccessAmount);
        }

        @Override
        public String toString() {
            // Labels the success field as isSuccess in the output.
            return "SyncDataReportingInfo.SyncDataReportingInfoBuilder(materialTotalAmount=" + this.materialTotalAmount + ", materialSuccessAmount=" + this.materialSuccessAmount + ", isSuccess=" + this.success + ", upSuccessAmount=" + this.upSuccessAmount + ")";
        }
    }
}
