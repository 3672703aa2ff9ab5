/*
 * Offers static access to the SettingsCache component, fetched from the Container, for reading and
 * writing settings by key. Every public method is static synchronized, so all of them share the
 * class lock. This means a read or an insert-or-update made through this class does not interleave
 * with another made through it. Empty keys are rejected before the cache is reached, and missing
 * settings fall back to fixed defaults instead of raising an error.
 */
package com.huawei.agent.database;

import android.text.TextUtils;

import com.huawei.agent.data.Settings;
import com.huawei.common.util.Logger;
import com.huawei.intelligence.component.Container;
import com.huawei.intelligence.hibrain.decisionflow.kernel.annotation.DecisionflowImportable;

import java.util.Optional;

@DecisionflowImportable
public class SettingsDaoHelper {
    private static final String TAG = "SettingsDaoHelper";

    /**
     * This constant and the default are both 1, so getInt returns 1 alike for an empty key, a
     * missing key or a stored 1. putString also stores this constant as the integer value.
     */
    private static final int ERROR_SETTINGS_INT = 1;

    private static final int DEFAULT_SETTINGS_INT = 1;

    private SettingsDaoHelper() {
    }

    @DecisionflowImportable
    public static synchronized int getInt(String settingsKey) {
        Logger.info(TAG, "get settings from table settingsKey = %s", settingsKey);
        if (TextUtils.isEmpty(settingsKey)) {
            Logger.warn(TAG, "settings key is null");
            return ERROR_SETTINGS_INT;
        }
        // Returns the stored integer whenever a row exists, even one written by putString, which
        // stores 1.
        Optional<Settings> optional = getSettingsCache().queryBySettings(settingsKey);
        if (optional.isPresent()) {
            return optional.get().getIntValue();
        }
        return DEFAULT_SETTINGS_INT;
    }

    private static SettingsCache getSettingsCache() {
        // Looked up on each call rather than held in a field, so every call goes through the
        // Container.
        return Container.getInstance().getComponentByClass(SettingsCache.class);
    }

    @DecisionflowImportable
    public static synchronized String getString(String settingsKey) {
        if (TextUtils.isEmpty(settingsKey)) {
            Logger.warn(TAG, "settings key is null");
            // An empty key and a missing setting both produce an empty string.
            return "";
        }
        Optional<Settings> optional = getSettingsCache().queryBySettings(settingsKey);
        if (optional.isPresent()) {
            return optional.get().getStringValue();
        }
        return "";
    }

    @DecisionflowImportable
    public static synchronized long putInt(String settingsKey, int intValue) {
        Logger.debug(TAG, "settingsKey =  %s, intValue = %s", settingsKey, intValue);
        if (TextUtils.isEmpty(settingsKey)) {
            Logger.warn(TAG, "insertValueCache: settingsKey is null or time is invalid");
            return -1;
        }
        // Passes null as the string value, and only a positive result from the cache is logged as
        // a write.
        long result = getSettingsCache().insertOrUpdate(settingsKey, intValue, null);
        if (result > 0) {
            Logger.info(TAG, "putInt update settingsKey: %s", settingsKey);
        }
        return result;
    }

    @DecisionflowImportable
    public static synchronized long putString(String settingsKey, String stringValue) {
        Logger.debug(TAG, "settingsKey =  %s, stringValue = %s", settingsKey, stringValue);
        if (TextUtils.isEmpty(settingsKey)) {
            Logger.warn(TAG, "insertValueCache: settingsKey is null or time is invalid");
            return -1;
        }
        long result = getSettingsCache().insertOrUpdate(settingsKey, ERROR_SETTINGS_INT, stringValue);
        // Logs on every call whatever the outcome, and the cache's result is returned unchanged.
        Logger.info(TAG, "putString update settingsKey: %s", settingsKey);
        return result;
    }

    @DecisionflowImportable
    public static synchronized Optional<Settings> queryBySettings(String settingsKey) {
        Logger.info(TAG, "getSettingsString settingsKey = %s", settingsKey);
        if (TextUtils.isEmpty(settingsKey)) {
            Logger.warn(TAG, "getSettingsString settings key is null");
            return Optional.empty();
        }
        return getSettingsCache().queryBySettings(settingsKey);
    }

    @DecisionflowImportable
    public static synchronized void remove(String settingsKey) {
        Logger.info(TAG, "start remove settings from table settingsKey = %s", settingsKey);
        if (TextUtils.isEmpty(settingsKey)) {
            Logger.warn(TAG, "remove settings key is null");
            return;
        }
        // Only a positive delete count is logged, and nothing is reported back to the caller.
        if (getSettingsCache().delete(settingsKey) > 0) {
            Logger.info(TAG, "remove settingsKey: %s", settingsKey);
        }
    }
}
