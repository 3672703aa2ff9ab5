/*
 * Turns the nearest ShortMemoryFeatureItem before an anchor into one-hot features: wifi, bluetooth
 * and power states, location semantics, brand category, time-of-day and weekday buckets, scenes,
 * and configured pairwise crosses. instantiate parses the window, the item type, the enabled
 * feature keys split out of that item type, and the cross groups; a state or scene feature is
 * emitted only when its key is enabled. While a vector is built, enabled state values are stored
 * in crossCache so the cross step can pair them afterwards. If no matching item exists, a fixed
 * vector of unknown and invalid tags is returned. These keys do not use the configured prefix.
 */
package com.huawei.estimator.kernel.generator.featuregenerators;

import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.huawei.estimator.kernel.data.RawData;
import com.huawei.estimator.kernel.data.RawItem;
import com.huawei.estimator.kernel.generator.rawitems.ShortMemoryFeatureItem;
import com.huawei.estimator.util.SparseVector;
import com.huawei.estimator.util.Vector;
import com.huawei.intelligence.utils.exception.IntelligenceRuntimeException;
import com.huawei.intelligence.utils.log.Logger;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TimeZone;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import lombok.NonNull;

/**
 * ShortMemory feature generator.
 */
public class ShortMemoryFeatureGen extends AbstractFeatureGenerator<Serializable> {
    public static final String BEFORE_ANCHOR_IN_MILLIS = "beforeAnchorInMillis";
    public static final String CROSS_GROUPS = "cross_groups";
    public static final String GENERATE_FEATURES = "features_keys";
    private static final String WIFI_SWITCH = "wifi_switch";
    private static final String BT_SWITCH = "bt_switch";
    private static final String WIFI_CONNECT = "wifi_connect_status";
    private static final String BT_CONNECT = "bt_connect_status";
    private static final String POWER_STATUS = "power_status";
    private static final String LOCATION_SEMANTICS = "location_semantics";
    private static final String BRAND_CATEGORY = "brand_category";
    private static final String CURRENT_POI = "current_poi";
    private static final String SCENES = "scenes";

    private static final String WIFI_PREFIX = "wifi";
    private static final String BT_PREFIX = "bt";
    private static final String POWER_PREFIX = "power";

    private static final String TIME_PREFIX = "time";
    private static final String TIME_PERIOD = "timePeriod_";
    private static final String WEEK = "week_";
    private static final String DEFAULT_FEATURE =
            "ConjunctionRawItem_using_app;wifi_switch,bt_switch," +
                    "wifi_connect_status,bt_connect_status,power_status";
    private static final String SEGMENT_EXPRESS = ",|;";
    private static final String PREFIX = "ConjunctionRawItem_";
    private static final String SCENE_PREFIX = "scene";
    private static final String STATE_UNKNOWN_SUFFIX = "unknownState";
    private static final String TIME_INVALID = "invalid";
    private static final String CROSS_FEATURE_PREFIX = "cross";
    private static final String CROSS_GROUP_SEGMENT = "\\|";
    private static final String CROSS_GROUP_OP = "#";
    private static final String CONCATENATION = "_";
    private static final String TAG = "ShortMemoryFeatureGen";
    private static final long serialVersionUID = 1L;
    /**
     * The default look-back is 30 minutes, which is 1,800,000 ms.
     */
    private static final long DEFAULT_BEFORE_TIME_IN_MILLIS = TimeUnit.MINUTES.toMillis(30);
    private static final long HOUR_IN_MILLIS = TimeUnit.HOURS.toMillis(1);
    private static final long DAY_IN_MILLIS = TimeUnit.DAYS.toMillis(1);
    private static final int WEEK_DAY_NUM = 7;

    private RawData.Window validWindow;
    private String itemType;
    private List<String> featureKeys;
    /**
     * This field is not serialized; readObject recomputes it from the current default time zone.
     */
    private transient long timeZoneBiasInMillis;
    /**
     * Each entry names two feature keys joined by "#", for example "wifi_switch#bt_switch".
     */
    private List<String> crossGroups;
    /**
     * Maps each enabled state feature key to the value read from the current item. It is cleared
     * at the start of each vector build.
     */
    private Map<String, String> crossCache;

    public ShortMemoryFeatureGen() {
        initTimeBiasByCurrentTimeZone();
    }

    @Override
    public CompletableFuture<Vector<Serializable>> generateForPredict(RawData.Anchor source)
            throws IntelligenceRuntimeException {
        return getVectorFuture(() -> generateVectorForNearestItem(source));
    }

    @Override
    public List<Vector<Serializable>> generateForTrain(List<RawData.Anchor> source) throws
            IntelligenceRuntimeException {
        List<Vector<Serializable>> sampleVectors = new ArrayList<>();
        for (RawData.Anchor anchor : source) {
            // When no item is found, null is passed on and generateVectorBy returns the default
            // vector.
            RawItem conjunctionItem = anchor.queryBeforeNearestItem(itemType, validWindow).orElse(null);
            sampleVectors.add(generateVectorBy(conjunctionItem));
        }
        return sampleVectors;
    }

    @Override
    public void instantiate(@NonNull JsonObject args) {
        super.instantiate(args);
        // A missing or non-primitive value yields a window of 30 minutes before the anchor and 0
        // after it.
        validWindow = Optional.of(args).map(instance -> instance.get(BEFORE_ANCHOR_IN_MILLIS))
                .filter(JsonElement::isJsonPrimitive).map(JsonElement::getAsLong)
                .map((before) -> new RawData.Window(before, 0L))
                .orElse(new RawData.Window(DEFAULT_BEFORE_TIME_IN_MILLIS, 0L));
        itemType = Optional.of(args).map(instance -> instance.get(GENERATE_FEATURES)).filter(JsonElement::isJsonPrimitive)
                .map(JsonElement::getAsString).map(this::conjunctionItemKey)
                .orElse(DEFAULT_FEATURE);
        // Groups are split on "|": "wifi_switch#bt_switch|power_status#wifi_connect_status" gives
        // two groups. An absent value gives an empty list.
        crossGroups = Optional.of(args).map(instance -> instance.get(CROSS_GROUPS))
                .filter(JsonElement::isJsonPrimitive).map(JsonElement::getAsString)
                .map(text -> new ArrayList<>(Arrays.asList(text.split(CROSS_GROUP_SEGMENT))))
                .orElse(new ArrayList<>(0));
        // Removes empty pieces produced by leading, trailing or doubled "|".
        crossGroups.removeIf(TextUtils::isEmpty);
        // Relies on itemType starting with "ConjunctionRawItem_", which holds for both the default
        // and conjunctionItemKey output. Splitting on "," or ";" turns
        // "ConjunctionRawItem_using_app;wifi_switch" into ["using_app", "wifi_switch"].
        String featuresValue = itemType.substring(PREFIX.length());
        featureKeys = Arrays.asList(featuresValue.split(SEGMENT_EXPRESS));
        crossCache = new HashMap<>();
    }

    private Vector<Serializable> generateVectorForNearestItem(RawData.Anchor anchor) {
        RawItem nearestItem = anchor.queryBeforeNearestItem(itemType, validWindow).orElse(null);
        return generateVectorBy(nearestItem);
    }

    private String conjunctionItemKey(String features) {
        return concatStrings("ConjunctionRawItem", features);
    }

    /**
     * instanceof is false for null, so a missing item and an item of another type both produce the
     * default vector.
     */
    private synchronized Vector<Serializable> generateVectorBy(RawItem conjunctionItem) {
        ShortMemoryFeatureItem shortMemoryFeatureItem = null;
        if (conjunctionItem instanceof ShortMemoryFeatureItem) {
            shortMemoryFeatureItem = (ShortMemoryFeatureItem) conjunctionItem;
        }
        if (shortMemoryFeatureItem == null) {
            Logger.debug(TAG, "conjunctionItem is null");
            return getDefaultVector();
        }
        // crossCache is instance state shared across calls, so this method is synchronized to keep
        // concurrent calls on the pool from interleaving their cross features.
        crossCache.clear();
        SparseVector<Serializable> vector = new SparseVector<>();
        setSingleFeatureVectorIfContains(WIFI_SWITCH, WIFI_PREFIX, vector, shortMemoryFeatureItem.getWifiStatus());
        setSingleFeatureVectorIfContains(BT_SWITCH, BT_PREFIX, vector, shortMemoryFeatureItem.getBtStatus());
        setSingleFeatureVectorIfContains(WIFI_CONNECT, WIFI_PREFIX, vector, shortMemoryFeatureItem.getWifiConnect());
        setSingleFeatureVectorIfContains(BT_CONNECT, BT_PREFIX, vector,
                shortMemoryFeatureItem.getBtConnect());
        setSingleFeatureVectorIfContains(POWER_STATUS, POWER_PREFIX, vector,
                shortMemoryFeatureItem.getPowerStatus());
        setSingleFeatureVectorIfContains(LOCATION_SEMANTICS, LOCATION_SEMANTICS, vector,
                shortMemoryFeatureItem.getLocationSemantics());
        // This feature is enabled by the "current_poi" key but written under the "brand_category"
        // prefix, and its value is cached under "current_poi" for crosses.
        setSingleFeatureVectorIfContains(CURRENT_POI, BRAND_CATEGORY, vector,
                shortMemoryFeatureItem.getBrandCategory());
        // Time features are written for every found item, whatever keys are enabled.
        setTimestampVectorBy(TIME_PREFIX, vector, shortMemoryFeatureItem.getTimestamp());
        setScenesVectorBy(SCENES, vector, shortMemoryFeatureItem.getScenes());
        // Must run after the single features, because crosses read only the values this call has
        // just put in crossCache.
        setCrossVectorsBy(vector);
        return vector;
    }

    /**
     * Contains exactly five keys, such as "wifi_unknownState" and "time_timePeriod_invalid", with
     * no scene or cross features.
     */
    private SparseVector<Serializable> getDefaultVector() {
        SparseVector<Serializable> vector = new SparseVector<>();
        vector.setValue(WIFI_PREFIX + CONCATENATION + STATE_UNKNOWN_SUFFIX, ONE_HOT_FEATURE_VALUE);
        vector.setValue(BT_PREFIX + CONCATENATION + STATE_UNKNOWN_SUFFIX, ONE_HOT_FEATURE_VALUE);
        vector.setValue(POWER_PREFIX + CONCATENATION + STATE_UNKNOWN_SUFFIX, ONE_HOT_FEATURE_VALUE);
        vector.setValue(TIME_PREFIX + CONCATENATION + TIME_PERIOD + TIME_INVALID, ONE_HOT_FEATURE_VALUE);
        vector.setValue(TIME_PREFIX + CONCATENATION + WEEK + TIME_INVALID, ONE_HOT_FEATURE_VALUE);
        return vector;
    }

    private String getTimeIntervalTag(long timestamp) {
        if (timestamp < 0) {
            return TIME_PERIOD + TIME_INVALID;
        }
        // For example, with a UTC+8 offset of 28,800,000 ms, the offset is added here and the
        // hour of day is taken modulo 24. Hour ranges: [0,6) midnight, [6,11) morning, [11,14)
        // noon, [14,16) afternoon, [16,22) evening, [22,24) night.
        long timestampInHours = (timestamp + timeZoneBiasInMillis) / HOUR_IN_MILLIS;
        // A timestamp at 20:30 local time gives hours 20, which is "evening". If the sum with the
        // offset is negative, the remainder is negative and falls into the first branch.
        long hours = timestampInHours % 24;
        if (hours < 6) {
            return TIME_PERIOD + "midnight";
        } else if (hours < 11) {
            return TIME_PERIOD + "morning";
        } else if (hours < 14) {
            return TIME_PERIOD + "noon";
        } else if (hours < 16) {
            return TIME_PERIOD + "afternoon";
        } else if (hours < 22) {
            return TIME_PERIOD + "evening";
        } else {
            return TIME_PERIOD + "night";
        }
    }

    private String getWeekDayTag(long timestamp) {
        if (timestamp < 0) {
            return WEEK + TIME_INVALID;
        }
        // Epoch day 0 (1970-01-01) was a Thursday; the tag numbers Monday as 1.
        long day = (timestamp + timeZoneBiasInMillis) / DAY_IN_MILLIS;
        // Day 0 gives (0+3)%7+1 = 4, so "week_4" (Thursday). Day 4 gives 7%7+1 = 1, which is
        // Monday.
        return WEEK + ((day + 3) % WEEK_DAY_NUM + 1);
    }

    private void initTimeBiasByCurrentTimeZone() {
        // The raw offset ignores daylight saving, and it is fixed when the object is constructed
        // or deserialized.
        timeZoneBiasInMillis = TimeZone.getDefault().getRawOffset();
    }

    private void setCrossVectorFromGroup(SparseVector<Serializable> vector, String group) {
        if (TextUtils.isEmpty(group)) {
            return;
        }
        // A group that does not split into exactly two keys, such as "a#b#c" or "a", is ignored.
        String[] keys = group.split(CROSS_GROUP_OP);
        if (keys.length != 2) {
            return;
        }
        setCrossVectorBy(vector, keys[0], keys[1]);
    }

    /**
     * Restores the transient time-zone offset, which default deserialization would leave at 0.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        initTimeBiasByCurrentTimeZone();
    }

    private void setCrossVectorBy(SparseVector<Serializable> vector, String featureKey1, String featureKey2) {
        // A cross is emitted only when both keys were enabled for this item. It uses their values,
        // not the key names: wifi "on" and an empty bt value give "cross_on_unknownState".
        if (!crossCache.containsKey(featureKey1) || !crossCache.containsKey(featureKey2)) {
            return;
        }
        String feat1 = crossCache.get(featureKey1);
        String feat2 = crossCache.get(featureKey2);
        if (TextUtils.isEmpty(feat1)) {
            feat1 = STATE_UNKNOWN_SUFFIX;
        }
        if (TextUtils.isEmpty(feat2)) {
            feat2 = STATE_UNKNOWN_SUFFIX;
        }
        vector.setValue(CROSS_FEATURE_PREFIX + CONCATENATION + feat1 + CONCATENATION + feat2,
                ONE_HOT_FEATURE_VALUE);
    }

    private void setCrossVectorsBy(SparseVector<Serializable> vector) {
        crossGroups.forEach(group -> setCrossVectorFromGroup(vector, group));
    }

    private void setScenesVectorBy(String featureKey, SparseVector<Serializable> vector, List<String> scenes) {
        if (!featureKeys.contains(featureKey)) {
            return;
        }
        // Each scene adds its own key, for example "scene_home". An empty or null scene name
        // becomes "scene_unknownState".
        for (String scene : scenes) {
            setSysFeatureVectorBy(SCENE_PREFIX, vector, scene);
        }
    }

    private void setSingleFeatureVectorIfContains(String featureKey, String featureOperator,
                                                  SparseVector<Serializable> vector,
                                                  String feature) {
        if (featureKeys.contains(featureKey)) {
            setSysFeatureVectorBy(featureOperator, vector, feature);
            // The raw value is cached even when empty or null; setCrossVectorBy maps such values
            // to "unknownState".
            crossCache.put(featureKey, feature);
        }
    }

    private void setSysFeatureVectorBy(String featureKey, SparseVector<Serializable> vector, String feature) {
        // Prefix "wifi" with value "on" gives "wifi_on", while a null or empty value gives
        // "wifi_unknownState".
        if (TextUtils.isEmpty(feature)) {
            vector.setValue(featureKey + CONCATENATION + STATE_UNKNOWN_SUFFIX, ONE_HOT_FEATURE_VALUE);
            return;
        }
        vector.setValue(featureKey + CONCATENATION + feature, ONE_HOT_FEATURE_VALUE);
    }

    private void setTimestampVectorBy(String featureKey, SparseVector<Serializable> vector, long timestamp) {
        String timeTag = getTimeIntervalTag(timestamp);
        String weekTag = getWeekDayTag(timestamp);
        // This produces keys like "time_timePeriod_evening" and "time_week_4".
        vector.setValue(featureKey + CONCATENATION + timeTag, ONE_HOT_FEATURE_VALUE);
        vector.setValue(featureKey + CONCATENATION + weekTag, ONE_HOT_FEATURE_VALUE);
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
    }
}
