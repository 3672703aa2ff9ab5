/*
 * Keeps the known templates in memory, keyed by template id plus version, and picks which template
 * serves an event. Several versions of one template id can coexist. Older ones are hidden either
 * by being marked discarded or by getTemplatesDrivenBy, which keeps, per template id, the newest
 * dispatchable template that is not discarded. Some writers synchronize on this object while
 * others rely on the concurrent map alone.
 */
package com.huawei.intelligence.hibrain.decisionflow.kernel;

import com.huawei.intelligence.hibrain.decisionflow.util.TextUtils;
import com.huawei.intelligence.utils.exception.Assert;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.function.Function;

import lombok.NonNull;

/**
 * 记录知道哪些工作流
 */
public class DecisionflowTemplateL1Cache {
    protected ConcurrentMap<DecisionflowTemplateId, DecisionflowTemplate> templateMap = new ConcurrentHashMap<>();

    /**
     * Marks only strictly lower versions of the same template id; an entry with an equal version,
     * including the new template itself, is left as it is.
     */
    private void markOlderVersionsDiscarded(DecisionflowTemplate newTemplate) {
        templateMap.values().stream()
                .filter(existingTpl ->
                        existingTpl.getTemplateId().equals(newTemplate.getTemplateId())
                        && existingTpl.getVersion() < newTemplate.getVersion())
                .forEach(tpl -> tpl.setDiscarded(true));
    }

    private Boolean removeTemplateIfPresent(final DecisionflowTemplate template, DecisionflowTemplateId newerId) {
        return templateMap.remove(template.getTemplateKey()) != null;
    }

    public void remove(@NonNull DecisionflowTemplate template) {
        templateMap.remove(template.getTemplateKey());
    }

    public synchronized void removeById(@NonNull DecisionflowTemplateId templateId) {
        templateMap.remove(templateId);
    }

    public synchronized void removeByBusinessAndVersions(@NonNull String businessId, @NonNull Set<Integer> versionScope) {
        // Both conditions must hold; other businesses, and versions outside versionScope, stay
        // cached.
        templateMap.values().removeIf(tpl -> businessId.equals(tpl.getBusinessId()) && versionScope.contains(tpl.getVersion()));
    }

    // Removes the given template when a newer version of it is cached.
    public boolean removeOlderVersionOf(DecisionflowTemplate template) {
        // isOlderThan also checks ids, so only a cached key with the same id and a higher version
        // matches. With no such key, or when the template's own key is not cached, the result is
        // false.
        return templateMap.keySet().stream()
               .filter(template.getTemplateKey()::isOlderThan)
               .findAny()
               .map(newerId -> this.removeTemplateIfPresent(template, newerId))
               .orElse(Boolean.FALSE);
    }

    public void markAllOlderVersionsDiscarded(@NonNull List<DecisionflowTemplate> newTemplates) {
        newTemplates.forEach(this::markOlderVersionsDiscarded);
    }

    public Map<String, DecisionflowTemplate> getTemplatesDrivenBy(@NonNull DecisionflowEvent event) {
        Map<String, DecisionflowTemplate> matchedLatestTplMap = new HashMap<>();

        for (DecisionflowTemplate template : templateMap.values()) {
            if (!event.isDispatchableTo(template)) {
                continue;
            }

            // Example with dispatchable versions 1 and 3 of one id: meeting 3 first keeps 3 and
            // skips 1, while meeting 1 first keeps 1 and then replaces it with 3. A discarded
            // newer version never replaces an earlier choice, so a discarded 3 leaves 1 selected.
            DecisionflowTemplate latestTemplate = matchedLatestTplMap.get(template.getTemplateId());
            if (latestTemplate != null && !latestTemplate.isOlderVersionOf(template)) {
                continue;
            }

            if (!template.isDiscarded()) {
                matchedLatestTplMap.put(template.getTemplateId(), template);
            }
        }

        return matchedLatestTplMap;
    }

    public DecisionflowTemplate getTemplate(DecisionflowTemplateId templateId) {
        return templateMap.get(templateId);
    }

    public synchronized void put(@NonNull DecisionflowTemplate template) {
        templateMap.put(template.getTemplateKey(), template);
    }

    /**
     * True only when no template was cached under the same key; an existing entry is kept.
     */
    public boolean putIfAbsent(@NonNull DecisionflowTemplate template) {
        return templateMap.putIfAbsent(template.getTemplateKey(), template) == null;
    }

    public void updateDiscardedStatus(String businessId, String abTestGroupName, String templateId, boolean isDiscarded) {
        Function<DecisionflowTemplate, Boolean> func;
        // Only the most specific non-empty argument filters. templateId wins over abTestGroupName,
        // which wins over businessId: templateId t with businessId b affects every cached version
        // of t, whatever its business. If all three are empty, the assertion fails.
        if (!TextUtils.isEmpty(templateId)) {
            func = tpl -> tpl != null && templateId.equals(tpl.getTemplateId());
        } else if (!TextUtils.isEmpty(abTestGroupName)){
            func = tpl -> tpl != null && abTestGroupName.equals(tpl.getAbTestGroupName());
        } else if (!TextUtils.isEmpty(businessId)) {
            func = tpl -> tpl != null && businessId.equals(tpl.getBusinessId());
        } else {
            Assert.fail("All parameters are empty!");
            func = null;
        }

        templateMap.values().stream()
                .filter(func::apply)
                .forEach(tpl -> tpl.setDiscarded(isDiscarded));
    }
}
