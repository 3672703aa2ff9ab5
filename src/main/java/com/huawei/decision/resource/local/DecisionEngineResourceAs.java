/*
 * Stores and reads integer resource versions as text in the DecisionflowKeyValue component, using
 * the resource id itself as the key. A result of -1 means the id was empty or the stored value was
 * missing or not an integer.
 */
package com.huawei.decision.resource.local;

import android.text.TextUtils;

import com.huawei.atom.decisionflow.keyvalue.DecisionflowKeyValue;
import com.huawei.common.util.Logger;
import com.huawei.intelligence.utils.ComponentAware;

/**
 * 以下静态属性用于描述本地数据库表各种数据及对应的DAO操作
 *
 */
public class DecisionEngineResourceAs {

    private static final String TAG = "DecisionEngineResourceAs";

    /**
     * 空构造函数
     */
    private DecisionEngineResourceAs() {
    }

    /**
     * 根据name获取版本
     *
     * @param resourceId name
     * @return version -1 if not found
     */
    public static int getResourceVersion(String resourceId) {
        if (TextUtils.isEmpty(resourceId)) {
            Logger.warn(TAG, "resourceId is empty");
            return -1;
        }

        String version = ComponentAware.getComponent(DecisionflowKeyValue.class)
                .getValue(resourceId);
        int resultVersion;
        try {
            // Integer.parseInt throws NumberFormatException on null, so an id that was never saved
            // also lands in the catch and gives -1, as does text such as "1.0".
            resultVersion = Integer.parseInt(version);
        } catch (NumberFormatException e) {
            resultVersion = -1;
            Logger.error(TAG, "convert version to int");
        }

        return resultVersion;
    }

    /**
     * setResourcesVersionByType
     *
     * @param resourceId id
     * @param version version
     */
    public static void setResourceVersion(String resourceId, int version) {
        if (TextUtils.isEmpty(resourceId)) {
            Logger.warn(TAG, "resourceId is empty");
            return;
        }
        // The version is saved as decimal text, which getResourceVersion parses back; a saved -1
        // reads the same as a missing entry.
        ComponentAware.getComponent(DecisionflowKeyValue.class)
                .save(resourceId, String.valueOf(version));
    }
}
