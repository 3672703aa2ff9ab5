/*
 * Keeps key-value settings in a "settings" table of the component Database. Each row holds a text
 * key, which is the primary key, plus an integer value and a string value. As an initializable
 * component, its doInit runs the module version upgrade that creates the table at version 1.
 * Writes go through insert, update and delete, and insertOrUpdate chooses between the first two by
 * querying the key first. Reads build QueryCondition SQL and use SettingsRowMapper to turn rows
 * into Settings objects. Invalid input is answered with -1 or an empty Optional rather than an
 * exception.
 */
package com.huawei.agent.database;

import android.content.ContentValues;
import android.text.TextUtils;

import com.huawei.agent.data.Settings;
import com.huawei.common.util.Logger;
import com.huawei.intelligence.component.AbstractInitializableComponent;
import com.huawei.intelligence.hibrain.devicedb.AndroidColumnValues;
import com.huawei.intelligence.hibrain.devicedb.Database;
import com.huawei.intelligence.hibrain.devicedb.ModuleVersionManager;
import com.huawei.intelligence.hibrain.devicedb.QueryCondition;
import com.huawei.intelligence.hibrain.devicedb.RowMapper;
import com.huawei.intelligence.hibrain.devicedb.RowValues;
import com.huawei.intelligence.hibrain.devicedb.Schema;
import com.huawei.intelligence.hibrain.devicedb.Upgrader;
import com.huawei.intelligence.hibrain.devicedb.Upgraders;
import com.huawei.intelligence.utils.ComponentAware;
import com.huawei.intelligence.utils.exception.IntelligenceRuntimeException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import lombok.NonNull;

public class SettingsCache extends AbstractInitializableComponent {
    private static final String TAG = "SettingsCache";

    private static final String SETTINGS_TABLE_NAME = "settings";

    /**
     * 设置的key
     */
    public static final String SETTINGS_KEY_COLUMNS = "key";
    /**
     * setting整型值
     */
    public static final String INT_VALUE_COLUMNS = "intValue";
    /**
     * setting 字符串值
     */
    public static final String STRING_VALUE_COLUMNS = "stringValue";

    /**
     * This version is recorded with ModuleVersionManager under the table name, and getUpGraders
     * builds the chain that reaches it.
     */
    private static final int MODULE_VERSION_1 = 1;

    private static final int CURRENT_VERSION = MODULE_VERSION_1;

    /**
     * Maps result rows to Settings. Column positions are looked up by name once in init and then
     * reused for each row in mapRow.
     */
    private static class SettingsRowMapper implements RowMapper<Settings> {
        private int settingsKeyColumn;
        private int intValueColumn;
        private int stringValueColumn;

        public SettingsRowMapper() {
        }

        @Override
        public void init(@NonNull RowValues rowValues) {
            settingsKeyColumn = rowValues.getColumnIndex(SETTINGS_KEY_COLUMNS);
            intValueColumn = rowValues.getColumnIndex(INT_VALUE_COLUMNS);
            stringValueColumn = rowValues.getColumnIndex(STRING_VALUE_COLUMNS);
        }

        @Override
        public void mapRow(@NonNull RowValues rowValues, @NonNull Map<String, Settings> foundResult)
                throws IntelligenceRuntimeException {
            Settings datacache = Settings.builder()
                    .settingsKey(rowValues.getString(settingsKeyColumn))
                    .intValue(rowValues.getInt(intValueColumn))
                    .stringValue(rowValues.getString(stringValueColumn))
                    .build();
            // Entries are keyed by the running count as a string ("0", "1", and so on), so every
            // row is kept under its own entry. Callers read only the map's values.
            foundResult.put(String.valueOf(foundResult.size()), datacache);
        }
    }

    /**
     * True only when queryBySettings finds a row, so an empty or null key always reads as absent.
     */
    private boolean checkIfExist(String settingsKey) {
        Optional<Settings> optional = queryBySettings(settingsKey);
        return optional.isPresent();
    }

    /**
     * Making the key the primary key allows at most one row per key, which is why queryBySettings
     * takes only the first result.
     */
    private Schema createDataCacheTableSchema() {
        return Schema.create(SETTINGS_TABLE_NAME)
                .addColumn(SETTINGS_KEY_COLUMNS).text()
                .addColumn(INT_VALUE_COLUMNS).integer()
                .addColumn(STRING_VALUE_COLUMNS).text()
                .primaryKey(SETTINGS_KEY_COLUMNS);
    }

    private static Database getDatabase() {
        return ComponentAware.getComponent(Database.class);
    }

    private ModuleVersionManager getModuleVersionManager() {
        return ComponentAware.getComponent(ModuleVersionManager.class);
    }

    /**
     * A one-step chain to version 1 whose only step is Upgraders.createTableIfAbsent with the
     * schema above, bound to the current Database.
     */
    private Map<Integer, Upgrader> getUpGraders() {
        return Upgrader.UpgradeChainBuilder.create()
                .to(MODULE_VERSION_1)
                .with(getDatabase())
                .then(Upgraders.createTableIfAbsent(createDataCacheTableSchema()))
                .buildUpgraders();
    }

    /**
     * 删除缓存配置项的值
     *
     * @param settingsKey 配置项key值
     * @return 删除的配置项数量
     */
    public long delete(String settingsKey) {
        Logger.debug(TAG, "delete settingsKey(%s) with businessKey(%s)", settingsKey);
        // An empty key returns -1 without deleting anything. Otherwise the result is whatever the
        // Database delete reports for rows matching the key.
        if (TextUtils.isEmpty(settingsKey)) {
            Logger.warn(TAG, "deleteSettings: settingsKey should not be empty");
            return -1;
        }
        // Builds only the condition part (key equals the argument). It is used as the where
        // clause, with the key passed as a bound argument.
        QueryCondition queryCondition = QueryCondition.builder().param(SETTINGS_KEY_COLUMNS)
                .equalTo().arg(settingsKey);
        long deleteResult = getDatabase().delete(SETTINGS_TABLE_NAME, queryCondition.asSql(),
                queryCondition.getArgs());
        Logger.debug(TAG, "deleteSettings deleteResult %s", deleteResult);
        return deleteResult;
    }

    @Override
    protected void doInit() {
        Logger.debug(TAG, "init settings cache.");
        // Brings the table to CURRENT_VERSION; the other methods read and write the table this
        // step creates.
        getModuleVersionManager().upgrade(SETTINGS_TABLE_NAME, CURRENT_VERSION, getUpGraders());
    }

    /**
     * 插入缓存配置项的值
     *
     * @param contentValues ContentValues
     * @return 插入结果
     */
    public long insert(ContentValues contentValues) {
        if (contentValues == null) {
            Logger.warn(TAG, "values ContentValues should not be null");
            return -1;
        }

        // A plain insert with no existence check; insertOrUpdate decides when this path is taken.
        long insertResult = getDatabase().insert(SETTINGS_TABLE_NAME, new AndroidColumnValues(contentValues));
        Logger.debug(TAG, "insert insertResult %s", insertResult);
        return insertResult;
    }

    /**
     * 插入或更新多个配置项
     *
     * @param contentValuesList 待插入的集合
     * @return 数量
     */
    public long insertOrUpdate(List<ContentValues> contentValuesList) {
        if (contentValuesList == null) {
            Logger.warn(TAG, "insertOrUpdate ContentValues List should not be null");
            return -1;
        }

        long insertResult = 0;
        // Each item goes through the single-item insertOrUpdate, and their return values are added
        // together. An empty list returns 0.
        for (ContentValues contentValues : contentValuesList) {
            insertResult = insertResult + insertOrUpdate(contentValues);
        }
        return insertResult;
    }

    /**
     * 查询缓存配置项的值
     *
     * @return 匹配的Settings实例列表
     */
    public List<Settings> queryAll() {
        // Selects every row with no condition, and the returned list is copied from the mapper's
        // map values.
        QueryCondition qc = QueryCondition.builder()
                .selectAllFrom().table(SETTINGS_TABLE_NAME);
        return new ArrayList<Settings>(getDatabase().rowQuery(qc.asSql(), qc.getArgs(), new SettingsRowMapper())
                .values());
    }

    /**
     * 查询缓存配置项的值
     *
     * @param settingsKey key
     * @return 匹配的Settings实例
     */
    public Optional<Settings> queryBySettings(String settingsKey) {
        if (TextUtils.isEmpty(settingsKey)) {
            Logger.warn(TAG, "queryBySettingsKey: settingsKey should not be empty");
            return Optional.empty();
        }

        // A full-row select restricted to the given key, with the key bound as an argument rather
        // than placed in the SQL text.
        QueryCondition queryCondition = QueryCondition.builder()
                .selectAllFrom().table(SETTINGS_TABLE_NAME)
                .where().param(SETTINGS_KEY_COLUMNS).equalTo().arg(settingsKey);

        Settings settings = null;
        List<Settings> resultValuesList = new ArrayList<Settings>(
                getDatabase().rowQuery(queryCondition.asSql(), queryCondition.getArgs(), new SettingsRowMapper())
                        .values());
        // Because the key is the primary key, the list holds zero or one entries. An empty list
        // logs a warning and returns an empty Optional.
        if (resultValuesList.size() > 0) {
            settings = resultValuesList.get(0);
        }

        if (settings == null) {
            Logger.warn(TAG, "queryBySettingsKey: %s settings is null", settingsKey);
            return Optional.empty();
        }
        return Optional.of(settings);
    }

    /**
     * 根据key，更新缓存配置项的值
     *
     * @param contentValues ContentValues
     * @return 影响数量
     */
    public long update(ContentValues contentValues) {
        if (contentValues == null) {
            Logger.warn(TAG, "update ContentValues should not be null");
            return -1;
        }

        // The row to change is found by the key stored inside the values themselves. Every entry
        // in contentValues, the key included, is written to that row.
        String settingsKey = contentValues.getAsString(SETTINGS_KEY_COLUMNS);
        if (TextUtils.isEmpty(settingsKey)) {
            Logger.warn(TAG, "update settingsKey should not be null");
            return -1;
        }

        QueryCondition queryCondition = QueryCondition.builder().param(SETTINGS_KEY_COLUMNS)
                .equalTo().arg(settingsKey);
        long updateResult = getDatabase().update(
                SETTINGS_TABLE_NAME,
                new AndroidColumnValues(contentValues), queryCondition.asSql(), queryCondition.getArgs());
        Logger.debug(TAG, "update updateResult %s", updateResult);
        return updateResult;
    }

    /**
     * 根据key，更新或插入
     *
     * @param settingsKey key
     * @param intValue    整型值
     * @param stringValue 字符串值
     * @return long
     */
    public long insertOrUpdate(String settingsKey, int intValue, String stringValue) {
        if (TextUtils.isEmpty(settingsKey)) {
            Logger.warn(TAG, "settingsKey should not be empty");
            return -1;
        }

        // Routes through Settings.toContentValues and then the ContentValues overload, which reads
        // the key back out under SETTINGS_KEY_COLUMNS.
        ContentValues contentValues = Settings.builder().settingsKey(settingsKey)
                .intValue(intValue)
                .stringValue(stringValue)
                .build().toContentValues();
        return insertOrUpdate(contentValues);
    }

    public long insertOrUpdate(ContentValues contentValues) {
        if (contentValues == null) {
            Logger.warn(TAG, "insertOrUpdate ContentValues should not be null");
            return -1;
        }
        // Queries first, then updates or inserts. A missing or empty key reads as absent, so such
        // values take the insert path. The check and the write are separate database calls;
        // SettingsDaoHelper runs them under its class lock.
        if (checkIfExist(contentValues.getAsString(SETTINGS_KEY_COLUMNS))) {
            return update(contentValues);
        } else {
            return insert(contentValues);
        }
    }

    /**
     * Declares no other component keys as needed before doInit runs.
     */
    @Override
    public Object[] keysOfDependentComponentsOnInit() {
        return new Object[0];
    }
}
