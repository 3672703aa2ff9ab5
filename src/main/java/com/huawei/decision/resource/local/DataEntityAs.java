/*
 * Reads and writes two settings in the DecisionflowKeyValue component, which ComponentAware looks
 * up again on every call. One setting is the set of scene names allowed for entity import. The
 * other is a softbus switch stored as text.
 */
package com.huawei.decision.resource.local;

import com.huawei.atom.decisionflow.keyvalue.DecisionflowKeyValue;
import com.huawei.estimator.kernel.data.ConfigVerifyUtils;
import com.huawei.intelligence.utils.ComponentAware;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 以下静态属性用于描述本地数据库表各种数据及对应的DAO操作
 *
 */
public class DataEntityAs  {
    /**
     * 可以导入实体场景列表
     */
    private static final String IMPORT_ALLOW_LIST_KEY = "importAllowList";

    /**
     * SOFT_BUS标识
     */
    private static final String SOFTBUS_ENABLE_KEY = "softbusEnable";

    /**
     * 空构造函数
     */
    private DataEntityAs() {
    }

    /**
     * 返回可导入实体场景列表
     *
     * @return set
     */
    public static Set<String> getImportAllowList() {
        // The stored object is cast to a set of strings without its elements being checked. When
        // nothing is stored, a new empty HashSet is returned, so callers never get null here.
        Set<String> importAllowList = ComponentAware.getComponent(DecisionflowKeyValue.class)
                .getObject(IMPORT_ALLOW_LIST_KEY, Set.class)
                .map(set -> (Set<String>) set)
                .orElse(new HashSet<>());
        return importAllowList;
    }

    /**
     * softbus 是否打开
     *
     * @return softbus 是否打开
     */
    public static boolean isSoftbusEnable() {
        // Boolean.parseBoolean gives true only for the text "true" in any letter case, so a
        // missing value or any other text reads as false.
        return Boolean.parseBoolean(
                ComponentAware.getComponent(DecisionflowKeyValue.class).getValue(SOFTBUS_ENABLE_KEY));
    }

    /**
     * 设置可导入实体场景列表
     *
     * @param importAllowList importAllowList
     */
    public static synchronized void setImportAllowList(List<String> importAllowList) {
        ConfigVerifyUtils
                .checkCollection(importAllowList, "importAllowList is not collection");
        // The method is synchronized on the class, so only one save runs at a time; the getter
        // does not take that lock.
        ComponentAware.getComponent(DecisionflowKeyValue.class)
                .saveObject(IMPORT_ALLOW_LIST_KEY, importAllowList);
    }

    /**
     * softbus set
     *
     * @param softbusFlag softbus
     */
    public static void setSoftbusEnable(String softbusFlag) {
        ComponentAware.getComponent(DecisionflowKeyValue.class)
                .save(SOFTBUS_ENABLE_KEY, softbusFlag);
    }
}
