/*
 * Turns similarity configuration into rows of PpsTagsSimilarityCache and reads them back by
 * creative tag or by schema. refreshTagsSimilarity replaces the whole table: it clears it, then
 * walks the creative label groups and the creative category groups. For each config it picks the
 * stored up label according to the schema and writes the row with insertOrUpdate. The cache is
 * looked up from the Container on each call.
 */
package com.huawei.ppsrecommend.database;

import com.huawei.common.util.Logger;
import com.huawei.intelligence.component.Container;
import com.huawei.ppsrecommend.data.PpsTagsSimilarityConfig;
import com.huawei.ppsrecommend.data.TagSimilarityBean;
import com.huawei.ppsrecommend.data.UpLabelConfig;
import com.huawei.ppsrecommend.up.UpLabelSchema;
import com.huawei.recsys.HwRecSysApp;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * 创意标签相似度数据访问层
 */
public class PpsTagsSimilarityDao {
    private static final String TAG = "PpsTagsSimilarityDao";

    private PpsTagsSimilarityDao() {
    }

    /**
     * 如果是主进程，则全部删除创意相似数据
     *
     */
    public static void deleteAllIfMainProcess() {
        if (HwRecSysApp.getInstance().isMainProcess()) {
            getCache().deleteAll();
        } else {
            Logger.info(TAG, "not MainProcess, no need process");
        }
    }

    private static PpsTagsSimilarityCache getCache() {
        return Container.getInstance().getComponent(PpsTagsSimilarityCache.class);
    }

    /**
     * Forwards to saveSimilarity unchanged; its returned id is ignored by saveLabelGroups.
     */
    private static Long saveSimilarityForLabel(String key, UpLabelConfig upLabelConfig) {
        return saveSimilarity(key, upLabelConfig);
    }

    /**
     * 根据creativeTag，查询creativeTag对应的所有意图权重相似度数据
     *
     * @param creativeTag 创意标签
     * @return 对应的相似度数据列表
     */
    public static List<TagSimilarityBean> querySimilarityByTag(String creativeTag) {
        PpsTagsSimilarityCache cache = getCache();
        return cache.queryByCreativeTag(creativeTag);
    }

    /**
     * 根据Schema，获取对应的意图值
     *
     * @param schema 获取的schema
     * @return 对应的意图值
     */
    public static List<String> queryDistinctUpLabelsBySchema(String schema) {
        // Duplicates arise when one label is linked to several creative tags; distinct keeps the
        // first occurrence of each label in stream order.
        PpsTagsSimilarityCache cache = getCache();
        return cache
                .queryUpLabelsBySchema(schema)
                .stream()
                .distinct()
                .collect(Collectors.toList());
    }

    private static long saveLabelGroups(Map<String, List<UpLabelConfig>> upLabelGroups) {
        long refreshNum = 0;
        for (Map.Entry<String, List<UpLabelConfig>> entry : upLabelGroups.entrySet()) {
            String key = entry.getKey();
            List<UpLabelConfig> upLabelConfigs = entry.getValue();
            upLabelConfigs.forEach(upLabelConfig -> saveSimilarityForLabel(key, upLabelConfig));
            // Adds the number of configs in the group, not the number of successful writes, so a
            // config whose insertOrUpdate returns -1 is still counted.
            refreshNum += upLabelConfigs.size();
        }
        return refreshNum;
    }

    /**
     * 刷新内驱创意-标签、创意-分类与意图标签的相似度数据
     *
     * @param pps 相似度配置
     * @return 刷新多少条，配置均为空时返回-1
     */
    public static long refreshTagsSimilarity(PpsTagsSimilarityConfig pps) {
        Map<String, List<UpLabelConfig>> creativeLabels = pps.getCreativeLabels();
        Map<String, List<UpLabelConfig>> creativeCategories = pps.getCreativeCategories();
        // If both maps are null, the method returns -1 before clearing anything; if only one is
        // null, just the other map is processed.
        if (creativeLabels == null && creativeCategories == null) {
            Logger.warn(TAG, "refreshTagsSimilarity creativeLabels and creativeCategories are null");
            return -1;
        }
        // Unlike deleteAllIfMainProcess, this clear has no process check. For example, label
        // groups of 3 and 1 configs plus a category group of 2 give a count of 6.
        getCache().deleteAll();
        long refreshNum = 0;
        if (creativeLabels != null) {
            refreshNum = saveLabelGroups(creativeLabels);
        }
        if (creativeCategories != null) {
            refreshNum += saveLabelGroups(creativeCategories);
        }
        Logger.info(TAG, "refresh tags similarity data, refresh num: %d", refreshNum);
        return refreshNum;
    }

    private static long saveSimilarity(String tag, UpLabelConfig upLabelConfig) {
        String upLabel;
        // For the TWENTY_FIVE schema the learning key is stored as upLabel, and for every other
        // schema the config's value is stored; getSchema must not return null, because equals is
        // called on it.
        if (upLabelConfig.getSchema().equals(UpLabelSchema.TWENTY_FIVE.getSchema())) {
            upLabel = upLabelConfig.getLearningKey();
        } else {
            upLabel = upLabelConfig.getValue();
        }
        TagSimilarityBean tagSimilarityBean = TagSimilarityBean.builder()
                .creativeTag(tag)
                .upLabel(upLabel)
                .schema(upLabelConfig.getSchema())
                .build();
        return getCache().insertOrUpdate(tagSimilarityBean);
    }
}
