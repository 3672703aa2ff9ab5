/*
 * Mutable holder for the frequency, time and weekday label names taken from an intent, plus a
 * builder-made pair of frequency priorities.
 */
package com.huawei.servicesrecommend.up;

import lombok.Builder;
import lombok.Data;

@Data
public class UpLabelName {
    private String freqLabelName;
    private String timeLabelName;
    private String weekDayLabelName;

    @Data
    @Builder
    public static class LevelFilter {
        /**
         * first level filter priority
         */
        private int firstLevelFilter;

        /**
         * second level filter priority
         */
        private int secondLevelFilter;
    }
}
