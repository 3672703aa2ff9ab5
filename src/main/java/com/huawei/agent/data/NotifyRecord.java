/*
 * Mutable record of voice-tip notify counts per day, week and month, with an update time and a
 * list of entered activity names. Lombok generates its getters and setters.
 */
package com.huawei.agent.data;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

/**
 * How often voice tips were notified in the current day, week and month, and the activities
 * entered since the last update.
 */
@Getter
@Setter
public class NotifyRecord {
    private int dayTimes;

    private int weekTimes;

    private int monthTimes;

    private long updateTime;

    /**
     * Starts as an empty list, so code can append to it before any setter call.
     */
    private List<String> enterActivities = new ArrayList<>();
}
