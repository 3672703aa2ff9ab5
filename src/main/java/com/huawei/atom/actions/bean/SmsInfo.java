/*
 * Holds up to seven flight number and departure date pairs, read from JSON through the Gson keys
 * on each field, with city names kept only for the first three pairs. Each build method copies one
 * pair into a FlightInfo through its builder. Each validity method, and the identifier set, runs
 * its pair through FlightSmsUtil.isSmsFlightValid. No state is kept beyond the fields, so every
 * call reads their current values.
 */
package com.huawei.atom.actions.bean;

import com.google.gson.annotations.SerializedName;
import com.huawei.atom.utils.FlightSmsUtil;

import java.util.HashSet;
import java.util.Set;

public class SmsInfo {
    /**
     * Matches the seven number and date pairs that getAllFlightIdentifierSet can add.
     */
    private static final int SMS_FLIGHT_CHANGE_SET_CAPACITY = 7;

    /**
     * The primary pair is the only one whose isConfirm flag and city names can both reach a
     * FlightInfo, through buildFlight.
     */
    @SerializedName("flightnum")
    private String flightNum;
    @SerializedName("from_city_arr")
    private String fromCity;
    @SerializedName("to_city_arr")
    private String toCity;
    @SerializedName("departuredate")
    private String departureDate;
    /**
     * The numeric suffixes do not line up across keys: flightnum1 and departuredate1 pair with
     * from_city_arr_0 and to_city_arr_0, and flightnum2 pairs with the _1 city keys.
     */
    @SerializedName("flightnum1")
    private String flightNum1;
    @SerializedName("from_city_arr_0")
    private String fromCity1;
    @SerializedName("to_city_arr_0")
    private String toCity1;
    @SerializedName("departuredate1")
    private String departureDate1;
    @SerializedName("flightnum2")
    private String flightNum2;
    @SerializedName("from_city_arr_1")
    private String fromCity2;
    @SerializedName("to_city_arr_1")
    private String toCity2;
    @SerializedName("departuredate2")
    private String departureDate2;
    /**
     * The new pair has no city fields, so buildNewFlight carries only number, date, type and
     * isConfirm.
     */
    @SerializedName("new_flightnum")
    private String newFlightNum;
    @SerializedName("new_departuredate")
    private String newDepartureDate;
    /**
     * The transfer, return and return transfer pairs also have no city fields.
     */
    @SerializedName("transfer_flightnum")
    private String transferFlightNum;
    @SerializedName("transfer_departuredate")
    private String transferDepartureDate;
    @SerializedName("return_flightnum")
    private String returnFlightNum;
    @SerializedName("return_departuredate")
    private String returnDepartureDate;
    @SerializedName("return_transfer_flightnum")
    private String returnTransferFlightNum;
    @SerializedName("return_transfer_departuredate")
    private String returnTransferDepartureDate;

    /**
     * build flight info
     * @return flight info
     */
    public FlightInfo buildFlight(String flightType, boolean isConfirm) {
        // Copies the primary pair with no validity check, so a null or invalid number or date is
        // passed to the builder as it stands; callers can test isFlightValid first.
        return FlightInfo.builder()
                .flightNum(flightNum)
                .departureDate(departureDate)
                .depCityName(fromCity)
                .arrCityName(toCity)
                .isConfirm(isConfirm)
                .flightType(flightType)
                .build();
    }

    /**
     * build flight info1
     * @return flight info1
     */
    public FlightInfo buildFlight1(String flightType) {
        // Unlike buildFlight, this never sets isConfirm on the builder, so the built value keeps
        // whatever the builder starts with.
        return FlightInfo.builder()
                .flightNum(flightNum1)
                .departureDate(departureDate1)
                .depCityName(fromCity1)
                .arrCityName(toCity1)
                .flightType(flightType)
                .build();
    }

    /**
     * build flight info2
     * @return flight info2
     */
    public FlightInfo buildFlight2(String flightType) {
        // Same as buildFlight1 but reads the second set of fields, the ones keyed with the _1 city
        // suffix.
        return FlightInfo.builder()
                .flightNum(flightNum2)
                .departureDate(departureDate2)
                .depCityName(fromCity2)
                .arrCityName(toCity2)
                .flightType(flightType)
                .build();
    }

    /**
     * build new flight info
     * @return new flight info
     */
    public FlightInfo buildNewFlight(String flightType, boolean isConfirm) {
        // No city names are set, so the FlightInfo carries only number, date, confirm flag and
        // type.
        return FlightInfo.builder()
                .flightNum(newFlightNum)
                .departureDate(newDepartureDate)
                .isConfirm(isConfirm)
                .flightType(flightType)
                .build();
    }

    /**
     * build return flight info
     * @return return flight info
     */
    public FlightInfo buildReturnFlight(String flightType) {
        // Sets only number, date and type; no validity check is made here.
        return FlightInfo.builder()
                .flightNum(returnFlightNum)
                .departureDate(returnDepartureDate)
                .flightType(flightType)
                .build();
    }

    /**
     * build return transfer flight info
     * @return return transfer flight info
     */
    public FlightInfo buildReturnTransferFlight(String flightType) {
        // Sets only number, date and type from the return transfer pair, unchecked.
        return FlightInfo.builder()
                .flightNum(returnTransferFlightNum)
                .departureDate(returnTransferDepartureDate)
                .flightType(flightType)
                .build();
    }

    /**
     * build transfer flight info
     * @return transfer flight info
     */
    public FlightInfo buildTransferFlight(String flightType) {
        // Sets only number, date and type from the transfer pair, unchecked.
        return FlightInfo.builder()
                .flightNum(transferFlightNum)
                .departureDate(transferDepartureDate)
                .flightType(flightType)
                .build();
    }

    /**
     * Builds a fresh set on each call from all seven pairs, skipping any that fail the validity
     * check. An empty set comes back when none pass. For example a flight number AB12 with date D
     * gives the entry AB12_D. If the new pair repeats the primary pair, the set holds that entry
     * once.
     */
    public Set<String> getAllFlightIdentifierSet() {
        Set<String> result = new HashSet<>(SMS_FLIGHT_CHANGE_SET_CAPACITY);
        // Call order does not shape the result, since a HashSet keeps no insertion order and drops
        // repeats.
        addFlightNumDate(result, flightNum, departureDate);
        addFlightNumDate(result, flightNum1, departureDate1);
        addFlightNumDate(result, flightNum2, departureDate2);
        addFlightNumDate(result, newFlightNum, newDepartureDate);
        addFlightNumDate(result, transferFlightNum, transferDepartureDate);
        addFlightNumDate(result, returnFlightNum, returnDepartureDate);
        addFlightNumDate(result, returnTransferFlightNum, returnTransferDepartureDate);
        return result;
    }

    /**
     * The parameters shadow the fields of the same name, so this reads only the values passed in,
     * not the primary pair.
     */
    private void addFlightNumDate(Set<String> result, String flightNum, String departureDate) {
        // Uses the same check as the is...Valid methods, so a pair lands in the set exactly when
        // its own validity method returns true.
        if (FlightSmsUtil.isSmsFlightValid(flightNum, departureDate)) {
            // The underscore joins number then date; a number that itself holds an underscore
            // could make two different pairs give the same entry.
            result.add(String.join("_", flightNum, departureDate));
        }
    }

    /**
     * The getters return the raw field values, which may be null when the JSON key was absent.
     */
    public String getDepartureDate() {
        return departureDate;
    }

    public String getDepartureDate1() {
        return departureDate1;
    }

    public String getDepartureDate2() {
        return departureDate2;
    }

    public String getFlightNum() {
        return flightNum;
    }

    public String getFlightNum1() {
        return flightNum1;
    }

    public String getFlightNum2() {
        return flightNum2;
    }

    public String getFromCity() {
        return fromCity;
    }

    public String getFromCity1() {
        return fromCity1;
    }

    public String getFromCity2() {
        return fromCity2;
    }

    public String getNewDepartureDate() {
        return newDepartureDate;
    }

    public String getNewFlightNum() {
        return newFlightNum;
    }

    public String getReturnDepartureDate() {
        return returnDepartureDate;
    }

    public String getReturnFlightNum() {
        return returnFlightNum;
    }

    public String getReturnTransferDepartureDate() {
        return returnTransferDepartureDate;
    }

    public String getReturnTransferFlightNum() {
        return returnTransferFlightNum;
    }

    public String getToCity() {
        return toCity;
    }

    public String getToCity1() {
        return toCity1;
    }

    public String getToCity2() {
        return toCity2;
    }

    public String getTransferDepartureDate() {
        return transferDepartureDate;
    }

    public String getTransferFlightNum() {
        return transferFlightNum;
    }

    /**
     * Tests the first extra pair, flightNum1 with departureDate1, and leaves the city fields out
     * of the check.
     */
    public boolean isFlight1Valid() {
        return FlightSmsUtil.isSmsFlightValid(flightNum1, departureDate1);
    }

    public boolean isFlight2Valid() {
        return FlightSmsUtil.isSmsFlightValid(flightNum2, departureDate2);
    }

    /**
     * Only number and date count here, even though buildFlight also copies the city names.
     */
    public boolean isFlightValid() {
        return FlightSmsUtil.isSmsFlightValid(flightNum, departureDate);
    }

    /**
     * True exactly when getAllFlightIdentifierSet would add the new pair.
     */
    public boolean isNewFlightValid() {
        return FlightSmsUtil.isSmsFlightValid(newFlightNum, newDepartureDate);
    }

    public boolean isReturnFlightValid() {
        return FlightSmsUtil.isSmsFlightValid(returnFlightNum, returnDepartureDate);
    }

    public boolean isReturnTransferFlightValid() {
        return FlightSmsUtil.isSmsFlightValid(returnTransferFlightNum, returnTransferDepartureDate);
    }

    public boolean isTransferFlightValid() {
        return FlightSmsUtil.isSmsFlightValid(transferFlightNum, transferDepartureDate);
    }

    /**
     * The setters store values as given with no check; later calls to the build, validity and set
     * methods see the change, since none of them cache.
     */
    public void setDepartureDate(String departureDate) {
        this.departureDate = departureDate;
    }

    public void setDepartureDate1(String departureDate1) {
        this.departureDate1 = departureDate1;
    }

    public void setDepartureDate2(String departureDate2) {
        this.departureDate2 = departureDate2;
    }

    public void setFlightNum(String flightNum) {
        this.flightNum = flightNum;
    }

    public void setFlightNum1(String flightNum1) {
        this.flightNum1 = flightNum1;
    }

    public void setFlightNum2(String flightNum2) {
        this.flightNum2 = flightNum2;
    }

    public void setFromCity(String fromCity) {
        this.fromCity = fromCity;
    }

    public void setFromCity1(String fromCity1) {
        this.fromCity1 = fromCity1;
    }

    public void setFromCity2(String fromCity2) {
        this.fromCity2 = fromCity2;
    }

    public void setNewDepartureDate(String newDepartureDate) {
        this.newDepartureDate = newDepartureDate;
    }

    public void setNewFlightNum(String newFlightNum) {
        this.newFlightNum = newFlightNum;
    }

    public void setReturnDepartureDate(String returnDepartureDate) {
        this.returnDepartureDate = returnDepartureDate;
    }

    public void setReturnFlightNum(String returnFlightNum) {
        this.returnFlightNum = returnFlightNum;
    }

    public void setReturnTransferDepartureDate(String returnTransferDepartureDate) {
        this.returnTransferDepartureDate = returnTransferDepartureDate;
    }

    public void setReturnTransferFlightNum(String returnTransferFlightNum) {
        this.returnTransferFlightNum = returnTransferFlightNum;
    }

    public void setToCity(String toCity) {
        this.toCity = toCity;
    }

    public void setToCity1(String toCity1) {
        this.toCity1 = toCity1;
    }

    public void setToCity2(String toCity2) {
        this.toCity2 = toCity2;
    }

    public void setTransferDepartureDate(String transferDepartureDate) {
        this.transferDepartureDate = transferDepartureDate;
    }

    public void setTransferFlightNum(String transferFlightNum) {
        this.transferFlightNum = transferFlightNum;
    }

}
