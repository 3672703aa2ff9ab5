/*
 * Serves raw items to estimators through three views: train anchors, predict anchors and time
 * segments. Train anchors returned by getTrainAnchorSerialBy share a static per-item-type cache,
 * fetched once to span the window for the whole anchor serial and widened on demand; each anchor
 * then binary-searches its own slice out of it. Predict anchors and segments query the repository
 * directly with no cache. Every entry point calls clearRawData, which empties the cache and resets
 * the token. Any train anchor created before that then throws from query.
 */
package com.huawei.estimator.kernel.data;

import com.huawei.intelligence.utils.ComponentAware;
import com.huawei.intelligence.utils.exception.Assert;
import com.huawei.intelligence.utils.exception.IntelligenceRuntimeException;
import com.huawei.intelligence.utils.log.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import lombok.NonNull;

public class BatchCachedRawData extends ComponentAware implements RawData {
    private static final String TAG = "BatchCachedRawData";

    /**
     * Keyed by item type and static, so it is shared by every instance; clearRawData on any
     * instance empties it for all.
     */
    private static final Map<String, CachedInterval> CACHED_ITEMS = new HashMap<>(10);

    /**
     * Smallest and largest timestamp of the current train serial; the sentinels remain while no
     * serial has been built, or after an empty one.
     */
    private long minAnchorTimeStamp = Long.MAX_VALUE;

    private long maxAnchorTimestamp = Long.MIN_VALUE;

    /**
     * Stamp copied into each train anchor; query compares it with this field, so resetting it to
     * MIN_VALUE invalidates anchors built earlier.
     */
    private long trainAnchorToken = Long.MIN_VALUE;

    private TrainAnchorImpl createTrainAnchor(Long timestamp) {
        return new TrainAnchorImpl(timestamp, trainAnchorToken, this);
    }

    private static RawDataRepository getRepository() {
        return ComponentAware.getComponent(RawDataRepository.class);
    }

    @Override
    public Anchor asPredictAnchor(long timestamp) {
        // Switching to predict mode drops the train cache and invalidates all train anchors. The
        // anchor uses the passed timestamp.
        clearRawData();
        return new PredictAnchorImpl(timestamp);
    }

    @Override
    public Segment asSegment(long startTimestamp, long endTimestamp) {
        // Clears the train cache like asPredictAnchor; the segment itself reads straight from the
        // repository.
        clearRawData();
        return new SegmentImpl(startTimestamp, endTimestamp);
    }

    @Override
    public void clearRawData() {
        CACHED_ITEMS.clear();
        minAnchorTimeStamp = Long.MAX_VALUE;
        maxAnchorTimestamp = Long.MIN_VALUE;
        trainAnchorToken = Long.MIN_VALUE;
    }

    @Override
    public List<Anchor> getTrainAnchorSerialBy(@NonNull List<Long> timestampSerial) {
        clearRawData();
        // Single pass collecting min and max; a null element fails on unboxing. With an empty list
        // the token stays MIN_VALUE and an empty list is returned.
        for (Long timestampValue : timestampSerial) {
            long timestamp = timestampValue;
            BatchCachedRawData.this.minAnchorTimeStamp = Long.min(BatchCachedRawData.this.minAnchorTimeStamp,
                    timestamp);
            BatchCachedRawData.this.maxAnchorTimestamp = Long.max(BatchCachedRawData.this.maxAnchorTimestamp,
                    timestamp);
            // Reassigned on each iteration, so the last value wins; it only needs to differ from
            // MIN_VALUE and from earlier serials.
            BatchCachedRawData.this.trainAnchorToken = System.currentTimeMillis();
        }

        // Anchors keep the input order and all carry the token set above.
        return (List)timestampSerial.stream().map((timestamp) -> BatchCachedRawData.this.createTrainAnchor((Long)timestamp)).collect(Collectors.toList());
    }

    static class SegmentImpl implements Segment {
        private long startTimestamp;

        private long endTimestamp;

        SegmentImpl(long startTimestamp, long endTimestamp) {
            Assert.assertTrue(startTimestamp >= 0L,
                    "start timestamp should not be negative when generate segment");
            Assert.assertTrue(endTimestamp >= 0L,
                    "end timestamp should not be negative when generate segment");
            this.startTimestamp = startTimestamp;
            this.endTimestamp = endTimestamp;
        }

        @Override
        public long getEndTimestamp() {
            return this.endTimestamp;
        }

        @Override
        public long getStartTimestamp() {
            return this.startTimestamp;
        }

        @Override
        public List<RawItem> query(String itemType) {
            // Goes to the repository on every call; nothing is cached for segments.
            return getRepository().queryRealTimeItems(itemType, startTimestamp,
                    endTimestamp);
        }
    }

    protected static class PredictAnchorImpl implements Anchor {
        private long timestamp;

        PredictAnchorImpl(long timestamp) {
            Assert
                    .assertTrue(
                            timestamp >= 0,
                            "timestamp should not be negative when generate predict anchor");
            this.timestamp = timestamp;
        }

        @Override
        public long getTimestamp() {
            return this.timestamp;
        }

        @Override
        public List<RawItem> query(String itemType, Window window) {
            // Window bounds are resolved against this anchor's own timestamp, and each call
            // reaches the repository.
            return getRepository().queryRealTimeItems(itemType,
                    window.getStartTimestampAgainst(timestamp),
                    window.getEndTimestampAgainst(timestamp));
        }


        @Override
        public Optional<RawItem> queryBeforeNearestItem(String itemType, Window window) {
            return getRepository().queryRealTimeFirstItem(itemType,
                    window.getStartTimestampAgainst(timestamp),
                    window.getEndTimestampAgainst(timestamp));
        }
    }

    /**
     * Holds one item type's stored items for a continuous time range and answers slices by binary
     * search, so the list must stay sorted by timestamp ascending.
     */
    static class CachedInterval {
        private static final long ONE_HOUR_MILLIS = TimeUnit.HOURS.toMillis(1);

        // Cached bounds, widened by one hour on each side of the queried range.
        private long intervalStart;

        private long intervalEnd;

        // Items in [intervalStart, intervalEnd]
        private List<RawItem> items;

        /**
         * Generate a cached interval, fetching one extra hour on each side of the query.
         *
         * @param itemType type of the cached items
         * @param start    the start timestamp in original query
         * @param end      the end timestamp in original query
         */
        CachedInterval(String itemType, long start, long end) {
            // Example: start 5h, end 6h caches [4h, 7h], so neighbouring anchors within an hour
            // need no refetch.
            intervalStart = start - ONE_HOUR_MILLIS;
            intervalEnd = end + ONE_HOUR_MILLIS;
            items = Objects.requireNonNull(getRepository().queryStoredItems(itemType,
                    intervalStart, intervalEnd));
        }

        /**
         * Returns the index of an item with exactly the target timestamp, else the insertion
         * point. Example: timestamps [10, 20, 30], target 25 gives -3, turned into 2; target 20
         * gives 1. With duplicate timestamps Collections.binarySearch may land on any of them.
         */
        static int binarySearch(long targetTimestamp, List<RawItem> sortedItems) {
            RawItem key = new RawItem() {
                @Override
                public long getTimestamp() {
                    return targetTimestamp;
                }
            };
            Comparator<RawItem> comparator = new Comparator<RawItem>() {
                @Override
                public int compare(RawItem rawItem1, RawItem rawItem2) {
                    return Long.compare(rawItem1.getTimestamp(), rawItem2.getTimestamp());
                }
            };
            int result = Collections.binarySearch(sortedItems, key, comparator);
            if (result < 0) {
                result = -result - 1;
            }

            return result;
        }

        /**
         * Appends into items1 itself rather than copying, so the order of arguments decides order
         * in the result.
         */
        List<RawItem> appendSecondList(List<RawItem> items1, List<RawItem> items2) {
            if (items1 == null) {
                Logger.debug(TAG, "items1 is null");
                return new ArrayList<>();
            }

            items1.addAll(items2);
            return items1;
        }

        /**
         * Returns the last item before endTimestamp, if it is not before startTimestamp.
         *
         * @param startTimestamp start timestamp of the interval.
         * @param endTimestamp   end timestamp of the interval.
         */
        Optional<RawItem> getBeforeNearestItem(long startTimestamp, long endTimestamp) {
            // toIndex - 1 is the last item before endTimestamp; requiring fromIndex < toIndex
            // keeps it at or after startTimestamp. Example: [10, 20, 30] with start 15, end 30
            // gives indexes 1 and 2, so item 20; with start 25 both are 2 and nothing is returned.
            int fromIndex = binarySearch(startTimestamp, this.items);
            int toIndex = binarySearch(endTimestamp, this.items);
            if (toIndex >= 1 && toIndex <= this.items.size()) {
                return fromIndex < toIndex ? Optional.of(this.items.get(toIndex - 1))
                        : Optional.empty();
            } else {
                return Optional.empty();
            }
        }

        /**
         * Returns a subList view of the cached list, not a copy. Example: [10, 20, 30] with start
         * 15, end 30 yields [20]; an item exactly at endTimestamp is excluded.
         */
        List<RawItem> getItems(long startTimestamp, long endTimestamp) {
            if (items.isEmpty()) {
                return Collections.emptyList();
            }
            // toIndex is exclusive
            int fromIndex = binarySearch(startTimestamp, this.items);
            int toIndex = binarySearch(endTimestamp, this.items);
            return items.subList(fromIndex, toIndex);
        }

        void updateIfNecessary(String itemType, long start, long end) {
            List<RawItem> tmp;
            // Growing right: the newer items go after the existing ones, keeping ascending order.
            if (intervalEnd < end) {
                tmp = items;
                items = Objects.requireNonNull(getRepository().queryStoredItems(itemType, intervalEnd, end + ONE_HOUR_MILLIS));
                items = appendSecondList(tmp, items);
                intervalEnd = end + ONE_HOUR_MILLIS;
            }
            // Growing left: the older items come first and the existing list is appended after
            // them. Both branches can run for one call.
            if (intervalStart > start) {
                tmp = Objects.requireNonNull(getRepository()
                        .queryStoredItems(itemType, start - ONE_HOUR_MILLIS, intervalStart));
                items = appendSecondList(tmp, this.items);
                intervalStart = start - ONE_HOUR_MILLIS;
            }
        }
    }

    /**
     * Anchor for training that reads from the shared cache instead of the repository per query.
     */
    static class TrainAnchorImpl implements Anchor {
        // timestamp of the anchor
        private long timestamp;

        // must match the owner's current train anchor token for queries to be valid
        private long token;

        private BatchCachedRawData rawData;

        TrainAnchorImpl(long timestamp, long token, BatchCachedRawData rawData) {
            Assert.assertTrue(
                    timestamp >= 0,
                    "timestamp should not be negative when generate train anchor");
            this.timestamp = timestamp;
            this.token = token;
            this.rawData = rawData;
        }

        private boolean isAfterWindowStart(Window window, RawItem item) {
            return item.getTimestamp() > window.getStartTimestampAgainst(this.timestamp);
        }

        /**
         * The first query for an item type fetches the range; later ones only widen it when the
         * requested bounds fall outside.
         */
        private CachedInterval getCachedInterval(String itemType, long start,
                                                 long end) {
            CachedInterval cachedItems = CACHED_ITEMS.get(itemType);

            if (cachedItems == null) {
                // If no, create.
                cachedItems = new CachedInterval(itemType, start, end);
                CACHED_ITEMS.put(itemType, cachedItems);
            } else {
                // If yes, update if necessary
                cachedItems.updateIfNecessary(itemType, start, end);
            }
            return cachedItems;
        }

        @Override
        public long getTimestamp() {
            return this.timestamp;
        }

        @Override
        public List<RawItem> query(@NonNull String itemType,
                                   @NonNull Window window) {
            // Rejects anchors from a previous serial or from before a clear, whose cache bounds no
            // longer match.
            if (this.token != this.rawData.trainAnchorToken) {
                throw new IntelligenceRuntimeException(
                        "Token of the train anchor is invalid.");
            }
            // The cache is sized for the window against the earliest and latest anchor of the
            // serial, so one fetch serves all anchors; the slice below is then taken for this
            // anchor alone.
            CachedInterval cachedItems = getCachedInterval(
                    itemType,
                    window.getStartTimestampAgainst(this.rawData.minAnchorTimeStamp),
                    window.getEndTimestampAgainst(this.rawData.maxAnchorTimestamp)
            );
            return cachedItems.getItems(
                    window.getStartTimestampAgainst(this.timestamp),
                    window.getEndTimestampAgainst(this.timestamp)
            );


        }

        @Override
        public Optional<RawItem> queryBeforeNearestItem(String itemType, Window window) {
            CachedInterval cachedItems = getCachedInterval(
                    itemType,
                    window.getStartTimestampAgainst(this.rawData.minAnchorTimeStamp),
                    window.getEndTimestampAgainst(this.rawData.maxAnchorTimestamp)
            );
            // Looks for the last item before the anchor time, then drops it unless its timestamp
            // is strictly after the window start.
            return cachedItems.getBeforeNearestItem(
                    window.getStartTimestampAgainst(this.timestamp),
                    this.timestamp)
                    .filter((item) -> this.isAfterWindowStart(window, item));
        }
    }
}
