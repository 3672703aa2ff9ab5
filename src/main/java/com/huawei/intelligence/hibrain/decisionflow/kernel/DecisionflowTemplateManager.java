/*
 * Keeps decision-flow templates in a two-level cache. Lookups try the L1 cache first and fall back
 * to the L2 cache, and a template found only in L2 is engaged: it is put into L1 and announced to
 * the cache policy resolved for it. Event-driven resolution merges the L1 templates driven by an
 * event with the valid latest templates L2 finds for it. Upgrades go through L2 first, then mark
 * older L1 versions discarded and reload resident templates. Instance state changes are forwarded
 * to the template's cache policy, and initialization preloads valid latest residents that L1
 * lacks.
 */
package com.huawei.intelligence.hibrain.decisionflow.kernel;

import com.huawei.intelligence.component.AbstractInitializableComponent;
import com.huawei.intelligence.utils.ComponentAware;
import com.huawei.intelligence.utils.exception.IntelligenceRuntimeException;
import com.huawei.intelligence.utils.log.Logger;
import com.huawei.intelligence.utils.security.SensitiveInfoProcessor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import lombok.NonNull;

public class DecisionflowTemplateManager extends AbstractInitializableComponent implements
        DecisionflowTemplateResolver, DecisionflowInstanceStateListener {
    /**
     * 候选模板与数据加载
     */
    private void engage(DecisionflowTemplate template, boolean isResolving) {
        // The policy hook runs only when putIfAbsent returns true, so a template L1 already holds
        // is not announced again; isResolving is true from resolve and false from
        // engageIgnoringErrors.
        if (getL1Cache().putIfAbsent(template)) {
            getCachePolicy(template)
                    .onTemplateEngaged(template, isResolving);
        }
    }

    /**
     * 异常处理
     */
    private void engageIgnoringErrors(DecisionflowTemplate template) {
        // Errors are logged at verbose level and swallowed, so one failing template does not stop
        // initialization or event resolution from handling the rest.
        try {
            engage(template, false);
        } catch (RuntimeException e) {
            Logger.verbose(getClass().getSimpleName(), SensitiveInfoProcessor.formatMessage(String.format(
                    Locale.ENGLISH, "Ignoring engagement error for %s for exception", template), e));
        }
    }

    /**
     * 去除非最新版本的模板
     */
    private void removeNonLatestVersions(List<DecisionflowTemplate> upgradingTemplates) {
        // Filters in place: a template stays only if L2 says its key could be the latest version.
        upgradingTemplates.removeIf(tpl -> !getL2Cache().couldBeLatestVersionOf(
                tpl.getTemplateKey()));
    }

    /**
     * 从L1和L2缓存中查找模板
     */
    private Set<DecisionflowTemplate> resolveTemplates(DecisionflowEvent event,
            Optional<String> expectedCachePolicy) {
        Map<String, DecisionflowTemplate> drivenTemplates = getL1Cache()
                .getTemplatesDrivenBy(event);
        // L2 receives a fresh HashMap copy of the L1 results, not the map the L1 cache returned.
        Map<String, DecisionflowTemplate> l1Templates = new HashMap<>(
                drivenTemplates);
        Map<String, DecisionflowTemplate> l2Templates = getL2Cache()
                .findValidLatestTemplatesFor(event, l1Templates, expectedCachePolicy);
        // Sized for the case where the two maps share nothing; a template present in both is kept
        // once by the set.
        Set<DecisionflowTemplate> result = new HashSet<>(l1Templates.size() + l2Templates.size());

        result.addAll(l1Templates.values());
        // Only the L2 templates are engaged, because the L1 ones are already cached.
        l2Templates.values().forEach(template -> addAndEngage(result, template));

        return result;
    }

    private static DecisionflowTemplateL1Cache getL1Cache() {
        return ComponentAware.getComponent(DecisionflowTemplateL1Cache.class);
    }

    private static DecisionflowTemplateL2Cache getL2Cache() {
        return ComponentAware.getComponent(DecisionflowTemplateL2Cache.class);
    }

    private void addAndEngage(final Set result, DecisionflowTemplate tplInL2) {
        // The template is added even if engagement failed, because engageIgnoringErrors swallows
        // the error.
        engageIgnoringErrors(tplInL2);
        result.add(tplInL2);
    }

    /**
     * 应用缓存策略
     */
    private void applyCachePolicy(DecisionflowTemplate tpl) {
        getCachePolicy(tpl).offloadTemplate(tpl);
    }

    /**
     * 刷新常驻资源
     */
    private void refreshResidents(List<DecisionflowTemplate> upgradingTemplates) {
        upgradingTemplates.forEach(tpl -> {
            String s = tpl.getCachePolicy();
            // Only templates with the resident or rootResident policy are reloaded; put is called
            // whatever L1 holds, unlike the putIfAbsent used by engage.
            if ("resident".equals(s) || "rootResident".equals(s)) {
                tpl.loadData();
                getL1Cache().put(tpl);
            }
        });
    }

    private CachePolicy getCachePolicy(DecisionflowTemplate template) {
        // The mapper is fetched and asked again on every call; nothing is cached here.
        return ComponentAware.getComponent(CachePolicy.Mapper.class).resolvePolicy(template);
    }

    @Override
    public DecisionflowTemplate resolve(DecisionflowTemplateId templateId)
            throws DecisionflowException {
        // Only a template that comes from L2 is engaged, with isResolving true; an L1 hit is
        // returned as is, and a miss in both caches throws.
        DecisionflowTemplate template = getL1Cache().getTemplate(templateId);
        if (null == template) {
            template = getL2Cache().get(templateId);
            if (null != template) {
                engage(template, true);
            }
        }
        if (null == template) {
            throw new DecisionflowException("Can not resolve decisionflow template for " + templateId);
        }
        return template;
    }

    @Override
    public void onInstanceUpdated(DecisionflowInstance instance, InstanceCamera instanceCamera) {
        // The instance camera is not used; updates and removals reach the same policy callback.
        getCachePolicy(instance.getTemplate()).onInstanceStateChanged(instance);
    }

    /**
     * 标记模板被使用
     */
    public void markTemplateUsed(String businessId, String abTestGroupName, String templateId) {
        // The same flag goes to the L2 usage status and the L1 discarded status, L2 first.
        getL2Cache().updateUsageStatusOf(businessId, abTestGroupName, templateId, true);
        getL1Cache().updateDiscardedStatus(businessId, abTestGroupName, templateId, true);
    }

    /**
     * 标记模板未被使用
     */
    public void markTemplateUnused(String businessId, String abTestGroupName, String templateId) {
        getL2Cache().updateUsageStatusOf(businessId, abTestGroupName, templateId, false);
        getL1Cache().updateDiscardedStatus(businessId, abTestGroupName, templateId, false);
    }

    public Set<DecisionflowTemplate> resolveForEvent(@NonNull DecisionflowEvent event) {
        return resolveTemplates(event, Optional.empty());
    }

    /**
     * 初始化流程
     */
    @Override
    protected void doInit() {
        // Preloads valid latest resident templates that L1 does not yet hold under their key;
        // failures are logged and skipped.
        getL2Cache().findAllValidLatestResidents().stream()
                .filter(tpl -> getL1Cache().getTemplate(tpl.getTemplateKey()) == null)
                .forEach(this::engageIgnoringErrors);
    }

    @Override
    public Object[] keysOfDependentComponentsOnInit() {
        // Declares no components that must be initialized before this one.
        return new Object[0];
    }

    public void resolveManually(DecisionflowEvent event) {
        // Same as resolveForEvent, but restricts L2 to the manual cache policy and drops the
        // returned set, so only the engagement side effect remains.
        resolveTemplates(event, Optional.of("manual"));
    }

    public void applyPolicyToEventTemplates(DecisionflowEvent event) {
        // Each L1 template driven by the event is handed to its own cache policy to offload.
        getL1Cache().getTemplatesDrivenBy(event).values().forEach(this::applyCachePolicy);
    }

    /**
     * 更新模板
     */
    public List<DecisionflowTemplate> upgradeTemplates(
            @NonNull Collection<DecisionflowTemplate> upgradingTemplates) {
        // Works on a copy, so the filtering below never alters the caller's collection.
        List<DecisionflowTemplate> list = new ArrayList<>(upgradingTemplates);
        try {
            // Order matters: stale versions are dropped before L2 is upgraded, older L1 versions
            // are marked discarded only after L2 accepted the list, and residents are reloaded
            // last.
            removeNonLatestVersions(list);
            getL2Cache().upgrade(list);
            getL1Cache().markAllOlderVersionsDiscarded(list);
            refreshResidents(list);
            return list;
        } catch (IntelligenceRuntimeException e) {
            Logger.verbose(getClass().getSimpleName(),
                    SensitiveInfoProcessor.formatMessage("decisionflow failed to upgrade templates", e));
            // Only IntelligenceRuntimeException triggers cleanup: each template in the filtered
            // list is removed from L1 before the exception is rethrown.
            list.forEach(getL1Cache()::remove);
            throw e;
        }
    }

    @Override
    public void onInstanceRemoved(DecisionflowInstance instance) {
        getCachePolicy(instance.getTemplate()).onInstanceStateChanged(instance);
    }

}
