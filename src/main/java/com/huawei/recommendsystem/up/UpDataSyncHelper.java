/*
 * Syncs routine app-usage data through three loaders and, when any loader reports failure,
 * schedules one delayed sync event through the decision-flow executor, at most once per calendar
 * day. It can also wipe the local usage tables. syncRoutineData first pushes configuration to the
 * database, then stops if either switch is off. The last retry request time is kept in the
 * decision-flow key-value store, so the once-a-day limit holds across calls.
 */
package com.huawei.recommendsystem.up;

import com.huawei.agent.SwitchAgent;
import com.huawei.atom.database.DecisionflowKeyValueHelper;
import com.huawei.atom.decisionflow.Decisionflow;
import com.huawei.atom.decisionflow.kernel.event.DfEventBuilder;
import com.huawei.common.util.Logger;
import com.huawei.common.util.TimeUtil;
import com.huawei.decision.integration.operator.DecisionflowDistributor;
import com.huawei.decision.integration.operator.Executor;
import com.huawei.intelligence.hibrain.decisionflow.kernel.annotation.DecisionflowImportable;
import com.huawei.recommendsystem.config.ConfigModule;
import com.huawei.recommendsystem.config.bean.RecSysIdsResourceParam;
import com.huawei.recommendsystem.database.AppMostlyUsedDao;
import com.huawei.recommendsystem.database.AppStatRecordDao;
import com.huawei.recommendsystem.database.AppUsageCountDao;
import com.huawei.recommendsystem.database.AppUsageHabitualTimeDao;
import com.huawei.recommendsystem.database.AppUsageHabitualWeekDayDao;
import com.huawei.recommendsystem.database.FaMostlyUsedDao;
import com.huawei.schedule.Scheduler;

import java.util.HashMap;
import java.util.Map;

@DecisionflowImportable
public class UpDataSyncHelper {
    /**
     * Delay before the retry event is sent, in milliseconds: 300000 ms is five minutes.
     */
    private static final long RETRY_DELAYED_TIME = 300000L;
    /**
     * Category value put into the retry event's parameters.
     */
    private static final String SYNC_REC_ROUTINE_DATA_EVENT = "syncRecRoutineDataEvent";
    private static final String TAG = "UpDataSyncHelper";

    /**
     * Only static members, so no instances are made.
     */
    private UpDataSyncHelper() {}

    @DecisionflowImportable
    public static void deleteRoutineData() {
        AppStatRecordDao.clearAll();
        AppMostlyUsedDao.clearAll();
        AppUsageHabitualWeekDayDao.deleteAll();
        AppUsageHabitualTimeDao.deleteAll();
        AppUsageCountDao.deleteAll();
        FaMostlyUsedDao.clearAll();
    }

    public static void requestToRetrySyncData() {
        Logger.info(TAG, "requestToRetrySyncData");
        long syncRecRoutineDataRetryTime = 0L;
        // A missing or non-numeric stored value makes parseLong throw NumberFormatException and
        // leaves 0, which is not the same day as now, so the retry goes ahead.
        try {
            syncRecRoutineDataRetryTime = Long.parseLong(
                DecisionflowKeyValueHelper.query("syncRecRoutineDataRetryTime"));
        } catch (NumberFormatException e) {
            Logger.warn(TAG, "can not get syncRecRoutineDataRetryTime from decisionflowKeyValue");
        }

        // retry at most once per day
        if (TimeUtil.isSameDay(syncRecRoutineDataRetryTime, System.currentTimeMillis())) {
            Logger.info(TAG, "syncRecRoutineDataRetryTime in same day");
            return;
        }

        // This only schedules the event. The timestamp is written right after, so a second failure
        // the same day returns early even before the first event has fired.
        sendSyncDataEvent();

        DecisionflowKeyValueHelper.insertOrUpdate("syncRecRoutineDataRetryTime",
            String.valueOf(System.currentTimeMillis()));
    }

    private static void sendSyncDataEvent() {
        Logger.info(TAG, "syncRecRoutineDataRetryTime after %d", RETRY_DELAYED_TIME);
        // Runs the task after RETRY_DELAYED_TIME on the scheduler handler for the Decisionflow
        // instance id. The lambda builds a one-entry parameter map and passes the built event to
        // Executor.distribute.
        Scheduler.getInstance().postHandlerTaskDelayed(Decisionflow.getInstance().getId(), () -> {
                Map<String, Object> paras = new HashMap<>(1);
                paras.put("category", SYNC_REC_ROUTINE_DATA_EVENT);
                Executor.distribute(new DecisionflowDistributor(DfEventBuilder.buildEvent(paras, null)));
            }, RETRY_DELAYED_TIME);
    }

    @DecisionflowImportable
    public static void syncRoutineData() {
        Logger.info(TAG, "syncRoutineData");
        ConfigModule.getInstance().syncConfigToDatabase();

        if (!SwitchAgent.isSmartAssistantSwitchOn()) {
            Logger.warn(TAG, "personalized recommendation switch is off, can not sync up data");
            return;
        }

        if (RecSysIdsResourceParam.isRecSysSwitchOff()) {
            Logger.warn(TAG, "Recommend system switch is off, can not sync up data");
            return;
        }

        // Each result is stored first, so all three loaders run even when an earlier one fails,
        // and a single retry request covers any failure.
        boolean isAppStatSuccess = AppStatRecordLoader.syncData();

        boolean isMostUsedSuccess = MostlyUsedLoader.syncData();

        boolean isHabitualSuccess = AppUsageHabitualLoader.syncData();

        if (!isAppStatSuccess || !isMostUsedSuccess || !isHabitualSuccess) {
            requestToRetrySyncData();
        }
    }
}
