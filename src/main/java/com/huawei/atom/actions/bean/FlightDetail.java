package com.huawei.atom.actions.bean;

import android.text.TextUtils;

import com.huawei.agent.freqcontrol.TimeUtil;
import com.huawei.common.util.Logger;
import com.huawei.common.util.SensitiveUtil;
import com.huawei.intelligence.hibrain.decisionflow.kernel.DecisionflowException;
import com.huawei.intelligence.hibrain.decisionflow.util.ValidationUtil;

/**
 * Flight travel data structures
 *
 */
public class FlightDetail {

    private static final String TAG = "FlightDetail";

    /**
     * Compared exactly and case-sensitively with flightStatus. No other status value is
     * interpreted in this class.
     */
    private static final String FLIGHT_CANCEL = "CANCEL";

    /**
     * arrive city code
     */
    private String arrCityCode;

    /**
     * arrive city name
     */
    private String arrCityName;

    private String arrCountryCode;

    /**
     * departure city code
     */
    private String depCityCode;

    /**
     * departure city name
     */
    private String depCityName;

    private String depCountryCode;

    /**
     * departure day
     */
    private String depDate;

    /**
     * The coordinates are kept as strings and may be empty. printLogIfLocationEmpty only logs in
     * that case and does not reject the entity.
     */
    private String depLatitude;

    private String depLongitude;

    /**
     * estimate departure time
     */
    private String estimateDepTime;

    /**
     * flight No
     */
    private String flightNo;

    /**
     * Only the CANCEL value has meaning here, through isFlightCancel.
     */
    private String flightStatus;

    /**
     * get arrive city code
     *
     * @return arrive city code
     */
    public String getArrCityCode() {
        return arrCityCode;
    }

    /**
     * get arrive city name
     *
     * @return arrive city name
     */
    public String getArrCityName() {
        return arrCityName;
    }

    /**
     * get arrive country code
     *
     * @return arrive country code
     */
    public String getArrCountryCode() {
        return arrCountryCode;
    }

    /**
     * get departure city code
     *
     * @return departure city code
     */
    public String getDepCityCode() {
        return depCityCode;
    }

    /**
     * get departure city name
     *
     * @return departure city name
     */
    public String getDepCityName() {
        return depCityName;
    }

    /**
     * get departure country code
     *
     * @return departure country code
     */
    public String getDepCountryCode() {
        return depCountryCode;
    }

    /**
     * get departure date
     *
     * @return departure date
     */
    public String getDepDate() {
        return depDate;
    }

    /**
     * get departure latitude
     *
     * @return departure latitude
     */
    public String getDepLatitude() {
        return depLatitude;
    }

    /**
     * get departure longitude
     *
     * @return departure longitude
     */
    public String getDepLongitude() {
        return depLongitude;
    }

    /**
     * get estimate departure time
     *
     * @return estimate departure time
     */
    public String getEstimateDepTime() {
        return estimateDepTime;
    }

    /**
     * get estimate departure(long)
     *
     * @return get estimate departure(long)
     */
    public long getEstimateDepTimeLong() {
        // Null or empty input gives the sentinel -1L. isValid relies on this sentinel, and
        // isOverdue then always reports true because -1 is below any current time.
        if (TextUtils.isEmpty(estimateDepTime)) {
            Logger.error(TAG, "estimateDepTime should not be empty");
            return -1L;
        }
        // Parsed with DATE_FORMAT_NORMAL, which is not the minute format used by
        // BaseFlightIntentEntity. The result is returned unchanged.
        return TimeUtil.getTimestamp(TimeUtil.DateFormat.DATE_FORMAT_NORMAL, estimateDepTime);
    }

    /**
     * get flight no
     *
     * @return flight no
     */
    public String getFlightNo() {
        return flightNo;
    }

    /**
     * get flight status
     *
     * @return flight status
     */
    public String getFlightStatus() {
        return flightStatus;
    }

    /**
     * Retrieving a Unique Identifier
     *
     * @return Retrieving a Unique Identifier
     */
    public String getIdentifier() {
        // String.join writes a null part as "null". For example, flightNo "F1" with a null depDate
        // gives "F1_null". isValid rejects a missing depDate, but this method does not.
        return String.join("_", flightNo, depDate);
    }

    /**
     * get locationStr
     *
     * @return locationStr
     */
    public String getLocationStr() {
        // Joins four codes in departure-then-arrival order, and any missing code appears as
        // "null".
        return String.join("_", depCountryCode, depCityCode, arrCountryCode, arrCityCode);
    }

    /**
     * Check whether complete city information exists
     *
     * @return Check whether complete city information exists
     */
    public boolean hasValidCity() {
        // Only the city names are checked. The city and country codes may still be empty.
        return !TextUtils.isEmpty(depCityName) && !TextUtils.isEmpty(arrCityName);
    }

    /**
     * check whether flight had cancelled
     *
     * @return true/false
     */
    public boolean isFlightCancel() {
        return FLIGHT_CANCEL.equals(flightStatus);
    }

    /**
     * check whether intent had overdue
     *
     * @return true/false
     */
    public boolean isOverdue() {
        // An unparseable or empty estimate yields -1 and so is always overdue.
        return getEstimateDepTimeLong() < System.currentTimeMillis();
    }

    /**
     * check validity
     *
     * @return true/false
     */
    public boolean isValid() {
        // The checks run in order: flightNo, then depDate, then the estimated time. A
        // DecisionflowException is logged and turns into false.
        try {
            ValidationUtil.checkNotEmpty("flightNo", flightNo);
            ValidationUtil.checkNotEmpty("depDate", depDate);
            // Only the exact -1 sentinel is rejected. Any other value returned by the parse is
            // accepted.
            return getEstimateDepTimeLong() != -1L;
        } catch (DecisionflowException e) {
            Logger.error(TAG, SensitiveUtil.getMessage(e));
            return false;
        }
    }

    /**
     * Call this method to output a warning log when the lat/lon is empty.
     */
    public void printLogIfLocationEmpty() {
        // Each coordinate is checked separately, so one entity can log both warnings.
        if (TextUtils.isEmpty(depLongitude)) {
            Logger.warn(TAG, "%s depLongitude empty", getIdentifier());
        }

        if (TextUtils.isEmpty(depLatitude)) {
            Logger.warn(TAG, "%s depLatitude empty", getIdentifier());
        }
    }

    /**
     * set arrival city code
     *
     * @param arrCityCode arrival city code
     */
    public void setArrCityCode(String arrCityCode) {
        this.arrCityCode = arrCityCode;
    }

    /**
     * set arrival city name
     *
     * @param arrCityName arrival city name
     */
    public void setArrCityName(String arrCityName) {
        this.arrCityName = arrCityName;
    }

    /**
     * set arrival country code
     *
     * @param arrCountryCode arrival country code
     */
    public void setArrCountryCode(String arrCountryCode) {
        this.arrCountryCode = arrCountryCode;
    }

    /**
     * set departure city code
     *
     * @param depCityCode departure city code
     */
    public void setDepCityCode(String depCityCode) {
        this.depCityCode = depCityCode;
    }

    /**
     * set departure city name
     *
     * @param depCityName departure city name
     */
    public void setDepCityName(String depCityName) {
        this.depCityName = depCityName;
    }

    /**
     * set departure country code
     *
     * @param depCountryCode departure country code
     */
    public void setDepCountryCode(String depCountryCode) {
        this.depCountryCode = depCountryCode;
    }

    /**
     * set departure date
     *
     * @param depDate departure date
     */
    public void setDepDate(String depDate) {
        this.depDate = depDate;
    }

    /**
     * set departure latitude
     *
     * @param depLatitude departure latitude
     */
    public void setDepLatitude(String depLatitude) {
        this.depLatitude = depLatitude;
    }

    /**
     * set departure longitude
     *
     * @param depLongitude departure longitude
     */
    public void setDepLongitude(String depLongitude) {
        this.depLongitude = depLongitude;
    }

    /**
     * set estimate departure time
     *
     * @param estimateDepTime estimate departure time
     */
    public void setEstimateDepTime(String estimateDepTime) {
        this.estimateDepTime = estimateDepTime;
    }

    /**
     * set flight no
     *
     * @param flightNo flight no
     */
    public void setFlightNo(String flightNo) {
        this.flightNo = flightNo;
    }

    /**
     * set flight status
     *
     * @param flightStatus flight status
     */
    public void setFlightStatus(String flightStatus) {
        this.flightStatus = flightStatus;
    }
}
