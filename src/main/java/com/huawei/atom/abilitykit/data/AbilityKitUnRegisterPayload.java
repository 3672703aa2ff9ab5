/*
 * Payload for unregistering rule groups: a scope string plus a list of group ids. Verification
 * logs a problem and returns false instead of throwing.
 */
package com.huawei.atom.abilitykit.data;

import com.huawei.common.data.Payload;
import com.huawei.common.util.Logger;
import com.huawei.common.util.SensitiveUtil;
import com.huawei.estimator.kernel.data.ConfigVerifyUtils;
import com.huawei.intelligence.hibrain.decisionflow.kernel.annotation.DecisionflowImportable;
import com.huawei.intelligence.utils.exception.IntelligenceRuntimeException;

import java.util.List;

import lombok.Data;

/**
 * 能力注销
 */
@DecisionflowImportable
@Data
public class AbilityKitUnRegisterPayload implements Payload {
    private String callerPackageName;
    private String unregisterScope;
    private List<String> unregisterGroup;

    @Override
    public boolean verifyConfig() {
        try {
            // The scope is checked first, so a missing scope is reported even when the group list
            // is also bad.
            ConfigVerifyUtils.checkString(unregisterScope, "unregisterScope is empty");
            // A null list is rejected directly, but an empty list passes, since the loop then
            // checks nothing.
            if (unregisterGroup == null) {
                Logger.warn("AbilityKitUnRegisterPayload", "unregisterGroup is null");
                return false;
            }
            // Each listed id must be non-empty; callerPackageName is never checked here.
            for (String groupId : unregisterGroup) {
                ConfigVerifyUtils.checkString(groupId, "groupId is empty");
            }
            return true;
        } catch (IntelligenceRuntimeException exception) {
            Logger.warn("AbilityKitUnRegisterPayload", SensitiveUtil.getMessage(exception));
            return false;
        }
    }
}
