/*
 * Keeps the scene entry configuration as JSON under one key in the decision-flow key-value store.
 * saveConfig writes the whole bean. getEnterSceneValue returns the bean's version number or -1,
 * and getEnterSceneIds returns its scenes; each parses the stored string independently.
 */
package com.huawei.recengine.database;

import android.text.TextUtils;

import com.huawei.atom.decisionflow.keyvalue.DecisionflowKeyValue;
import com.huawei.common.util.JsonUtils;
import com.huawei.intelligence.utils.ComponentAware;
import com.huawei.recengine.ids.bean.SceneEnterConfigBean;

import java.util.HashSet;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;

public class SceneEnterConfigDao {

    private static final String key = "scene_enter_config";

    public static int getEnterSceneValue() {
        String value = getKeyValueStore().getValue(key);
        if (TextUtils.isEmpty(value)) {
            return -1;
        }

        return JsonUtils.jsonToBean(value, SceneEnterConfigBean.class)
                .map(SceneEnterConfigBean::getVersionNumber)
                .orElse(-1);
    }

    private static DecisionflowKeyValue getKeyValueStore() {
        return ComponentAware.getComponent(DecisionflowKeyValue.class);
    }

    /**
     * Returns a new mutable set on every call: empty when the value is missing, unparsable or has
     * no scenes, otherwise a copy of the scene list with duplicates collapsed, so ["a","a","b"]
     * becomes {a, b}.
     */
    public static Set<String> getEnterSceneIds() {
        String value = getKeyValueStore().getValue(key);
        if (TextUtils.isEmpty(value)) {
            return new HashSet<>(0);
        }

        SceneEnterConfigBean bean = JsonUtils.jsonToBean(value, SceneEnterConfigBean.class)
                .orElse(null);

        if (bean == null || CollectionUtils.isEmpty(bean.getSupportAbtestScenes())) {
            return new HashSet<>(0);
        }
        return new HashSet<>(bean.getSupportAbtestScenes());
    }

    public static void saveConfig(SceneEnterConfigBean config) {
        getKeyValueStore().save(key, JsonUtils.beanToJson(config));
    }
}
