/*
 * Reads a set of decision flow xml files into one pool of templates. It then resolves each
 * requested entry template against that pool and keeps it only if the running engine supports the
 * version the template requires. The xml parser, the resolver and the engine context all come from
 * the component container. After update returns, getTemplates holds either every entry template or
 * none of them, and getFailReason explains the last failure.
 */
package com.huawei.intelligence.hibrain.decisionflow.parser;

import com.huawei.intelligence.hibrain.decisionflow.DecisionflowEngineContext;
import com.huawei.intelligence.hibrain.decisionflow.kernel.DecisionflowTemplate;
import com.huawei.intelligence.utils.ComponentAware;
import com.huawei.intelligence.utils.exception.IntelligenceRuntimeException;
import com.huawei.intelligence.utils.log.Logger;
import com.huawei.intelligence.utils.security.SensitiveInfoProcessor;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Parses the xml files of a resource and resolves the entry templates that are to be updated,
 * each with the nodes of the templates it imports.
 */
public class DecisionflowResourceUpdater extends ComponentAware {
    private static final String TAG = "DecisionflowResourceUpdater";

    /**
     * Holds the results of the last update, keyed by entry id. It is cleared at the start of each
     * update and on any failure, and getTemplates hands out this same map.
     */
    private final Map<String, DecisionflowTemplate> templates = new HashMap<>();

    private String failReason = "";

    /**
     * Parse the xml files and resolve the entry templates.
     *
     * @param entryDfIds the ids of the templates to update
     * @param dfXmlPaths the paths of the xml files of the resource
     * @return true when every entry template is parsed and resolved
     */
    public boolean update(Set<String> entryDfIds, Set<String> dfXmlPaths) {
        templates.clear();
        try {
            Map<String, DecisionflowTemplate> parsedTemplates = new HashMap<>();
            DecisionflowTemplateXmlParser xmlParser = getComponent(DecisionflowTemplateXmlParser.class);
            for (String path : dfXmlPaths) {
                try (InputStream inputStream = new FileInputStream(path)) {
                    // All files feed one map, so when a template id appears in two files the copy
                    // from the file read last wins, and which file that is depends on the
                    // iteration order of dfXmlPaths.
                    parsedTemplates.putAll(xmlParser.parse(inputStream));
                }
            }
            DecisionflowTemplateDependencyResolver resolver = getComponent(DecisionflowTemplateDependencyResolver.class);
            DecisionflowEngineContext engineContext = getComponent(DecisionflowEngineContext.class);
            for (String entryDfId : entryDfIds) {
                DecisionflowTemplate template = resolver.resolve(entryDfId, parsedTemplates);
                // The first entry whose required engine version is unsupported ends the whole
                // update with false, and the entries already resolved are discarded.
                if (!engineContext.isEngineVersionSupported(template.getRequiredLeastEngineVersion())) {
                    return fail(String.format(Locale.ENGLISH, "decisionflow %s requires engine version %d",
                            entryDfId, template.getRequiredLeastEngineVersion()));
                }
                templates.put(entryDfId, template);
            }
            return true;
        } catch (IOException e) {
            return fail(SensitiveInfoProcessor.formatMessage("decisionflow failed to read resource", e));
        } catch (IntelligenceRuntimeException e) {
            // the engine's own messages name the element, template or attribute at fault
            return fail("decisionflow failed to parse resource: " + e.getMessage());
        }
    }

    private boolean fail(String reason) {
        failReason = reason;
        Logger.warn(TAG, failReason);
        templates.clear();
        return false;
    }

    public Map<String, DecisionflowTemplate> getTemplates() {
        return templates;
    }

    public String getFailReason() {
        return failReason;
    }
}
