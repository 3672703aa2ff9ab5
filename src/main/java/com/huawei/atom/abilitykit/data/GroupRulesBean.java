/*
 * Builder-made record holding a group's id, name and its rules as one string.
 */
package com.huawei.atom.abilitykit.data;

import lombok.Builder;
import lombok.Data;

@Data
@Builder
public class GroupRulesBean {
    private String groupId;
    private String groupName;
    private String rules;
}
