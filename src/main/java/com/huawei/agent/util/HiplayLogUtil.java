/*
 * Sends control-center user feedback as content-aware data events under one event name. Non-select
 * feedback is only sent as an event. Select feedback is first inserted into a local database and
 * then sent, and it counts as successful only when both steps succeed.
 */
package com.huawei.agent.util;

import com.huawei.agent.data.NonSelectFeedback;
import com.huawei.agent.data.SelectFeedback;
import com.huawei.agent.database.HiplaySelectFeedbackDao;
import com.huawei.atom.awareness.ca.CaDataAccessHelper;

import lombok.NonNull;

/**
 * 数据上报工具
 *
 */
public class HiplayLogUtil {
    /**
     * Event name passed to generateCaDataBean for both select and non-select reports.
     */
    private static final String NAME = "private.hiplay.scene";

    private static final String HIPLAY_PACKAGE_NAME = "com.huawei.controlcenter";

    private static final String STATE = "state";

    private static final String SOURCE = "source";

    private HiplayLogUtil() {
    }

    /**
     * 上报未选择行为
     *
     * @param nonSelectFeedback 未选择行为数据类
     * @return boolean 数据是否上报成功
     */
    public static boolean logNonSelectData(@NonNull NonSelectFeedback nonSelectFeedback) {
        // Lombok's @NonNull makes a null argument throw NullPointerException; invalid feedback
        // returns false without reporting.
        if (!nonSelectFeedback.isValid()) {
            return false;
        }
        return logNonSelectDataToCa(nonSelectFeedback);
    }

    private static boolean logNonSelectDataToCa(NonSelectFeedback nonSelectFeedback) {
        return CaDataAccessHelper.reportDataToCa(CaDataAccessHelper.generateCaDataBean(NAME)
                .setContent(STATE, "non-select")
                .setContent("scene", nonSelectFeedback.getScene())
                .setContent("subScene", nonSelectFeedback.getSubScene())
                .setContent(SOURCE, HIPLAY_PACKAGE_NAME));
    }

    /**
     * 上报选择行为
     *
     * @param selectFeedback 选择行为数据类
     * @return boolean 数据是否上报成功
     */
    public static boolean logSelectData(@NonNull SelectFeedback selectFeedback) {
        if (!selectFeedback.isValid()) {
            return false;
        }
        // The && short-circuits: a failed database insert skips the report, while a failed report
        // after a successful insert leaves the row stored but still returns false.
        return logSelectDataToDb(selectFeedback) && logSelectDataToCa(selectFeedback);
    }

    private static boolean logSelectDataToCa(SelectFeedback selectFeedback) {
        // Adds deviceId and deviceType to the fields that the non-select report sends.
        return CaDataAccessHelper.reportDataToCa(CaDataAccessHelper.generateCaDataBean(NAME)
                .setContent(STATE, "select")
                .setContent("scene", selectFeedback.getScene())
                .setContent("subScene", selectFeedback.getSubScene())
                .setContent("deviceId", selectFeedback.getDeviceId())
                .setContent("deviceType", selectFeedback.getDeviceType())
                .setContent(SOURCE, HIPLAY_PACKAGE_NAME));
    }

    private static boolean logSelectDataToDb(SelectFeedback selectFeedback) {
        return HiplaySelectFeedbackDao.insert(selectFeedback);
    }
}
