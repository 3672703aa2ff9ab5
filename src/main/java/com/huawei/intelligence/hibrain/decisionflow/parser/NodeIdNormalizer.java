/*
 * Builds the ids under which a template's nodes and transition targets are stored. A template's
 * own node ids get the template id as a prefix, while targets that already start with an imported
 * template id pass through unchanged. The dependency resolver also uses parseImports to read
 * importTemplates.
 */
package com.huawei.intelligence.hibrain.decisionflow.parser;

import android.text.TextUtils;

import java.util.Arrays;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Makes the node ids of one template unique among templates: a node id becomes
 * "templateId.nodeId". A transition target may name a node of an imported template as
 * "importedTemplateId.nodeId"; it is kept as it is.
 */
public class NodeIdNormalizer {
    /**
     * Separates the template id from the node id.
     */
    public static final String SEPARATOR = ".";

    /**
     * Separates the template ids in importTemplates, for example "common;share".
     */
    public static final String IMPORT_SEPARATOR = ";";

    private final String templateId;

    private final Set<String> importedTemplates;

    private NodeIdNormalizer(String templateId, Set<String> importedTemplates) {
        this.templateId = templateId;
        this.importedTemplates = importedTemplates;
    }

    /**
     * Create the normalizer of one template.
     *
     * @param templateId the template id
     * @param importTemplates the imported template ids, separated by ";"
     * @return the normalizer
     */
    public static NodeIdNormalizer create(String templateId, String importTemplates) {
        return new NodeIdNormalizer(templateId, parseImports(importTemplates));
    }

    /**
     * The template ids that importTemplates names.
     *
     * @param importTemplates the imported template ids, separated by ";"
     * @return the ids, without empty ones
     */
    public static Set<String> parseImports(String importTemplates) {
        if (TextUtils.isEmpty(importTemplates)) {
            return java.util.Collections.emptySet();
        }
        // For example, " common; ;share" splits into " common", " " and "share", which trim and
        // the empty filter turn into {common, share}; duplicate ids collapse in the set.
        return Arrays.stream(importTemplates.split(IMPORT_SEPARATOR))
                .map(String::trim)
                .filter(s -> !s.isEmpty())
                .collect(Collectors.toSet());
    }

    /**
     * Normalize the id of a node of this template.
     *
     * @param nodeId the id in the xml
     * @return the normalized id
     */
    public String normalize(String nodeId) {
        // For example, template "main" with node "start" gives "main.start"; nodeId is not checked
        // for the separator.
        return templateId + SEPARATOR + nodeId;
    }

    /**
     * Normalize the target of a transition, which may be a node of an imported template.
     *
     * @param targetId the target in the xml
     * @return the normalized id
     */
    public String normalizeTargetId(String targetId) {
        int index = targetId.indexOf(SEPARATOR);
        // Only the text before the first separator is checked. With imports {common}, "common.end"
        // stays as it is and "other.end" becomes "main.other.end". An index of 0, as in ".end",
        // also falls through to normalize.
        if (index > 0 && importedTemplates.contains(targetId.substring(0, index))) {
            return targetId;
        }
        return normalize(targetId);
    }
}
