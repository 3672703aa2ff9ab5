/*
 * Manages creative-to-intent similarity data through a cache component that is fetched from the
 * Container on every call. A refresh first clears the table, but only in the main process, and
 * then writes one bean per map entry. Lookups pass a schema straight to the cache.
 */
package com.huawei.ppsrecommend.database;

import com.huawei.common.util.Logger;
import com.huawei.intelligence.component.Container;
import com.huawei.ppsrecommend.data.TagIntentSimilarityBean;
import com.huawei.recsys.HwRecSysApp;

import java.util.List;
import java.util.Map;

/**
 * 创意标签与意图相似度数据的访问入口
 */
public class PpsTagsIntentSimilarityDao {
    private static final String TAG = "PpsTagsIntentSimilarityDao";

    /**
     * Private constructor, so the class is reached only through its static methods.
     */
    private PpsTagsIntentSimilarityDao() {
    }

    /**
     * 如果是主进程，则全量删除创意和意图的相似度数据
     *
     */
    public static void deleteAllIfMainProcess() {
        if (HwRecSysApp.getInstance().isMainProcess()) {
            getCache().deleteAll();
        } else {
            Logger.info(TAG, "not MainProcess, no need process");
        }
    }

    private static PpsTagsIntentSimilarityCache getCache() {
        return Container.getInstance().getComponent(PpsTagsIntentSimilarityCache.class);
    }

    /**
     * 根据schema，查询该schema对应的意图数据
     *
     * @param schema 获取的schema
     * @return 该schema对应的意图数据
     */
    public static List<String> getUpLabelsBySchema(String schema) {
        PpsTagsIntentSimilarityCache cache = getCache();
        return cache.queryIntents(schema);
    }

    /**
     * 刷新内驱创意-标签与意图标签的相似度数据
     *
     * @param creativeIntentConfigMap 创意-意图标签的相似度配置Map
     * @return 最后一次写入的返回值
     */
    public static long refreshTagsIntentSimilarity(Map<String, List<String>> creativeIntentConfigMap) {
        // Clearing depends on the process; outside the main process the entries below are written
        // on top of whatever rows already exist.
        deleteAllIfMainProcess();
        long refreshNum = 0;
        for (Map.Entry<String, List<String>> entry : creativeIntentConfigMap.entrySet()) {
            // Each iteration overwrites refreshNum, so the method returns the result of the last
            // saveBean call rather than a total; an empty map returns 0.
            refreshNum = saveTagIntentSimilarity(entry.getKey(), entry.getValue());
        }
        Logger.info(TAG, "refresh tags intent similarity data, refresh num: %d", refreshNum);
        return refreshNum;
    }

    private static long saveTagIntentSimilarity(String tag, List<String> intentSimilarities) {
        TagIntentSimilarityBean tagIntentSimilarityBean = TagIntentSimilarityBean.builder()
                .creativeCategory(tag)
                .intents(intentSimilarities)
                .build();
        return getCache().saveBean(tagIntentSimilarityBean);
    }
}
