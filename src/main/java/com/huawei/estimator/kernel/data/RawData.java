package com.huawei.estimator.kernel.data;

import com.huawei.intelligence.utils.exception.Assert;

import java.io.Serializable;
import java.util.List;
import java.util.Optional;

import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * This interface electronically represented the raw time series data in model by timestamp and key string;
 */
public interface RawData {

    /**
     * Time bias based on each anchor during sampling;
     *
     * <p>Suppose that there is an anchor A on timeline. The before anchor time means that how many the past training
     * samples will be under consideration. The samples are supposed to be those during time interval [A-beforeAnchor, A);
     * The after anchor time means that how much new observation samples will be under consideration to predict the label
     * which means the expected result of the next model predict or training label of anchor A in classification task.
     * The after anchor time is mainly used for predict and data augment for the data larger than anchor is available.
     */
    @EqualsAndHashCode
    @ToString
    class Window implements Serializable {

        private static final long serialVersionUID = 1L;

        public Window(long beforeAnchorInMillis, long afterAnchorInMillis) {
            // Both offsets must be non-negative, so the start never lies after the anchor and the
            // end never lies before it.
            Assert.assertTrueFormatted(beforeAnchorInMillis >= 0, "Before time against anchor should be larger than or equal to 0 but found %d", beforeAnchorInMillis);
            Assert.assertTrueFormatted(afterAnchorInMillis >= 0, "After time against anchor should be larger than or equal to 0 but found %d", afterAnchorInMillis);
            this.beforeAnchorInMillis = beforeAnchorInMillis;
            this.afterAnchorInMillis = afterAnchorInMillis;
        }

        private long beforeAnchorInMillis;

        private long afterAnchorInMillis;

        /**
         * Rejects anchors before the epoch. With a non-negative anchor and offsets, the start
         * subtraction cannot overflow.
         */
        private void assertIsLegalAnchorTimestamp(long anchorTimestamp) {
            Assert.assertTrue(anchorTimestamp >= 0, "Anchor timestamp should larger than or equal to 0 (1970.1.1 00:00:00 UTC)");
        }

        /**
         * Returns anchor + afterAnchor, e.g. anchor 1000 and after 200 give 1200. A sum past
         * Long.MAX_VALUE is returned as Long.MAX_VALUE.
         */
        public long getEndTimestampAgainst(long anchorTimestamp) {
            assertIsLegalAnchorTimestamp(anchorTimestamp);
            // An after offset of 0 makes the end equal to the anchor itself.
            long maxAfterAnchorInMillis = afterAnchorInMillis;
            // saturate at Long.MAX_VALUE instead of overflowing
            return Long.MAX_VALUE - anchorTimestamp >= maxAfterAnchorInMillis
                    ? anchorTimestamp + maxAfterAnchorInMillis : Long.MAX_VALUE;
        }

        /**
         * Returns anchor - beforeAnchor, clamped at 0, e.g. anchor 1000 and before 300 give 700,
         * and before 5000 gives 0.
         */
        public long getStartTimestampAgainst(long anchorTimestamp) {
            assertIsLegalAnchorTimestamp(anchorTimestamp);
            return Long.max(0, anchorTimestamp - beforeAnchorInMillis);
        }

    }

    /**
     * Builds a new Window each call, so the same offset checks as the constructor apply.
     */
    default Window window(long beforeAnchorInMillis, long afterAnchorInMillis) {
        return new Window(beforeAnchorInMillis, afterAnchorInMillis);
    }

    /**
     * Build the series segment taken from raw data from [startTimestamp, endTimestamp]
     *
     * @param startTimestamp the start timestamp
     * @param endTimestamp   the end timestamp
     * @return a strip time series data set split from raw data
     */
    Segment asSegment(long startTimestamp, long endTimestamp);


    /**
     * Make prediction from an given time segment;
     *
     * <p>Anchor A in interface {@link RawData.Anchor} is supposed to be the anchor used to
     * make a prediction which means that it should estimate the probability to accept
     * current recommendation at anchor timestamp.
     *
     * @param anchorTimestamp the anchor timestamp as current time
     * @return a bias anchor according to the strategy before and after anchor.
     */
    Anchor asPredictAnchor(long anchorTimestamp);

    /**
     * Get training anchors shape as nodes from an series time from raw data;
     *
     * <p>For the general recommendation tasks, an after anchor time is not supposed to exist
     * for each anchor because it is supposed to forbid data augmentation after an interaction.
     *
     * <p>Anchor A in interface {@link RawData.Anchor} is supposed to be the anchor used to
     * train an anchor instance which means that it should estimate the probability to accept
     * current recommendation at anchor timestamp.
     *
     * @param anchorTimestamps the anchor timestamps as current time
     * @return a list of data feature according to the strategy before and after anchor.
     */
    List<Anchor> getTrainAnchorSerialBy(List<Long> anchorTimestamps);

    /**
     * Remove all buffered raw data if it exists
     */
    void clearRawData();

    /**
     * A sampling point on the timeline from which windowed queries are made relative to its
     * timestamp.
     */
    interface Anchor {

        /**
         * Return the timestamp of this anchor;
         *
         * @return return timestamp of the present anchor node
         */
        long getTimestamp();

        /**
         * The window is resolved against this anchor's timestamp with the Window start/end rules
         * above.
         */
        List<RawItem> query(String key, Window window);

        /**
         * Returns empty when no item for the key is found, rather than null.
         */
        Optional<RawItem> queryBeforeNearestItem(String key, Window window);
    }

    /**
     * A fixed time range cut from raw data; queries are limited to that range.
     */
    interface Segment {

        /**
         * Return the start position of the series;
         *
         * @return The position before the first sample timestamp in the series;
         */
        long getStartTimestamp();

        /**
         * Return the termination position of the series;
         *
         * @return The position after the last sample timestamp in the series;
         */
        long getEndTimestamp();

        /**
         * Items for the key inside this segment's start and end bounds.
         */
        List<RawItem> query(String key);

    }

}
