/*
 * Gson-mapped entry for one recently used app or ability, identified by package name. It can be
 * converted into the AppInfo, FaInfo or ServiceInfo shapes. Each conversion copies only some
 * fields. AppInfo takes the package name, reused as the app name. FaInfo takes the package and
 * module names. ServiceInfo takes the package, the uid, a fixed service type and a one-element
 * source list.
 */
package com.huawei.recommendsystem.recall.entity;

import com.google.gson.annotations.SerializedName;
import com.huawei.recommendsystem.entity.AppInfo;
import com.huawei.recommendsystem.entity.FaInfo;
import com.huawei.recommendsystem.entity.ServiceInfo;
import com.huawei.recommendsystem.entity.ServiceType;
import com.huawei.recommendsystem.recall.constant.RecallDataSource;

import java.util.Arrays;

/**
 * 最近使用应用列表数据
 */
public class RecentlyUsedService {
    @SerializedName("isAdminUser")
    private boolean isAdminUser;

    @SerializedName(value = "hasIcon")
    private boolean hasIcon;

    @SerializedName(value = "packageName")
    private String packageName;

    @SerializedName(value = "uid")
    private int uid;

    @SerializedName(value = "activityName")
    private String activityName;

    @SerializedName(value = "flag")
    private String flag;

    @SerializedName(value = "intent")
    private String intent;

    @SerializedName(value = "moduleName")
    private String moduleName;

    /**
     * Sets only the package name. Every other field keeps its default (null, 0 or false) until a
     * setter or Gson fills it.
     */
    public RecentlyUsedService(String packageName) {
        this.packageName = packageName;
    }

    public String getActivityName() {
        return activityName;
    }

    public String getFlag() {
        return flag;
    }

    public String getIntent() {
        return intent;
    }

    public String getModuleName() {
        return moduleName;
    }

    public String getPackageName() {
        return packageName;
    }

    public int getUid() {
        return uid;
    }

    public boolean isAdminUser() {
        return isAdminUser;
    }

    public boolean hasIcon() {
        return hasIcon;
    }

    public void setActivityName(String activityName) {
        this.activityName = activityName;
    }

    public void setAdminUser(boolean adminUser) {
        isAdminUser = adminUser;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public void setHasIcon(boolean hasIcon) {
        this.hasIcon = hasIcon;
    }

    public void setIntent(String intent) {
        this.intent = intent;
    }

    public void setModuleName(String moduleName) {
        this.moduleName = moduleName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public AppInfo toAppInfo() {
        // Reuses the package name as the app name and leaves out the uid, unlike
        // RoutineBoost.toAppInfo.
        return AppInfo.builder().packageName(packageName).appName(packageName).build();
    }

    public FaInfo toFaInfo() {
        // The package name becomes the bundle name, and moduleName is passed through as is, even
        // when null.
        return FaInfo.builder().bundleName(packageName).moduleName(moduleName).build();
    }

    public ServiceInfo toServiceInfo() {
        // Always tags the result as OHOS_APP from the recentlyUsed source, whatever flag or
        // hasIcon hold. Arrays.asList gives a fixed-size list, so no further source can be added
        // to it.
        return ServiceInfo.builder()
                .setPackageName(packageName)
                .setUid(uid)
                .setServiceType(ServiceType.OHOS_APP.name())
                .setSources(Arrays.asList(RecallDataSource.RECENTLY_USED.value()))
                .build();
    }
}
