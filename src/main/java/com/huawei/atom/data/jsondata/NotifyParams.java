/*
 * Names the package and service to notify, plus three flags, as a Lombok-built bean.
 * RegisterScenesPayload and SubscribeEventPayload call verify to check both names, and toString
 * formats every field.
 */
package com.huawei.atom.data.jsondata;

import com.huawei.estimator.kernel.data.ConfigVerifyUtils;
import com.huawei.intelligence.hibrain.decisionflow.kernel.annotation.DecisionflowImportable;

import lombok.Builder;
import lombok.Getter;
import lombok.Setter;

import java.util.Locale;

@Builder
@Getter
@Setter
@DecisionflowImportable
public class NotifyParams {
    private String packageName;

    private String serviceName;

    private boolean isOhService;

    @Builder.Default
    private boolean isNotifyExit = true;

    private boolean isFusedSDK;

    @Override
    public String toString() {
        // Locale.ENGLISH makes the formatting independent of the device's default locale.
        return String.format(Locale.ENGLISH,
                "packageName : %s, serviceName : %s, isOhService:%b, isNotifyExit:%b, isFusedSDK:%b", packageName,
                serviceName, isOhService, isNotifyExit, isFusedSDK);
    }

    public void verify() {
        ConfigVerifyUtils.checkString(packageName, "NotifyParams.packageName is empty");
        ConfigVerifyUtils.checkString(serviceName, "NotifyParams.serviceName is empty");
    }
}
