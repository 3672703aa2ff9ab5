/*
 * Carries the source and the name of a switch whose on/off state a user changed, as an Option
 * whose two fields Gson serializes under "source" and "switchName". Values are gathered on the
 * nested Builder and copied over when build() calls the private constructor. Neither field is
 * checked, so either may be null.
 */
package com.huawei.hiai.pdk.dataservice.standard.switchstatus.option;

import com.google.gson.annotations.SerializedName;
import com.huawei.hiai.pdk.dataservice.standard.Option;

/**
 * 用户修改某个开关的状态（开/关）调用此接口。
 */
public class SwitchStatusOption extends Option {

    /**
     * 数据来源，用于标识此数据由哪个能力提供。
     */
    @SerializedName("source")
    private String source;

    /**
     * 修改的开关名称。
     */
    @SerializedName("switchName")
    private String switchName;

    /**
     * super(builder) runs first so the Option base takes its own builder state before this class
     * copies its two fields.
     */
    private SwitchStatusOption(Builder builder) {
        super(builder);
        this.source = builder.source;
        this.switchName = builder.switchName;
    }

    public String getSource() {
        return source;
    }

    public String getSwitchName() {
        return switchName;
    }

    public static class Builder extends Option.Builder<Builder> {

        /**
         * 修改的开关名称。
         */
        private String switchName;

        /**
         * 数据来源，用于标识此数据由哪个能力提供。
         */
        private String source;

        public SwitchStatusOption build() {
            return new SwitchStatusOption(this);
        }

        /**
         * Returning this concrete type lets setters declared on Option.Builder<Builder> hand back
         * this Builder, so callers can still chain source() and switchName() after them.
         */
        @Override
        protected Builder self() {
            return this;
        }

        /**
         * 添加来源信息，来源指数据由哪个能力提供。
         *
         * @param source 来源
         * @return Builder
         */
        public Builder source(String source) {
            this.source = source;
            return self();
        }

        /**
         * 添加开关名称，开关名称，修改的开关名称。
         *
         * @param switchName 开关名称
         * @return Builder
         */
        public Builder switchName(String switchName) {
            this.switchName = switchName;
            return self();
        }
    }
}
