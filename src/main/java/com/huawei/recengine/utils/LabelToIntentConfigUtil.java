/*
 * Read-only access to the label-to-intent mappings: both methods pass straight through to
 * UpLabelToIntentConfigDao, one for the full mapping list and one for the label names alone.
 */
package com.huawei.recengine.utils;

import com.huawei.recengine.data.LabelToIntentConfig;
import com.huawei.recengine.database.UpLabelToIntentConfigDao;

import java.util.List;

/**
 * 意图标签映射表 工具类
 *
 */
public class LabelToIntentConfigUtil {

    /**
     * 获取 意图标签 映射表
     *
     * @return LabelToIntentConfig.Mapping 列表
     */
    public static List<LabelToIntentConfig.Mapping> getLabelToIntentMappings() {
        return UpLabelToIntentConfigDao.queryAll3();
    }

    /**
     * 获取标签列表
     *
     * @return 标签列表
     */
    public static List<String> getLabelNames() {
        return UpLabelToIntentConfigDao.queryLabelNames();
    }
}
