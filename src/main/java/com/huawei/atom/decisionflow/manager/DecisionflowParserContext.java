/*
 * Holds the working state for parsing one decisionflow resource: the persisted ResourceInfo, the
 * parsed config, the resource directory path, and two sets of template ids collected during the
 * parse. The package-private add methods record ids and AB test group names, ignoring empty
 * strings, and the getters expose config values. needDiscardTemplates compares the persisted
 * templates against activeEntries, so it gives a meaningful answer only after the parse has
 * recorded its active entries.
 */
package com.huawei.atom.decisionflow.manager;

import android.text.TextUtils;

import com.huawei.intelligence.hibrain.decisionflow.persistence.AbTestGroupInfo;
import com.huawei.intelligence.hibrain.decisionflow.persistence.ResourceInfo;

import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

import lombok.Getter;
import lombok.NonNull;
import lombok.Setter;

public class DecisionflowParserContext {
    private static final String TAG = "DecisionflowParserContext";

    @Getter
    @Setter
    private Set<String> updateEntries;

    @Getter
    @Setter
    private Set<String> activeEntries;

    @Getter
    @Setter
    private String resourceDirPath;

    @Getter
    @Setter
    private DecisionflowResourceConfig resourceConfig;

    @Getter
    @Setter
    private ResourceInfo resourceInfo;

    DecisionflowParserContext(@NonNull ResourceInfo newResourceInfo,
                              @NonNull DecisionflowResourceConfig newResourceConfig,
                              @NonNull String newResourceDirPath) {
        super();
        this.resourceInfo = newResourceInfo;
        this.resourceConfig = newResourceConfig;
        this.resourceDirPath = newResourceDirPath;

        // Starts empty for every context, so it holds only ids recorded through addToUpdateEntries
        // during this parse.
        updateEntries = new HashSet<>(0);
        // In discard mode the active set starts empty, so only templates added during this parse
        // count as active. Otherwise it starts from the set returned by
        // resourceInfo.getAllTemplates(), keeping the persisted templates active.
        if (resourceConfig.isShouldDiscardOldResource()) {
            activeEntries = new HashSet<>(0);
        } else {
            activeEntries = resourceInfo.getAllTemplates();
        }
    }

    /**
     * Used as the stream filter in needDiscardTemplates.
     */
    private boolean isNotActiveEntry(String templateId) {
        return !activeEntries.contains(templateId);
    }

    /**
     * An empty id is ignored rather than stored, and a null id fails the Lombok null check first.
     */
    void addToActiveEntries(@NonNull String templateId) {
        if (!TextUtils.isEmpty(templateId)) {
            activeEntries.add(templateId);
        }
    }

    void addToAllAbTestGroupNames(@NonNull String abTestGroupName) {
        if (!TextUtils.isEmpty(abTestGroupName)) {
            resourceInfo.getAllAbTestGroupNames().add(abTestGroupName);
        }
    }

    void addToAllTemplates(@NonNull String templateId) {
        if (!TextUtils.isEmpty(templateId)) {
            resourceInfo.getAllTemplates().add(templateId);
        }
    }

    void addToUpdateEntries(@NonNull String templateId) {
        if (!TextUtils.isEmpty(templateId)) {
            updateEntries.add(templateId);
        }
    }

    AbTestGroupInfo getAbTestGroupInfo(@NonNull String abTestGroupName) {
        return resourceInfo.getAbTestGroupInfo(abTestGroupName);
    }

    /**
     * Returns an empty map when the config, its entries or the group map is null, so callers can
     * iterate without null checks.
     */
    Map<String, Set<String>> getAbTestGroups() {
        return Optional.ofNullable(resourceConfig)
            .map(DecisionflowResourceConfig::getEntries)
            .map(DecisionflowResourceConfig.DecisionflowEntries::getAbTestGroups)
            .orElse(Collections.emptyMap());
    }

    int getConfigVersion() {
        return resourceConfig.getVersion();
    }

    int getDatabaseVersion() {
        return resourceInfo.getVersion();
    }

    Set<String> getExclusiveAbTestGroups() {
        return Optional.ofNullable(resourceConfig)
            .map(DecisionflowResourceConfig::getExclusiveAbTestGroups)
            .orElse(Collections.emptySet());
    }

    long getMinApkVersion() {
        return resourceConfig.getMinApkVersion();
    }

    Set<String> getUniqueTemplates() {
        return Optional.ofNullable(resourceConfig)
            .map(DecisionflowResourceConfig::getEntries)
            .map(DecisionflowResourceConfig.DecisionflowEntries::getUniqueTemplates)
            .orElse(Collections.emptySet());
    }

    /**
     * Outside discard mode this returns an immutable empty set. In discard mode, persisted
     * templates {a, b, c} with active entries {a, c} yield {b}.
     */
    Set<String> needDiscardTemplates() {
        final Set<String> discardTemplates;

        if (!resourceConfig.isShouldDiscardOldResource()) {
            discardTemplates = Collections.emptySet();
        } else {
            discardTemplates = new HashSet<>();
            resourceInfo.getAllTemplates().stream()
                .filter(this::isNotActiveEntry)
                .forEach(discardTemplates::add);
        }
        return discardTemplates;
    }

    void putAbTestGroupInfo(@NonNull String abTestGroupName, @NonNull AbTestGroupInfo abTestGroupInfo) {
        resourceInfo.putAbTestGroupInfo(abTestGroupName, abTestGroupInfo);
    }
}
