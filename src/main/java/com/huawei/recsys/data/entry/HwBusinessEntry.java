/*
 * Describes one business job as a Gson-mapped bean, with each field bound to a capitalised JSON
 * key. It holds data locations, label settings and scheduling values, plus two lists of HwAlgGraph
 * entries read from the Scheduled and SingleTime keys. Missing keys leave ints and longs at 0,
 * isAllowAlg at false, and the lists, strings and map at null. toString renders the entry through
 * JsonUtils.objectToJson.
 */
package com.huawei.recsys.data.entry;

import com.google.gson.annotations.SerializedName;
import com.huawei.recsys.util.JsonUtils;

import java.util.List;
import java.util.Map;

/**
 * <业务任务实体>
 *
 */
public class HwBusinessEntry {
    /**
     * The values are untyped, so Gson's default handling fills them: nested objects arrive as
     * maps, arrays as lists and every JSON number as a Double.
     */
    @SerializedName("DataCvtRules")
    private Map<String, Object> hwDataCvtRules;
    @SerializedName("IsAllowAlg")
    private boolean isAllowAlg;
    @SerializedName("JobName")
    private String jobName;
    @SerializedName("LabelDataURI")
    private String labelDataURI;
    /**
     * The Java field is named label, but it is bound to the LabelPos key and exposed through
     * getLabelPos and setLabelPos.
     */
    @SerializedName("LabelPos")
    private String label;
    @SerializedName("MaxOutputNum")
    private int maxOutputNum;
    @SerializedName("RawDataURI")
    private String rawDataURI;
    @SerializedName("Schedule")
    private long schedule;
    /**
     * Scheduled and SingleTime are separate lists of the same type; each element is parsed as an
     * HwAlgGraph with its own key mapping.
     */
    @SerializedName("Scheduled")
    private List<HwAlgGraph> scheduleds;
    @SerializedName("SepratedLabel")
    private int sepratedLabel;
    @SerializedName("SingleTime")
    private List<HwAlgGraph> singleTimes;
    @SerializedName("StartTime")
    private long startTime;
    @SerializedName("TrainNum")
    private int trainNum;

    public Map<String, Object> getHwDataCvtRules() {
        return hwDataCvtRules;
    }

    public String getJobName() {
        return jobName;
    }

    public String getLabelDataURI() {
        return labelDataURI;
    }

    public String getLabelPos() {
        return label;
    }

    public int getMaxOutputNum() {
        return maxOutputNum;
    }

    public String getRawDataURI() {
        return rawDataURI;
    }

    public long getSchedule() {
        return schedule;
    }

    /**
     * Returns the stored list itself, not a copy.
     */
    public List<HwAlgGraph> getScheduleds() {
        return scheduleds;
    }

    public int getSepratedLabel() {
        return sepratedLabel;
    }

    public List<HwAlgGraph> getSingleTimes() {
        return singleTimes;
    }

    public long getStartTime() {
        return startTime;
    }

    public int getTrainNum() {
        return trainNum;
    }

    /**
     * The getter and setter follow the boolean bean pattern, isAllowAlg and setAllowAlg, for the
     * IsAllowAlg key.
     */
    public boolean isAllowAlg() {
        return isAllowAlg;
    }

    public void setAllowAlg(boolean isAllowAlg) {
        this.isAllowAlg = isAllowAlg;
    }

    public void setHwDataCvtRules(Map<String, Object> hwDataCvtRules) {
        this.hwDataCvtRules = hwDataCvtRules;
    }

    public void setJobName(String jobName) {
        this.jobName = jobName;
    }

    public void setLabelDataURI(String labelDataURI) {
        this.labelDataURI = labelDataURI;
    }

    public void setLabelPos(String learnLabelPos) {
        this.label = learnLabelPos;
    }

    public void setMaxOutputNum(int maxOutputNum) {
        this.maxOutputNum = maxOutputNum;
    }

    public void setRawDataURI(String rawDataURI) {
        this.rawDataURI = rawDataURI;
    }

    public void setSchedule(long schedule) {
        this.schedule = schedule;
    }

    public void setScheduleds(List<HwAlgGraph> scheduleds) {
        this.scheduleds = scheduleds;
    }

    public void setSepratedLabel(int sepratedLabel) {
        this.sepratedLabel = sepratedLabel;
    }

    public void setSingleTimes(List<HwAlgGraph> singleTimes) {
        this.singleTimes = singleTimes;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setTrainNum(int trainNum) {
        this.trainNum = trainNum;
    }

    @Override
    public String toString() {
        return JsonUtils.objectToJson(this);
    }
}
