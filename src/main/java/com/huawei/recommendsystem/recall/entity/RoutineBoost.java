/*
 * Gson-mapped item from the combined routine recall, describing one scored feature of an app.
 * CombinedRoutineRecallTask drops items whose active type is "background". It groups the rest by
 * package name plus uid, adds up the scores within each group and turns the survivors into AppInfo
 * through toAppInfo.
 */
package com.huawei.recommendsystem.recall.entity;

import com.google.gson.annotations.SerializedName;
import com.huawei.recommendsystem.entity.AppInfo;

/**
 * 当前吸附组合召回项目信息
 */
public class RoutineBoost {
    private static final String TAG = "RoutineBoost";

    // 应用包名
    @SerializedName("packageName")
    private String packageName;

    // 特征模块名称
    @SerializedName("moduleName")
    private String moduleName;

    // 应用uid
    @SerializedName("appUid")
    private int appUid;

    // 特征Ability名
    @SerializedName("abilityName")
    private String abilityName;

    /**
     * activityName
     */
    @SerializedName("activityName")
    private String activityName;

    /**
     * 卡片名称
     */
    @SerializedName("formName")
    private String formName;

    /**
     * 特征的服务类型
     */
    @SerializedName("serviceType")
    private String serviceType;

    /**
     * 特征维度
     */
    @SerializedName("dimension")
    private String dimension;

    /**
     * 活跃类型，background表示后台拉起
     */
    @SerializedName("activeType")
    private String activeType;

    /**
     * 特征评分
     */
    @SerializedName("score")
    private double score;

    public String getAbilityName() {
        return abilityName;
    }

    public String getActiveType() {
        // Compared with "background" by CombinedRoutineRecallTask. A null value does not match, so
        // such an item is kept.
        return activeType;
    }

    public String getActivityName() {
        return activityName;
    }

    public int getAppUid() {
        // Forms the grouping key together with the package name; it is 0 when the JSON omits
        // appUid.
        return appUid;
    }

    public String getDimension() {
        return dimension;
    }

    public String getFormName() {
        return formName;
    }

    public String getModuleName() {
        return moduleName;
    }

    public String getPackageName() {
        return packageName;
    }

    public double getScore() {
        return score;
    }

    public String getServiceType() {
        return serviceType;
    }

    public void setAbilityName(String abilityName) {
        this.abilityName = abilityName;
    }

    public void setActiveType(String activeType) {
        this.activeType = activeType;
    }

    public void setActivityName(String activityName) {
        this.activityName = activityName;
    }

    public void setAppUid(int appUid) {
        this.appUid = appUid;
    }

    public void setDimension(String dimension) {
        this.dimension = dimension;
    }

    public void setFormName(String formName) {
        this.formName = formName;
    }

    public void setModuleName(String moduleName) {
        this.moduleName = moduleName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    /**
     * CombinedRoutineRecallTask.mergeByScore calls this to overwrite a group's first item with the
     * group's summed score, so that item's own score is lost.
     */
    public void setScore(double score) {
        this.score = score;
    }

    public void setServiceType(String serviceType) {
        this.serviceType = serviceType;
    }

    /**
     * Copies the uid, unlike RecentlyUsedService.toAppInfo. The package name doubles as the app
     * name because no display name is carried.
     */
    public AppInfo toAppInfo() {
        return AppInfo.builder()
            .packageName(this.packageName)
            .appName(this.packageName)
            .uid(this.appUid)
            .build();
    }
}
