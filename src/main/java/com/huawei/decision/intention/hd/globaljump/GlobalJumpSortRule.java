/*
 * Ranks global-jump candidates by four tab intents through the SortRule base class: launcher,
 * video, music and the personal center, in that order. Each constraint matches a single intent id,
 * ignores the context map and rejects a null candidate.
 */
package com.huawei.decision.intention.hd.globaljump;

import com.huawei.decision.engine.rule.Constraint;
import com.huawei.decision.engine.rule.Pattern;
import com.huawei.decision.engine.rule.SortRule;
import com.huawei.decision.intention.data.Candidate;
import com.huawei.decision.intention.data.Intention;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Global jump sorting rules
 */
public class GlobalJumpSortRule extends SortRule<Candidate> {
    /**
     * Matches only the OPEN_TAB_LUNCHER intent id. The other three constraints follow the same
     * pattern for their own tab.
     */
    private Constraint<Candidate> openTabLauncherConstraint = (candidate, vars) -> {
        if (candidate == null) {
            return false;
        }
        return Intention.OPEN_TAB_LUNCHER.getIntentId().equals(candidate.getIntentId());
    };

    private Constraint<Candidate> openTabVideoConstraint = (candidate, vars) -> {
        if (candidate == null) {
            return false;
        }
        return Intention.OPEN_TAB_VIDEO.getIntentId().equals(candidate.getIntentId());
    };

    private Constraint<Candidate> openTabMusicConstraint = (candidate, vars) -> {
        if (candidate == null) {
            return false;
        }
        return Intention.OPEN_TAB_MUSIC.getIntentId().equals(candidate.getIntentId());
    };

    private Constraint<Candidate> openTabMyCenterConstraint = (candidate, vars) -> {
        if (candidate == null) {
            return false;
        }
        return Intention.OPEN_TAB_MY_CENTER.getIntentId().equals(candidate.getIntentId());
    };

    public GlobalJumpSortRule() {
        // Double-brace initializer. The fields are assigned before this constructor body runs, so
        // all four constraints are non-null here, and each tab's position in the list gives its
        // rank.
        List<Pattern<Candidate>> sortRules = new ArrayList<Pattern<Candidate>>(4) {
            {
                add(Pattern.ofConstraint(openTabLauncherConstraint));
                add(Pattern.ofConstraint(openTabVideoConstraint));
                add(Pattern.ofConstraint(openTabMusicConstraint));
                add(Pattern.ofConstraint(openTabMyCenterConstraint));
            }
        };
        // Installs the four-tab ranking on the base SortRule.
        super.setSortRules(sortRules);
    }
}
