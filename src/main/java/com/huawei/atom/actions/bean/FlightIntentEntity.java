/*
 * Main flight intent whose scheduling depends on both contentStatus and the time left until
 * availableBeginTime or availableEndTime. getExitTime and getNextRemindTime pick a timestamp
 * through ordered cascades in which earlier branches win. getMovingLineSubRuleId chooses a
 * MovingLine either from the status, when isEventFirst allows it, or from the remaining time.
 * isEventFirst also decides whether a POI fence is needed in the last four hours. Every call reads
 * System.currentTimeMillis afresh, so results shift as time passes.
 */
package com.huawei.atom.actions.bean;

import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.huawei.atom.utils.IntentUtil;

import java.util.Arrays;
import java.util.Optional;

/**
 * 航班相关事件实体
 */
public class FlightIntentEntity extends BaseFlightIntentEntity {
    private static final String TAG = "FlightIntentEntity";

    /**
     * FlightIntentEntity
     *
     * @param jsonObject json数据
     */
    public FlightIntentEntity(JsonObject jsonObject) {
        super(jsonObject);
    }

    @Override
    public String getIntentName() {
        return IntentUtil.IntentType.FLIGHT.getIntentName();
    }

    @Override
    public String getPoiType() {
        return IntentUtil.IntentType.FLIGHT.getPoiType();
    }

    @Override protected String getTag() {
        return TAG;
    }

    @Override
    public String getMovingLineSubRuleId() {
        // Resolved through getMovingLine on every call; the id is not cached.
        return getMovingLine().subRuleId;
    }

    @Override
    public long getExitTime() {
        long currentTime = System.currentTimeMillis();
        // A flight flagged by isNotifyAfterDelete stays monitored for exactly one more hour, ahead
        // of every status check.
        if (isNotifyAfterDelete()) {
            return currentTime + 60 * 60 * 1000;
        }

        // The interval comes from the base class for the FLIGHT scene and is used both after
        // arrival and once availableEndTime has passed.
        long interval = getArriveExitTimeInterval(IntentUtil.IntentType.FLIGHT.getSceneId());
        if (ContentStatus.HAVE_ARRIVED.value.equals(this.contentStatus)) {
            return currentTime + interval;
        }

        if (currentTime < this.availableEndTime
            && (ContentStatus.DELAY.value.equals(this.contentStatus)
            || ContentStatus.HAVE_TAKEN_OFF.value.equals(this.contentStatus))) {
            // 延误、已起飞，退出航班监听服务的时间 : 预计到达时间
            return this.availableEndTime;
        }

        // 起飞前：起飞24小时以上，退出航班监听服务的时间 : 当前时间 + 2 * 60 * 60 * 1000;起飞24小时以内，退出航班监听服务的时间 : 航班起飞时间
        long timeIndex = this.availableBeginTime - currentTime;
        // Before departure, statuses in getContentStatusSetBeforeDep end monitoring at
        // availableBeginTime regardless of distance; other statuses wait in 2-hour steps while
        // more than 24 hours remain.
        if (timeIndex > 0) {
            if (getContentStatusSetBeforeDep().contains(this.contentStatus)) {
                return this.availableBeginTime;
            } else if (timeIndex > 24 * 60 * 60 * 1000) {
                return currentTime + 2 * 60 * 60 * 1000;
            } else {
                return this.availableBeginTime;
            }
        } else {// 起飞后, 未到预计到达时间时, 退出航班监听服务的时间 : 预计到达时间
            if (currentTime < this.availableEndTime) {
                return this.availableEndTime;
            } else {
                return currentTime + interval;
            }
        }
    }

    @Override
    public long getNextRemindTime() {
        long currentTime = System.currentTimeMillis();
        long timeIndex = this.availableBeginTime - currentTime;

        // Branches are checked in order, so a before-departure status or a taken-off flight
        // overrides the 72, 24 and 4-hour steps. Example: with no such status and 30 hours left,
        // the reminder lands 6 hours from now, at 24 hours before availableBeginTime.
        if (timeIndex > 0 && getContentStatusSetBeforeDep().contains(this.contentStatus)) {// 起飞前
            return this.availableBeginTime;
        } else if (currentTime < this.availableEndTime && ContentStatus.HAVE_TAKEN_OFF.value.equals(this.contentStatus)) {// 已起飞，预计到达前
            return this.availableEndTime;
        } else if (this.availableBeginTime - currentTime > 60L * 60 * 1000 * 72) {
            return this.availableBeginTime - 60L * 60 * 1000 * 72;
        } else if (this.availableBeginTime - currentTime > 60L * 60 * 1000 * 24) {
            return this.availableBeginTime - 60L * 60 * 1000 * 24;
        } else if (this.availableBeginTime - currentTime > 60L * 60 * 1000 * 4) {
            return this.availableBeginTime - 60L * 60 * 1000 * 4;
        } else if (this.availableBeginTime - currentTime > 0) {
            return this.availableBeginTime;
        } else if (currentTime < this.availableEndTime) {
            return this.availableEndTime;
        } else {
            // After availableEndTime the entity is checked again every 6 minutes (3,600,000 / 10
            // ms).
            return currentTime + 60 * 60 * 1000 / 10;
        }
    }

    /**
     * Event-first means the status-driven MovingLine beats the time-driven one. DELAY and
     * notify-after-delete always win. Before availableBeginTime only the before-departure statuses
     * or HAVE_TAKEN_OFF do. Afterwards HAVE_ARRIVED does, or HAVE_TAKEN_OFF while availableEndTime
     * is still ahead.
     */
    private boolean isEventFirst(long timeIndex) {
        boolean isEventFirst;

        if (isNotifyAfterDelete() || ContentStatus.DELAY.value.equals(this.contentStatus)) {
            isEventFirst = true;
        } else if (timeIndex > 0) { // 起飞前，事件优先
            isEventFirst = getContentStatusSetBeforeDep().contains(this.contentStatus)
                || ContentStatus.HAVE_TAKEN_OFF.value.equals(this.contentStatus);
        } else {
            if ((System.currentTimeMillis() < availableEndTime
                && ContentStatus.HAVE_TAKEN_OFF.value.equals(contentStatus))
                || ContentStatus.HAVE_ARRIVED.value.equals(contentStatus)) {
                // 起飞后, 已起飞或已到达时事件优先
                isEventFirst = true;
            } else {
                isEventFirst = false;
            }
        }
        return isEventFirst;
    }

    private MovingLine getMovingLine() {
        long timeIndex = this.availableBeginTime - System.currentTimeMillis();

        // A null status, or one with no mapped entry, gives null here; an empty status matches
        // BOOK, the first entry whose status is empty.
        MovingLine workingLine = MovingLine.getSubRuleId(this.contentStatus).orElse(null);
        if (workingLine != null && isEventFirst(timeIndex)) {
            return workingLine;
        }

        // Time fallback: isInDeparturePoint first, then the 72, 24 and 4-hour bands, then the
        // departure point only if it was already entered, then arrival or travelling around
        // availableEndTime. Example: 10 hours left gives ONE_DAY.
        if (this.isInDeparturePoint) {
            return MovingLine.DEPARTURE_POINT;
        } else if (timeIndex > 60L * 60 * 1000 * 72) {
            return MovingLine.BOOK;
        } else if (timeIndex > 60L * 60 * 1000 * 24) {
            return MovingLine.THREE_DAY;
        } else if (timeIndex > 60L * 60 * 1000 * 4) {
            return MovingLine.ONE_DAY;
        } else if (hasEnterDeparturePoint() && timeIndex > 0) { // 仅在进入起飞点之后的起飞前4小时才会认为是针对起飞点业务的
            return MovingLine.DEPARTURE_POINT;
        } else if (timeIndex > 0) {
            return MovingLine.FOUR_HOUR;
        } else if (System.currentTimeMillis() >= this.availableEndTime) {
            return MovingLine.ARRIVAL_POINT_TIME;
        } else {
            return MovingLine.TRAVELLING;
        }
    }

    private boolean hasEnterDeparturePoint() {
        // True when the sub-rule last entered for the FLIGHT scene, as IntentUtil reports it, is
        // the departure point's id.
        return MovingLine.DEPARTURE_POINT.subRuleId
            .equals(IntentUtil.getEnteredSubRuleId(IntentUtil.IntentType.FLIGHT.getSceneId()));
    }

    @Override
    public boolean isOnlyNextRemind() {
        long currentTime = System.currentTimeMillis();
        // Matches the BOOK band of getMovingLine and the 72-hour step of getNextRemindTime.
        return this.availableBeginTime - currentTime > 72 * 60 * 60 * 1000;
    }

    @Override
    public boolean isInArrivalStation(String currentMovingLineId) {
        if (TextUtils.isEmpty(currentMovingLineId)) {
            return false;
        }

        // Both the time-based arrival line and the status-based arrived line count as being at the
        // arrival station.
        return currentMovingLineId.equals(MovingLine.ARRIVAL_POINT_TIME.subRuleId)
            || currentMovingLineId.equals(MovingLine.HAVE_ARRIVED.subRuleId);
    }

    @Override
    public boolean isNeedRegisterPoiFence() {
        long timeIndex = this.availableBeginTime - System.currentTimeMillis();

        // 起飞前4小时内，且非事件优先时注册围栏
        return !isEventFirst(timeIndex) && timeIndex <= 4 * 60 * 60 * 1000 && timeIndex > 0;
    }

    /**
     * Pairs each sub-rule id with the content status that selects it; entries with an empty status
     * are chosen by the time bands in getMovingLine, and the others by getSubRuleId.
     */
    private enum MovingLine {
        BOOK("1717642159000001", ""),
        REFUND("1717642159000002", ContentStatus.REFUND.value),
        THREE_DAY("1717642159000003", ""),
        ONE_DAY("1717642159000004", ""),
        FOUR_HOUR("1717642159000005", ""),
        DEPARTURE_POINT("1717642159000006", ""),
        ARRIVAL_POINT_TIME("1717642159000007", ""),
        DELAY("1717642159000008", ContentStatus.DELAY.value),
        CANCEL("1717642159000010", ContentStatus.CANCEL.value),
        TRAVELLING("1717642159000012", ""),

        OPEN_CHECK_IN("1717642159000021", ContentStatus.OPEN_CHECK_IN.value),
        CHECKED_IN("1717642159000022", ContentStatus.CHECKED_IN.value),
        CHECKED("1717642159000023", ContentStatus.CHECKED.value),
        START_BOARDING("1717642159000024",  ContentStatus.START_BOARDING.value),
        BOARDING_RUSH("1717642159000025",  ContentStatus.BOARDING_RUSH.value),
        HAVE_BOARDED("1717642159000026",  ContentStatus.HAVE_BOARDED.value),
        END_BOARDING("1717642159000027",  ContentStatus.END_BOARDING.value),
        HAVE_TAKEN_OFF("1717642159000028",  ContentStatus.HAVE_TAKEN_OFF.value),
        HAVE_ARRIVED("1717642159000029", ContentStatus.HAVE_ARRIVED.value),
        GATE_CHANGE("1717642159000030", ContentStatus.GATE_CHANGE.value),
        FALLBACK("1717642159000031", ContentStatus.FALLBACK.value),
        RETURN("1717642159000032", ContentStatus.RETURN.value);

        private String subRuleId;

        private String contentStatus;

        MovingLine(String subRuleId, String contentStatus) {
            this.subRuleId = subRuleId;
            this.contentStatus = contentStatus;
        }

        /**
         * Returns the first entry in declaration order whose status equals the argument.
         */
        private static Optional<MovingLine> getSubRuleId(String contentStatus) {
            return Arrays.stream(MovingLine.values())
                .filter(ml -> ml.contentStatus.equals(contentStatus))
                .findFirst();
        }
    }
}
