/*
 * Flight check-in intent that reuses the shared flight entity built from JSON and supplies its own
 * timing rules. Reminders step through 48 hours and 2 hours before availableBeginTime, then fall
 * on availableEndTime, and monitoring ends no later than one hour from now. It never registers a
 * POI fence, never reports being at an arrival station and supplies no moving-line sub-rule id.
 */
package com.huawei.atom.actions.bean;

import com.google.gson.JsonObject;
import com.huawei.atom.utils.IntentUtil;
import com.huawei.intelligence.hibrain.decisionflow.kernel.annotation.DecisionflowImportable;

/**
 * 值机相关事件，复用航班entity
 */
@DecisionflowImportable
public class FlightIntentCheckEntity extends BaseFlightIntentEntity {
    private static final String TAG = "FlightIntentCheckEntity";

    /**
     * FlightIntentCheckEntity
     *
     * @param jsonObject json数据
     */
    public FlightIntentCheckEntity(JsonObject jsonObject) {
        super(jsonObject);
    }

    @Override
    public String getIntentName() {
        return IntentUtil.IntentType.FLIGHT_CHECK.getIntentName();
    }

    @Override
    public String getPoiType() {
        return IntentUtil.IntentType.FLIGHT_CHECK.getPoiType();
    }

    @Override protected String getTag() {
        return TAG;
    }

    @Override
    public String getMovingLineSubRuleId() {
        return "";
    }

    @Override
    public long getExitTime() {
        // 退出航班监听服务的时间 : 当前时间 + 60 * 60 * 1000 与起飞时间中较早者
        return Math.min(System.currentTimeMillis() + 60 * 60 * 1000, this.availableBeginTime);
    }

    @Override
    public long getNextRemindTime() {
        long currentTime = System.currentTimeMillis();
        // Boundaries fall to the lower step, so exactly 48 hours ahead returns availableBeginTime
        // minus 2 hours. Example: 50 hours ahead gives a reminder 2 hours from now.
        if (this.availableBeginTime - currentTime > 60 * 60 * 1000L * 48) { // 起飞前48小时以上
            return this.availableBeginTime - 60 * 60 * 1000L * 48;
        } else if (this.availableBeginTime - currentTime > 60 * 60 * 1000L * 2) { // 起飞前2小时以上
            return this.availableBeginTime - 60 * 60 * 1000L * 2;
        } else if (this.availableBeginTime - currentTime > 0) { // 起飞前2小时以内
            return this.availableEndTime;
        } else { // 无下次提醒时间
            // -1 signals that no further reminder is due once availableBeginTime has passed.
            return -1;
        }
    }

    @Override
    public boolean isInArrivalStation(String currentMovingLineId) {
        return false;
    }

    @Override
    public boolean isNeedRegisterPoiFence() {
        return false;
    }

    @Override
    public boolean isOnlyNextRemind() {
        long currentTime = System.currentTimeMillis();
        // True only while more than 48 hours remain, the same span in which getNextRemindTime aims
        // at the 48-hour mark.
        return this.availableBeginTime - currentTime > 60 * 60 * 1000 * 48;
    }

    @Override public boolean isGuaranteedNotify() {
        // Only the ALTER and OPEN_CHECK_IN statuses qualify, and only while the remaining time
        // lies in (0, 2 hours].
        long timeIndex = this.availableBeginTime - System.currentTimeMillis();
        if (ContentStatus.ALTER.value.equals(this.contentStatus)
            || ContentStatus.OPEN_CHECK_IN.value.equals(this.contentStatus)) { // 起飞前2小时内保证通知
            return timeIndex > 0 && timeIndex <= 60 * 60 * 1000 * 2;
        } else {
            return false;
        }
    }
}
