/*
 * A Gson-mapped bean for the decision engine config file, holding a version string, a resource id,
 * and a nested data block with the softbus flag and the import allow list. isValid checks the
 * top-level fields and then the nested block, reporting any failed check as false instead of
 * throwing. getVersionNumber gives callers an int to compare against the recorded version.
 */
package com.huawei.decision.resource.bean;

import com.google.gson.annotations.SerializedName;
import com.huawei.common.util.Logger;
import com.huawei.estimator.kernel.data.ConfigVerifyUtils;
import com.huawei.intelligence.utils.exception.IntelligenceRuntimeException;

import java.util.List;

/**
 * 决策引擎配置文件JavaBean类
 */
public class DecisionEngineConfig {
    private static final String TAG = "DecisionEngineConfig";

    @SerializedName("version")
    private String version;

    @SerializedName("resourceId")
    private String resourceId;

    /**
     * May be null after parsing when the JSON has no "data" object, so isValid checks it before
     * data.validate is reached.
     */
    @SerializedName("data")
    private DataEntity data;

    public DataEntity getData() {
        return data;
    }

    public String getResourceId() {
        return resourceId;
    }

    /**
     * 将version转换为int
     *
     * @return version数值
     */
    public int getVersionNumber() {
        // Integer.parseInt throws NumberFormatException for null too, so "12" gives 12, while null
        // or "1.2" give -1.
        try {
            return Integer.parseInt(version);
        } catch (NumberFormatException e) {
            Logger.error(TAG, "convert version to int");
            return -1;
        }
    }

    public void setData(DataEntity data) {
        this.data = data;
    }

    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * 判断资源的数值是否都符合预期
     *
     * @return 是否符合预期
     */
    public boolean isValid() {
        // Checks run in order and the first failure ends validation. The caught
        // IntelligenceRuntimeException is how a failed check is reported.
        try {
            ConfigVerifyUtils.checkString(version, "DecisionEngineConfig.version is missing");
            ConfigVerifyUtils.checkString(resourceId, "DecisionEngineConfig.resourceId is missing");
            ConfigVerifyUtils.checkNull(data, "DecisionEngineConfig.modelConfig is missing");
            data.validate();
        } catch (IntelligenceRuntimeException e) {
            return false;
        }
        return true;
    }


    /**
     * 资源里面的数据
     */
    public static class DataEntity {
        @SerializedName("softbusEnable")
        private String softbusEnable;

        @SerializedName("importAllowList")
        private List<String> importAllowList;

        /**
         * Private, and called only from isValid once data is known to be non-null.
         */
        private void validate() {
            ConfigVerifyUtils.checkString(softbusEnable, "DecisionEngineConfig.softbusEnable is missing");
            ConfigVerifyUtils.checkCollection(importAllowList, "DecisionEngineConfig.importAllowList is missing");
        }

        public List<String> getImportAllowList() {
            return importAllowList;
        }

        public String getSoftbusEnable() {
            return softbusEnable;
        }

        public void setImportAllowList(List<String> importAllowList) {
            this.importAllowList = importAllowList;
        }

        public void setSoftbusEnable(String softbusEnable) {
            this.softbusEnable = softbusEnable;
        }
    }

}
