/*
 * Translates domain, subdomain and intent ids into display names using mappings held in
 * DomainMappingDao. loadDomainMapping fills the DAO from
 * domainIdToNameConfig/domainNameMapping.json and records its version. Until it has run,
 * getDomainNameById and normalizeDomainMappings can only resolve names that are already stored.
 * normalizeDomainMappings rewrites a JSON array of mappings in place. It replaces ids with names,
 * fills a 16-character intentId and adds an intentName.
 */
package com.huawei.recengine.utils;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.huawei.atom.database.DecisionflowKeyValueHelper;
import com.huawei.common.util.CommonUtil;
import com.huawei.common.util.JsonUtils;
import com.huawei.common.util.Logger;
import com.huawei.intelligence.utils.StringUtils;
import com.huawei.recengine.data.DomainMapping;
import com.huawei.recengine.database.DomainMappingDao;

import java.io.File;
import java.util.Optional;

/**
 * domainId到domainName的转换
 *
 */
public class DomainNameMappingUtil {
    private static final String TAG = "DomainNameMappingUtil";

    private static final String FILE_NAME = "domainNameMapping.json";

    // 意图参数
    private static final String INTENT_NAME_KEY = "intentName";
    private static final String INTENT_ID_KEY = "intentId";

    /**
     * 将domain id转化为domain name
     *
     * @param domainMappingArrayObj 映射的json数组
     */
    public static void normalizeDomainMappings(JsonArray domainMappingArrayObj) {
        // Entries are rewritten in place; every entry must have domain and subDomain, or
        // the get calls throw.
        for (int i = 0; i < domainMappingArrayObj.size(); i++) {
            JsonObject domainMapping = domainMappingArrayObj.get(i).getAsJsonObject();
            // The raw ids are kept in locals because the domain and subDomain properties are
            // overwritten with names below, and later lookups still need the ids.
            String domainId = domainMapping.get("domain").getAsString();
            String subDomainId = domainMapping.get("subDomain").getAsString();
            String intentId = domainMapping.has(INTENT_ID_KEY) ? domainMapping.get(INTENT_ID_KEY).getAsString() : "";
            domainMapping.addProperty("domain", getDomainNameById(domainId));
            String subDomainName = getDomainNameById(subDomainId);
            domainMapping.addProperty("subDomain", subDomainName);
            // This still reads the original intentId, which has not been rewritten yet. A present
            // but empty intentId falls into the else branch, just like a missing one.
            if (domainMapping.has(INTENT_ID_KEY) && !StringUtils.isEmpty(domainMapping.get(INTENT_ID_KEY).getAsString())) {
                intentId = padIdToLength(intentId, 16);
                domainMapping.addProperty(INTENT_ID_KEY, intentId);
                // A padded id ending in eight zeros is named by the subdomain lookup instead of
                // its own id. For example, an 8-character intent id such as 12345678 becomes
                // 1234567800000000 and takes the subdomain's name.
                if (domainMapping.get(INTENT_ID_KEY).getAsString().endsWith("00000000")) {
                    domainMapping.addProperty(INTENT_NAME_KEY, getDomainNameById(subDomainId));
                } else {
                    domainMapping.addProperty(INTENT_NAME_KEY, getDomainNameById(intentId));
                }
            } else {
                // Without an intentId, the subdomain id padded to 16 characters stands in as the
                // intent id, and the subdomain name becomes the intent name.
                intentId = padIdToLength(subDomainId, 16);
                domainMapping.addProperty(INTENT_ID_KEY, intentId);
                domainMapping.addProperty(INTENT_NAME_KEY, subDomainName);
            }
        }
    }

    /**
     * 将domain id转化为domain name
     *
     * @param domainId domain id
     * @return domain名 若domain id为空，将返回空串
     */
    public static String getDomainNameById(String domainId) {
        // Null and empty ids both yield an empty string without a DAO query.
        if (StringUtils.isEmpty(domainId)) {
            Logger.warn(TAG, "getDomainNameById, domainId is empty");
            return "";
        }
        return DomainMappingDao.getDomainName(domainId);
    }

    /**
     * 加载DomainNameMapping文件
     */
    public static void loadDomainMapping() {
        String domainNameMappingPath = "domainIdToNameConfig" + File.separator + FILE_NAME;
        String fileContent = CommonUtil.getFileContentOfAsset(domainNameMappingPath);

        Optional<DomainMapping> domainMappingOptional = JsonUtils.jsonToBean(fileContent, DomainMapping.class);
        // When the asset cannot be parsed, the method returns before the DAO or the stored version
        // is changed.
        if (!domainMappingOptional.isPresent()) {
            Logger.warn(TAG, "load domain mapping file failed.");
            return;
        }
        DomainMapping domainMapping = domainMappingOptional.get();
        if (!domainMapping.isSatisfyVersion()) {
            Logger.warn(TAG, "version not satisfied.");
            return;
        }
        DomainMappingDao.refreshMappings(domainMapping.getMappings());
        // The version is recorded under domainIdToNameConfig only after the DAO has been
        // refreshed.
        DecisionflowKeyValueHelper.insertOrUpdate("domainIdToNameConfig",
                String.valueOf(domainMapping.getVersion()));
    }

    // 长度不足时在末尾补8个0
    private static String padIdToLength(String id, int length) {
        // Ids of at least the given length are returned unchanged. Shorter ids get exactly eight
        // zeros appended, so an 8-character id reaches 16.
        if (id.length() >= length) {
            return id;
        }
        StringBuilder idBuilder = new StringBuilder(id);
        idBuilder.append("00000000");
        return idBuilder.toString();
    }
}
