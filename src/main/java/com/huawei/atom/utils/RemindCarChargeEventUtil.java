/*
 * Answers two questions from JSON strings passed in by triggers: whether the user charges the car
 * at home, and whether tomorrow's weather is extreme. checkIsChargeInPlace walks
 * CarChargePlace[0].value, and judgeChargeInHome decides from the first home entry's confidence.
 * getWeatherCondition takes the weather array, and findTomorrowWeather classifies the day_index 3
 * entry with judgeWeatherStatus. The listed Gson and number exceptions are caught and mapped to
 * false or to the normal weather code. getValueByKey reads one top-level primitive as a string.
 */
package com.huawei.atom.utils;

import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.huawei.common.util.Logger;
import com.huawei.intelligence.hibrain.decisionflow.kernel.annotation.DecisionflowImportable;
import com.huawei.intelligence.hibrain.decisionflow.util.JsonUtils;

import java.util.Objects;

/**
 * 充电桩事件提醒工具
 */
@DecisionflowImportable
public class RemindCarChargeEventUtil {
    private static final String TAG = "RemindCarChargeEventUtil";
    private static final String PLACE_KEY = "place";
    private static final String CAR_CHARGE_PLACE_KEY = "CarChargePlace";
    private static final String VALUE_KEY = "value";
    private static final String HOME_VALUE = "home";
    private static final String DAY_INDEX_KEY = "day_index";
    private static final String WEATHER_KEY = "weather";
    private static final String CURR_HIGHTEMP_KEY = "curr_hightemp";
    private static final String CURR_LOWTEMP_KEY = "curr_lowtemp";
    /**
     * Weather codes returned by getWeatherCondition: "2" for normal, "0" for extremely cold, "1"
     * for extremely hot.
     */
    private static final String NORMAL_WEATHER = "2";
    private static final String EXTREMELY_COLD_WEATHER = "0";
    private static final String EXTREMELY_HOT_WEATHER = "1";
    /**
     * Minimum confidence for the first home entry to count; the comparison is inclusive.
     */
    private static final double THRESHOLD_CONFIDENCE = 0.8;
    private static final int TOMORROW_INDEX = 3;
    /**
     * Exclusive temperature limits: only a low below -10 or a high above 40 counts as extreme.
     */
    private static final int LOW_TEMP_LIMIT = -10;
    private static final int HIGH_TEMP_LIMIT = 40;
    private static final String CONFIDENCE_KEY = "confidence";

    private RemindCarChargeEventUtil() {
    }

    /**
     * 判断用户是否在家充电
     *
     * @param chargeInPlaceInfo 充电桩地理围栏数据
     * @return 用户是否在家充电的判断结果
     */
    @DecisionflowImportable
    public static boolean checkIsChargeInPlace(String chargeInPlaceInfo) {
        // Blank input means not charging at home.
        if (TextUtils.isEmpty(chargeInPlaceInfo)) {
            Logger.warn(TAG, "chargeInPlaceInfo should not be null");
            return false;
        }
        Logger.debug(TAG, "chargeInPlaceInfo: " + chargeInPlaceInfo);
        try {
            // Expected shape is {"CarChargePlace":[{"value":[{"place":..,"confidence":..}]}]}, and
            // any missing step ends in an empty array. getAsJsonArray on a non-array value throws
            // ClassCastException, which the catch below turns into false.
            JsonArray valueArray = JsonUtils.getJsonObject(chargeInPlaceInfo)
                    .filter(Objects::nonNull)
                    .map(jsonObject -> jsonObject.getAsJsonArray(CAR_CHARGE_PLACE_KEY))
                    .filter(JsonElement::isJsonArray)
                    .map(JsonElement::getAsJsonArray)
                    .filter(jsonArray -> !jsonArray.isEmpty())
                    .map(jsonArray -> jsonArray.get(0))
                    .filter(JsonElement::isJsonObject)
                    .map(JsonElement::getAsJsonObject)
                    .filter(Objects::nonNull)
                    .map(jsonObject -> jsonObject.getAsJsonArray(VALUE_KEY))
                    .orElse(new JsonArray());

            // An empty value list is treated the same as no data.
            if (valueArray.isEmpty()) {
                Logger.warn(TAG, "valueArray is empty");
                return false;
            }
            Logger.debug(TAG, "valueArray: " + valueArray);
            return judgeChargeInHome(valueArray);
        } catch (UnsupportedOperationException | IllegalStateException | ClassCastException
                | NumberFormatException providerException) {
            // Gson access on the wrong element type and unparsable numbers land here and count as
            // not charging at home.
            Logger.warn(TAG, "chargeInPlaceInfo is not valid");
            return false;
        }
    }

    /**
     * 获取底层key对应的值
     *
     * @param caContent trigger传递的数据
     * @param key 对应的key
     * @return 对应key的字符串，未找到返回空
     */
    @DecisionflowImportable
    public static String getValueByKey(String caContent, String key) {
        // Blank content or key gives an empty string, as do a missing key and object, array or
        // null values, since only primitives pass the filter.
        if (TextUtils.isEmpty(caContent) || TextUtils.isEmpty(key)) {
            return "";
        }
        Logger.debug(TAG, "caContent: " + caContent);
        return JsonUtils.getJsonObject(caContent)
                .filter(Objects::nonNull)
                .map(jsonObject -> jsonObject.get(key))
                .filter(JsonElement::isJsonPrimitive)
                .map(JsonElement::getAsString)
                .orElse("");
    }

    private static boolean judgeChargeInHome(JsonArray valueArray) {
        for (int i = 0; i < valueArray.size(); i++) {
            // Non-object and incomplete entries are skipped instead of failing the whole list.
            JsonObject valueObject = valueArray.get(i).isJsonObject() ? valueArray.get(i).getAsJsonObject() : null;
            if (valueObject == null) {
                Logger.warn(TAG, "CarChargePlace value object is null " + i);
                continue;
            }
            if (!valueObject.has(PLACE_KEY) || !valueObject.has(CONFIDENCE_KEY)) {
                Logger.warn(TAG, "CarChargePlace value object not has place or confidence " + i);
                continue;
            }
            // getAsString on a non-primitive place throws, and the caller's catch turns that into
            // false.
            String place = valueObject.get(PLACE_KEY).getAsString();
            // 以第一个home条目的置信度为准
            if (place.equals(HOME_VALUE)) {
                // For example, a confidence of 0.8 gives true and 0.79 gives false. With no home
                // entry at all, the loop ends and the result is false.
                return valueObject.get(CONFIDENCE_KEY).getAsDouble() >= THRESHOLD_CONFIDENCE;
            }
        }
        return false;
    }

    private static String findTomorrowWeather(JsonArray weatherArray) {
        Logger.debug(TAG, "weatherArray: " + weatherArray.toString());
        for (int i = 0; i < weatherArray.size(); i++) {
            JsonObject weatherObject = weatherArray.get(i).isJsonObject() ? weatherArray.get(i).getAsJsonObject() :
                    null;
            if (weatherObject == null) {
                Logger.warn(TAG, "weatherObject is null " + i);
                continue;
            }
            if (!weatherObject.has(DAY_INDEX_KEY)) {
                Logger.warn(TAG, "weatherObject not has day_index " + i);
                continue;
            }
            // Only an entry with day_index 3 is classified, and the first such entry wins; if none
            // matches, the normal code is returned.
            int dayIndex = weatherObject.get(DAY_INDEX_KEY).getAsInt();
            if (dayIndex == TOMORROW_INDEX) {
                return judgeWeatherStatus(weatherObject);
            }
        }
        return NORMAL_WEATHER;
    }

    /**
     * 获取底层ContentJson里的天气状态
     *
     * @param weatherContentJson trigger传递的数据
     * @return 天气状态
     */
    @DecisionflowImportable
    public static String getWeatherCondition(String weatherContentJson) {
        if (TextUtils.isEmpty(weatherContentJson)) {
            Logger.warn(TAG, "weatherContentJson is empty");
            return NORMAL_WEATHER;
        }
        Logger.debug(TAG, "weatherContentJson: " + weatherContentJson);
        try {
            // A missing weather key gives an empty array and the normal code; a weather value that
            // is not an array throws ClassCastException, which is caught below.
            JsonArray weatherArray = JsonUtils.getJsonObject(weatherContentJson)
                    .filter(Objects::nonNull)
                    .map(jsonObject -> jsonObject.getAsJsonArray(WEATHER_KEY))
                    .orElse(new JsonArray());
            if (weatherArray.isEmpty()) {
                Logger.warn(TAG, "weatherArray is empty");
                return NORMAL_WEATHER;
            }
            return findTomorrowWeather(weatherArray);
        } catch (UnsupportedOperationException | IllegalStateException | ClassCastException
                | NumberFormatException providerException) {
            Logger.warn(TAG, "weatherContentJson is not valid");
            return NORMAL_WEATHER;
        }
    }

    private static String judgeWeatherStatus(JsonObject weatherObject) {
        // Heat is checked first, so an entry with a high above 40 and a low below -10 reports hot.
        // The limits are exclusive: a high of 40 and a low of -10 both give normal, while a high
        // of 41 gives hot.
        if (weatherObject.has(CURR_HIGHTEMP_KEY) && weatherObject.get(CURR_HIGHTEMP_KEY).getAsInt() > HIGH_TEMP_LIMIT) {
            return EXTREMELY_HOT_WEATHER;
        }
        if (weatherObject.has(CURR_LOWTEMP_KEY) && weatherObject.get(CURR_LOWTEMP_KEY).getAsInt() < LOW_TEMP_LIMIT) {
            return EXTREMELY_COLD_WEATHER;
        }
        return NORMAL_WEATHER;
    }
}
