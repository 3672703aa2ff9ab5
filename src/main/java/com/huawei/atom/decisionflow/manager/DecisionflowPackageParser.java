/*
 * Decides which templates of one decision-flow resource become active and which are pushed to the
 * engine, then loads the resource's XML files and records the outcome. refreshResource first
 * checks versions, verifies the resource, and handles unique templates and then AB-test groups.
 * After the engine update, and only on success, it discards templates, updates and saves the
 * ResourceInfo, marks exclusive leaders and clears requesting leaders. Every step shares one
 * DecisionflowParserContext carrying the target ResourceInfo, config, resource directory and the
 * growing sets of active and update entries. Exclusive groups contribute a single leader template,
 * while normal groups contribute all their candidates.
 */
package com.huawei.atom.decisionflow.manager;

import static java.util.Objects.requireNonNull;

import android.text.TextUtils;

import com.huawei.atom.bdreporter.ReportManager;
import com.huawei.atom.decisionflow.util.FileUtil;
import com.huawei.atom.decisionflow.util.RegistryUtil;
import com.huawei.common.awareness.SystemSettings;
import com.huawei.common.util.Logger;
import com.huawei.common.util.SensitiveUtil;
import com.huawei.decision.AppWrapper;
import com.huawei.decision.resource.local.DataEntityAs;
import com.huawei.intelligence.component.Container;
import com.huawei.intelligence.hibrain.decisionflow.DecisionflowEngine;
import com.huawei.intelligence.hibrain.decisionflow.DecisionflowEngineContext;
import com.huawei.intelligence.hibrain.decisionflow.UpgradeResult;
import com.huawei.intelligence.hibrain.decisionflow.kernel.DecisionflowException;
import com.huawei.intelligence.hibrain.decisionflow.kernel.DecisionflowTemplateManager;
import com.huawei.intelligence.hibrain.decisionflow.persistence.AbTestGroupInfo;
import com.huawei.intelligence.hibrain.decisionflow.persistence.ResourceInfo;
import com.huawei.intelligence.hibrain.decisionflow.persistence.ResourceInfoManager;
import com.huawei.intelligence.utils.exception.IntelligenceRuntimeException;
import com.huawei.recsys.dfx.log.EventLog;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.NonNull;

public class DecisionflowPackageParser {
    private static final String TAG = "DecisionflowPackageParser";
    /**
     * Holds the target record, config and directory, together with the active and update sets that
     * the handle methods fill and refreshResource reads.
     */
    private final DecisionflowParserContext context;

    /**
     * A null argument throws NullPointerException with these messages, so a parser never holds a
     * missing record, config or directory.
     */
    public DecisionflowPackageParser(@NonNull final ResourceInfo targetResourceInfo,
                                     @NonNull final DecisionflowResourceConfig targetResourceConfig,
                                     @NonNull final String targetResourceDirPath) {
        context = new DecisionflowParserContext(
                requireNonNull(targetResourceInfo, "targetResourceInfo is marked non-null but is null"),
                requireNonNull(targetResourceConfig, "targetResourceConfig is marked non-null but is null"),
                requireNonNull(targetResourceDirPath, "targetResourceDirPath is marked non-null but is null"));
    }

    /**
     * A group not yet in the record is added with the given leader as current and an empty
     * requesting leader. A known group keeps its leaders and only has its exclusive flag
     * refreshed, so a group that switches between exclusive and normal stays tracked.
     */
    private void addAbTestGroupInfoIfAbsent(final String abTestGroupName, final String leaderName,
                                            final boolean isExclusive) {
        if (!context.getResourceInfo().containsAbTestGroupName(abTestGroupName)) {
            context.getResourceInfo()
                    .putAbTestGroupInfo(abTestGroupName, AbTestGroupInfo.builder().requestingLeader("")
                            .currentLeader(leaderName).isExclusive(isExclusive).build());
        } else {
            Optional.ofNullable(context.getResourceInfo())
                    .map(resourceInfo -> resourceInfo.getAbTestGroupInfo(abTestGroupName))
                    .ifPresent(abTestGroupInfo -> abTestGroupInfo.setExclusive(isExclusive));
        }
    }

    /**
     * Loads the stored record afresh instead of using any parser's context, clears every group's
     * requesting template and saves the record. A null id throws, and an empty id or an id with no
     * stored record does nothing.
     */
    public static void clearDemandLeaderAndSave(@NonNull String resourceId) {
        requireNonNull(resourceId, "resourceId is marked non-null but is null");

        if (TextUtils.isEmpty(resourceId)) {
            return;
        }

        final Optional<ResourceInfo> resourceInfoOptional =
                getResourceInfoManager().findResourceInfoByResourceId(resourceId);
        resourceInfoOptional.map(ResourceInfo::getAbTestGroupInfoHolder)
                .ifPresent(ResourceInfo.AbTestGroupInfoHolder::clearAllRequestingTemplates);
        resourceInfoOptional.ifPresent(info -> getResourceInfoManager().saveResourceInfo(info));
    }

    /**
     * Passes every template that the context reports for discarding, by name, to the template
     * manager's markTemplateUsed, with the other two arguments null.
     */
    private void discardTemplates() {
        context.needDiscardTemplates().forEach(eachNeedDiscard -> Container.getInstance()
                .getComponentByClass(DecisionflowTemplateManager.class)
                .markTemplateUsed(null, null, eachNeedDiscard));
    }

    /**
     * Picks the template that leads an exclusive group. It prefers the requesting leader, then the
     * current leader, and takes the first candidate in iteration order only when neither is a
     * candidate. Example: candidates {A, B} with requesting C and current B gives B.
     */
    private String findLeaderInExclusiveGroup(String exclusiveGroup, Set<String> candidates) {
        if (candidates.isEmpty()) {
            // An exclusive group with no candidates throws DecisionflowException out of this
            // method.
            throw new DecisionflowException("there is no templates of abTestGroup : %s", exclusiveGroup);
        }

        // With a database version of -1 the stored leaders are not consulted, and the first
        // candidate wins.
        if (context.getDatabaseVersion() == -1) {
            return candidates.iterator().next();
        }

        String requestingLeader =
                Optional.ofNullable(context.getResourceInfo()).map(resourceInfo -> resourceInfo.getAbTestGroupInfo(exclusiveGroup))
                        .map(AbTestGroupInfo::getRequestingLeader)
                        .orElse("");
        if (!TextUtils.isEmpty(requestingLeader) && candidates.contains(requestingLeader)) {
            return requestingLeader;
        }
        String currentLeader =
                Optional.ofNullable(context.getResourceInfo()).map(resourceInfo -> resourceInfo.getAbTestGroupInfo(exclusiveGroup))
                        .map(AbTestGroupInfo::getCurrentLeader)
                        .orElse("");
        if (!TextUtils.isEmpty(currentLeader) && candidates.contains(currentLeader)) {
            return currentLeader;
        }

        return candidates.iterator().next();
    }

    private static ResourceInfoManager getResourceInfoManager() {
        return Container.getInstance().getComponentByClass(ResourceInfoManager.class);
    }

    /**
     * Skips groups with an empty name or no candidates, then routes each group by whether its name
     * is in the config's exclusive set.
     */
    private void handleAbTestGroup(@NonNull String abTestGroupName, @NonNull Set<String> candidateTemplates,
                                   @NonNull Set<String> exclusiveAbTestGroups) {
        requireNonNull(abTestGroupName, "abTestGroupName is marked non-null but is null");
        requireNonNull(candidateTemplates, "candidateTemplates is marked non-null but is null");
        requireNonNull(exclusiveAbTestGroups, "exclusiveAbTestGroups is marked non-null but is null");

        if (TextUtils.isEmpty(abTestGroupName) || candidateTemplates.isEmpty()) {
            return;
        }

        if (exclusiveAbTestGroups.contains(abTestGroupName)) {
            handleExclusiveGroup(abTestGroupName, candidateTemplates);
        } else {
            handleNormalGroup(abTestGroupName, candidateTemplates);
        }
    }

    /**
     * Adds only the chosen leader to the active and update sets and records the group. If that
     * leader is in the record's discard list, the whole group is left out, so none of its
     * templates become active.
     */
    private void handleExclusiveGroup(@NonNull String abTestGroupName, @NonNull Set<String> candidateTemplates) {
        requireNonNull(abTestGroupName, "abTestGroupName is marked non-null but is null");
        requireNonNull(candidateTemplates, "candidateTemplates is marked non-null but is null");

        final String leader = findLeaderInExclusiveGroup(abTestGroupName, candidateTemplates);

        if (TextUtils.isEmpty(leader)) {
            return;
        }

        if (Optional.ofNullable(context.getResourceInfo()).map(ResourceInfo::getDiscardTemplates)
                .map(discardTemplates -> discardTemplates.contains(leader)).orElse(false)) {
            return;
        }

        context.addToUpdateEntries(leader);
        context.addToActiveEntries(leader);
        context.addToAllAbTestGroupNames(abTestGroupName);
        // The flag true marks the stored group as exclusive, which
        // setActivateTemplateForExclusiveGroup checks after a successful update.
        addAbTestGroupInfoIfAbsent(abTestGroupName, leader, true);
        setCurrentLeader(abTestGroupName, Collections.singleton(leader));
    }

    /**
     * Every candidate becomes active, but only those that pass shouldHandle are sent to the
     * engine. When none pass, the group is not recorded and its stored info is left unchanged.
     */
    private void handleNormalGroup(@NonNull String abTestGroupName, @NonNull Set<String> candidateTemplates) {
        requireNonNull(abTestGroupName, "abTestGroupName is marked non-null but is null");
        requireNonNull(candidateTemplates, "candidateTemplates is marked non-null but is null");

        candidateTemplates.forEach(this::markActiveEntry);

        Set<String> needUpdateTemplates = candidateTemplates.stream().filter(this::shouldHandle)
                .collect(Collectors.toSet());
        if (needUpdateTemplates.isEmpty()) {
            return;
        }
        needUpdateTemplates.forEach(this::markUpdateEntry);

        context.addToAllAbTestGroupNames(abTestGroupName);
        // A newly added group takes the first template to update, in the set's iteration order, as
        // its current leader.
        addAbTestGroupInfoIfAbsent(abTestGroupName, needUpdateTemplates.iterator().next(), false);
        setCurrentLeader(abTestGroupName, needUpdateTemplates);
    }

    /**
     * A template outside any group is always active, and is updated only when shouldHandle accepts
     * it.
     */
    private void handleUniqueTemplate(String uniqueTemplate) {
        context.addToActiveEntries(uniqueTemplate);
        if (shouldHandle(uniqueTemplate)) {
            context.addToUpdateEntries(uniqueTemplate);
        }
    }

    /**
     * Passes only when the stored version is not above the config version. If the config sets a
     * minimum app version (anything but -1), the installed version code must also be known and at
     * least that minimum. Example: minimum 100 with installed 90 fails, while database 3 with
     * config 3 passes, so the same version can be applied again.
     */
    private boolean isVersionSatisfy() {
        if (context.getMinApkVersion() == -1L) {
            return context.getDatabaseVersion() <= context.getConfigVersion();
        }

        long apkVersionCode = SystemSettings.getVersionCode(AppWrapper.getApplication().getPackageName(), -1L);
        if (apkVersionCode == -1L || context.getMinApkVersion() > apkVersionCode) {
            return false;
        }

        return context.getDatabaseVersion() <= context.getConfigVersion();
    }

    private void markActiveEntry(String entry) {
        context.addToActiveEntries(entry);
    }

    private void markUpdateEntry(String entry) {
        context.addToUpdateEntries(entry);
    }

    /**
     * Raw-typed bridge from refreshResource's lambda to handleAbTestGroup. The casts assume string
     * group names and string template sets.
     */
    private void handleExclusiveAwareAbTestGroup(Set exclusiveAbTestGroups, String abTestGroupName,
                                                 Set candidateTemplates) {
        handleAbTestGroup(abTestGroupName, (Set<String>) candidateTemplates, (Set<String>) exclusiveAbTestGroups);
    }

    private void setActivateTemplatesForExclusiveGroups(Map map) {
        map.forEach((groupName, groupInfo) -> setActivateTemplateForExclusiveGroup((String) groupName,
                (AbTestGroupInfo) groupInfo));
    }

    private void reportAndLogResolveFailedTemplates(String errorMsg) {
        ReportManager.getInstance().sceneExceptionReporter("templateResolve", errorMsg);
        EventLog.record(errorMsg);
    }

    /**
     * Acts only on named exclusive groups. The group-wide markTemplateUsed call runs before
     * markTemplateUnused for the current leader, so the leader's call is applied last.
     */
    private void setActivateTemplateForExclusiveGroup(String groupName, AbTestGroupInfo abTestGroupInfo) {
        if (TextUtils.isEmpty(groupName) || abTestGroupInfo == null || !abTestGroupInfo.isExclusive()) {
            return;
        }

        Container.getInstance().getComponentByClass(DecisionflowTemplateManager.class).markTemplateUsed(null,
                groupName, null);
        Container.getInstance().getComponentByClass(DecisionflowTemplateManager.class).markTemplateUnused(null, null,
                abTestGroupInfo.getCurrentLeader());
    }

    /**
     * Promotes the requesting leader to current once it is among the templates being updated, and
     * clears the request. Example: requesting B with updates {A, B} sets current to B and
     * requesting to "". With updates {A}, nothing changes.
     */
    private void setCurrentLeader(String abTestGroupName, Set<String> needUpdateTemplates) {
        AbTestGroupInfo abTestGroupInfo = context.getAbTestGroupInfo(abTestGroupName);
        if (TextUtils.isEmpty(abTestGroupInfo.getRequestingLeader())
                || !needUpdateTemplates.contains(abTestGroupInfo.getRequestingLeader())) {
            return;
        }

        abTestGroupInfo.setCurrentLeader(abTestGroupInfo.getRequestingLeader());
        abTestGroupInfo.setRequestingLeader("");
        context.putAbTestGroupInfo(abTestGroupName, abTestGroupInfo);
    }

    private void setLeaderTemplateInExclusiveGroup() {
        Optional.ofNullable(context.getResourceInfo()).map(ResourceInfo::getAbTestGroupInfoHolder)
                .map(ResourceInfo.AbTestGroupInfoHolder::getAbTestGroupInfos)
                .ifPresent(this::setActivateTemplatesForExclusiveGroups);
    }

    /**
     * When the stored version equals the config version, only templates absent from the recorded
     * template list are handled, so a reinstall touches just the new ones. When the versions
     * differ, every template not in the discard list is handled. A missing record handles
     * everything, and an empty name handles nothing.
     */
    private boolean shouldHandle(String templateName) {
        if (TextUtils.isEmpty(templateName)) {
            return false;
        }
        if (context.getDatabaseVersion() == context.getConfigVersion()) {
            return Optional.ofNullable(context.getResourceInfo()).map(ResourceInfo::getAllTemplates)
                    .map(allTemplates -> !allTemplates.contains(templateName)).orElse(true);
        }
        return Optional.ofNullable(context.getResourceInfo()).map(ResourceInfo::getDiscardTemplates)
                .map(discardTemplates -> !discardTemplates.contains(templateName)).orElse(true);
    }

    private void updateVersion(ResourceInfo resourceInfo) {
        resourceInfo.setVersion(context.getConfigVersion());
    }

    /**
     * Writes the config version, the cloud-update flag as 1 or 0, and the active entries as the
     * full template list. It runs only after the engine update succeeds.
     */
    private void updateResourceInfo() {
        Optional.ofNullable(context.getResourceInfo()).ifPresent(this::updateVersion);
        Optional.ofNullable(context.getResourceInfo()).ifPresent(this::updateShouldUpdateFromCloud);
        Optional.ofNullable(context.getResourceInfo()).ifPresent(this::updateAllTemplates);
    }

    private UpgradeResult updateResourceXmls(List<String> xmlPaths) {
        DecisionflowEngineContext ctx = Container.getInstance().getComponentByClass(DecisionflowEngineContext.class);
        UpgradeResult result;
        // The engine context is a shared component, so setting the import allow list and engine
        // version, running the update and clearing the list all happen under one class-level lock.
        // Other callers that take this same lock cannot interleave their settings.
        synchronized (DecisionflowEngineContext.class) {
            ctx.setImportClassAllowSet(DataEntityAs.getImportAllowList());
            ctx.setEngineVersion(SystemSettings.getVersionCode(AppWrapper.getApplication().getPackageName(), -1L));

            // Passes only the collected update entries, along with the paths of every .xml file
            // found under the resource directory.
            result = Container.getInstance().getComponentByClass(DecisionflowEngine.class)
                    .updateResources(context.getUpdateEntries(), new HashSet<>(xmlPaths));
            if (ctx.getImportClassAllowSet() != null) {
                ctx.getImportClassAllowSet().clear();
            }
        }
        // Releases the config's namespace outside the lock once the update returns, whatever its
        // result.
        RegistryUtil.releaseNamespace(context.getResourceConfig().getNamespace());
        return result;
    }

    private void verifyDecisionflowResource() {
        DecisionflowResourceVerification.verifyDecisionflowResource(context.getResourceConfig(),
                context.getResourceDirPath());
    }

    private void updateShouldUpdateFromCloud(ResourceInfo resourceInfo) {
        resourceInfo.setShouldUpdateFromCloud(
                Optional.ofNullable(context.getResourceConfig())
                        .map(DecisionflowResourceConfig::isShouldUpdateFromCloud)
                        .orElse(false) ? 1 : 0
        );
    }

    private void updateAllTemplates(ResourceInfo resourceInfo) {
        resourceInfo.setAllTemplates(context.getActiveEntries());
    }

    public boolean refreshResource() {
        try {
            // A failed version check returns false before anything is verified or marked.
            if (!isVersionSatisfy()) {
                Logger.warn(TAG, "resource version or apk version is too low, don't update");
                return false;
            }
            verifyDecisionflowResource();
            final Set exclusiveAbTestGroups = this.context.getExclusiveAbTestGroups();
            this.context.getUniqueTemplates().forEach(entry -> handleUniqueTemplate(entry));
            this.context.getAbTestGroups()
                    .forEach((abTestGroupName, candidateTemplates) -> handleExclusiveAwareAbTestGroup(
                            exclusiveAbTestGroups, abTestGroupName, candidateTemplates));

            final List<String> xmlLocalPaths =
                    FileUtil.listFilePathsWithSuffix(this.context.getResourceDirPath(), ".xml");
            // When registration fails, no engine update happens and the method falls through to
            // return false without reporting.
            if (RegistryUtil.registerResource(this.context.getResourceConfig().getRegister())) {
                UpgradeResult result = updateResourceXmls(xmlLocalPaths);
                if (result != null && result.isSuccess()) {
                    // Discarding and the record updates run before leader marking, which reads the
                    // group infos in the record. Requesting leaders are cleared just before
                    // saving.
                    discardTemplates();
                    updateResourceInfo();
                    setLeaderTemplateInExclusiveGroup();
                    this.context.getResourceInfo().getAbTestGroupInfoHolder().clearAllRequestingTemplates();
                    Container.getInstance().getComponentByClass(ResourceInfoManager.class)
                            .saveResourceInfo(this.context.getResourceInfo());
                    return true;
                }
                // A null or unsuccessful result is reported with the engine's message, or with a
                // fixed text when no result came back.
                reportAndLogResolveFailedTemplates(result != null ? result.getMessage()
                        : "update resource xml failed: upgradeResult is null");
            }
        } catch (IntelligenceRuntimeException e) {
            // An IntelligenceRuntimeException is logged with a message passed through
            // SensitiveUtil and then reported, and the method returns false.
            String msg = "decisionflow resource refresh failed : " + SensitiveUtil.getMessage(e);
            Logger.error(TAG, msg);
            reportAndLogResolveFailedTemplates(msg);
        }

        return false;
    }
}
