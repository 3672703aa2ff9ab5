/*
 * Holds a service id, a score and a service type for reporting, with a builder that collects those
 * values and passes them to the package-private constructor. The public setters can still change a
 * report after it is built.
 */
package com.huawei.atom.data;

import java.util.Locale;

/**
 * 上报服务类
 *
 */
public class ServiceReport {
    private String serviceId;
    private float score;
    private String serviceType;

    @Override
    public String toString() {
        // Formats as the id, an underscore, then the score with six decimals, for example
        // "s1_0.500000". serviceType is not included, and a null id prints as "null".
        return String.format(Locale.ENGLISH, "%s_%f", serviceId, score);
    }

    public static ServiceReportBuilder builder() {
        return new ServiceReportBuilder();
    }

    public float getScore() {
        return score;
    }

    public String getServiceId() {
        return serviceId;
    }

    public String getServiceType() {
        return serviceType;
    }

    public void setScore(float score) {
        this.score = score;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    public void setServiceType(String serviceType) {
        this.serviceType = serviceType;
    }

    ServiceReport(String serviceId, float score, String serviceType) {
        this.serviceId = serviceId;
        this.score = score;
        this.serviceType = serviceType;
    }

    /**
     * ServiceReportBuilder
     *
     */
    public static class ServiceReportBuilder {
        private String serviceId;
        private float score;
        private String serviceType;

        ServiceReportBuilder() {
        }

        /**
         * Values that were never set arrive as a null id and type and a score of 0.0.
         */
        public ServiceReport build() {
            return new ServiceReport(serviceId, score, serviceType);
        }

        public ServiceReportBuilder score(float score) {
            this.score = score;
            return this;
        }

        public ServiceReportBuilder serviceId(String serviceId) {
            this.serviceId = serviceId;
            return this;
        }

        public ServiceReportBuilder serviceType(String serviceType) {
            this.serviceType = serviceType;
            return this;
        }

        public String toString() {
            return "ServiceReport.ServiceReportBuilder(serviceId=" + this.serviceId + ", score=" + this.score + ", serviceType=" + this.serviceType + ")";
        }
    }
}
