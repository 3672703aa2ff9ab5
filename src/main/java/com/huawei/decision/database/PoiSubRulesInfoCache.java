/*
 * Persists POI sub-rule records in a device database table keyed by poiType and maps its rows back
 * to PoiSubRuleBean. doInit registers a three-step upgrade chain that creates the table, then adds
 * the extras and recallAbility columns, and asks the version manager to bring the table to version
 * 3. saveRule upserts by querying the poiType and then updating or inserting, while
 * queryByPoiType, queryAll, delete and deleteAll read or remove rows. These data methods catch
 * database exceptions, log them, and return -1, an empty Optional, an empty list or nothing.
 */
package com.huawei.decision.database;

import android.content.ContentValues;
import android.text.TextUtils;

import com.huawei.common.util.JsonUtils;
import com.huawei.decision.bean.PoiSubRuleBean;
import com.huawei.intelligence.component.AbstractInitializableComponent;
import com.huawei.intelligence.hibrain.decisionflow.kernel.DecisionflowException;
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
import com.huawei.common.util.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import lombok.NonNull;

/**
 * PoiSubRulesInfoCache
 */
public class PoiSubRulesInfoCache extends AbstractInitializableComponent {
    private static final String TAG = "PoiSubRulesInfoCache";

    /**
     * Table name, also passed as the module key to the version manager in doInit, so renaming it
     * changes both the table and the key whose version is upgraded.
     */
    private static final String TABLE_NAME = "poi_subRules_info";

    private static final int VERSION_1 = 1;

    private static final int VERSION_2 = 2;

    private static final int VERSION_3 = 3;

    /**
     * Target passed to the version manager; it equals VERSION_3, the last step registered in
     * doInit, so a new step needs both a chain entry and a raised value here.
     */
    private static final int CURRENT_VERSION = 3;

    /**
     * Version 1 layout: six text columns with poiType as primary key, so each poiType has at most
     * one row; maxNumber is stored as text too, and recallAbility is absent until the version 3
     * step adds it.
     */
    private static Schema createTableSchema() {
        return Schema.create(TABLE_NAME)
                .addColumn("poiType").text()
                .addColumn("packageNames").text()
                .addColumn("subPoiRuleId").text()
                .addColumn("subPoiRuleName").text()
                .addColumn("maxNumber").text()
                .addColumn("extras").text()
                .primaryKey("poiType");
    }

    /**
     * Fetched from ComponentAware on each call rather than held in a field.
     */
    private Database getDatabase() {
        return ComponentAware.getComponent(Database.class);
    }

    private ModuleVersionManager getModuleVersionManager() {
        return ComponentAware.getComponent(ModuleVersionManager.class);
    }

    /**
     * Returns the Database.insert result, or -1 for null values or any exception; saveRule passes
     * this value back to its own caller.
     */
    private long insert(ContentValues values) {
        if (values == null) {
            Logger.warn(TAG, "insert ContentValues should not be null");
            return -1;
        }
        try {
            return getDatabase().insert(TABLE_NAME, new AndroidColumnValues(values));
        } catch (Exception e) {
            Logger.error(TAG, "insert Error!");
            return -1;
        }
    }

    private long update(ContentValues values) {
        if (values == null) {
            Logger.warn(TAG, "update ContentValues should not be null");
            return -1;
        }
        // The row to change is found by the poiType stored inside the values themselves; without
        // it there is no argument to match, so -1 is returned before the database is touched.
        String poiType = values.getAsString("poiType");
        if (TextUtils.isEmpty(poiType)) {
            Logger.warn(TAG, "poiType is empty when update ContentValues");
            return -1;
        }
        try {
            // The condition holds only the poiType match and its argument, which are passed to
            // update as the where clause and its args.
            QueryCondition queryCondition = QueryCondition.builder().param("poiType").equalTo()
                    .arg(poiType);
            long updateResult = getDatabase().update(TABLE_NAME, new AndroidColumnValues(values),
                    queryCondition.asSql(), queryCondition.getArgs());
            // Logs the value returned by Database.update, which is also returned to saveRule.
            Logger.info(TAG, "update updateResult %s", updateResult);
            return updateResult;
        } catch (Exception e) {
            Logger.error(TAG, "update Error!");
            return -1;
        }
    }

    /**
     * 存储规则
     */
    public synchronized long saveRule(PoiSubRuleBean poiSubRuleBean) {
        // A null bean or an empty poiType returns -1 without a database call, since poiType is the
        // primary key.
        if (poiSubRuleBean == null || TextUtils.isEmpty(poiSubRuleBean.getPoiType())) {
            Logger.warn(TAG, "insertValueCache: poiSubRuleBean or poiType is empty");
            return -1;
        }

        ContentValues contentValues = poiSubRuleBean.toContentValues();
        // Upsert: an existing row for the poiType is updated, otherwise a new one is inserted.
        // saveRule is synchronized, so two saveRule calls on this instance cannot both find no row
        // and both insert; queryByPoiType on its own is not synchronized.
        if (queryByPoiType(poiSubRuleBean.getPoiType()).isPresent()) {
            return update(contentValues);
        } else {
            return insert(contentValues);
        }
    }

    /**
     * Returns the first mapped row for poiType, and the primary key allows at most one. Empty
     * input, no match, a null map and any exception all give an empty Optional.
     */
    public Optional<PoiSubRuleBean> queryByPoiType(String poiType) {
        // 无效数据
        if (TextUtils.isEmpty(poiType)) {
            Logger.warn(TAG, "The poiType should not be empty.");
            return Optional.empty();
        }
        try {
            QueryCondition queryCondition = QueryCondition.builder().selectAllFrom().table(TABLE_NAME).where()
                    .param("poiType").equalTo().arg(poiType);
            Map<String, PoiSubRuleBean> resultMap = getDatabase().rowQuery(queryCondition.asSql(),
                    queryCondition.getArgs(), new PoiSubRulesInfoRowMapper());
            if (resultMap == null || resultMap.isEmpty()) {
                return Optional.empty();
            }
            // The mapper keys rows "0", "1" and so on; with a single matching row this takes its
            // only value.
            PoiSubRuleBean poiSubRuleBean =  new ArrayList<>(resultMap.values()).get(0);
            return Optional.of(poiSubRuleBean);
        } catch (Exception e) {
            Logger.error(TAG, "query Error!");
            return Optional.empty();
        }
    }

    /**
     * 根据poiType删除
     */
    public synchronized void delete(String key) {
        // 无效数据
        if (TextUtils.isEmpty(key)) {
            Logger.warn(TAG, "The key should not be empty.");
            return;
        }
        // Removes the row whose poiType equals key; a failure is logged and swallowed, so the
        // caller cannot tell whether anything was deleted.
        try {
            QueryCondition queryCondition = QueryCondition.builder().param("poiType").equalTo().arg(key);
            getDatabase().delete(TABLE_NAME, queryCondition.asSql(), queryCondition.getArgs());
        } catch (Exception e) {
            Logger.error(TAG, "delete Error!");
        }
    }

    /**
     * 删除所有数据
     */
    public synchronized void deleteAll() {
        try {
            // Removes every row of the table; an error is only logged.
            getDatabase().deleteAllFrom(TABLE_NAME);
        } catch (Exception e) {
            Logger.error(TAG, "delete Error!");
        }
    }

    /**
     * init resolves each column index once per query from the result's column names, and mapRow
     * then reads those indexes for every row; recallAbilityIndex relies on the column added by the
     * version 3 upgrade.
     */
    private static class PoiSubRulesInfoRowMapper implements RowMapper<PoiSubRuleBean> {
        private int poiTypeIndex;

        private int packageNamesIndex;

        private int subPoiRuleIdIndex;

        private int subPoiRuleNameIndex;

        private int maxNumberIndex;

        private int extrasIndex;

        private int recallAbilityIndex;

        @Override
        public void init(@NonNull RowValues rowValues) {
            poiTypeIndex = rowValues.getColumnIndex("poiType");
            packageNamesIndex = rowValues.getColumnIndex("packageNames");
            subPoiRuleIdIndex = rowValues.getColumnIndex("subPoiRuleId");
            subPoiRuleNameIndex = rowValues.getColumnIndex("subPoiRuleName");
            maxNumberIndex = rowValues.getColumnIndex("maxNumber");
            extrasIndex = rowValues.getColumnIndex("extras");
            recallAbilityIndex = rowValues.getColumnIndex("recallAbility");
        }

        @Override
        public void mapRow(@NonNull RowValues rowValues, @NonNull Map<String, PoiSubRuleBean> foundResult)
                throws DecisionflowException {
            // packageNames is stored as JSON and parsed into a raw ArrayList; when jsonToBean
            // yields nothing, an empty list is used instead.
            List<String> packageNames = JsonUtils.jsonToBean(rowValues.getString(packageNamesIndex),
                    ArrayList.class).orElse(new ArrayList<>());
            // Builds the bean from the row: extras becomes null when getJsonObject yields nothing,
            // and recallAbilities is parsed from the JSON array in the recallAbility column.
            PoiSubRuleBean poiSubRuleBean = PoiSubRuleBean.newBuilder()
                    .poiType(rowValues.getString(poiTypeIndex))
                    .packageNames(packageNames)
                    .subPoiRuleId(rowValues.getString(subPoiRuleIdIndex))
                    .subPoiRuleName(rowValues.getString(subPoiRuleNameIndex))
                    .maxNumber(rowValues.getString(maxNumberIndex))
                    .extras(JsonUtils.getJsonObject(rowValues.getString(extrasIndex)).orElse(null))
                    .recallAbilities(JsonUtils.fromJsonArray(rowValues.getString(recallAbilityIndex),
                            PoiSubRuleBean.RecallAbility.class))
                    .build();
            // Each row is keyed by the map size before it is added, so rows get "0", "1", "2" and
            // no key repeats; a query returning three rows fills three entries.
            foundResult.put(String.valueOf(foundResult.size()), poiSubRuleBean);
        }
    }

    /**
     * Builds the upgrade chain for versions 1, 2 and 3 over the same Database and hands it to the
     * version manager with CURRENT_VERSION; the steps are registered in version order.
     */
    @Override
    protected void doInit() {
        // 1. 注册
        Map<Integer, Upgrader> upgraderMap = Upgrader.UpgradeChainBuilder.create()
                // 版本1
                .to(VERSION_1).with(getDatabase())
                .then(Upgraders.createTableIfAbsent(createTableSchema()))
                // 版本2
                .to(VERSION_2).with(getDatabase())
                .then(Upgraders.addTextColumn(TABLE_NAME, "extras"))
                // 版本3
                .to(VERSION_3).with(getDatabase())
                .then(Upgraders.addTextColumn(TABLE_NAME, "recallAbility"))
                .buildUpgraders();
        // 2. 数据库升级
        getModuleVersionManager().upgrade(TABLE_NAME, CURRENT_VERSION, upgraderMap);
    }

    @Override
    public Object[] keysOfDependentComponentsOnInit() {
        // Declares no components that must be initialized first; the database and version manager
        // are fetched on each use instead.
        return new Object[0];
    }

    /**
     * query all data
     */
    public List<PoiSubRuleBean> queryAll() {
        // Reads every row through the same mapper; any exception, including the one raised when
        // the result map is null, ends in the catch and yields an empty list.
        try {
            QueryCondition queryCondition = QueryCondition.builder().selectAllFrom().table(TABLE_NAME);
            Map<String, PoiSubRuleBean> resultMap = getDatabase().rowQuery(queryCondition.asSql(),
                    queryCondition.getArgs(), new PoiSubRulesInfoRowMapper());
            return new ArrayList<>(resultMap.values());
        } catch (Exception e) {
            Logger.error(TAG, "query all Error!");
            return new ArrayList<>(0);
        }
    }
}
