/*
 * Reorders candidate devices by where the user is and the time of day. sort first decides between
 * home and company from two cached location queries, then converts the scene through
 * HiPlay.convertScene and loads favorite-device data. getFavoriteDevices walks that data from the
 * scene to the current period of the day and then to the location, yielding scored devices.
 * getFavoriteDeviceIds requires the top score to exceed 0.7, drops devices scoring 0.25 or less,
 * and orders the rest by descending score; SortUtils.sortByReference then uses them as the
 * reference order. If any step finds nothing, the list is left untouched.
 */
package com.huawei.agent.sort;

import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.huawei.agent.HiPlay;
import com.huawei.agent.sort.data.HiPlayFavoriteBean;
import com.huawei.agent.sort.data.HiPlayFavoriteDeviceBean;
import com.huawei.agent.sort.data.HiPlayFavoriteDeviceInfo;
import com.huawei.agent.sort.data.SpecificLocationBean;
import com.huawei.agent.sort.data.SpecificPeriodBean;
import com.huawei.agent.util.SortUtils;
import com.huawei.atom.loader.DataLoader;
import com.huawei.common.util.CommonUtil;
import com.huawei.common.util.JsonUtils;
import com.huawei.common.util.Logger;
import com.huawei.profile.data.DeviceInfo;

import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

public class TimeLocation implements Sorter<DeviceInfo> {
    private static final String TAG = "TimeLocation";

    // favorite devices must score above this value
    private static final double MIN_FAVORITE_CONFIDENCE = 0.25;

    /**
     * isInPeriod reads these hour ranges as (start, end] in minutes of the day. periodOf tests
     * them in this order and falls back to evening.
     */
    private static final String PERIOD_NIGHT = "0-2";
    private static final String PERIOD_MORNING = "2-10";
    private static final String PERIOD_AFTERNOON = "10-18";
    private static final String PERIOD_EVENING = "18-24";
    private static final String RANGE_SEPARATOR = "-";

    // If the device score of UP is less than this value, the sort will not work
    private static final double MIN_CONFIDENCE = 0.7;

    private static final String LOCATION_HOME = "home";
    private static final String LOCATION_COMPANY = "company";

    // millisecond of one day
    private static final long ONE_DAY_MILLIS = TimeUnit.DAYS.toMillis(1);

    // get UP information
    private List<HiPlayFavoriteDeviceInfo> getFavoriteDevices(String scene, String location) {
        // Only the two locations that detectLocation can return are accepted; an empty scene also
        // yields nothing.
        if (TextUtils.isEmpty(scene) || (!LOCATION_COMPANY.equals(location) && !LOCATION_HOME.equals(location))) {
            Logger.info(TAG, "location must be company or home");
            return Collections.emptyList();
        }
        String json = DataLoader.getCacheData("Up.HiPlayFavoriteDevice", buildQueryParams());
        if (TextUtils.isEmpty(json)) {
            Logger.info(TAG, "getHiPlayFavoriteDevice from up is empty");
            return Collections.emptyList();
        }
        Optional<HiPlayFavoriteDeviceBean> beanOptional = JsonUtils.jsonToBean(
                json, HiPlayFavoriteDeviceBean.class);
        if (!beanOptional.isPresent()) {
            Logger.info(TAG, "up json parse error");
            return Collections.emptyList();
        }
        // The converted scene is the key passed to findByDeviceId.
        Optional<HiPlayFavoriteBean> favoriteBean = beanOptional.get().findByDeviceId(scene);
        if (!favoriteBean.isPresent()) {
            Logger.info(TAG, "there is no favoriteBean for business %s", scene);
            return Collections.emptyList();
        }
        // The period comes from the wall clock at call time, so the same data can give different
        // lists at different hours.
        String period = periodOf(System.currentTimeMillis());
        Optional<SpecificPeriodBean> specificPeriodBean = favoriteBean.get().getSpecificPeriod(period);
        if (!specificPeriodBean.isPresent()) {
            Logger.info(TAG, "there is no specificPeriod for period %s", period);
            return Collections.emptyList();
        }
        Optional<SpecificLocationBean> specificLocationBean = specificPeriodBean.get().getSpecificLocation(location);
        if (specificLocationBean.isPresent()) {
            return specificLocationBean.get().getLocations();
        }
        Logger.info(TAG, "there is no device for location %s", location);
        return Collections.emptyList();
    }

    // filter UP data
    private List<String> getFavoriteDeviceIds(String scene, String location) {
        List<HiPlayFavoriteDeviceInfo> favoriteDeviceInfoList = getFavoriteDevices(scene, location);
        if (favoriteDeviceInfoList.isEmpty()) {
            return Collections.emptyList();
        }
        if (!isConfidenceValid(favoriteDeviceInfoList)) {
            Logger.info(TAG, "UP hiPlay favorite label is not valid for sort");
            return Collections.emptyList();
        }

        // Example: scores 0.9, 0.2 and 0.5 pass the top-score check. 0.2 is dropped, and the ids
        // come out in the order 0.9, then 0.5.
        return favoriteDeviceInfoList.stream()
                .filter(h -> h.getScore() > MIN_FAVORITE_CONFIDENCE)
                .sorted((h1, h2) -> Double.compare(h2.getScore(), h1.getScore()))
                .map(HiPlayFavoriteDeviceInfo::getDeviceId)
                .collect(Collectors.toList());
    }

    // location confirmation
    private Optional<String> detectLocation() {
        Map<String, Object> params = new HashMap<>();
        // The same mode and radius parameters are sent to both location queries.
        params.put("mode", 1);
        params.put("radius", 500.0);
        // Home is checked first, so if both queries report "in", home wins. Any other state, or
        // data that cannot be parsed, gives no location, and sort stops.
        if ("in".equals(parseState(DataLoader.getData("Ca.100000056", params)))) {
            return Optional.of(LOCATION_HOME);
        }
        if ("in".equals(parseState(DataLoader.getData("Ca.100000057", params)))) {
            return Optional.of(LOCATION_COMPANY);
        }
        return Optional.empty();
    }

    private long minuteOfDay(long currentTimeMillis) {
        Calendar instance = Calendar.getInstance();
        instance.setTimeInMillis(currentTimeMillis);
        // HOUR_OF_DAY runs from 0 to 23 in the default time zone; 14:30 gives 14*60+30 = 870
        // minutes.
        long hour = instance.get(Calendar.HOUR_OF_DAY);
        long minute = instance.get(Calendar.MINUTE);
        return TimeUnit.HOURS.toMinutes(hour) + minute;
    }

    private String parseState(String data) {
        // Returns the "state" field as a string. The result is empty when getJsonObject yields
        // nothing, when the field is absent, or when it is JSON null.
        return JsonUtils.getJsonObject(data)
                .map(jsonObject -> jsonObject.get("state"))
                .filter(jsonElement -> !jsonElement.isJsonNull())
                .map(JsonElement::getAsString)
                .orElse("");
    }

    private String buildQueryParams() {
        JsonObject condition = new JsonObject();
        condition.addProperty("timeInterval", ONE_DAY_MILLIS);
        return condition.toString();
    }

    private String periodOf(long timeMillis) {
        if (isInPeriod(timeMillis, PERIOD_NIGHT)) {
            return PERIOD_NIGHT;
        }
        if (isInPeriod(timeMillis, PERIOD_MORNING)) {
            return PERIOD_MORNING;
        }
        if (isInPeriod(timeMillis, PERIOD_AFTERNOON)) {
            return PERIOD_AFTERNOON;
        }
        return PERIOD_EVENING;
    }

    // current time against Up data
    private boolean isInPeriod(long timeMillis, String range) {
        String[] split = range.split(RANGE_SEPARATOR);
        // Each bound is converted from hours to minutes, with 0 passed to CommonUtil.getInteger as
        // the default.
        long left = TimeUnit.HOURS.toMinutes(CommonUtil.getInteger(split[0], 0));
        long right = TimeUnit.HOURS.toMinutes(CommonUtil.getInteger(split[1], 0));
        long value = minuteOfDay(timeMillis);
        // For "10-18" the range is minutes 601 to 1080. 870 (14:30) lies inside it, while 600
        // (10:00 exactly) belongs to the morning range.
        return value > left && value <= right;
    }

    // check if location confidence is valid
    private boolean isConfidenceValid(List<HiPlayFavoriteDeviceInfo> favoriteDeviceInfoList) {
        // get() is reached only with a non-empty list, because getFavoriteDeviceIds returns early
        // when the list is empty.
        double maxConfidence = favoriteDeviceInfoList.stream()
                .max(Comparator.comparingDouble(HiPlayFavoriteDeviceInfo::getScore))
                .map(HiPlayFavoriteDeviceInfo::getScore)
                .get();
        Logger.info(TAG, "now the max confidence for here is %s", String.valueOf(maxConfidence));
        // The test is strict, so a top score of exactly 0.7 is rejected.
        return maxConfidence > MIN_CONFIDENCE;
    }

    @Override
    public void sort(String scene, List<DeviceInfo> deviceInfoList) {
        Optional<String> location = detectLocation();
        if (!location.isPresent()) {
            return;
        }
        String convertScene = HiPlay.convertScene(scene);
        Logger.debug(TAG, "current scene %s", convertScene);
        List<String> favoriteDeviceIds = getFavoriteDeviceIds(convertScene, location.get());
        if (favoriteDeviceIds.isEmpty()) {
            Logger.debug(TAG, "there is no valid favorite device");
            return;
        }
        Logger.info(TAG, "hiPlay favorite device list is %s",
            favoriteDeviceIds.stream().map(CommonUtil::anonymous).collect(Collectors.toList()));
        SortUtils.sortByReference(deviceInfoList, favoriteDeviceIds);
    }
}
