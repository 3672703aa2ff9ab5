/*
 * Merges into an entry template the node templates of every template it can reach through
 * importTemplates. Imports are walked depth first with one visited set per resolve call, so each
 * template joins only once and import cycles come to an end.
 */
package com.huawei.intelligence.hibrain.decisionflow.parser;

import com.huawei.intelligence.hibrain.decisionflow.kernel.DecisionflowException;
import com.huawei.intelligence.hibrain.decisionflow.kernel.DecisionflowTemplate;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Joins into an entry template the nodes of the templates that it imports (importTemplates),
 * and of the templates that those import in turn.
 */
public class DecisionflowTemplateDependencyResolver {
    /**
     * Resolve the imports of an entry template.
     *
     * @param entryId the id of the entry template
     * @param parsedTemplates all templates parsed from the resource, by template id
     * @return the entry template, holding the nodes of the templates it imports
     */
    public DecisionflowTemplate resolve(String entryId, Map<String, DecisionflowTemplate> parsedTemplates) {
        DecisionflowTemplate entry = parsedTemplates.get(entryId);
        if (entry == null) {
            throw new DecisionflowException("entry decisionflow %s is not found", entryId);
        }
        if (entry.getRootNode() == null) {
            throw new DecisionflowException("root node of decisionflow %s is not found", entryId);
        }
        Set<String> visited = new HashSet<>();
        visited.add(entryId);
        // The entry object taken from parsedTemplates is changed in place and returned. For
        // example, if A imports "B;C" and B imports "C", B's nodes are added and then C's through
        // B, and A's own import of C is skipped because C is already visited.
        importNodes(entry, entry, parsedTemplates, visited);
        return entry;
    }

    private void importNodes(DecisionflowTemplate entry, DecisionflowTemplate importing,
            Map<String, DecisionflowTemplate> parsedTemplates, Set<String> visited) {
        for (String importedId : NodeIdNormalizer.parseImports(importing.getImportTemplates())) {
            // Set.add returns false for an id already seen, which covers an entry importing itself
            // and a template reached along two import paths.
            if (!visited.add(importedId)) {
                continue;
            }
            DecisionflowTemplate imported = parsedTemplates.get(importedId);
            if (imported == null) {
                throw new DecisionflowException("decisionflow %s imports unknown decisionflow %s",
                        importing.getTemplateId(), importedId);
            }
            entry.addNodes(imported.getNodeTemplates());
            importNodes(entry, imported, parsedTemplates, visited);
        }
    }
}
