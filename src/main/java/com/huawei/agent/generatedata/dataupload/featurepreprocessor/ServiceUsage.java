/*
 * Pairs a service name with a usage timestamp and exposes the timestamp through
 * ITimeBasedItem.getTime; both fields are set only in the constructor.
 */
package com.huawei.agent.generatedata.dataupload.featurepreprocessor;

/*
 * 功能描述
 * 服务的使用记录
 *
 */
public class ServiceUsage implements ITimeBasedItem {
    // 服务使用的时间戳
    private long timestamp;

    // 服务名
    private String serviceName;

    /**
     * Arguments come as name then timestamp, the reverse of the field order.
     */
    public ServiceUsage(String serviceName, long timestamp) {
        this.serviceName = serviceName;
        this.timestamp = timestamp;
    }

    @Override
    public long getTime() {
        return timestamp;
    }

    public String getServiceName() {
        return serviceName;
    }
}
