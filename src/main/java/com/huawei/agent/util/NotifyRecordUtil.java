/*
 * Stores one notification record as JSON under a single key in the decision flow key-value store.
 * Reading returns a fresh record when nothing is stored or the JSON cannot be parsed. Otherwise it
 * resets the day, week and month counters and clears the entered activities once their periods
 * have passed since the last update. Saving stamps the current time, which the next read uses as
 * the reference for those resets.
 */
package com.huawei.agent.util;

import android.text.TextUtils;

import com.huawei.agent.data.NotifyRecord;
import com.huawei.atom.decisionflow.keyvalue.DecisionflowKeyValue;
import com.huawei.common.util.JsonUtils;
import com.huawei.common.util.Logger;
import com.huawei.common.util.TimeUtil;
import com.huawei.intelligence.component.Container;

import java.util.concurrent.TimeUnit;

/**
 * A util supplies several methods to operate notify record.
 *
 */
public class NotifyRecordUtil {
    private static final String KEY_VOICE_TIPS_NOTIFY_RECORD = "voiceTipsNotifyRecord";
    private static final String TAG = "NotifyRecordUtil";

    private static DecisionflowKeyValue getDecisionflowKeyValue() {
        return Container.getInstance().getComponent(DecisionflowKeyValue.class);
    }

    /**
     * query notify record data from db.
     *
     * @return notify record.
     */
    public static NotifyRecord queryNotifyRecord() {
        String notifyRecordJson = getDecisionflowKeyValue().getValue(KEY_VOICE_TIPS_NOTIFY_RECORD);
        if (TextUtils.isEmpty(notifyRecordJson)) {
            // A fresh record is returned directly, without the period resets.
            return new NotifyRecord();
        }
        NotifyRecord notifyRecord = JsonUtils
                .jsonToBean(notifyRecordJson, NotifyRecord.class)
                .orElse(new NotifyRecord());
        return updateNotifyRecord(notifyRecord);
    }

    /**
     * set have notify activity to db.
     *
     * @param hiVoiceNotifyRecord hiVoiceNotifyRecord
     */
    public static void saveNotifyRecord(NotifyRecord hiVoiceNotifyRecord) {
        // This changes the caller's record; the timestamp set here is the reference the next query
        // compares against.
        hiVoiceNotifyRecord.setUpdateTime(System.currentTimeMillis());
        getDecisionflowKeyValue().save(KEY_VOICE_TIPS_NOTIFY_RECORD,
                JsonUtils.beanToJson(hiVoiceNotifyRecord));
    }

    private static NotifyRecord updateNotifyRecord(NotifyRecord hiVoiceNotifyRecord) {
        long now = System.currentTimeMillis();
        long updateTime = hiVoiceNotifyRecord.getUpdateTime();
        if (!TimeUtil.isSameDay(updateTime, now)) {
            Logger.debug(TAG, "it is a new day, set day times to 0.");
            hiVoiceNotifyRecord.setDayTimes(0);
        }
        if (!TimeUtil.isSameWeek(updateTime, now)) {
            Logger.debug(TAG, "it is a new week, set week times to 0.");
            hiVoiceNotifyRecord.setWeekTimes(0);
        }
        if (!TimeUtil.isSameMonth(updateTime, now)) {
            Logger.debug(TAG, "it is a new month, set month times to 0.");
            hiVoiceNotifyRecord.setMonthTimes(0);
        }
        // Entered activities are cleared only after more than one hour since the last update.
        // Example: updated at 10:00 and read at 11:00:01 clears them, but a read at exactly
        // 11:00:00 keeps them.
        if (now > updateTime + TimeUnit.HOURS.toMillis(1)
                && hiVoiceNotifyRecord.getEnterActivities() != null) {
            hiVoiceNotifyRecord.getEnterActivities().clear();
        }
        // The new time is set only on the returned object. The store keeps the old time until
        // saveNotifyRecord runs, so repeated queries keep comparing against the saved time.
        hiVoiceNotifyRecord.setUpdateTime(now);
        return hiVoiceNotifyRecord;
    }
}
