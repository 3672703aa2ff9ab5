/*
 * Validates a decisionflow resource before it is used, throwing DecisionflowException with a
 * message for the first failed check. The config attributes are checked first, then the xml files
 * in the resource directory must match the config's xmls set exactly by name.
 */
package com.huawei.atom.decisionflow.manager;

import com.huawei.atom.decisionflow.util.FileUtil;
import com.huawei.intelligence.hibrain.decisionflow.kernel.DecisionflowException;
import com.huawei.intelligence.hibrain.decisionflow.util.TextUtils;

import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public class DecisionflowResourceVerification {
    /**
     * Verify the decisionflow resource.
     *
     * @param config      the decisionflow resource config.
     * @param resourceDir the directory that stores the decisionflow resource.
     * @throws DecisionflowException when verification fails.
     */
    static void verifyDecisionflowResource(DecisionflowResourceConfig config, String resourceDir) throws DecisionflowException {
        verifyConfigAttribute(config);

        // Strips ".xml" from each file name, so "flow.xml" becomes "flow" and can be compared with
        // the config's xmls entries. Collecting into a set merges names that become equal.
        Set<String> resourceXmlNames = FileUtil.listFileNamesWithSuffix(resourceDir, ".xml").stream()
            .map(name -> name.replace(".xml", ""))
            .collect(Collectors.toSet());

        verifyXmls(config, resourceXmlNames);
    }

    /**
     * Checks run in order and stop at the first failure. A config whose JSON has no version keeps
     * the default -1, which equals DEFAULT_MIN_APK_VERSION and is rejected. Entries must have at
     * least one non-empty section: uniqueTemplates or abTestGroups.
     */
    private static void verifyConfigAttribute(DecisionflowResourceConfig config) throws DecisionflowException {
        if (config == null) {
            throw new DecisionflowException("Parse config failed in resource.");
        } else if (TextUtils.isEmpty(config.getBusinessId())) {
            throw new DecisionflowException("Config business id is missing.");
        } else if (config.getVersion() == DecisionflowResourceConfig.DEFAULT_MIN_APK_VERSION) {
            throw new DecisionflowException("Config version is missing or invalid.");
        } else if (TextUtils.isEmpty(config.getResourceId())) {
            throw new DecisionflowException("Config resource id is missing.");
        } else if (config.getXmls() == null || config.getXmls().isEmpty()) {
            throw new DecisionflowException("Config xmls field is missing or there is no xml files.");
        } else if (config.getEntries() == null) {
            throw new DecisionflowException("Config entrys field is missing or there is no entrys.");
        } else {
            Set<String> uniqueTemplates = config.getEntries().getUniqueTemplates();
            Map<String, Set<String>> abtestGroups = config.getEntries().getAbTestGroups();

            if ((uniqueTemplates == null || uniqueTemplates.isEmpty())
                && (abtestGroups == null || abtestGroups.isEmpty())) {
                throw new DecisionflowException("Config entries field is empty.");
            } else if (abtestGroups != null && !abtestGroups.isEmpty() &&
                abtestGroups.entrySet().stream().anyMatch((entry) -> TextUtils.isEmpty(entry.getKey())
                    || entry.getValue().isEmpty())) {
                // Reached when any group has an empty name or an empty set, for example {"g1":
                // []}.
                throw new DecisionflowException("there exist abTestGroup is empty.");
            }
        }
    }

    /**
     * Relies on verifyConfigAttribute having run, so the config's xmls set is non-null. Equal
     * sizes plus every config name being present means the two sets are equal. Config {a, b} with
     * directory {a, b, c} fails the count check (3 vs 2). Config {a, b} with directory {a, c}
     * passes the count but fails on b.
     */
    private static void verifyXmls(DecisionflowResourceConfig config, Set<String> resourceXmlNames)
        throws DecisionflowException {
        Set<String> configXmlNames = config.getXmls();

        int xmlsNumInConfig = configXmlNames.size();
        int xmlsNumInResourceDir = resourceXmlNames.size();

        if (xmlsNumInConfig != xmlsNumInResourceDir) {
            throw new DecisionflowException(String.format(Locale.ENGLISH,
                "Xml file num not match! %d in resource dir and %d in config",
                xmlsNumInResourceDir, xmlsNumInConfig));
        }
        for (String xml : configXmlNames) {
            if (!resourceXmlNames.contains(xml)) {
                throw new DecisionflowException(String.format(Locale.ENGLISH,
                    "Xml file missing! There is no %s in resource dir", xml));
            }
        }
    }
}
