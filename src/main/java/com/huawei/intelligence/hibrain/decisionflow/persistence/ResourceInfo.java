/*
 * Mutable record of one resource's state: its id, a version that starts at -1, sets of A/B test
 * group names, templates and discarded templates, per-group info, and a cloud-update flag. Lombok
 * generates getters, setters and value-based equals/hashCode over every field, including the
 * nested holder. Group lookups and updates are delegated to AbTestGroupInfoHolder, which wraps a
 * map from group name to AbTestGroupInfo.
 */
package com.huawei.intelligence.hibrain.decisionflow.persistence;

import com.huawei.intelligence.hibrain.decisionflow.util.TextUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NonNull;
import lombok.Setter;

@Getter
@Setter
@EqualsAndHashCode
public class ResourceInfo {
    private static final int INIT_CAPACITY = 1;

    private static final String TAG = "ResourceInfo";

    public static final int UPDATE_FROM_CLOUD = 1;

    private String resourceId;
    private int version;
    private Set<String> allAbTestGroupNames;
    private Set<String> allTemplates;
    private AbTestGroupInfoHolder abTestGroupInfoHolder;
    private Set<String> discardTemplates;
    /**
     * Compared against UPDATE_FROM_CLOUD; the default 0, or any value other than 1, means not from
     * cloud.
     */
    private int shouldUpdateFromCloud;

    public ResourceInfo(@NonNull String resourceId) {
        this.resourceId = resourceId;
        // -1 serves as the version before any real one has been set.
        this.version = -1;
        this.allAbTestGroupNames = new HashSet<>(INIT_CAPACITY);
        this.allTemplates = new HashSet<>(INIT_CAPACITY);
        this.abTestGroupInfoHolder = new AbTestGroupInfoHolder();
        this.discardTemplates = new HashSet<>(INIT_CAPACITY);
    }

    public boolean containsAbTestGroupName(@NonNull String abTestGroupName) {
        return abTestGroupInfoHolder.containsKey(abTestGroupName);
    }

    /**
     * Returns null when the group name is unknown.
     */
    public AbTestGroupInfo getAbTestGroupInfo(@NonNull String abTestGroupName) {
        return abTestGroupInfoHolder.get(abTestGroupName);
    }

    public boolean isUpdateFromCloud() {
        return shouldUpdateFromCloud == UPDATE_FROM_CLOUD;
    }

    public void putAbTestGroupInfo(@NonNull String abTestGroupName,
                                   @NonNull AbTestGroupInfo abTestGroupInfo) {
        abTestGroupInfoHolder.put(abTestGroupName, abTestGroupInfo);
    }

    @Getter
    @Setter
    @EqualsAndHashCode
    public static class AbTestGroupInfoHolder {
        private Map<String, AbTestGroupInfo> abTestGroupInfos = new HashMap<>(INIT_CAPACITY);

        /**
         * Sets every group's requesting leader to the empty string; isRequestingLeader looks for a
         * non-empty one.
         */
        public void clearAllRequestingTemplates() {
            abTestGroupInfos.values()
                .forEach(abTestGroupInfo -> abTestGroupInfo.setRequestingLeader(""));
        }

        public boolean containsKey(@NonNull String abTestGroupName) {
            return abTestGroupInfos.containsKey(abTestGroupName);
        }

        public AbTestGroupInfo get(@NonNull String abTestGroupName) {
            return abTestGroupInfos.get(abTestGroupName);
        }

        public boolean isRequestingLeader() {
            return abTestGroupInfos
                .values()
                .stream()
                .anyMatch(abTestGroupInfo -> !TextUtils.isEmpty(abTestGroupInfo.getRequestingLeader()));
        }

        public void put(@NonNull String abTestGroupName, @NonNull AbTestGroupInfo abTestGroupInfo) {
            abTestGroupInfos.put(abTestGroupName, abTestGroupInfo);
        }

        public void updateLeaderTemplate(@NonNull String abTestGroupName,
                                         @NonNull String leaderTemplate) {
            // An unknown group name is ignored without error; otherwise the stored group info
            // records leaderTemplate as its current leader.
            Optional.ofNullable(abTestGroupInfos.get(abTestGroupName))
                    .ifPresent(abTestGroupInfo -> abTestGroupInfo.engageCurrentLeaderAs(leaderTemplate));
        }
    }
}
