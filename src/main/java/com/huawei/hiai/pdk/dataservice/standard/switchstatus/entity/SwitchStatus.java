/*
 * Entity holding one switch record of three strings, source, switchName and status, written to
 * JSON under their SerializedName keys. It is built through Builder, with super(builder) filling
 * Entity's own fields, and unlike FileInfo its fields stay mutable through setters after build().
 * isValid is the only check and requires all three strings to be non-empty; build() itself accepts
 * missing values.
 */
package com.huawei.hiai.pdk.dataservice.standard.switchstatus.entity;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.huawei.hiai.pdk.dataservice.standard.Entity;

/**
 * 注册开关状态信息中保存的开关状态实体
 *
 */
public class SwitchStatus extends Entity {
    @SerializedName("source")
    private String source;

    @SerializedName("switchName")
    private String switchName;

    @SerializedName("status")
    private String status;

    private SwitchStatus(Builder builder) {
        super(builder);
        this.source = builder.source;
        this.switchName = builder.switchName;
        this.status = builder.status;
    }

    public String getSource() {
        return this.source;
    }

    public String getStatus() {
        return this.status;
    }

    public String getSwitchName() {
        return this.switchName;
    }

    @Override
    public boolean isValid() {
        // TextUtils.isEmpty treats null and "" the same, so status "" fails just like an unset
        // status, while a single space passes.
        return !TextUtils.isEmpty(getSource()) && !TextUtils.isEmpty(getSwitchName()) && !TextUtils.isEmpty(getStatus());
    }

    /**
     * These setters can turn a valid object invalid, so isValid reflects the state at the moment
     * it is called.
     */
    public void setSource(String source) {
        this.source = source;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setSwitchName(String switchName) {
        this.switchName = switchName;
    }

    public static class Builder extends Entity.Builder<SwitchStatus.Builder> {
        private String source;

        private String switchName;

        private String status;

        /**
         * Returns an object even when fields are missing; validity is checked only by isValid.
         */
        public SwitchStatus build() {
            return new SwitchStatus(this);
        }

        @Override
        protected SwitchStatus.Builder self() {
            return this;
        }

        public SwitchStatus.Builder source(String source) {
            this.source = source;
            return this;
        }

        public SwitchStatus.Builder status(String status) {
            this.status = status;
            return this;
        }

        public SwitchStatus.Builder switchName(String switchName) {
            this.switchName = switchName;
            return this;
        }
    }
}
