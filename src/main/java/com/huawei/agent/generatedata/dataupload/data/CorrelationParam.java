/*
 * Carries the five inputs of one correlation query: header path, correlation name, data type, and
 * start and end times in epoch milliseconds. Instances come from the builder, whose unset fields
 * stay null or zero. They stay mutable through the setters, which DataOrder uses to zero both
 * times.
 */
package com.huawei.agent.generatedata.dataupload.data;

/**
 * 关联图查询参数.
 *
 */
public class CorrelationParam {
    private String correlationHeader;
    private String correlation;
    private String dataType;
    /**
     * Only the correlationData type uses the given endTime; the training and predicting types
     * recompute both times in CorrelationDataQuery.
     */
    private long startTime;
    private long endTime;

    /**
     * Package-private, so code outside this package creates instances through builder().
     */
    CorrelationParam(String correlationHeader, String correlation,
                     String dataType, long startTime, long endTime) {
        this.correlationHeader = correlationHeader;
        this.correlation = correlation;
        this.dataType = dataType;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    /**
     * Returns a new builder on each call, so builders are never shared between callers.
     */
    public static CorrelationParamBuilder builder() {
        return new CorrelationParamBuilder();
    }

    public String getCorrelation() {
        return correlation;
    }

    public String getCorrelationHeader() {
        return correlationHeader;
    }

    public String getDataType() {
        return dataType;
    }

    public long getEndTime() {
        return endTime;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setCorrelation(String correlation) {
        this.correlation = correlation;
    }

    public void setCorrelationHeader(String correlationHeader) {
        this.correlationHeader = correlationHeader;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    /**
     * Fluent builder: each setter returns this so calls can be chained, and build copies the
     * current values into a new CorrelationParam.
     */
    public static class CorrelationParamBuilder {
        private String correlationHeader;
        private String correlation;
        private String dataType;
        private long startTime;
        private long endTime;

        CorrelationParamBuilder() {
        }

        /**
         * Can be called repeatedly; each call gives an independent object holding the values set
         * so far.
         */
        public CorrelationParam build() {
            return new CorrelationParam(this.correlationHeader, this.correlation, this.dataType,
                    this.startTime, this.endTime);
        }

        public CorrelationParamBuilder correlation(String correlation) {
            this.correlation = correlation;
            return this;
        }

        public CorrelationParamBuilder correlationHeader(String correlationHeader) {
            this.correlationHeader = correlationHeader;
            return this;
        }

        public CorrelationParamBuilder dataType(String dataType) {
            this.dataType = dataType;
            return this;
        }

        public CorrelationParamBuilder endTime(long endTime) {
            this.endTime = endTime;
            return this;
        }

        public CorrelationParamBuilder startTime(long startTime) {
            this.startTime = startTime;
            return this;
        }

        @Override
        public String toString() {
            // Lists every field, printing null for unset strings and 0 for unset times.
            return "CorrelationParam.CorrelationParamBuilder(correlationHeader=" + this.correlationHeader + ", correlation=" + this.correlation + ", dataType=" + this.dataType + ", startTime=" + this.startTime + ", endTime=" + this.endTime + ")";
        }
    }
}
