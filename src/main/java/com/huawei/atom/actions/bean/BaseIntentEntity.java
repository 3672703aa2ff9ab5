package com.huawei.atom.actions.bean;

import com.google.gson.JsonObject;
import com.huawei.atom.awareness.ca.trace.TraceReport;
import com.huawei.intelligence.hibrain.decisionflow.kernel.annotation.DecisionflowImportable;

import java.util.Optional;

/**
 * IntentBean
 *
 */
@DecisionflowImportable
public abstract class BaseIntentEntity {
    /**
     * delay delete interval(6min)
     */
    protected static final long DELAY_DELETE_INTERVAL = 6 * 60 * 1000L;

    /**
     * arrival remind interval(12hour)
     */
    protected static final long ARRIVAL_REMIND_INTERVAL = 12 * 60 * 60 * 1000L;

    /**
     * one minute timestamp
     */
    protected static final long ONE_MINUTE_TIMESTAMP = 60 * 1000L;

    /**
     * one hour timestamp
     */
    protected static final long ONE_HOUR_TIMESTAMP = 60 * 60 * 1000L;

    /**
     * one and a half hour timestamp
     */
    protected static final long ONE_AND_HALF_HOUR_TIMESTAMP = 90 * 60 * 1000L;

    /**
     * two hour timestamp
     */
    protected static final long TWO_HOUR_TIMESTAMP = 2 * 60 * 60 * 1000L;

    /**
     * three hour timestamp
     */
    protected static final long THREE_HOUR_TIMESTAMP = 3 * 60 * 60 * 1000L;


    /**
     * four hour timestamp
     */
    protected static final long FOUR_HOUR_TIMESTAMP = 4 * 60 * 60 * 1000L;


    /**
     * one day timestamp
     */
    protected static final long ONE_DAY_TIMESTAMP = 24 * 60 * 60 * 1000L;


    /**
     * Two day timestamp
     */
    protected static final long TWO_DAY_TIMESTAMP = 48 * 60 * 60 * 1000L;


    /**
     * three days timestamp
     */
    protected static final long THREE_DAYS_TIMESTAMP = 72 * 60 * 60 * 1000L;

    /**
     * Identity key for isSame. It stays null until setEntityId is called.
     */
    private String entityId;

    /**
     * Source JSON, held by reference exactly as passed to setRawEntity.
     */
    private JsonObject rawEntity;

    /**
     * get available begin time
     *
     * @return get available begin time
     */
    public abstract long getAvailableBeginTime();

    /**
     * get available end time
     *
     * @return available end time
     */
    @DecisionflowImportable
    public abstract long getAvailableEndTime();

    /**
     * get departure airportCode
     *
     * @return departure airport code
     */
    @DecisionflowImportable
    public abstract String getDepartureAirportCode();

    /**
     * get entity exit time
     *
     * @return exit time
     */
    @DecisionflowImportable
    public abstract long getExitTime();

    /**
     * get intent name
     *
     * @return intent name
     */
    @DecisionflowImportable
    public abstract String getIntentName();

    /**
     * get movingline sub rule id
     *
     * @return movingline sub rule id
     */
    @DecisionflowImportable
    public abstract String getMovingLineSubRuleId();

    /**
     * next remind time
     *
     * @return next remind time
     */
    @DecisionflowImportable
    public abstract long getNextRemindTime();

    /**
     * get travel poi type
     *
     * @return poi type
     */
    @DecisionflowImportable
    public abstract String getPoiType();

    /**
     * get entity id
     *
     * @return entity id
     */
    public String getEntityId() {
        // Can be null when no id was ever set. isSame then treats this entity as matching nothing.
        return entityId;
    }

    /**
     * get original data
     *
     * @return original data
     */
    public JsonObject getRawEntity() {
        // Returns the stored reference, so a change to the returned object also changes what this
        // entity holds.
        return rawEntity;
    }

    /**
     * to check whether there is need to another time to notify
     * arrival watching scene need to check
     *
     * @param firstFlightIntentEntity first flight intent
     * @return Return data
     */
    @DecisionflowImportable
    public abstract boolean hasArrivedNotify(BaseIntentEntity firstFlightIntentEntity);

    /**
     * shape whether need to next remind
     *
     * @return true/false
     */
    @DecisionflowImportable
    public abstract boolean hasNextRemindTime();

    /**
     * shape whether it had arrived
     *
     * @return true/false
     */
    @DecisionflowImportable
    public abstract boolean isArrived();

    /**
     * shape whether it had checked in
     *
     * @return true/false
     */
    @DecisionflowImportable
    public abstract boolean isCheckedIn();

    /**
     * check whether the notification is guaranteed
     *
     * @return true/false
     */
    @DecisionflowImportable
    public abstract boolean isGuaranteedNotify();

    /**
     * Determines whether it is in the arrival station
     *
     * @param arrivalAirport arrival airport
     * @return Determines whether it is in the arrival station
     */
    @DecisionflowImportable
    public abstract boolean isInArrivalStation(String arrivalAirport);

    /**
     * shape whether can delete this intent
     *
     * @return true/false
     */
    public abstract boolean isNeedDelete();

    /**
     * register poi fence
     *
     * @return true/false
     */
    @DecisionflowImportable
    public abstract boolean isNeedRegisterPoiFence();

    /**
     * shape whether notify after delete this intent
     *
     * @return true/false
     */
    public abstract boolean isNotifyAfterDelete();

    /**
     * shape whether only the next remind is needed
     * <p>
     * Implement this method in subclass
     *
     * @return true/false
     */
    public abstract boolean isOnlyNextRemind();

    /**
     * shape whether this intent outdate
     *
     * @return true/false
     */
    public abstract boolean isOverdue();

    /**
     * shape whether this intent had started
     *
     * @return true/false
     */
    @DecisionflowImportable
    public abstract boolean isStarted();

    /**
     * Check whether hasArrivedNotify needs to be reserved.
     *
     * @return Check whether hasArrivedNotify needs to be reserved.
     */
    public abstract boolean isSupportArrivedNotify();

    /**
     * Check the validity of intent
     * <p>
     * Implement this method in subclass
     *
     * @param optionalTraceReport trace
     * @return true:valid/false:invalid
     */
    public abstract boolean isValid(Optional<TraceReport> optionalTraceReport);

    /**
     * Determines whether the Point of Interest is the departure airport
     *
     * @param isInDeparturePoint Determines whether the Point of Interest is the departure airport
     */
    @DecisionflowImportable
    public abstract void setInDeparturePoint(boolean isInDeparturePoint);

    /**
     * Sets whether IntentFence is triggered
     *
     * @param isIntentFenceTrigger Determines whether IntentFence is triggered
     */
    public abstract void setIntentFenceTrigger(boolean isIntentFenceTrigger);

    /**
     * check whether is the same as this
     *
     * @param intentEntity intent entity
     * @return true/false
     */
    public boolean isSame(BaseIntentEntity intentEntity) {
        // A null argument, or one without an id, is never the same entity. Two entities that both
        // lack an id are therefore never the same.
        if ((intentEntity == null) || (intentEntity.getEntityId() == null)) {
            return false;
        }
        // Only the id is compared, so entities with equal ids match even when their status or
        // times differ. If this entity's id is null, equals returns false.
        return intentEntity.getEntityId().equals(entityId);
    }

    /**
     * set entity id
     *
     * @param entityId entity id
     */
    public void setEntityId(String entityId) {
        // No check is made here. Subclass isValid implementations decide whether the id is
        // acceptable.
        this.entityId = entityId;
    }

    /**
     * set original data
     *
     * @param rawEntity original data
     */
    public void setRawEntity(JsonObject rawEntity) {
        // Stores the reference without copying.
        this.rawEntity = rawEntity;
    }
}
