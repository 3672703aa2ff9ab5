/*
 * Payload for registering rule groups for a caller package. Verification turns thrown check
 * failures into a logged false instead of propagating them.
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
 * 能力注册
 */
@DecisionflowImportable
@Data
public class AbilityKitRegisterPayload implements Payload {
    @DecisionflowImportable
    @Data
    public static class Group {
        private String groupId;
    }

    private String callerPackageName;
    private List<Group> ruleGroups;

    @Override
    public boolean verifyConfig() {
        try {
            // The first failing check throws, ends the loop and makes verifyConfig return false;
            // callerPackageName is not checked at all.
            ConfigVerifyUtils.checkCollection(ruleGroups, "Payload.ruleGroups is empty");
            for (Group group : ruleGroups) {
                // Every group must carry a groupId; one bad entry fails the whole payload.
                ConfigVerifyUtils.checkString(group.groupId, "groupId is empty");
            }
            return true;
        } catch (IntelligenceRuntimeException exception) {
            Logger.warn("RegisterRulesPayload", SensitiveUtil.getMessage(exception));
            return false;
        }
    }
}
