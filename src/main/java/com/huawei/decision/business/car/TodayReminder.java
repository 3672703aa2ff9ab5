/*
 * Today-reminder card with a time and a position. getRecentTodayCard sorts these by their natural
 * order and returns the first one not marked Disappear whose time is still in the future.
 */
package com.huawei.decision.business.car;

import androidx.annotation.NonNull;

import com.huawei.intelligence.hibrain.decisionflow.kernel.annotation.DecisionflowImportable;

import java.io.Serializable;

@DecisionflowImportable
public class TodayReminder implements Comparable<TodayReminder>, Serializable {
    private static final long serialVersionUID = 1L;

    private int id;
    private long time;
    private double longitude;
    private double latitude;

    /**
     * Delegates to Object, so only the same instance is equal. The ordering in compareTo can place
     * two distinct instances at the same position.
     */
    @Override
    public boolean equals(Object o) {
        return super.equals(o);
    }

    @DecisionflowImportable
    public int getId() {
        return id;
    }

    @DecisionflowImportable
    public double getLatitude() {
        return latitude;
    }

    @DecisionflowImportable
    public double getLongitude() {
        return longitude;
    }

    @DecisionflowImportable
    public long getTime() {
        return time;
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setTime(long time) {
        this.time = time;
    }

    /**
     * compare time of to-day reminder between two to-day reminder cards
     *
     * @param otherTodayReminder other to-day reminder card
     * @return the result compared
     */
    @Override
    public int compareTo(@NonNull TodayReminder otherTodayReminder) {
        // compare time between two to-day reminder cards
        int timeResult = Long.compare(this.getTime(), otherTodayReminder.getTime());
        // When the times differ, the time alone decides the order.
        if (timeResult != 0) {
            return timeResult;
        }
        // Equal times fall back to ascending id. For example, two reminders at time 500 with ids 3
        // and 7 give 3 - 7 = -4, so id 3 sorts first.
        return this.getId() - otherTodayReminder.getId();
    }
}
