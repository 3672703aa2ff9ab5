/*
 * Maps a decisionflow resource config parsed from JSON text: business and resource ids, a version,
 * a minimum APK version, flags for discarding old resources and updating from the cloud, the
 * expected xml names, products, and the entry templates and AB test groups.
 */
package com.huawei.atom.decisionflow.manager;

import android.text.TextUtils;

import com.huawei.assemble.product.Product;
import com.huawei.common.util.JsonUtils;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class DecisionflowResourceConfig {
    /**
     * Sentinel -1, also the default of version, which the verification code treats as a missing
     * version.
     */
    public static final int DEFAULT_MIN_APK_VERSION = -1;
    private String businessId;

    private DecisionflowEntries entries;

    private Set<String> exclusiveAbTestGroups;

    private long minApkVersion = DEFAULT_MIN_APK_VERSION;

    private String namespace;

    private int version = -1;

    private String resourceId;

    private String register;

    private boolean shouldDiscardOldResource;

    private boolean shouldUpdateFromCloud;

    private Set<String> xmls;

    private List<Product> products;

    /**
     * Null or empty content returns Optional.empty() without parsing; otherwise the result of
     * JsonUtils.jsonToBean is passed through unchanged.
     */
    public static Optional<DecisionflowResourceConfig> getDecisionflowConfigFromContent(String content) {
        if (TextUtils.isEmpty(content)) {
            return Optional.empty();
        } else {
            return JsonUtils.jsonToBean(content, DecisionflowResourceConfig.class);
        }
    }

    /**
     * Nested entries section of the config. abTestGroups maps a group name to a set of strings,
     * and verification rejects empty names or empty sets.
     */
    @Getter
    @Setter
    public static class DecisionflowEntries {
        private Set<String> uniqueTemplates;

        private Map<String, Set<String>> abTestGroups;
    }
}
