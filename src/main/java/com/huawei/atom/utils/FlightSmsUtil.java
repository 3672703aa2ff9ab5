/*
 * Helpers the decision flow calls to turn flight data parsed from SMS into reminder decisions. The
 * FlightRemindHour thresholds of 24, 5, 2 and 1 hours drive three bucketing methods, which map
 * hours until departure to a moving-line sub-rule id, a reminder hour and a report stage. The
 * remaining methods parse JSON into FlightDetail lists or FlightInfo sets, build a snapshot query
 * parameter from a flight set, pick the flight with the earliest estimated departure, and check an
 * SMS id and departure date. Empty input yields an empty collection, "[]", an empty Optional or
 * false rather than null.
 */
package com.huawei.atom.utils;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.huawei.agent.freqcontrol.TimeUtil;
import com.huawei.atom.actions.bean.FlightDetail;
import com.huawei.atom.actions.bean.FlightInfo;
import com.huawei.common.util.Logger;
import com.huawei.intelligence.hibrain.decisionflow.kernel.annotation.DecisionflowImportable;
import com.huawei.intelligence.hibrain.decisionflow.util.JsonUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;

/**
 * Flight sms parsing card utility class
 *
 */
@DecisionflowImportable
public class FlightSmsUtil {
    private static final String TAG = "FlightSmsUtil";

    /**
     * Constant for the parameter length of FlightInfo
     */
    public static final int FLIGHT_INFO_PARAMS_LENGTH = 2;

    /**
     * Constant for underline
     */
    public static final String UNDERLINE = "_";

    private FlightSmsUtil() {
    }

    /**
     * Each constant pairs an hour threshold, which the bucketing methods compare with >=, with the
     * sub-rule id string that getMovingLineSubRuleId returns.
     */
    public enum FlightRemindHour {
        /**
         * 24H
         */
        TWENTY_FOUR_HOUR(24, "1689040533000001"),

        /**
         * 5H
         */
        FIVE_HOUR(5, "1689040533000002"),

        /**
         * 2H
         */
        TWO_HOUR(2, "1689040533000003"),

        /**
         * 1H
         */
        ONE_HOUR(1, "1689040533000004");

        private int value;
        private String moveLineSubRuleId;

        FlightRemindHour(int hour, String subRuleId) {
            this.value = hour;
            this.moveLineSubRuleId = subRuleId;
        }

        /**
         * 获取moveLine子规则id
         *
         * @return moveLine子规则id
         */
        public String getMoveLineSubRuleId() {
            return moveLineSubRuleId;
        }

        /**
         * 获取航班提醒小时数
         *
         * @return 小时数
         */
        public int getValue() {
            return value;
        }
    }

    /**
     * get moveLine action subRuleId
     *
     * @param hoursDiff Estimated departure from flight a few hours from now
     * @return String
     */
    @DecisionflowImportable
    public static String getMovingLineSubRuleId(int hoursDiff) {
        // Each band returns the id of the next larger threshold. 24 hours or more gives an empty
        // string, 5 to 23 gives TWENTY_FOUR_HOUR's id, 2 to 4 gives FIVE_HOUR's, exactly 1 gives
        // TWO_HOUR's, and 0 or any negative value gives ONE_HOUR's. For example, hoursDiff 3 fails
        // the 24 and 5 checks, passes the 2 check, and returns FIVE_HOUR's id.
        String moveLineSubRuleId = "";
        if (hoursDiff >= FlightRemindHour.TWENTY_FOUR_HOUR.getValue()) {
            moveLineSubRuleId = "";
        } else if (hoursDiff >= FlightRemindHour.FIVE_HOUR.getValue()) {
            moveLineSubRuleId = FlightRemindHour.TWENTY_FOUR_HOUR.getMoveLineSubRuleId();
        } else if (hoursDiff >= FlightRemindHour.TWO_HOUR.getValue()) {
            moveLineSubRuleId = FlightRemindHour.FIVE_HOUR.getMoveLineSubRuleId();
        } else if (hoursDiff >= FlightRemindHour.ONE_HOUR.getValue()) {
            moveLineSubRuleId = FlightRemindHour.TWO_HOUR.getMoveLineSubRuleId();
        } else {
            moveLineSubRuleId = FlightRemindHour.ONE_HOUR.getMoveLineSubRuleId();
        }

        return moveLineSubRuleId;
    }

    /**
     * 从FlightInfo集合中获取最近升起飞的航班
     *
     * @param flightInfos FlightInfo集合
     * @param flightInfo Current flight information
     * @return 最近升起飞的航班
     */
    @DecisionflowImportable
    public static Optional<FlightInfo> getNextDepartureFlight(Set<FlightInfo> flightInfos, FlightInfo flightInfo) {
        // A null or empty set returns an empty Optional before any stream work.
        if (flightInfos == null || flightInfos.isEmpty()) {
            return Optional.empty();
        }

        Set<FlightInfo> notUpDepartureFlights = flightInfos;
        if (flightInfo != null) {
            notUpDepartureFlights = flightInfos.stream().filter(f -> !flightInfos.contains(f)).collect(Collectors.toSet());
        }

        // Picks the flight with the smallest estimated departure time; an empty set here gives an
        // empty Optional.
        return notUpDepartureFlights.stream().min(Comparator.comparingLong(FlightInfo::getEstimateDepTime));
    }

    /**
     * get action reminder hour
     *
     * @param movingLineHours Estimated departure from flight a few hours from now
     * @return int
     */
    @DecisionflowImportable
    public static int getReminderHour(int movingLineHours) {
        // Rounds down to the largest threshold reached among 24, 5 and 2. Below 2 hours the
        // default 0 is returned, so ONE_HOUR's value never comes out of this method. For example,
        // 7 hours returns 5 and 1 hour returns 0.
        int reminderHour = 0;
        if (movingLineHours >= FlightRemindHour.TWENTY_FOUR_HOUR.getValue()) {
            reminderHour = FlightRemindHour.TWENTY_FOUR_HOUR.getValue();
        } else if (movingLineHours >= FlightRemindHour.FIVE_HOUR.getValue()) {
            reminderHour = FlightRemindHour.FIVE_HOUR.getValue();
        } else if (movingLineHours >= FlightRemindHour.TWO_HOUR.getValue()) {
            reminderHour = FlightRemindHour.TWO_HOUR.getValue();
        }

        return reminderHour;
    }

    /**
     * Get a biz stage for starting data report
     *
     * @param movingLineHours The time difference to boarding
     * @return String
     */
    @DecisionflowImportable
    public static String getReportBizStage(int movingLineHours) {
        // Stage numbers rise as departure nears: 24 hours or more is "1", 5 to 23 is "2", 2 to 4
        // is "3", exactly 1 is "4", and anything lower, including negative values, is "5".
        String bizStage = "";
        if (movingLineHours >= FlightRemindHour.TWENTY_FOUR_HOUR.getValue()) {
            bizStage = "1";
        } else if (movingLineHours >= FlightRemindHour.FIVE_HOUR.getValue()) {
            bizStage = "2";
        } else if (movingLineHours >= FlightRemindHour.TWO_HOUR.getValue()) {
            bizStage = "3";
        } else if (movingLineHours >= FlightRemindHour.ONE_HOUR.getValue()) {
            bizStage = "4";
        } else {
            bizStage = "5";
        }

        return bizStage;
    }

    /**
     * 用于创建SnapshotInfo的参数
     *
     * @param flightInfoSet 航班集合
     * @return 内容格式为List&lt;Map&lt;String, String&gt;&gt;的Json字符串
     */
    @DecisionflowImportable
    public static String getSnapshotParam(Set<FlightInfo> flightInfoSet) {
        if (CollectionUtils.isEmpty(flightInfoSet)) {
            Logger.warn(TAG, "flightInfoSet is empty for" + "getSnapshotParam");
            return "[]";
        }
        Logger.info(TAG, "flightInfoSet size: %d", flightInfoSet.size());

        // Each flight becomes one map with flightNo and date keys, and the list order follows the
        // set's iteration order.
        List<Map<String, String>> params = new ArrayList<>(flightInfoSet.size());
        flightInfoSet.forEach(flightInfo -> {
            Map<String, String> param = new HashMap<>(2);
            param.put("flightNo", flightInfo.getFlightNum());
            param.put("date", flightInfo.getDepartureDate());
            params.add(param);
        });

        return JsonUtils.beanToJson(params);
    }

    /**
     * 判断该短信是否为有效短信
     *
     * @param smsId  短信id
     * @param depDate 短信中包含的起飞日期
     * @return boolean
     */
    public static boolean isSmsFlightValid(String smsId, String depDate) {
        // The SMS id is only checked for emptiness; its content is not examined.
        if (TextUtils.isEmpty(smsId)) {
            return false;
        }

        if (TextUtils.isEmpty(depDate)) {
            Logger.warn(TAG, "depDate is empty");
            return false;
        }

        // The date is valid only if it parses with DATE_FORMAT_DATE, and a timestamp of -1 is
        // treated as a parse failure.
        return TimeUtil.getTimestamp(TimeUtil.DateFormat.DATE_FORMAT_DATE, depDate) != -1;
    }

    /**
     * 解析FlightDetailList Json字符串
     *
     * @param flightDetailListJson flightDetailListJson
     * @return The FlightDetailList
     */
    public static List<FlightDetail> parseFlightDetailList(String flightDetailListJson) {
        if (TextUtils.isEmpty(flightDetailListJson)) {
            return new ArrayList<FlightDetail>(0);
        }

        // The anonymous TypeToken subclass keeps the generic List<FlightDetail> type for Gson.
        // When parsing yields nothing, the empty Optional is replaced by a new mutable empty list.
        return JsonUtils.<List<FlightDetail>>jsonToBean(flightDetailListJson, new TypeToken<List<FlightDetail>>() {
                }.getType())
                .orElseGet(ArrayList::new);
    }

    /**
     * 解析FlightInfoSet JSON字符串
     *
     * @param flightInfoSetJson flightInfo的集合json字符串
     * @return The FlightInfoSet
     */
    @DecisionflowImportable
    public static Set<FlightInfo> parseFlightInfoSet(String flightInfoSetJson) {
        if (TextUtils.isEmpty(flightInfoSetJson)) {
            return new HashSet<>();
        }
        // Follows the same pattern as parseFlightDetailList, so callers get a mutable empty
        // HashSet instead of null for empty JSON or when parsing yields nothing.
        Type typeOfT = new TypeToken<Set<FlightInfo>>() {}.getType();
        return JsonUtils.<Set<FlightInfo>>jsonToBean(flightInfoSetJson, typeOfT).orElseGet(HashSet::new);
    }
}
