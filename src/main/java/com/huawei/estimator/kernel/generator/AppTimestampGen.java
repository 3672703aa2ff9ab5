/*
 * Produces sampling timestamps for one segment. instantiate reads the minimum gap and the item
 * type from JSON. generate then walks the segment's items of that type and keeps a timestamp only
 * when it is more than the gap past the previously kept one. instantiate must run before generate,
 * because generate reads both fields it sets.
 */
package com.huawei.estimator.kernel.generator;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.huawei.estimator.kernel.data.RawData;
import com.huawei.estimator.kernel.data.RawItem;
import com.huawei.estimator.util.StringUtil;
import com.huawei.intelligence.utils.exception.IntelligenceRuntimeException;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.TimeUnit;

import lombok.NonNull;

/**
 * Serial timestamp generator on App [N minute]
 *
 */
public class AppTimestampGen implements TimestampSerialGenerator {
    private static final String GENERATE_FEATURES = "features_keys";
    private static final String DEFAULT_FEATURE = "ConjunctionRawItem_service_usage_info;";
    private static final long serialVersionUID = 1L;
    private static final String SAMPLE_INTERVAL_IN_MILLIS = "sampleIntervalInMillis";
    /**
     * Used when sampleIntervalInMillis is missing, JSON null or not a primitive.
     */
    private static final long DEFAULT_TEN_MINUTES_INTERVAL_IN_MILLIS =
            TimeUnit.MINUTES.toMillis(10);
    /**
     * Floor applied after parsing, with a value of five minutes, so a configured 60000 becomes
     * 300000.
     */
    private static final long MINIMUM_THREE_MINUTES_INTERVAL_IN_MILLIS =
            TimeUnit.MINUTES.toMillis(5);

    /**
     * target keys in segment
     */
    private String itemType;

    /**
     * duration between the two anchors
     */
    private long sampleIntervalInMillis;

    /**
     * Using the input args to instantiate the class
     *
     * @param args JsonObject with the sampleIntervalInMillis and features_keys keys
     */
    @Override
    public void instantiate(@NonNull JsonObject args) {
        this.sampleIntervalInMillis = Optional.of(args)
                .map(j -> j.get(SAMPLE_INTERVAL_IN_MILLIS))
                .filter(JsonElement::isJsonPrimitive)
                .map(JsonElement::getAsLong)
                .orElse(DEFAULT_TEN_MINUTES_INTERVAL_IN_MILLIS);
        this.sampleIntervalInMillis = Math.max(this.sampleIntervalInMillis,
                MINIMUM_THREE_MINUTES_INTERVAL_IN_MILLIS);
        // A configured features_keys value is joined after the ConjunctionRawItem prefix;
        // otherwise the default service-usage item type is queried.
        this.itemType = Optional.of(args)
                .map(j -> j.get(GENERATE_FEATURES))
                .filter(JsonElement::isJsonPrimitive)
                .map(JsonElement::getAsString)
                .map(s -> StringUtil.concatStrings("ConjunctionRawItem", s))
                .orElse(DEFAULT_FEATURE);
    }

    /**
     * generate the timestamp based on the input data
     *
     * @param segment data input
     * @return a list of timestamps
     */
    @Override
    public List<Long> generate(@NonNull RawData.Segment segment) throws IntelligenceRuntimeException {
        List<RawItem> items = segment.query(itemType);
        List<Long> res = new ArrayList<>();
        // Starting at minus the gap means the first item with a timestamp above zero is kept.
        // Example with a 600000 gap and items at 1000, 300000, 700000 and 1300000: 1000 and 700000
        // are kept. 1300000 is exactly 600000 past 700000, and the strict comparison drops it.
        long lastTime = -sampleIntervalInMillis;

        for (RawItem item : items) {
            long nowTime = item.getTimestamp();
            // Gaps are measured from the last kept timestamp, in the order the query returns
            // items, not from the previous item.
            if ((nowTime - lastTime) > sampleIntervalInMillis) {
                lastTime = nowTime;
                res.add(lastTime);
            }
        }

        return res;
    }
}
