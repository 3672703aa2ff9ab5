/*
 * Keeps the entity strategy configuration as one JSON string under a single key in the
 * decision-flow key-value store. saveConfig writes the whole bean, and each getter reads and
 * parses that string again on its own. The getters return -1 or an empty string when the value is
 * missing or does not parse.
 */
package com.huawei.recengine.database;

import android.text.TextUtils;

import com.huawei.atom.decisionflow.keyvalue.DecisionflowKeyValue;
import com.huawei.common.util.JsonUtils;
import com.huawei.intelligence.utils.ComponentAware;
import com.huawei.recengine.ids.bean.EntityStrategyConfigBean;

/**
 * 实体策略配置存取
 */
public class EntityStrategyConfigDao {

    private static final String key = "intent_entity_strategy_config";

    /**
     * 获取当前实体策略版本号
     * @return 版本号
     */
    public static int getStrategyValue() {
        String value = getKeyValueStore().getValue(key);
        if (TextUtils.isEmpty(value)) {
            return -1;
        }

        // An empty Optional, either from parsing or from mapping out the version, falls back to
        // -1, the same value returned for a missing entry.
        return JsonUtils.jsonToBean(value, EntityStrategyConfigBean.class)
                .map(EntityStrategyConfigBean::getVersionNumber)
                .orElse(-1);
    }

    private static DecisionflowKeyValue getKeyValueStore() {
        return ComponentAware.getComponent(DecisionflowKeyValue.class);
    }

    /**
     * 获取实体策略配置字符串
     * @return 实体本策略配置
     */
    public static String getStrategyJson() {
        String value = getKeyValueStore().getValue(key);
        if (TextUtils.isEmpty(value)) {
            return "";
        }

        EntityStrategyConfigBean bean = JsonUtils.jsonToBean(value, EntityStrategyConfigBean.class)
                .orElse(null);

        if (bean == null || bean.getMappings() == null) {
            return "";
        }
        // Only the mappings part of the stored bean is serialized back to JSON; a bean without
        // mappings yields an empty string.
        return JsonUtils.beanToJson(bean.getMappings());
    }

    /**
     * 保存实体策略配置信息
     * @param bean 实体策略配置信息
     */
    public static void saveConfig(EntityStrategyConfigBean bean) {
        getKeyValueStore().save(key, JsonUtils.beanToJson(bean));
    }

}
