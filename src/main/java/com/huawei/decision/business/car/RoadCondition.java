/*
 * Holds one road-condition card as parsed from the event's RoadCondition JSON array.
 * CarDataAnalysis reads only its id, which it uses for matching results and for the Disappear
 * check. The other fields are carried through when the list is serialized again.
 */
package com.huawei.decision.business.car;

public class RoadCondition {
    private int id;
    /**
     * The work times default to empty strings, not null, so a card whose JSON omits them still
     * holds a string value.
     */
    private String useSetStartWorkTime = "";
    private String useSetOffWorkTime = "";
    /**
     * Commuting mode defaults to "drive" when not set.
     */
    private String useSetCommutingMode = "drive";
    /**
     * Coordinates default to 0.0 when not set.
     */
    private double useSetHomeLongitude;
    private double useSetHomeLatitude;
    private double useSetCompanyLongitude;
    private double useSetCompanyLatitude;
    /**
     * Defaults to treating the day as a workday.
     */
    private boolean isWorkDay = true;

    public int getId() {
        return id;
    }

    public String getUseSetCommutingMode() {
        return useSetCommutingMode;
    }

    public double getUseSetCompanyLatitude() {
        return useSetCompanyLatitude;
    }

    public double getUseSetCompanyLongitude() {
        return useSetCompanyLongitude;
    }

    public double getUseSetHomeLatitude() {
        return useSetHomeLatitude;
    }

    public double getUseSetHomeLongitude() {
        return useSetHomeLongitude;
    }

    public String getUseSetOffWorkTime() {
        return useSetOffWorkTime;
    }

    public String getUseSetStartWorkTime() {
        return useSetStartWorkTime;
    }

    public boolean isWorkDay() {
        return isWorkDay;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setUseSetCommutingMode(String useSetCommutingMode) {
        this.useSetCommutingMode = useSetCommutingMode;
    }

    public void setUseSetCompanyLatitude(double useSetCompanyLatitude) {
        this.useSetCompanyLatitude = useSetCompanyLatitude;
    }

    public void setUseSetCompanyLongitude(double useSetCompanyLongitude) {
        this.useSetCompanyLongitude = useSetCompanyLongitude;
    }

    public void setUseSetHomeLatitude(double useSetHomeLatitude) {
        this.useSetHomeLatitude = useSetHomeLatitude;
    }

    public void setUseSetHomeLongitude(double useSetHomeLongitude) {
        this.useSetHomeLongitude = useSetHomeLongitude;
    }

    public void setUseSetOffWorkTime(String useSetOffWorkTime) {
        this.useSetOffWorkTime = useSetOffWorkTime;
    }

    public void setUseSetStartWorkTime(String useSetStartWorkTime) {
        this.useSetStartWorkTime = useSetStartWorkTime;
    }

    public void setWorkDay(boolean workDay) {
        isWorkDay = workDay;
    }
}
