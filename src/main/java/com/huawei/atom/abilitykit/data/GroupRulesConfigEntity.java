/*
 * Holds one group parsed from the rules config JSON: its name, id and rule list.
 */
package com.huawei.atom.abilitykit.data;

import java.util.List;

import lombok.Data;

@Data
public class GroupRulesConfigEntity {
    private String groupName;
    private String groupId;
    private List<AbilityKitRules> rules;
}
