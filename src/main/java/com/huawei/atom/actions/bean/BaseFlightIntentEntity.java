/*
 * Builds a flight intent from a JSON object and answers status and timing questions about it for
 * the decision flow. The constructor copies the identifiers and status strings and turns the
 * planned departure and arrival strings into the begin and end timestamps. The status checks and
 * time checks then compare contentStatus and those timestamps with the clock at the moment of each
 * call, so the same object can give different answers later. Subclasses only supply the log tag
 * through getTag.
 */
package com.huawei.atom.actions.bean;

import com.google.gson.JsonObject;
import com.huawei.agent.freqcontrol.TimeUtil;
import com.huawei.atom.awareness.ca.trace.TraceReport;
import com.huawei.atom.awareness.ca.trace.TraceReportCode;
import com.huawei.atom.database.SceneConfigsDao;
import com.huawei.common.util.JsonUtils;
import com.huawei.common.util.Logger;
import com.huawei.intelligence.hibrain.decisionflow.kernel.DecisionflowException;
import com.huawei.intelligence.hibrain.decisionflow.util.ValidationUtil;

import java.util.HashSet;
import java.util.Optional;
import java.util.Set;

/**
 * FlightIntent
 *
 */
public abstract class BaseFlightIntentEntity extends BaseIntentEntity {
    /**
     * Key looked up in the scene's config row to override how many minutes the arrive exit
     * interval lasts.
     */
    private static final String IDS_ARRIVE_EXIT_TIME_KEY = "arriveExitTime";

    /**
     * Fallback in minutes when the scene config has no value for the key: 30 becomes 1,800,000 ms
     * in getArriveExitTimeInterval.
     */
    private static final int DEFAULT_ARRIVE_EXIT_TIME = 30;

    protected String eventStatus;
    protected String contentStatus;
    protected String eventStatusDesc;
    protected long availableBeginTime;
    protected long availableEndTime;
    protected String flightNo;
    protected String departureAirportCode;
    protected boolean isIntentFenceTrigger;
    protected boolean isInDeparturePoint;

    /**
     * Each value string equals its constant name, so status strings from the JSON must match
     * exactly, including case.
     */
    protected enum ContentStatus {
        DELAY("DELAY"),
        CANCEL("CANCEL"),
        ALTER("ALTER"),
        REFUND("REFUND"),
        TICKET_CHANGES("TICKET_CHANGES"),
        OPEN_CHECK_IN("OPEN_CHECK_IN"),
        CHECKED_IN("CHECKED_IN"),
        CHECKED("CHECKED"),
        START_BOARDING("START_BOARDING"),
        BOARDING_RUSH("BOARDING_RUSH"),
        HAVE_BOARDED("HAVE_BOARDED"),
        END_BOARDING("END_BOARDING"),
        HAVE_TAKEN_OFF("HAVE_TAKEN_OFF"),
        HAVE_ARRIVED("HAVE_ARRIVED"),
        GATE_CHANGE("GATE_CHANGE"),
        FALLBACK("FALLBACK"),
        RETURN("RETURN");

        protected String value;

        ContentStatus(String value) {
            this.value = value;
        }

        /**
         * Linear, case-sensitive match against every value string; a null status matches none and
         * returns false.
         */
        public static boolean isSupport(String contentStatus) {
            for (ContentStatus status : ContentStatus.values()) {
                if (status.value.equals(contentStatus)) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * A null entity returns at once, leaving the strings null and both times 0, so the first check
     * in isValid finds no raw entity.
     */
    public BaseFlightIntentEntity(JsonObject entity) {
        if (entity == null) {
            return;
        }
        this.setRawEntity(entity);
        this.setEntityId(JsonUtils.getStringElement(entity, "entityId"));
        this.eventStatus = JsonUtils.getStringElement(entity, "eventStatus");
        this.contentStatus = JsonUtils.getStringElement(entity, "contentStatus");
        this.eventStatusDesc = JsonUtils.getStringElement(entity, "eventStatusDesc");
        String planTakeOffTime = JsonUtils.getStringElement(entity, "planDepTime");
        String planLandingTime = JsonUtils.getStringElement(entity, "planArrTime");
        TimeUtil.DateFormat formatter = TimeUtil.DateFormat.DATE_MINUTE_FORMAT;
        // Both times are parsed with the same minute-precision format; isValid treats a negative
        // result as unusable.
        this.availableBeginTime = TimeUtil.getTimestamp(formatter, planTakeOffTime);
        this.availableEndTime = TimeUtil.getTimestamp(formatter, planLandingTime);
        this.flightNo = JsonUtils.getStringElement(entity, "flightNo");
        this.departureAirportCode = JsonUtils.getStringElement(entity, "departureAirportCode");
    }

     /**
      * True for an ALTER status once the planned departure has passed; isValid rejects that case.
      */
     private boolean isBookAfterBeginTime() {
        return ContentStatus.ALTER.value.equals(contentStatus)
                && System.currentTimeMillis() > availableBeginTime;
    }

    /**
     * A delay that is still reported after the planned arrival time makes isNeedDelete return
     * true.
     */
    private boolean isDelayAfterEndTime() {
        return ContentStatus.DELAY.value.equals(contentStatus)
                && System.currentTimeMillis() > availableEndTime;
    }

    /**
     * Used only by isValid: still reporting HAVE_TAKEN_OFF after the planned arrival counts as a
     * mismatch.
     */
    private boolean isTakenOffAfterEndTime() {
        return ContentStatus.HAVE_TAKEN_OFF.value.equals(contentStatus)
                && System.currentTimeMillis() > availableEndTime;
    }

    /**
     * Reads the scene's minute value, or 30, and converts it to milliseconds; the int is widened
     * to long in the multiplication, so large values do not wrap.
     */
    protected long getArriveExitTimeInterval(String sceneId) {
        int exitTimeInterval = SceneConfigsDao.queryBySceneId(sceneId)
                .getIntValue(IDS_ARRIVE_EXIT_TIME_KEY, DEFAULT_ARRIVE_EXIT_TIME);
        Logger.info(getTag(), "arrive time:" + exitTimeInterval);
        return exitTimeInterval * ONE_MINUTE_TIMESTAMP;
    }

    /**
     * get available begin time
     *
     * @return available begin time
     */
    @Override
    public long getAvailableBeginTime() {
        return availableBeginTime;
    }

    /**
     * get available end time
     *
     * @return available end time
     */
    @Override
    public long getAvailableEndTime() {
        return availableEndTime;
    }

    /**
     * get content status
     *
     * @return content status（states of the event such as REFUND, CHECKED_IN）
     */
    public String getContentStatus() {
        return contentStatus;
    }

    /**
     * Builds a new set on each call. It holds the statuses that only make sense before departure;
     * isValid rejects them once the planned departure time has passed.
     */
    protected Set<String> getContentStatusSetBeforeDep() {
        return new HashSet<String>() {
            {
                add(ContentStatus.OPEN_CHECK_IN.value);
                add(ContentStatus.CHECKED_IN.value);
                add(ContentStatus.CHECKED.value);
                add(ContentStatus.START_BOARDING.value);
                add(ContentStatus.BOARDING_RUSH.value);
                add(ContentStatus.HAVE_BOARDED.value);
                add(ContentStatus.END_BOARDING.value);
                add(ContentStatus.GATE_CHANGE.value);
            }
        };
    }

    /**
     * get departure airportCode
     *
     * @return departure airport code
     */
    @Override
    public String getDepartureAirportCode() {
        return departureAirportCode;
    }

    /**
     * get event status
     *
     * @return event status
     */
    public String getEventStatus() {
        return eventStatus;
    }

    /**
     * get event status description
     *
     * @return status description
     */
    public String getEventStatusDesc() {
        return eventStatusDesc;
    }

    /**
     * get flight No
     *
     * @return flight No
     */
    public String getFlightNo() {
        return flightNo;
    }

    @Override
    public boolean hasArrivedNotify(BaseIntentEntity firstFlightIntentEntity) {
        // With no first flight to compare against, the arrival notice is always kept.
        if (firstFlightIntentEntity == null) {
            return true;
        }

        long firstBeginTime = firstFlightIntentEntity.getAvailableBeginTime();
        long currentEndTime = availableEndTime;

        // False if the first flight departs within 0 to 12 hours after this flight's planned
        // arrival. For example, a 3-hour gap gives false. Also false while this flight's planned
        // arrival is still in the future. Otherwise true: for example, a 13-hour gap, or a first
        // flight departing before this one lands, once this one has arrived.
        return !((((firstBeginTime - currentEndTime) >= 0) && ((firstBeginTime - currentEndTime) <= ARRIVAL_REMIND_INTERVAL))
                || (currentEndTime > System.currentTimeMillis()));
    }

    @Override
    public boolean hasNextRemindTime() {
        // Reminders stop once the flight counts as arrived and are held while it is DELAY.
        return !isArrived() && !ContentStatus.DELAY.value.equals(contentStatus);
    }

    /**
     * shape whether flight had arrived
     *
     * @return true/false
     */
    @Override
    public boolean isArrived() {
        // The flight also counts as arrived once its planned arrival time is reached, whatever the
        // status string says.
        return ContentStatus.HAVE_ARRIVED.value.equals(contentStatus)
                || (availableEndTime <= System.currentTimeMillis());
    }

    /**
     * shape whether flight had checkedIn
     *
     * @return true/false
     */
    @Override
    public boolean isCheckedIn() {
        return ContentStatus.CHECKED_IN.value.equals(contentStatus);
    }

    @Override
    public boolean isGuaranteedNotify() {
        return false;
    }

    public boolean isInDeparturePoint() {
        return isInDeparturePoint;
    }

    /**
     * Determines whether IntentFence is triggered
     *
     * @return Determines whether IntentFence is triggered
     */
    public boolean isIntentFenceTrigger() {
        return isIntentFenceTrigger;
    }

    @Override
    public boolean isNeedDelete() {
        // Deletion covers the four delete-and-notify statuses, a delay that outlasts the planned
        // arrival, and TICKET_CHANGES.
        return isNotifyAfterDelete() || isDelayAfterEndTime() || ContentStatus.TICKET_CHANGES.value.equals(contentStatus);
    }

    @Override
    public boolean isNotifyAfterDelete() {
        return ContentStatus.CANCEL.value.equals(contentStatus) || ContentStatus.REFUND.value.equals(contentStatus)
                || (ContentStatus.FALLBACK.value.equals(contentStatus))
                || ContentStatus.RETURN.value.equals(contentStatus);
    }

    @Override
    public boolean isOverdue() {
        // Overdue starts 6 minutes after the planned arrival. With an end time of 10,000,000 ms,
        // it becomes overdue once the clock passes 10,360,000.
        return availableEndTime + DELAY_DELETE_INTERVAL < System.currentTimeMillis();
    }

    @Override
    public boolean isStarted() {
        // Strictly after the planned departure; at exactly that millisecond the flight is not yet
        // started.
        return availableBeginTime < System.currentTimeMillis();
    }

    @Override
    public boolean isSupportArrivedNotify() {
        return true;
    }

    @Override
    public boolean isValid(Optional<TraceReport> optionalTraceReport) {
        // Checks run in a fixed order and stop at the first failure. When a trace report is given,
        // each failure logs its own trace code. Any DecisionflowException from the field checks is
        // caught below and reported as INVALID_FENCE_PARAM.
        try {
            ValidationUtil.checkNotNull("rawEntity", getRawEntity());

            // 参数校验
            ValidationUtil.checkNotEmpty("entityId", getEntityId());
            ValidationUtil.checkNotEmpty("eventStatus", eventStatus);
            ValidationUtil.checkNotEmpty("contentStatus", contentStatus);
            ValidationUtil.checkNotEmpty("flightNo", flightNo);

            // Rejects negative begin or end times before any comparison with the clock uses them.
            if ((availableBeginTime < 0) || (availableEndTime < 0)) {
                Logger.warn(getTag(), "available time format failed");
                optionalTraceReport.ifPresent(traceReport -> traceReport.logForAllTrace(TraceReportCode.INVALID_FENCE_PARAM));
                return false;
            }

            // Only statuses listed in ContentStatus pass. An unknown string is rejected here
            // before the time-consistency checks.
            if (!ContentStatus.isSupport(contentStatus)) {
                Logger.warn(getTag(), "invalid contentStatus:" + contentStatus);
                optionalTraceReport.ifPresent(traceReport -> traceReport.logForAllTrace(TraceReportCode.CONTENT_STATUS_NOT_SUPPORT));
                return false;
            }

            // One clock reading is reused for the pre-departure check; the helper methods on the
            // next check read the clock again.
            long currentTime = System.currentTimeMillis();
            // a pre-departure status after the planned departure time does not match the travel time
            if (getContentStatusSetBeforeDep().contains(contentStatus) && currentTime > availableBeginTime) {
                Logger.warn(getTag(), "contentStatus:%s and travel time:%d-%d no match",
                        contentStatus, availableBeginTime, availableEndTime);
                optionalTraceReport.ifPresent(traceReport -> traceReport.logForAllTrace(TraceReportCode.STATUS_AND_TRAVEL_TIME_NOT_MATCH));
                return false;
            }

            // Rejects an ALTER after planned departure and a HAVE_TAKEN_OFF after planned arrival.
            // Both are reported with the same trace code as the pre-departure mismatch.
            if (isBookAfterBeginTime() || isTakenOffAfterEndTime()) {
                Logger.warn(getTag(), "contentStatus:%s and travel time:%d-%d no match",
                        contentStatus, availableBeginTime, availableEndTime);
                optionalTraceReport.ifPresent(traceReport -> traceReport.logForAllTrace(TraceReportCode.STATUS_AND_TRAVEL_TIME_NOT_MATCH));
                return false;
            }
        } catch (DecisionflowException e) {
            optionalTraceReport.ifPresent(traceReport -> traceReport.logForAllTrace(TraceReportCode.INVALID_FENCE_PARAM));
            return false;
        }
        return true;
    }

    /**
     * set available begin time
     *
     * @param beginTime available begin time
     */
    public void setAvailableBeginTime(long beginTime) {
        // No range check is done here. A negative value is only caught by the next isValid call,
        // and every time-based answer changes at once.
        this.availableBeginTime = beginTime;
    }

    /**
     * set available end time
     *
     * @param endTime available end time
     */
    public void setAvailableEndTime(long endTime) {
        this.availableEndTime = endTime;
    }

    /**
     * set content status
     *
     * @param contentStatus content status
     */
    public void setContentStatus(String contentStatus) {
        // Any string is accepted. Unsupported statuses match none of the status checks until
        // isValid rejects them.
        this.contentStatus = contentStatus;
    }

    /**
     * set departure airport code
     *
     * @param departureAirportCode departure airport code
     */
    public void setDepartureAirportCode(String departureAirportCode) {
        this.departureAirportCode = departureAirportCode;
    }

    /**
     * set event status
     *
     * @param eventStatus event status
     */
    public void setEventStatus(String eventStatus) {
        this.eventStatus = eventStatus;
    }

    /**
     * set event status description
     *
     * @param eventStatusDesc event status description
     */
    public void setEventStatusDesc(String eventStatusDesc) {
        this.eventStatusDesc = eventStatusDesc;
    }

    /**
     * set flight No
     *
     * @param flightNo flight No
     */
    public void setFlightNo(String flightNo) {
        this.flightNo = flightNo;
    }

    @Override
    public void setInDeparturePoint(boolean isInDeparturePoint) {
        // Stored only; isInDeparturePoint returns it unchanged and nothing else in this class
        // reads it.
        this.isInDeparturePoint = isInDeparturePoint;
    }

    /**
     * Sets whether IntentFence is triggered
     *
     * @param isIntentFenceTrigger Determines whether IntentFence is triggered
     */
    @Override
    public void setIntentFenceTrigger(boolean isIntentFenceTrigger) {
        // Stored only; isIntentFenceTrigger returns it unchanged.
        this.isIntentFenceTrigger = isIntentFenceTrigger;
    }

    @Override
    public String toString() {
        // Produces text such as "[e1, DELAY, 1000-5000]": the entity id, the status, then the
        // begin and end timestamps in milliseconds.
        return "[" + getEntityId() + ", " + contentStatus + ", " + availableBeginTime + "-"
                + availableEndTime + "]";
    }

    /**
     * Tag that the warnings and info logs in this class are written under.
     */
    protected abstract String getTag();
}
