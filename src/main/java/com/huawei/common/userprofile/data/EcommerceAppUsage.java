/*
 * Gson-mapped view of e-commerce app usage. The EcommerceAppUsage JSON object holds a confidence
 * and a value, and the value's apps list is exposed through getAppsList. Both the outer and the
 * inner getAppsList return a new empty list when their level is missing. A present value without
 * an apps key passes its null list through unchanged.
 */
package com.huawei.common.userprofile.data;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;
import com.huawei.common.userprofile.UserProfileUtil;
import com.huawei.common.util.JsonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 电商应用使用情况
 *
 */
public class EcommerceAppUsage {
    @SerializedName("EcommerceAppUsage")
    private UsageData usageData;

    /**
     * 使用数据
     *
     */
    public static class UsageData {
        @SerializedName("confidence")
        private double confidence;
        @SerializedName("value")
        private AppUsageValue value;

        /**
         * 获取应用列表
         *
         * @return 应用列表
         */
        private List<UserProfileUtil.AppsData> getAppsList() {
            if (value == null) {
                return new ArrayList<>(0);
            }

            return value.apps;
        }
    }

    /**
     * 获取应用列表
     *
     * @return 返回应用数据列表
     */
    public List<UserProfileUtil.AppsData> getAppsList() {
        if (usageData == null) {
            return new ArrayList<>(0);
        }

        return usageData.getAppsList();
    }

    /**
     * 使用值
     *
     */
    public static class AppUsageValue {
        /**
         * getAppsList returns this list object itself, not a copy, so callers see and share the
         * deserialized list.
         */
        @SerializedName("apps")
        private List<UserProfileUtil.AppsData> apps;
        @SerializedName("timeWindow")
        private int timeWindow;
    }

    /**
     * 重写tostring
     *
     * @return string
     */
    @NonNull
    @Override
    public String toString() {
        return JsonUtils.beanToJson(this);
    }
}
