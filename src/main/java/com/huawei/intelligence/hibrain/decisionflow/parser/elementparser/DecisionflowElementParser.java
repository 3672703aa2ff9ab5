/*
 * Builds one DecisionflowTemplate for each decisionflow element. startElement creates a fresh
 * template and copies and validates the element's attributes into it. It then puts a
 * NodeIdNormalizer built from templateId and importTemplates into the shared context, so node
 * parsers started afterwards can normalize their ids. Child nodes under the four allowed labels
 * are added to the template as they end. endElement then resolves rootNodeName through the same
 * normalizer and returns the template.
 */
package com.huawei.intelligence.hibrain.decisionflow.parser.elementparser;

import com.huawei.intelligence.hibrain.decisionflow.kernel.CachePolicy;
import com.huawei.intelligence.hibrain.decisionflow.kernel.DecisionflowException;
import com.huawei.intelligence.hibrain.decisionflow.kernel.DecisionflowTemplate;
import com.huawei.intelligence.hibrain.decisionflow.kernel.dataloader.DataLoaderRegistry;
import com.huawei.intelligence.hibrain.decisionflow.kernel.nodes.NodeTemplate;
import com.huawei.intelligence.hibrain.decisionflow.parser.NodeIdNormalizer;
import com.huawei.intelligence.hibrain.decisionflow.util.NumberUtil;
import com.huawei.intelligence.hibrain.decisionflow.util.TextUtils;
import com.huawei.intelligence.utils.exception.Assert;

import org.xml.sax.Attributes;

class DecisionflowElementParser extends ContextualElementParser {
    private static final String templateIdAttr = "templateId";
    private static final String businessIdAttr = "businessId";
    private static final String versionAttr = "version";
    private static final String descriptionAttr = "description";
    private static final String rootNodeNameAttr = "rootNodeName";
    private static final String cachePolicyAttr = "cachePolicy";
    private static final String instanceCachePolicyAttr = "instanceCachePolicy";
    private static final String isSingletonAttr = "isSingleton";
    private static final String importTemplatesAttr = "importTemplates";
    private static final String abTestGroupNameAttr = "abTestGroupName";
    private static final String serialQueueNameAttr = "serialQueueName";
    private static final String maxActiveInstanceNumAttr = "maxActiveInstanceNum";
    private static final String instanceTimeToLiveAttr = "instanceTimeToLiveInHours";
    private static final String destroyOldVersionAttr = "isDestroyOldVersionInstances";
    private static final String requiredEngineVersionAttr = "requiredLeastEngineVersion";
    /**
     * Fallback handed to NumberUtil.parseLongOrDefault for requiredLeastEngineVersion, whereas an
     * absent attribute is first read as "0".
     */
    private static final long defaultEngineVersion = -1;
    private static final String dataLoaderNameAttr = "dataLoaderName";

    /**
     * Set in startElement; addElement and endElement assume it has already run for the current
     * element.
     */
    private DecisionflowTemplate template = null;
    /**
     * Kept as raw text until endElement, when every child node has been added and the name can be
     * looked up among them.
     */
    private String rootNodeName = null;
    private NodeIdNormalizer nodeIdNormalizer = null;

    DecisionflowElementParser(ElementParserContext context) {
        super(context);
    }

    /**
     * Runs only when the context holds a String under "uri". A missing dataLoaderName attribute
     * asks the DataLoaderRegistry component for the empty name under that uri.
     */
    private void bindDataLoader(final Attributes attributes, String uri) {
        String dataLoaderName = ElementParserUtil.getAttributeOrDefault(attributes, dataLoaderNameAttr, "");
        DataLoaderRegistry dataLoaderRegistry = getComponent(DataLoaderRegistry.class);
        template.setDataLoader(dataLoaderRegistry.get(uri, dataLoaderName));
    }

    private void applyTemplateAttributes(Attributes attributes) {
        // templateId, businessId and version are required, and each throws when absent or empty.
        // version must also parse as an int.
        String templateId = ElementParserUtil.getRequiredAttribute(attributes, templateIdAttr);
        template.setBusinessId(ElementParserUtil.getRequiredAttribute(attributes, businessIdAttr));
        template.setVersion(parseInteger(ElementParserUtil.getRequiredAttribute(attributes, versionAttr)));
        template.setTemplateId(templateId);
        template.setDescription(ElementParserUtil.getAttributeOrDefault(attributes, descriptionAttr, ""));
        template.setCachePolicy(checkCachePolicy(ElementParserUtil.getAttributeOrDefault(attributes, cachePolicyAttr, "")));
        template.setInstanceCachePolicy(checkInstanceCachePolicy(ElementParserUtil.getAttributeOrDefault(attributes, instanceCachePolicyAttr, "")));
        // Only the exact trimmed text "true" counts, so "TRUE" or "yes" gives false; the same rule
        // applies to isDestroyOldVersionInstances below.
        template.setSingleton(ElementParserUtil.getAttributeOrDefault(attributes, isSingletonAttr, "").equals(ElementParserFactory.trueValue));
        template.setImportTemplates(ElementParserUtil.getAttributeOrDefault(attributes, importTemplatesAttr, ""));
        template.setAbTestGroupName(ElementParserUtil.getAttributeOrDefault(attributes, abTestGroupNameAttr, ""));
        template.setSerialQueueName(ElementParserUtil.getAttributeOrDefault(attributes, serialQueueNameAttr, ""));
        // An absent attribute reads as "20" and parses to 20. A present but empty value also falls
        // back to 20 inside parseIntOrDefault, and "abc" throws.
        template.setMaxActiveInstanceNum(parseMaxActiveInstanceNum(
                ElementParserUtil.getAttributeOrDefault(attributes, maxActiveInstanceNumAttr, String.valueOf(20))));
        // Same scheme with 1440 hours, that is 60 days, used when the attribute is absent or
        // empty.
        template.setInstanceTimeToLiveInHours(parseInstanceTimeToLive(
                ElementParserUtil.getAttributeOrDefault(attributes, instanceTimeToLiveAttr,
                        String.valueOf(1440))));
        template.setDestroyOldVersionInstances(
                ElementParserUtil.getAttributeOrDefault(attributes, destroyOldVersionAttr, "").equals(ElementParserFactory.trueValue));
        template.setRequiredLeastEngineVersion(
                NumberUtil.parseLongOrDefault(ElementParserUtil.getAttributeOrDefault(attributes, requiredEngineVersionAttr
                        , "0"), defaultEngineVersion));
        context.getOptional(ElementParserFactory.uriKey, String.class).ifPresent(uri -> bindDataLoader(attributes, uri));
        rootNodeName = ElementParserUtil.getAttributeOrDefault(attributes, rootNodeNameAttr, "");

    }

    /**
     * Empty means no instance policy and stays "". Otherwise only "notCached" and "cached" are
     * accepted, and the comparison is case-sensitive.
     */
    private String checkInstanceCachePolicy(String instanceCachePolicy) {
        if (TextUtils.isEmpty(instanceCachePolicy)) {
            return "";
        } else if (!"notCached".equals(instanceCachePolicy)
                && !"cached".equals(instanceCachePolicy)) {
            throw new DecisionflowException("Unsupported instance cache policy: %s", instanceCachePolicy);
        }
        return instanceCachePolicy;
    }

    private int parseInstanceTimeToLive(String instanceTimeToLive) {
        return parseIntOrDefault(instanceTimeToLive, 1440);
    }

    /**
     * Unlike parseInteger, empty input yields defaultValue instead of throwing; non-numeric input
     * still throws.
     */
    private int parseIntOrDefault(String str, int defaultValue) {
        if (TextUtils.isEmpty(str)) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(str);
        } catch (NumberFormatException exc) {
            throw new DecisionflowException(exc, "input str is not number: %s", str);
        }
    }

    private int parseMaxActiveInstanceNum(String maxActiveInstanceNum) {
        return parseIntOrDefault(maxActiveInstanceNum, 20);
    }

    /**
     * Empty selects "keepActiveNodesOnly" without consulting the mapper. Any other name must
     * resolve through the CachePolicy.Mapper component, and the name itself, not the resolved
     * policy, is what gets stored.
     */
    private String checkCachePolicy(String cachePolicy) {
        if (TextUtils.isEmpty(cachePolicy)) {
            return "keepActiveNodesOnly";
        }
        CachePolicy.Mapper mapper = getComponent(CachePolicy.Mapper.class);
        if (mapper.findPolicy(cachePolicy) == null) {
            throw new DecisionflowException("Unsupported cache policy: %s", cachePolicy);
        }
        return cachePolicy;
    }

    @Override
    void addElement(Object value) {
        Assert.assertTrue(value instanceof NodeTemplate, "element must be NodeTemplate");
        NodeTemplate node = (NodeTemplate) value;
        template.addNode(node);
    }

    @Override
    String[] getAllowedSubTypes() {
        // Only these four node labels may nest directly under a decisionflow element; any other
        // label fails in acceptSubElement before addElement is reached.
        return arrayOf(ElementParserFactory.nodeLabel, ElementParserFactory.seqNodeLabel,
                ElementParserFactory.eventReactorNodeLabel, ElementParserFactory.foreachNodeLabel);
    }

    @Override
    public void startElement(String qName, Attributes attributes) {
        super.startElement(qName, attributes);
        // A new template is created on every start, so each decisionflow element gets its own.
        template = new DecisionflowTemplate();
        applyTemplateAttributes(attributes);
        // Reads the trimmed attributes directly; by this point applyTemplateAttributes has already
        // required templateId to be present.
        NodeIdNormalizer normalizer =
                NodeIdNormalizer.create(ElementParserUtil.getAttributeOrDefault(attributes, templateIdAttr, ""),
                        ElementParserUtil.getAttributeOrDefault(attributes, importTemplatesAttr, ""));
        nodeIdNormalizer = normalizer;
        // Must happen here, before any child node parser starts, because those parsers read the
        // normalizer from the context through getNodeIdNormalizer.
        context.setValue(ElementParserFactory.nodeIdNormalizerKey, normalizer);
    }

    @Override
    public Object endElement(String qName) {
        // The root name is normalized with the same normalizer that produced the node ids, so it
        // is looked up in the same form the nodes were stored under.
        if (!TextUtils.isEmpty(rootNodeName)) {
            template.setRootNode(template
                    .getNodeTemplates()
                    .get(nodeIdNormalizer.normalize(rootNodeName)));
        }
        return template;
    }
}
