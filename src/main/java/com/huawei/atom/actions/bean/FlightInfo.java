/*
 * Describes one booked flight and matches it against a list of FlightDetail records. A flight is
 * keyed by flight number plus departure date: getIdentifier joins them with an underscore, and
 * equals and hashCode compare the same two fields, so city, time and id play no part in equality.
 * findMatchedFlight keeps valid details with the same key. Only when several remain and every one
 * has a valid city does it narrow them by the optional departure and arrival city names, through
 * filterCitySameFlight and isDepArrCitySame. Instances come from FlightInfoBuilder, which applies
 * defaults for the time and the confirm flag.
 */
package com.huawei.atom.actions.bean;

import android.text.TextUtils;

import com.huawei.common.util.CommonUtil;
import com.huawei.common.util.Logger;
import com.huawei.intelligence.hibrain.decisionflow.kernel.annotation.DecisionflowImportable;

import java.security.SecureRandom;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import lombok.Getter;
import lombok.Setter;

import org.apache.commons.collections4.CollectionUtils;

/**
 * 航班实体类
 */
@DecisionflowImportable
public class FlightInfo {
    private static final String TAG = "FlightInfo";

    /**
     * Shared generator for the random suffix of lazily created flight ids.
     */
    private static final SecureRandom RANDOM = new SecureRandom();

    @Getter
    @Setter
    private String flightNum;

    @Getter
    @Setter
    private String departureDate;

    /**
     * Defaults to 0 when the builder never sets it.
     */
    @Getter
    @Setter
    private long estimateDepTime;

    /**
     * Defaults to true when the builder is never given a value for it.
     */
    @Getter
    @Setter
    private boolean isConfirm;

    /**
     * Set through setFlightId or the builder, and read through getFlightId, which creates a value
     * when it is empty.
     */
    @Getter
    private String flightId;

    @Getter
    @Setter
    private String flightType;

    // 出发城市
    @Getter
    @Setter
    private String depCityName;

    // 到达城市
    @Getter
    @Setter
    private String arrCityName;

    @Getter
    @Setter
    private String locationStr;

    /**
     * Package-private, so outside code builds instances through builder(); fields are stored as
     * given, with no checks.
     */
    FlightInfo(String flightNum, String departureDate, long estimateDepTime, boolean isConfirm, String flightId,
        String flightType, String depCityName, String arrCityName, String locationStr) {
        this.flightNum = flightNum;
        this.departureDate = departureDate;
        this.estimateDepTime = estimateDepTime;
        this.isConfirm = isConfirm;
        this.flightId = flightId;
        this.flightType = flightType;
        this.depCityName = depCityName;
        this.arrCityName = arrCityName;
        this.locationStr = locationStr;
    }

    public static FlightInfoBuilder builder() {
        return new FlightInfoBuilder();
    }

    /**
     * 获取出发地和到达地的城市名相同的航班
     *
     * @param candidates 当天航班
     * @return 目标航班
     */
    private Optional<FlightDetail> filterCitySameFlight(List<FlightDetail> candidates) {
        // With no city of its own to compare, any candidate fits, so the first is taken;
        // findMatchedFlight only calls this with at least two candidates.
        if (TextUtils.isEmpty(depCityName) && TextUtils.isEmpty(arrCityName)) {
            return Optional.of(candidates.get(0));
        }
        // Otherwise the first candidate whose cities agree with the non-empty own cities wins; if
        // none agree the result is empty, with no fallback to the first entry.
        return candidates.stream()
            .filter(candidate -> isDepArrCitySame(candidate.getDepCityName(), candidate.getArrCityName()))
            .findFirst();
    }

    /**
     * 判断城市名是否相同
     *
     * @param cityName1 城市1
     * @param cityName2 城市2
     * @return 是否相同
     */
    private boolean isCityEqual(String cityName1, String cityName2) {
        // Both names pass through CommonUtil.removeCitySign before an exact, case-sensitive
        // String.equals.
        return CommonUtil.removeCitySign(cityName1).equals(CommonUtil.removeCitySign(cityName2));
    }

    /**
     * 判断地区是否和城市名匹配
     *
     * @param depCityNameValue 出发城市
     * @param arrCityNameValue 到达城市
     * @return 结果
     */
    private boolean isDepArrCitySame(String depCityNameValue, String arrCityNameValue) {
        // An own city that is empty acts as a wildcard, and that side counts as matching whatever
        // the other value is. Example: own departure city set and own arrival city empty means
        // only the departure cities are compared.
        boolean isDepCitySame = true;
        if (!TextUtils.isEmpty(this.depCityName)) {
            isDepCitySame = isCityEqual(this.depCityName, depCityNameValue);
        }

        boolean isArrCitySame = true;
        if (!TextUtils.isEmpty(this.arrCityName)) {
            isArrCitySame = isCityEqual(this.arrCityName, arrCityNameValue);
        }

        return isDepCitySame && isArrCitySame;
    }

    /**
     * Two flights with the same number and date but different cities are equal, consistent with
     * hashCode and the getIdentifier key.
     */
    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }

        if (other == null || getClass() != other.getClass()) {
            return false;
        }

        FlightInfo that = (FlightInfo) other;
        return Objects.equals(flightNum, that.flightNum) && Objects.equals(departureDate, that.departureDate);
    }

    /**
     * 查找航班
     *
     * @param flightsDetail 航班信息
     * @return 航班实体
     */
    public Optional<FlightDetail> findMatchedFlight(List<FlightDetail> flightsDetail) {
        // Null or empty input yields an empty result.
        if (CollectionUtils.isEmpty(flightsDetail)) {
            return Optional.empty();
        }
        // Keeps details that report themselves valid and share the flightNum_departureDate key.
        List<FlightDetail> candidates = flightsDetail.stream()
            .filter(flightDetail -> flightDetail.isValid() && getIdentifier().equals(flightDetail.getIdentifier()))
            .collect(Collectors.toList());

        if (candidates.size() == 0) {
            return Optional.empty();
        }

        // A single match is returned with no city check, even if its cities differ from this
        // flight's.
        if (candidates.size() == 1) {
            return Optional.of(candidates.get(0));
        }
        // The key is passed through CommonUtil.anonymous before it is logged.
        Logger.info(TAG, "%s size is %d", CommonUtil.anonymous(getIdentifier()), candidates.size());

        // 同一天出行,仅当所有都有地区时，按地区过滤交通信息
        if (candidates.stream().anyMatch(flightDetail -> !flightDetail.hasValidCity())) {
            // If even one candidate lacks a valid city, list order decides and the first match is
            // returned.
            return Optional.of(candidates.get(0));
        }

        return filterCitySameFlight(candidates);
    }

    /**
     * 获取identifier
     *
     * @return identifier
     */
    @DecisionflowImportable
    public String getIdentifier() {
        // String.join writes a null part as "null", so a missing number or date still yields a
        // key, such as one ending in "_null", rather than an exception.
        return String.join("_", flightNum, departureDate);
    }

    @Override
    public int hashCode() {
        return Objects.hash(flightNum, departureDate);
    }

    /**
     * 判断是否是相同航班
     *
     * @param flightNum 航班号
     * @param departureDate 起飞时间
     * @param depCityNameValue 出发地
     * @param arrCityNameValue 到达地
     * @return 是否相同
     */
    @DecisionflowImportable
    public boolean isSameFlight(String flightNum, String departureDate, String depCityNameValue,
        String arrCityNameValue) {
        // Returns false early when either key part is missing; the key comparison below is exact
        // and case-sensitive.
        if (TextUtils.isEmpty(flightNum) || TextUtils.isEmpty(departureDate)) {
            return false;
        }

        if (!flightNum.equals(this.flightNum) || !departureDate.equals(this.departureDate)) {
            return false;
        }

        // Here the arguments are the other flight's cities; empty own cities again act as
        // wildcards.
        return isDepArrCitySame(depCityNameValue, arrCityNameValue);
    }

    public void setFlightId(final String flightId) {
        this.flightId = flightId;
    }

    /**
     * Lazily creates an id from the current epoch milliseconds, an underscore and a non-negative
     * random int below Integer.MAX_VALUE, then stores it so later reads return the same value; a
     * read can therefore change the object's state.
     */
    public String getFlightId() {
        if (TextUtils.isEmpty(this.flightId)) {
            this.setFlightId(System.currentTimeMillis() + "_" + RANDOM.nextInt(Integer.MAX_VALUE));
        }
        return this.flightId;
    }

    /**
     * FlightInfoBuilder
     */
    public static class FlightInfoBuilder {
        private String flightNum;

        private String departureDate;

        /**
         * Each primitive field keeps a value plus a $set flag, so build() can tell an explicit 0
         * or false from a field never set.
         */
        private boolean estimateDepTime$set;

        private long estimateDepTime$value;

        private boolean isConfirm$set;

        private boolean isConfirm$value;

        private String flightId;

        private String flightType;

        private String depCityName;

        private String arrCityName;

        private String locationStr;

        FlightInfoBuilder() {}

        public FlightInfo.FlightInfoBuilder flightNum(String flightNum) {
            this.flightNum = flightNum;
            return this;
        }

        public FlightInfo.FlightInfoBuilder departureDate(String departureDate) {
            this.departureDate = departureDate;
            return this;
        }

        public FlightInfo.FlightInfoBuilder estimateDepTime(long estimateDepTime) {
            this.estimateDepTime$value = estimateDepTime;
            this.estimateDepTime$set = true;
            return this;
        }

        public FlightInfo.FlightInfoBuilder isConfirm(boolean isConfirm) {
            this.isConfirm$value = isConfirm;
            this.isConfirm$set = true;
            return this;
        }

        public FlightInfo.FlightInfoBuilder flightId(String flightId) {
            this.flightId = flightId;
            return this;
        }

        public FlightInfo.FlightInfoBuilder flightType(String flightType) {
            this.flightType = flightType;
            return this;
        }

        public FlightInfo.FlightInfoBuilder depCityName(String depCityName) {
            this.depCityName = depCityName;
            return this;
        }

        public FlightInfo.FlightInfoBuilder arrCityName(String arrCityName) {
            this.arrCityName = arrCityName;
            return this;
        }

        public FlightInfo.FlightInfoBuilder locationStr(String locationStr) {
            this.locationStr = locationStr;
            return this;
        }

        /**
         * Unset primitives take the class defaults, estimateDepTime 0 and isConfirm true; unset
         * reference fields stay null.
         */
        public FlightInfo build() {
            long estimateDepTime$value = this.estimateDepTime$value;
            if (!this.estimateDepTime$set) {
                estimateDepTime$value = FlightInfo.$default$estimateDepTime();
            }

            boolean isConfirm$value = this.isConfirm$value;
            if (!this.isConfirm$set) {
                isConfirm$value = FlightInfo.$default$isConfirm();
            }
            return new FlightInfo(this.flightNum, this.departureDate, estimateDepTime$value, isConfirm$value,
                this.flightId, this.flightType, this.depCityName, this.arrCityName, this.locationStr);
        }

        /**
         * Shows the builder's raw values, so an unset isConfirm prints as false even though
         * build() would use true.
         */
        public String toString() {
            return "FlightInfo.FlightInfoBuilder(flightNum=" + this.flightNum + ", departureDate=" + this.departureDate
                + ", estimateDepTime$value=" + this.estimateDepTime$value + ", isConfirm$value=" + this.isConfirm$value
                + ", flightId=" + this.flightId + ", flightType=" + this.flightType + ", depCityName="
                + this.depCityName + ", arrCityName=" + this.arrCityName + ", locationStr=" + this.locationStr + ")";
        }
    }

    private static long $default$estimateDepTime() {
        return 0;
    }

    private static boolean $default$isConfirm() {
        return true;
    }
}
