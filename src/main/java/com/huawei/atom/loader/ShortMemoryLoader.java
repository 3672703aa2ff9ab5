/*
 * Short-memory loader that serves only get and getWithMapArgs, both by asking a new
 * ShortMemoryAbility for the data of a dataId. Every other LoaderOperator method returns "" or
 * does nothing.
 */
package com.huawei.atom.loader;

import android.text.TextUtils;

import com.huawei.atom.loader.shortmemory.ShortMemoryAbility;
import com.huawei.common.util.Logger;

import java.util.Map;

/**
 * 短期记忆的loader
 */
public class ShortMemoryLoader implements LoaderOperator {
    private static final String TAG = "ShortMemoryLoader";

    @Override
    public String get(String dataId) {
        if (TextUtils.isEmpty(dataId)) {
            Logger.warn(TAG, "label is empty");
            return "";
        }
        // Passes null args, so the ability receives no parameters.
        return getWithMapArgs(dataId, null);
    }

    @Override
    @LoaderAnnotation(isWithMapArgs = true)
    public String getWithMapArgs(String dataId, Map<String, Object> dataArgs) {
        if (TextUtils.isEmpty(dataId)) {
            Logger.warn(TAG, "dataId is empty");
            return "";
        }
        // A new ability is created for each call, so this class keeps no state between lookups.
        ShortMemoryAbility ability = new ShortMemoryAbility();
        return ability.getShortMemoryDataBy(dataId, dataArgs);
    }

    /**
     * The args, timeout and query variants are not served here and return an empty string.
     */
    @Override
    public String getWithArgs(String dataId, String dataArgs) {
        return "";
    }

    @Override
    public String getWithArgs(String dataId, String dataArgs, long timeOut) {
        return "";
    }

    @Override
    public String query(String dataId) {
        return "";
    }

    @Override
    public String queryWithArgs(String dataId, String dataArgs) {
        return "";
    }

    @Override
    public void update(String dataId) {}

    @Override
    public void delete(String dataId) {}
}
