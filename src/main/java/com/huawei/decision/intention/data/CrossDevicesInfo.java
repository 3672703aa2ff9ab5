/*
 * Groups cross-device fields: candidates, client context, device, device id, foreground package
 * and last intent. Lombok generates the getters and setters.
 */
package com.huawei.decision.intention.data;

import java.util.List;
import java.util.Optional;

import lombok.Getter;
import lombok.Setter;

/**
 * 跨设备部分字段
 *
 */
@Setter
@Getter
public class CrossDevicesInfo implements Cloneable {
    private List<Candidate> candidates;

    private RequestIntent.ClientContext clientContext;

    private RequestIntent.Device device;

    private String deviceId;

    private String foregroundPkgName;

    private String lastIntent;

    @Override
    public Optional<CrossDevicesInfo> clone()
        throws CloneNotSupportedException {
        // Object.clone makes a shallow copy, so the clone shares the candidates list and context
        // objects with the original. The instanceof check wraps the copy in an Optional.
        Object obj = super.clone();
        if (obj instanceof CrossDevicesInfo) {
            return Optional.of((CrossDevicesInfo)obj);
        }
        return Optional.empty();
    }
}
