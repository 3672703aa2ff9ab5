/*
 * Models a train trip parsed from a JSON entity and decides from its content status, its available
 * begin and end times and the wall clock which reminder stage applies, when the next reminder
 * fires and when the intent should exit. The constructor fills the fields once, and isValid
 * screens them before use. Callers may push location state in through setInDeparturePoint and
 * setIntentFenceTrigger. Every stage decision is recomputed from System.currentTimeMillis on each
 * call, so the same object can report different results over time. The two status sets and the
 * MovingLine table are shared by the stage, remind and exit calculations so that they stay in
 * step.
 */
package com.huawei.atom.actions.bean;

import com.google.gson.JsonObject;
import com.huawei.atom.awareness.ca.trace.TraceReport;
import com.huawei.atom.awareness.ca.trace.TraceReportCode;
import com.huawei.atom.utils.IntentUtil;
import com.huawei.common.util.JsonUtils;
import com.huawei.common.util.Logger;
import com.huawei.common.util.TimeUtil;
import com.huawei.intelligence.hibrain.decisionflow.kernel.DecisionflowException;
import com.huawei.intelligence.hibrain.decisionflow.util.ValidationUtil;

import java.util.Collections;
import java.util.HashSet;
import java.util.Optional;
import java.util.Set;

public class TrainIntentEntity extends BaseIntentEntity {
    private static final String TAG = "TrainIntentEntity";

    /**
     * Statuses that belong to the period before departure; while departure is still ahead they pin
     * the next remind and exit times to availableBeginTime.
     */
    private static final Set<String> BEFORE_DEP_CONTENT_STATUS_SET = Collections.unmodifiableSet(new HashSet<String>() {{
        add(ContentStatus.ABOUT_TO_DEPART.value);
        add(ContentStatus.SCHEDULED_DEPART.value);
        add(ContentStatus.GATE_CHANGE.value);
    }});

    /**
     * Statuses that belong to the period between departure and arrival; while arrival is still
     * ahead they pin the next remind and exit times to availableEndTime.
     */
    private static final Set<String> AFTER_DEP_CONTENT_STATUS_SET = Collections.unmodifiableSet(new HashSet<String>() {{
        add(ContentStatus.PLAN_ARRIVAL.value);
        add(ContentStatus.SITE_CHANGE.value);
    }});

    /**
     * Epoch milliseconds parsed from the entity; isValid rejects either one if it is negative.
     */
    private long availableBeginTime;
    private long availableEndTime;
    private String trainNo;
    private String eventStatus;
    private String contentStatus;
    private String eventStatusDesc;
    /**
     * Set only from outside through setInDeparturePoint; it forces the DEPARTURE_POINT stage when
     * no earlier rule in getMovingLine has already matched.
     */
    private boolean isInDeparturePoint;
    /**
     * A LATE status only becomes a LATE_BEFORE_DEP or LATE_AFTER_DEP event while this flag is
     * true.
     */
    private boolean isIntentFenceTrigger;

    /**
     * A null entity returns early and leaves every field at its default, so the object is unusable
     * until the setters fill it.
     */
    public TrainIntentEntity(JsonObject trainEntity) {
        if (trainEntity == null) {
            return;
        }
        setRawEntity(trainEntity);
        setEntityId(JsonUtils.getStringElement(trainEntity, "entityId"));
        this.eventStatus = JsonUtils.getStringElement(trainEntity, "eventStatus");
        this.contentStatus = JsonUtils.getStringElement(trainEntity, "contentStatus");
        this.eventStatusDesc = JsonUtils.getStringElement(trainEntity, "eventStatusDesc");
        String beginTime = JsonUtils.getStringElement(trainEntity, "availableBeginTime");
        String endTime = JsonUtils.getStringElement(trainEntity, "availableEndTime");
        this.availableBeginTime = TimeUtil.rfc3339ToTimestamp(beginTime);
        this.availableEndTime = TimeUtil.rfc3339ToTimestamp(endTime);
        this.trainNo = JsonUtils.getStringElement(trainEntity, "trainNo");
    }

    /**
     * True when the train scene's currently entered sub-rule is the departure point stage, even if
     * isInDeparturePoint was never set on this object.
     */
    private static boolean departurePointHasEnter() {
        return MovingLine.DEPARTURE_POINT.subRuleId.equals(
                IntentUtil.getEnteredSubRuleId(IntentUtil.IntentType.TRAIN.getSceneId()));
    }

    /**
     * Rules are checked in a fixed order: fence-triggered LATE events first, then a stage taken
     * from the content status, then the departure point flag, then the time left before departure.
     * For example, with departure 50 hours away and status REMIND (which has no MovingLine entry),
     * 180000000 ms is not above 259200000 but is above 86400000, so the result is THREE_DAYS.
     */
    private MovingLine getMovingLine() {
        if (isLateBeforeDepEvent()) {
            return MovingLine.LATE_BEFORE_DEP;
        }
        if (isLateAfterDepEvent()) {
            return MovingLine.LATE_AFTER_DEP;
        }
        // The status-based stage wins only when isEventFirst agrees it is still current; otherwise
        // a stale status falls through to the time rules.
        MovingLine contentStatusMovingLine = MovingLine.getMovingLine(this.contentStatus).orElse(null);
        if (contentStatusMovingLine != null && isEventFirst()) {
            return contentStatusMovingLine;
        }
        if (isInDeparturePoint) {
            return MovingLine.DEPARTURE_POINT;
        }
        long timeRemaining = this.availableBeginTime - System.currentTimeMillis();
        // The thresholds are 72, 24, 4 and 1 hours in milliseconds and are checked from largest to
        // smallest, so each branch covers only the range below the previous threshold.
        if (timeRemaining > 259200000L) {
            return MovingLine.BOOK;
        }
        if (timeRemaining > 86400000L) {
            return MovingLine.THREE_DAYS;
        }
        if (timeRemaining > 14400000L) {
            return MovingLine.ONE_DAY;
        }
        // Placed after the 4-hour check, so an entered departure point can override FOUR_HOURS and
        // ONE_HOURS only in the final four hours before departure.
        if (departurePointHasEnter() && timeRemaining > 0) {
            return MovingLine.DEPARTURE_POINT;
        }
        if (timeRemaining > 3600000L) {
            return MovingLine.FOUR_HOURS;
        }
        if (timeRemaining > 0) {
            return MovingLine.ONE_HOURS;
        }
        // Reached once departure time has passed (timeRemaining of zero or less).
        return MovingLine.TRAVELLING;
    }

    /**
     * True when an arrival-phase or LATE status is still present at or after the arrival time;
     * isValid treats this as a status that no longer fits the travel time.
     */
    private boolean isBeforeArrTimeStatusTriggerDelay() {
        return (ContentStatus.LATE.value.equals(this.contentStatus) || AFTER_DEP_CONTENT_STATUS_SET.contains(this.contentStatus))
                && System.currentTimeMillis() >= this.availableEndTime;
    }

    /**
     * True when a departure-phase or REMIND status is still present after departure time, which is
     * the same kind of mismatch for the departure side.
     */
    private boolean isBeforeDepTimeStatusTriggerDelay() {
        return (ContentStatus.REMIND.value.equals(this.contentStatus)
                || BEFORE_DEP_CONTENT_STATUS_SET.contains(this.contentStatus))
                && System.currentTimeMillis() > this.availableBeginTime;
    }

    /**
     * Refund and stop statuses always take priority. Before departure, any status in either set
     * counts. After departure, only arrival-phase statuses count, and only until the end time.
     */
    private boolean isEventFirst() {
        if (isNotifyAfterDelete()) {
            return true;
        }
        if (this.availableBeginTime > System.currentTimeMillis()) {
            return BEFORE_DEP_CONTENT_STATUS_SET.contains(this.contentStatus)
                    || AFTER_DEP_CONTENT_STATUS_SET.contains(this.contentStatus);
        }
        return availableEndTime > System.currentTimeMillis() && AFTER_DEP_CONTENT_STATUS_SET.contains(this.contentStatus);
    }

    /**
     * Only LATE events with the fence trigger set split on departure time; without the flag, LATE
     * falls through to the time-based stages.
     */
    private boolean isLateAfterDepEvent() {
        return ContentStatus.LATE.value.equals(this.contentStatus)
                && System.currentTimeMillis() >= this.availableBeginTime && this.isIntentFenceTrigger;
    }

    private boolean isLateBeforeDepEvent() {
        return ContentStatus.LATE.value.equals(this.contentStatus)
                && System.currentTimeMillis() < this.availableBeginTime && this.isIntentFenceTrigger;
    }

    @Override
    public String getIntentName() {
        return IntentUtil.IntentType.TRAIN.getIntentName();
    }

    @Override
    public String getPoiType() {
        return IntentUtil.IntentType.TRAIN.getPoiType();
    }

    @Override
    public String getDepartureAirportCode() {
        // Trains have no airport code, so an empty string is returned.
        return "";
    }

    @Override
    public boolean isInArrivalStation(String coordinate) {
        return false;
    }

    @Override
    public long getAvailableEndTime() {
        return this.availableEndTime;
    }

    @Override
    public long getAvailableBeginTime() {
        return this.availableBeginTime;
    }

    /**
     * Each call recomputes the stage against the current time.
     */
    @Override
    public String getMovingLineSubRuleId() {
        return getMovingLine().subRuleId;
    }

    /**
     * Returns the instant at which the stage from getMovingLine would next change, using the same
     * order and thresholds. For example, with departure 50 hours away and no pinning status, the
     * result is begin minus 24 hours, 26 hours from now, when the remaining time stops exceeding
     * 86400000 and the stage becomes ONE_DAY.
     */
    @Override
    public long getNextRemindTime() {
        if (isLateBeforeDepEvent()) {
            return this.availableBeginTime;
        }
        if (isLateAfterDepEvent()) {
            return this.availableEndTime;
        }
        long currentTime = System.currentTimeMillis();
        long realAvailableBeginTime = this.availableBeginTime - currentTime;
        // Departure-phase statuses skip the intermediate thresholds and wait directly for
        // departure time.
        if (realAvailableBeginTime > 0 && BEFORE_DEP_CONTENT_STATUS_SET.contains(this.contentStatus)) {
            return this.availableBeginTime;
        }
        if (currentTime < this.availableEndTime && AFTER_DEP_CONTENT_STATUS_SET.contains(this.contentStatus)) {
            return this.availableEndTime;
        }
        if (realAvailableBeginTime > 259200000L) {
            return this.availableBeginTime - 259200000L;
        }
        if (realAvailableBeginTime > 86400000L) {
            return this.availableBeginTime - 86400000L;
        }
        if (realAvailableBeginTime > 14400000L) {
            return this.availableBeginTime - 14400000L;
        }
        // Within four hours of departure, being at the departure point means no one-hour reminder
        // is scheduled; the next check is at departure time.
        if (this.isInDeparturePoint || (departurePointHasEnter() && realAvailableBeginTime > 0)) {
            return this.availableBeginTime;
        }
        if (realAvailableBeginTime > 3600000L) {
            return this.availableBeginTime - 3600000L;
        }
        if (realAvailableBeginTime > 0) {
            return this.availableBeginTime;
        }
        // After departure, the next check falls at arrival; once arrival has passed, it moves one
        // hour beyond arrival, so the result is never a time already reached at an earlier stage.
        return this.availableEndTime <= currentTime ? this.availableEndTime + 3600000L : this.availableEndTime;
    }

    @Override
    public boolean hasNextRemindTime() {
        // Remind scheduling continues until the end time is reached, whatever the content status.
        return !isArrived();
    }

    /**
     * Computes when the current intent display should end, with the same priority as the stage
     * rules: terminal statuses, then LATE events, then phase statuses, then time. For example,
     * with departure 30 hours away and status REMIND, the result is now plus 7200000 ms, two hours
     * later, rather than the distant departure time.
     */
    @Override
    public long getExitTime() {
        long currentExitTime = System.currentTimeMillis();
        if (isNotifyAfterDelete()) {
            // Refund and stop notices stay for one hour from now and are then removed, as
            // isNeedDelete also reports.
            return currentExitTime + 3600000L;
        }
        if (isLateBeforeDepEvent()) {
            return this.availableBeginTime;
        }
        if (isLateAfterDepEvent()) {
            return this.availableEndTime;
        }
        if (currentExitTime < this.availableEndTime && AFTER_DEP_CONTENT_STATUS_SET.contains(this.contentStatus)) {
            return this.availableEndTime;
        }
        long realAvailableBeginTime = this.availableBeginTime - currentExitTime;
        if (realAvailableBeginTime > 0) {
            if (BEFORE_DEP_CONTENT_STATUS_SET.contains(this.contentStatus)) {
                return this.availableBeginTime;
            }
            // Inside 24 hours of departure, the exit is held until departure time.
            return realAvailableBeginTime > 86400000L ? currentExitTime + 7200000L : this.availableBeginTime;
        }
        return this.availableEndTime <= currentExitTime ? this.availableEndTime + 3600000L : this.availableEndTime;
    }

    @Override
    public boolean isCheckedIn() {
        return false;
    }

    @Override
    public boolean isStarted() {
        // Uses a strict comparison, so at exactly availableBeginTime the trip is not yet started.
        return this.availableBeginTime < System.currentTimeMillis();
    }

    @Override
    public boolean isArrived() {
        // Inclusive, so the trip counts as arrived at exactly availableEndTime.
        return this.availableEndTime <= System.currentTimeMillis();
    }

    @Override
    public boolean isSupportArrivedNotify() {
        return false;
    }

    @Override
    public boolean isOverdue() {
        // Allows a 360000 ms (six-minute) margin after arrival before the trip counts as overdue.
        return this.availableEndTime + 360000L < System.currentTimeMillis();
    }

    @Override
    public void setInDeparturePoint(boolean inDeparturePoint) {
        this.isInDeparturePoint = inDeparturePoint;
    }

    public boolean isInDeparturePoint() {
        return this.isInDeparturePoint;
    }

    @Override
    public boolean hasArrivedNotify(BaseIntentEntity intentEntity) {
        return false;
    }

    @Override
    public boolean isNeedDelete() {
        // Refund, stop and ticket-change statuses all mark the intent for deletion, but only
        // refund and stop get the one-hour notify window in getExitTime.
        return isNotifyAfterDelete() || ContentStatus.TICKET_CHANGES.value.equals(this.contentStatus);
    }

    @Override
    public boolean isOnlyNextRemind() {
        // Matches the BOOK range of getMovingLine: more than 72 hours before departure.
        return (this.availableBeginTime - System.currentTimeMillis()) > 259200000L;
    }

    @Override
    public boolean isGuaranteedNotify() {
        return false;
    }

    @Override
    public void setIntentFenceTrigger(boolean intentFenceTrigger) {
        this.isIntentFenceTrigger = intentFenceTrigger;
    }

    public boolean isIntentFenceTrigger() {
        return this.isIntentFenceTrigger;
    }

    @Override
    public boolean isNotifyAfterDelete() {
        return ContentStatus.TICKET_REFUND.value.equals(this.contentStatus)
                || ContentStatus.STOP.value.equals(this.contentStatus);
    }

    @Override
    public boolean isNeedRegisterPoiFence() {
        // A station fence is wanted only in the window from four hours before departure up to
        // departure itself, which matches the window where departurePointHasEnter can affect the
        // stage.
        long realAvailableBeginTime = this.availableBeginTime - System.currentTimeMillis();
        return realAvailableBeginTime > 0 && realAvailableBeginTime <= 14400000L;
    }

    @Override
    public boolean isValid(Optional<TraceReport> trace) {
        // Checks run in order and stop at the first failure, each with its own trace code:
        // required fields, then time parsing, then a supported status, then whether the status
        // fits the current time.
        try {
            ValidationUtil.checkNotNull("rawEntity", getRawEntity());
            ValidationUtil.checkNotEmpty("entityId", getEntityId());
            ValidationUtil.checkNotEmpty("eventStatus", this.eventStatus);
            ValidationUtil.checkNotEmpty("contentStatus", this.contentStatus);
            ValidationUtil.checkNotEmpty("trainNo", this.trainNo);
            // Negative times are treated as failed parsing of the RFC 3339 strings from the
            // entity.
            if (this.availableBeginTime < 0 || this.availableEndTime < 0) {
                Logger.warn(TAG, "available time format failed");
                trace.ifPresent(traceReport -> traceReport.logForAllTrace(TraceReportCode.INVALID_FENCE_PARAM));
                return false;
            }
            if (!ContentStatus.isSupport(this.contentStatus)) {
                Logger.warn(TAG, "invalid contentStatus:" + this.contentStatus);
                trace.ifPresent(traceReport -> traceReport.logForAllTrace(TraceReportCode.CONTENT_STATUS_NOT_SUPPORT));
                return false;
            }
            // Rejects entities whose status describes a phase that the clock has already passed.
            if (isBeforeDepTimeStatusTriggerDelay() || isBeforeArrTimeStatusTriggerDelay()) {
                Logger.warn(TAG, "contentStatus:%s and travel time:%d-%d no match",
                        this.contentStatus, this.availableBeginTime, this.availableEndTime);
                trace.ifPresent(traceReport -> traceReport.logForAllTrace(TraceReportCode.STATUS_AND_TRAVEL_TIME_NOT_MATCH));
                return false;
            }
        } catch (DecisionflowException exception) {
            trace.ifPresent(traceReport -> traceReport.logForAllTrace(TraceReportCode.INVALID_FENCE_PARAM));
            return false;
        }
        return true;
    }

    public String getContentStatus() {
        return this.contentStatus;
    }

    public String getEventStatus() {
        return this.eventStatus;
    }

    public String getEventStatusDesc() {
        return this.eventStatusDesc;
    }

    public String getTrainNo() {
        return this.trainNo;
    }

    public void setAvailableBeginTime(long availableBeginTime) {
        this.availableBeginTime = availableBeginTime;
    }

    public void setAvailableEndTime(long availableEndTime) {
        this.availableEndTime = availableEndTime;
    }

    public void setContentStatus(String contentStatus) {
        this.contentStatus = contentStatus;
    }

    public void setEventStatus(String eventStatus) {
        this.eventStatus = eventStatus;
    }

    public void setEventStatusDesc(String eventStatusDesc) {
        this.eventStatusDesc = eventStatusDesc;
    }

    public void setTrainNo(String trainNo) {
        this.trainNo = trainNo;
    }

    @Override
    public String toString() {
        // Leaves out the train number and times, so log lines carry only the identity and status
        // fields.
        return "[" + getEntityId()
                + ", " + this.eventStatus
                + ", " + this.contentStatus
                + ", " + this.eventStatusDesc
                + "]";
    }

    /**
     * Holds the status strings accepted in the entity's contentStatus field; isValid rejects any
     * other value.
     */
    private enum ContentStatus {
        TICKET_REFUND("TICKET_REFUND"),
        TICKET_CHANGES("TICKET_CHANGES"),
        LATE("LATE"),
        REMIND("REMIND"),
        ABOUT_TO_DEPART("ABOUT_TO_DEPART"),
        SCHEDULED_DEPART("SCHEDULED_DEPART"),
        PLAN_ARRIVAL("PLAN_ARRIVAL"),
        STOP("STOP"),
        SITE_CHANGE("SITE_CHANGE"),
        GATE_CHANGE("GATE_CHANGE");

        private String value;

        ContentStatus(String value) {
            this.value = value;
        }

        /**
         * Compares case-sensitively against each constant's value; a null input never matches and
         * returns false.
         */
        public static boolean isSupport(String value) {
            for (ContentStatus flightStatus: values()) {
                if (flightStatus.value.equals(value)) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Pairs each stage with the sub-rule id reported by getMovingLineSubRuleId; stages that come
     * from a status also carry that status so getMovingLine can look them up.
     */
    private enum MovingLine {
        BOOK("1717642585000001", ""),
        TICKET_REFUND("1717642585000002", ContentStatus.TICKET_REFUND.value),
        THREE_DAYS("1717642585000003", ""),
        ONE_DAY("1717642585000004", ""),
        FOUR_HOURS("1717642585000005", ""),
        DEPARTURE_POINT("1717642585000006", ""),
        LATE_BEFORE_DEP("1717642585000008", ""),
        LATE_AFTER_DEP("1717642585000009", ""),
        ONE_HOURS("1717642585000011", ""),
        TRAVELLING("1717642585000012", ""),
        ABOUT_TO_DEPART("1717642585000013", ContentStatus.ABOUT_TO_DEPART.value),
        SCHEDULED_DEPART("1717642585000014", ContentStatus.SCHEDULED_DEPART.value),
        PLAN_ARRIVAL("1717642585000015", ContentStatus.PLAN_ARRIVAL.value),
        STOP("1717642585000016", ContentStatus.STOP.value),
        SITE_CHANGE("1717642585000017", ContentStatus.SITE_CHANGE.value),
        GATE_CHANGE("1717642585000018", ContentStatus.GATE_CHANGE.value);

        private String subRuleId;
        private String contentStatus;

        MovingLine(String subRuleId, String contentStatus) {
            this.subRuleId = subRuleId;
            this.contentStatus = contentStatus;
        }

        /**
         * Returns the first match in declaration order. A null input matches nothing, and LATE,
         * REMIND and TICKET_CHANGES have no stage of their own, so for those statuses the result
         * is empty and the time rules decide instead.
         */
        private static Optional<MovingLine> getMovingLine(String contentStatus) {
            for (MovingLine line: values()) {
                if (line.contentStatus.equals(contentStatus)) {
                    return Optional.of(line);
                }
            }
            return Optional.empty();
        }
    }
}
