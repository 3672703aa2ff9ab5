/*
 * Listener told when a rule starts and finishes firing. Both hooks default to debug logging, so an
 * implementer only has to supply isActive. The nested do-nothing listener reports itself inactive.
 */
package com.huawei.decision.engine.core.event;

import com.huawei.common.util.Logger;

/**
 * 对规则的触发的某些动作增加监听以做一些后续扩展
 *
 */
public interface RuleFireActionListener {
    final class DoNothingRuleFireActionListener implements RuleFireActionListener {
        private static final String TAG = "DoNothingRuleFireActionListener";

        @Override
        public boolean isActive() {
            Logger.debug(TAG, "do nothing");
            return false;
        }
    }

    default void onRuleFireBegin(String ruleName) {
        Logger.debug("RuleFireActionListener", "Rule fire begin for %s", ruleName);
    }

    default void onRuleFireEnd(String ruleName) {
        Logger.debug("RuleFireActionListener", "Rule fire end for %s", ruleName);
    }

    boolean isActive();
}
