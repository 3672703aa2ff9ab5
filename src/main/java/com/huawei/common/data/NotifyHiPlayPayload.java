/*
 * Payload holding a status, scene maps and devices; every decoded instance passes its check.
 */
package com.huawei.common.data;

import com.huawei.agent.data.HiPlayDeviceInfo;

import lombok.Getter;
import lombok.Setter;

import java.util.List;
import java.util.Map;

@Getter
@Setter
public class NotifyHiPlayPayload implements Payload{
    private String status;
    private List<Map<String, Object>> scenes;
    private List<HiPlayDeviceInfo> devices;

    /**
     * Always true, so DsContext rejects such payloads only when decoding fails.
     */
    @Override
    public boolean verifyConfig() {
        return true;
    }
}
