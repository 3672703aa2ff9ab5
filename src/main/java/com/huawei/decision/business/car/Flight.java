/*
 * Flight card data whose natural order follows the scheduled departure time. getRecentFlightCard
 * sorts by this order, and only getId is used when matching a flight with its results.
 */
package com.huawei.decision.business.car;

import androidx.annotation.NonNull;

import com.huawei.intelligence.hibrain.decisionflow.kernel.annotation.DecisionflowImportable;

import java.io.Serializable;

@DecisionflowImportable
public class Flight implements Comparable<Flight>, Serializable {
    private static final long serialVersionUID = 1L;

    private int id;
    private long realArriveTime;
    private long realDepartureTime;
    private long scheduleArriveTime;
    private long scheduleDepartureTime;

    /**
     * Delegates to Object, so two flights are equal only when they are the same instance, whatever
     * their field values.
     */
    @Override
    public boolean equals(Object otherFlight) {
        return super.equals(otherFlight);
    }

    @DecisionflowImportable
    public int getId() {
        return id;
    }

    public long getRealArriveTime() {
        return realArriveTime;
    }

    public long getRealDepartureTime() {
        return realDepartureTime;
    }

    @DecisionflowImportable
    public long getScheduleArriveTime() {
        return scheduleArriveTime;
    }

    @DecisionflowImportable
    public long getScheduleDepartureTime() {
        return scheduleDepartureTime;
    }

    /**
     * Identity-based, matching equals.
     */
    @Override
    public int hashCode() {
        return super.hashCode();
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setRealArriveTime(long realArriveTime) {
        this.realArriveTime = realArriveTime;
    }

    public void setRealDepartureTime(long realDepartureTime) {
        this.realDepartureTime = realDepartureTime;
    }

    public void setScheduleArriveTime(long scheduleArriveTime) {
        this.scheduleArriveTime = scheduleArriveTime;
    }

    public void setScheduleDepartureTime(long scheduleDepartureTime) {
        this.scheduleDepartureTime = scheduleDepartureTime;
    }

    /**
     * compare schedule departure time between two flights
     *
     * @param otherFlight other flight card
     * @return the result compared
     */
    @Override
    public int compareTo(@NonNull Flight otherFlight) {
        // Orders flights ascending by scheduled departure. Real departure and arrival times play
        // no part. For example, flights departing at 800 and 600 sort as 600, then 800.
        return Long.compare(this.getScheduleDepartureTime(), otherFlight.getScheduleDepartureTime());
    }
}
