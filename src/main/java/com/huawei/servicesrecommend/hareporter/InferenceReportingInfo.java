/*
 * Holds one inference report as string fields that Gson writes under the annotated names, and is
 * created through builder() because the constructor is package-private. After building,
 * updateFromServices can overwrite reasoningDelay and matchServices. The delay is the gap between
 * the stored timestamp and a request time. matchServices becomes a JSON array with one
 * MatchServiceBean per matched service, each keeping the service's priority, intent and app type
 * and a name chosen by that type.
 */
package com.huawei.servicesrecommend.hareporter;

import com.google.gson.annotations.SerializedName;
import com.huawei.common.util.JsonUtils;
import com.huawei.common.util.Logger;
import com.huawei.intelligence.hibrain.decisionflow.util.NumberUtil;
import com.huawei.servicesrecommend.common.ServiceRecInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

public class InferenceReportingInfo {
    private static final String LOG_TAG = "InferenceReportingInfo";

    @SerializedName("timestamp")
    private String timestamp;

    @SerializedName("callerName")
    private String callerName;

    @SerializedName("intentRecallAmount")
    private String intentRecallAmount;

    @SerializedName("reasoningDelay")
    private String reasoningDelay;

    @SerializedName("resultCode")
    private String resultCode;

    @SerializedName("matchServices")
    private String matchServices;

    InferenceReportingInfo(String timestamp, String callerName, String intentRecallAmount,
        String reasoningDelay, String resultCode, String matchServices) {
        this.timestamp = timestamp;
        this.callerName = callerName;
        this.intentRecallAmount = intentRecallAmount;
        this.reasoningDelay = reasoningDelay;
        this.resultCode = resultCode;
        this.matchServices = matchServices;
    }

    public static InferenceReportingInfoBuilder builder() {
        return new InferenceReportingInfoBuilder();
    }

    /**
     * Used as a stream filter so that only services carrying service info reach MatchServiceBean.
     * Null entries must be dropped before this runs, because a null argument would throw here.
     */
    private static boolean hasServiceInfo(ServiceRecInfo serviceInfo) {
        return serviceInfo.getServiceInfo() != null;
    }

    /**
     * 根据match服务更新reasoningDelay和matchServices
     *
     * @param reqTime 请求时间
     * @param services match到的服务
     */
    public void updateFromServices(long reqTime, List<ServiceRecInfo> services) {
        // A null list leaves both reasoningDelay and matchServices unchanged. An empty list still
        // sets the delay and yields an empty JSON array.
        if (services == null) {
            Logger.warn(LOG_TAG, "services is null");
            return;
        }
        // The value held in delay is the end time, not the delay itself. It comes from the stored
        // timestamp, with the current time passed as the default for parseLongOrDefault. Example:
        // timestamp "1500" and reqTime 1200 give reasoningDelay "300".
        long delay = NumberUtil.parseLongOrDefault(timestamp, System.currentTimeMillis());
        reasoningDelay = String.valueOf(delay - reqTime);
        Logger.info(LOG_TAG, "reasoningDelay: %s", reasoningDelay);
        // Nulls are filtered before hasServiceInfo, so that predicate never sees a null element.
        // The list order is kept in the JSON output.
        List<ServiceRecInfo> serviceList = services.stream()
            .filter(Objects::nonNull)
            .filter(InferenceReportingInfo::hasServiceInfo)
            .collect(Collectors.toList());
        List<MatchServiceBean> matchServiceBeans = new ArrayList<>();
        for (ServiceRecInfo service : serviceList) {
            matchServiceBeans.add(new MatchServiceBean(service));
        }
        // Replaces any matchServices value that was given to the builder.
        matchServices = JsonUtils.beanToJson(matchServiceBeans);
    }

    /**
     * 匹配到的服务信息
     */
    private static class MatchServiceBean {
        private static final String LOG_TAG = "MatchServiceBean";
        private static final String PACKAGE_APP_TYPE = "1";
        private static final String BUNDLE_APP_TYPE = "2";

        @SerializedName("matchPriority")
        private String matchPriority;

        @SerializedName("matchIntent")
        private String matchIntent;

        @SerializedName("matchCpType")
        private String matchCpType;

        @SerializedName("matchCpName")
        private String matchCpName;

        /**
         * 根据服务信息构造匹配结果
         *
         * @param service 服务系统ServiceRecInfo
         */
        public MatchServiceBean(ServiceRecInfo service) {
            if (service == null || service.getServiceInfo() == null) {
                Logger.warn(LOG_TAG, "service or serviceInfo is null");
                return;
            }
            // Priority is stored as its String.valueOf text.
            matchPriority = String.valueOf(service.getResultMatchPriority());
            matchIntent = Optional.ofNullable(service.getServiceInfo().getAppIntent()).orElse("");
            matchCpType = Optional.ofNullable(service.getServiceInfo().getAppType()).orElse("");
            // The name source depends on the app type. Type "1" takes the package name and type
            // "2" the bundle name. Any other type, including an empty one, gets an empty name.
            if (PACKAGE_APP_TYPE.equals(matchCpType)) {
                matchCpName = Optional.ofNullable(service.getServiceInfo()
                    .getPackageName()).orElse("");
            } else if (BUNDLE_APP_TYPE.equals(matchCpType)) {
                matchCpName = Optional.ofNullable(service.getServiceInfo().getBundleName())
                    .orElse("");
            } else {
                matchCpName = "";
            }
        }
    }

    /**
     * InferenceReportingInfo构造器
     */
    public static class InferenceReportingInfoBuilder {
        private String timestamp;

        private String callerName;

        private String intentRecallAmount;

        private String reasoningDelay;

        private String resultCode;

        private String matchServices;

        InferenceReportingInfoBuilder() {
        }

        public InferenceReportingInfoBuilder timestamp(String timestamp) {
            this.timestamp = timestamp;
            return this;
        }

        public InferenceReportingInfoBuilder callerName(String callerName) {
            this.callerName = callerName;
            return this;
        }

        public InferenceReportingInfoBuilder intentRecallAmount(String intentRecallAmount) {
            this.intentRecallAmount = intentRecallAmount;
            return this;
        }

        public InferenceReportingInfoBuilder reasoningDelay(String reasoningDelay) {
            this.reasoningDelay = reasoningDelay;
            return this;
        }

        public InferenceReportingInfoBuilder resultCode(String resultCode) {
            this.resultCode = resultCode;
            return this;
        }

        public InferenceReportingInfoBuilder matchServices(String matchServices) {
            this.matchServices = matchServices;
            return this;
        }

        /**
         * Any field that was never set is passed on as null. The builder keeps its values, so
         * calling build again yields a separate object with the same fields.
         */
        public InferenceReportingInfo build() {
            return new InferenceReportingInfo(timestamp, callerName, intentRecallAmount,
                reasoningDelay, resultCode, matchServices);
        }

        @Override
        public String toString() {
            // Lists the pending builder values, which is useful in logs before build is called.
            return "InferenceReportingInfo.InferenceReportingInfoBuilder(timestamp=" + this.timestamp + ", callerName=" + this.callerName + ", intentRecallAmount=" + this.intentRecallAmount + ", reasoningDelay=" + this.reasoningDelay + ", resultCode=" + this.resultCode + ", matchServices=" + this.matchServices + ")";
        }
    }
}
