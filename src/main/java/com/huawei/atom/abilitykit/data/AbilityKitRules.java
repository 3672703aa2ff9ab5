/*
 * Builder-made rule entry pairing a rule id with its name.
 */
package com.huawei.atom.abilitykit.data;

import lombok.Builder;
import lombok.Data;

@Builder
@Data
public class AbilityKitRules {
    private String ruleId;
    private String ruleName;
}
