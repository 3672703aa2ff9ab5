/*
 * Drives the once-a-day refresh of label records and schedules one delayed retry when the refresh
 * fails. syncData stops early when the smart assistant switch is off or the device is in the black
 * list, and otherwise asks CaLabelRecordLoader to sync. On failure, requestToRetrySyncData allows
 * at most one retry per calendar day, using the time stored under syncRetryCADataRetryTime.
 * sendSyncDataEvent then posts a decision-flow event after five minutes.
 */
package com.huawei.recengine.caquery;

import com.huawei.agent.SwitchAgent;
import com.huawei.atom.database.DecisionflowKeyValueHelper;
import com.huawei.atom.decisionflow.Decisionflow;
import com.huawei.atom.decisionflow.kernel.event.DfEventBuilder;
import com.huawei.common.util.Logger;
import com.huawei.common.util.TimeUtil;
import com.huawei.decision.integration.operator.DecisionflowDistributor;
import com.huawei.decision.integration.operator.Executor;
import com.huawei.intelligence.hibrain.decisionflow.kernel.annotation.DecisionflowImportable;
import com.huawei.recengine.database.UpLabelDao;
import com.huawei.recengine.utils.RecEngineUtils;
import com.huawei.schedule.Scheduler;

import java.util.HashMap;
import java.util.Map;

/**
 * 获取CA数据更新工具类
 *
 */
@DecisionflowImportable
public class CaDataSyncHelper {
    private static final String TAG = "CaDataSyncHelper";

    /**
     * 300000 ms is five minutes.
     */
    private static final long RETRY_DELAYED_TIME = 300000L;

    private static final String SYNC_REC_ROUTINE_DATA_EVENT = "syncRetryRoutineDataEvent";

    private CaDataSyncHelper() {
    }

    /**
     * 清除数据
     */
    @DecisionflowImportable
    public static void deleteData() {
        UpLabelDao.clearAllInMainProcess();
    }

    /**
     * 请求5分钟后重试同步数据
     */
    public static void requestToRetrySyncData() {
        Logger.info(TAG, "requestToRetrySyncData");
        // This stays 0 when the stored value cannot be parsed as a long; 0 never falls on the
        // current day, so the retry goes ahead.
        long originTime = 0;
        try {
            originTime = Long.parseLong(DecisionflowKeyValueHelper.query("syncRetryCADataRetryTime"));
        } catch (NumberFormatException e) {
            Logger.warn(TAG, "can not get syncRetryCADataRetryTime from decisionflowKeyValue");
        }
        if (TimeUtil.isSameDay(originTime, System.currentTimeMillis())) {
            Logger.info(TAG, "syncRetryCADataRetryTime in same day");
            return;
        }
        // The retry time is stored after posting and holds the posting time, so a second failure
        // later the same day posts nothing.
        sendSyncDataEvent();
        DecisionflowKeyValueHelper.insertOrUpdate("syncRetryCADataRetryTime", String.valueOf(System.currentTimeMillis()));
    }

    private static void sendSyncDataEvent() {
        Logger.info(TAG, "syncRetryCADataRetryTime after %d", RETRY_DELAYED_TIME);
        // The task runs on the handler keyed by the decision flow id, and the event carries only
        // its category entry.
        Scheduler.getInstance().postHandlerTaskDelayed(Decisionflow.getInstance().getId(), () -> {
            Map<String, Object> eventElements = new HashMap<>(1);
            eventElements.put("category", SYNC_REC_ROUTINE_DATA_EVENT);
            Executor.distribute(new DecisionflowDistributor(DfEventBuilder.buildEvent(eventElements, null)));
        }, RETRY_DELAYED_TIME);
    }

    /**
     * 更新数据
     */
    @DecisionflowImportable
    public static void syncData() {
        Logger.info(TAG, "syncData");
        if (!SwitchAgent.isSmartAssistantSwitchOn()) {
            Logger.warn(TAG, "personalized recommendation switch is off, can not sync up data");
            return;
        }

        if (RecEngineUtils.isDeviceInBlackList()) {
            Logger.warn(TAG, "recEngineSwitch off");
            return;
        }

        // This is also true when labels were already loaded today, so no retry is requested then.
        if (CaLabelRecordLoader.syncLabelRecords()) {
            return;
        }
        requestToRetrySyncData();
    }
}
