/*
 * Filters candidate devices for one scene by grouping FilterRules and keeping a device when at
 * least one group matches it. Rules are bucketed by feature key at construction, and each group's
 * feature value picks its strategy. feature_property runs only the 2.0 or the 1.0 rules, depending
 * on whether the device supports the group's sub-feature. feature_prior sorts by priority and
 * stops at the first hit, and any other value runs every rule. Matching rules append their names
 * to the DeviceInfo, and each device's outcome is logged and recorded as an event.
 */
package com.huawei.agent.rule;

import com.huawei.common.util.CommonUtil;
import com.huawei.common.util.Logger;
import com.huawei.profile.data.DeviceInfo;
import com.huawei.recsys.dfx.log.EventLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * 用于定义一个对设备过滤的规则
 *
 */
public class DeviceFilterRule {
    private static final String TAG = "DeviceFilterRule";

    private List<FilterRule> rules;
    // GroupId和RuleGroup关系
    private  Map<String, RuleGroup> ruleGroups;

    /**
     * 场景名称
     */
    private String sceneName;
    /**
     * Wraps the single rule in an immutable list; this class only reads rules.
     */
    public DeviceFilterRule(FilterRule rule, String sceneName) {
        this(Collections.singletonList(rule), sceneName);
    }
    public DeviceFilterRule(List<FilterRule> rules, String sceneName) {
        this.rules = rules;
        this.sceneName = sceneName;
        buildRuleGroups();
    }

    /**
     * The first rule seen for a feature key fixes that group's type and sub-feature, and later
     * rules with the same key join it unchanged. Example: rule A (key k, feature_prior) followed
     * by rule B (key k, feature_property) gives one group k of type feature_prior holding A and B.
     */
    private void buildRuleGroups() {
        this.ruleGroups = new HashMap<>();
        for (FilterRule rule : this.rules) {
            String groupId = rule.getFeatureKey();
            if (!this.ruleGroups.containsKey(groupId)) {
                String groupType = rule.getFeatureValue();
                String featureSpec = rule.getSubFeature();
                this.ruleGroups.put(groupId, new RuleGroup(groupId, groupType, featureSpec));
            }
            this.ruleGroups.get(groupId).addRule(rule);
        }
    }

    /**
     * Every group is evaluated with no early exit, so all matching groups add their rule names to
     * the device before the single combined result is logged.
     */
    private boolean matchesAnyGroup(DeviceInfo info) {
        boolean matched = false;
        for (Map.Entry<String, RuleGroup> entry : this.ruleGroups.entrySet()) {
            if (entry.getValue().matches(info)) {
                matched = true;
            }
        }
        String msg = String.format(Locale.ENGLISH, "%s %s meet the %s: %s", info.getDeviceType(),
                CommonUtil.anonymous(info.getDeviceId()), this.sceneName, matched);
        EventLog.record(msg);
        Logger.info(TAG, msg);
        return matched;
    }

    /**
     * 按规则过滤设备
     *
     * @param candidateDeviceList 候选设备
     * @return 过滤后的设备
     */
    public List<DeviceInfo> filter(List<DeviceInfo> candidateDeviceList) {
        String msg = String.format(Locale.ENGLISH, "filter for scene : %s", sceneName);
        EventLog.record(msg);
        Logger.debug(TAG, msg);
        // With no rules the input is returned unchanged, even when it is null. Only a non-empty
        // rule set turns a null list into an empty one.
        if (this.rules.isEmpty()) {
            return candidateDeviceList;
        }

        if (candidateDeviceList == null) {
            return Collections.emptyList();
        }

        return candidateDeviceList.stream()
                .filter(this::matchesAnyGroup)
                .collect(Collectors.toList());
    }

    static class RuleGroup {
        /**
         * This is only the initial capacity of the list; addRule can grow it further.
         */
        private static final int MAX_RULES = 2;

        private String groupId;

        private String groupType;

        // 特性类型对应的key
        private String featureSpec;
        private List<FilterRule> rules;
        RuleGroup(String groupId, String groupType, String featureSpec) {
            this.groupId = groupId;
            this.groupType = groupType;
            this.featureSpec = featureSpec;
            this.rules = new ArrayList<>(MAX_RULES);
        }

        /**
         * Unlike applyFirstMatch, this keeps going after a hit, so every matching rule's name is
         * recorded on the device.
         */
        private boolean applyAllRules(DeviceInfo deviceInfo) {
            boolean matched = false;
            for (FilterRule rule : this.rules) {
                if (rule.matchesDevice(deviceInfo)) {
                    Logger.info(TAG, "candidateDevice : %s %s meet filter rule : %s",
                            deviceInfo.getDeviceType(),
                            CommonUtil.anonymous(deviceInfo.getDeviceId()), rule.getName());
                    deviceInfo.addRule(rule.getName());
                    matched = true;
                }
            }
            return matched;
        }

        private boolean applyRulesWithId(String ruleId, DeviceInfo deviceInfo) {
            boolean matched = false;
            for (FilterRule rule : this.rules) {
                // 只匹配对应版本的规则
                if (!ruleId.equals(rule.getVersion())) {
                    continue;
                }
                if (rule.matchesDevice(deviceInfo)) {
                    Logger.info(TAG, "candidateDevice : %s %s meet filter rule : %s",
                            deviceInfo.getDeviceType(),
                            CommonUtil.anonymous(deviceInfo.getDeviceId()), rule.getName());
                    deviceInfo.addRule(rule.getName());
                    matched = true;
                }
            }
            return matched;
        }

        private boolean applyFirstMatch(DeviceInfo deviceInfo) {
            // 按优先级匹配，只要匹配有一个便立即返回
            for (FilterRule rule : this.rules) {
                if (rule.matchesDevice(deviceInfo)) {
                    Logger.info(TAG, "candidateDevice : %s %s meet filter rule : %s",
                            deviceInfo.getDeviceType(),
                            CommonUtil.anonymous(deviceInfo.getDeviceId()), rule.getName());
                    deviceInfo.addRule(rule.getName());
                    return true;
                }
            }
            return false;
        }

        void addRule(FilterRule rule) {
            this.rules.add(rule);
        }

        boolean matches(DeviceInfo deviceInfo) {
            // A null type is mapped to the empty string because switching on a null String throws
            // NullPointerException. The empty string then takes the default full-match path.
            switch (this.groupType == null ? "" : this.groupType) {
                case "feature_property":
                    Logger.debug(TAG, "Feature Property Filter groupId : %s", this.groupId);
                    return deviceInfo.isSupportSpecService(featureSpec) ?
                            applyRulesWithId("2.0", deviceInfo) : applyRulesWithId("1.0", deviceInfo);
                case "feature_prior":
                    Logger.debug(TAG, "Feature Prior Filter groupId : %s", this.groupId);
                    // The group's own list is sorted in place on each call, in ascending priority,
                    // so lower numbers are tried first. List.sort is stable, so equal priorities
                    // keep their insertion order.
                    this.rules.sort(Comparator.comparingInt(FilterRule::getPriority));
                    return applyFirstMatch(deviceInfo);
                default:
                    Logger.debug(TAG, "Full Filter groupId : %s", this.groupId);
                    return applyAllRules(deviceInfo);
            }
        }
    }
}
