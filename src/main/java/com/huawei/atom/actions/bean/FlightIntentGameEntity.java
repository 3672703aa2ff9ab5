/*
 * Flight game intent with a simple schedule keyed only to availableBeginTime and availableEndTime.
 * Monitoring lasts until availableEndTime, or 30 more minutes once that time has passed. One
 * reminder falls four hours before availableBeginTime and the next at availableEndTime. It reports
 * no moving-line id, no arrival station and no POI fence.
 */
package com.huawei.atom.actions.bean;

import com.google.gson.JsonObject;
import com.huawei.atom.utils.IntentUtil;
import com.huawei.intelligence.hibrain.decisionflow.kernel.annotation.DecisionflowImportable;

/**
 * 航班游戏相关事件实体
 */
@DecisionflowImportable
public class FlightIntentGameEntity extends BaseFlightIntentEntity {
    private static final String TAG = "FlightIntentGameEntity";

    /**
     * 30 minutes in milliseconds, added to now once availableEndTime has passed.
     */
    private static final long ARRIVE_EXIT_TIME = 30 * 60 * 1000;

    /**
     * FlightIntentGameEntity
     *
     * @param jsonObject json数据
     */
    public FlightIntentGameEntity(JsonObject jsonObject) {
        super(jsonObject);
    }

    @Override
    public String getIntentName() {
        return IntentUtil.IntentType.FLIGHT_GAME.getIntentName();
    }

    @Override
    public String getPoiType() {
        return IntentUtil.IntentType.FLIGHT_GAME.getPoiType();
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
        long currentTime = System.currentTimeMillis();
        if (currentTime < this.availableEndTime) { // 预计到达时间前，退出时间为预计到达时间
            return this.availableEndTime;
        } else { // 预计到达时间后 默认退出航班监听服务 : 当前时间 + 30 * 60 * 1000;
            return currentTime + ARRIVE_EXIT_TIME;
        }
    }

    @Override
    public long getNextRemindTime() {
        long currentTime = System.currentTimeMillis();
        // Example: with 6 hours left the reminder is 2 hours from now; within 4 hours it moves to
        // availableEndTime, and after that -1 means none.
        if (this.availableBeginTime - currentTime > 4 * 60L * 60 * 1000) { // 起飞前4小时以上
            return this.availableBeginTime - 4 * 60L * 60 * 1000;
        } else if (this.availableEndTime > currentTime) { // 预计到达时间前
            return this.availableEndTime;
        } else { // 无下次提醒时间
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
        // Only the ALTER, OPEN_CHECK_IN, CHECKED_IN and DELAY statuses can limit scheduling to the
        // next reminder, and only while more than 4 hours remain, the same window as the first
        // step of getNextRemindTime.
        if (ContentStatus.ALTER.value.equals(this.contentStatus)
            || ContentStatus.OPEN_CHECK_IN.value.equals(this.contentStatus)
            || ContentStatus.CHECKED_IN.value.equals(this.contentStatus)
            || ContentStatus.DELAY.value.equals(this.contentStatus)) { // 起飞前4小时以上仅设置下次提醒
            return this.availableBeginTime - currentTime > 4 * 60 * 60 * 1000;
        } else {
            return false;
        }
    }
}
