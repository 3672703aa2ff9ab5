/*
 * Mutable, builder-created record of an A/B test group's current leader, its candidate successor
 * and an exclusivity flag; equality and hashing cover all three fields.
 */
package com.huawei.intelligence.hibrain.decisionflow.persistence;

import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NonNull;
import lombok.Setter;

@Getter
@Setter
@Builder
@EqualsAndHashCode
public class AbTestGroupInfo {

    private String currentLeader;

    /**
     * Candidate as next leader.
     */
    private String requestingLeader;

    private boolean isExclusive;

    public void engageCurrentLeaderAs(@NonNull String leaderTemplate) {
        this.currentLeader = leaderTemplate;
        this.requestingLeader = "";
    }
}
