/*
 * Gives the same "data_cache" table layout and API as EncryptDataCacheDao, but on the
 * component-registered Database, with versions tracked by the component ModuleVersionManager.
 * Database errors are not caught here and reach the caller. On init, the "dataCache" module
 * upgrade creates the table and then runs DeleteSecretDataUpgrader, which rewrites the table so
 * only rows whose sources is "caFenceInfo" remain. EncryptDataCacheDao's own version-1 step copies
 * the other rows out of this same table, so it must read them before this step clears them.
 */
package com.huawei.atom.loader;

import android.text.TextUtils;

import com.huawei.common.util.Logger;
import com.huawei.intelligence.component.AbstractInitializableComponent;
import com.huawei.intelligence.hibrain.decisionflow.kernel.DecisionflowException;
import com.huawei.intelligence.hibrain.devicedb.AbstractUpgrader;
import com.huawei.intelligence.hibrain.devicedb.ColumnValues;
import com.huawei.intelligence.hibrain.devicedb.Database;
import com.huawei.intelligence.hibrain.devicedb.ModuleVersionManager;
import com.huawei.intelligence.hibrain.devicedb.QueryCondition;
import com.huawei.intelligence.hibrain.devicedb.RowMapper;
import com.huawei.intelligence.hibrain.devicedb.RowValues;
import com.huawei.intelligence.hibrain.devicedb.Schema;
import com.huawei.intelligence.hibrain.devicedb.Upgrader;
import com.huawei.intelligence.hibrain.devicedb.Upgraders;
import com.huawei.intelligence.utils.ComponentAware;

import java.util.Collections;
import java.util.Map;

import lombok.NonNull;

/**
 * 普通数据库中的数据缓存Dao
 */
public class GeneralDataCacheDao extends AbstractInitializableComponent {
    /**
     * 当前Dao的version
     */
    private static final int CURRENT_VERSION = 1;
    private static final String TAG = "GeneralDataCacheDao";
    /**
     * 表名
     */
    private static final String DATA_CACHE_TABLE_NAME = "data_cache";
    private static final String PARAM = "param";
    private static final String CONTENT = "Content";
    private static final String UPDATE_TIME = "updateTime";
    private static final String SOURCES = "sources";
    private static final String DATA_KEY = "key";
    /**
     * Same module name as in EncryptDataCacheDao, but it is tracked through a different version
     * manager.
     */
    private static final String DATA_CACHE_MODULE = "dataCache";

    private static final int MODULE_VERSION_1 = 1;

    /**
     * Joins the two parts with an underscore, e.g. "a" and "b" give "a_b"; DbRowMapper keys its
     * results this way.
     */
    public static String buildUniqueKey(String sources, String dataKey) {
        return sources + "_" + dataKey;
    }

    private static Schema createDataCacheTableSchema() {
        return Schema.create(DATA_CACHE_TABLE_NAME)
            .addColumn(DATA_KEY)
            .text()
            .addColumn(PARAM)
            .blob()
            .addColumn(CONTENT)
            .text()
            .addColumn(UPDATE_TIME)
            .integer()
            .addColumn(SOURCES)
            .text()
            .primaryKey(SOURCES, DATA_KEY);
    }

    /**
     * Used by DeleteSecretDataUpgrader to re-insert a kept row; updateTime is restamped with the
     * current time.
     */
    private static ColumnValues getColumnValues(DataCacheBean dataCacheBean) {
        return getColumnValues(dataCacheBean.getSources(), dataCacheBean.getKey(), dataCacheBean.getContent(),
            dataCacheBean.getParam());
    }

    /**
     * Get database
     *
     * @return database
     */
    private static Database getDatabase() {
        // Every method here, and the table-creation step of the upgrade chain, uses this
        // registered database.
        return ComponentAware.getComponent(Database.class);
    }

    private ModuleVersionManager getModuleVersionManager() {
        return ComponentAware.getComponent(ModuleVersionManager.class);
    }

    private static Map<Integer, Upgrader> getUpgraders() {
        ComponentAware.getComponent(EncryptDataCacheDao.class);
        // For version 1, the chain ensures the table exists, then strips it down to the
        // "caFenceInfo" rows.
        return Upgrader.UpgradeChainBuilder.create()
            .to(MODULE_VERSION_1)
            .with(getDatabase())
            .then(Upgraders.createTableIfAbsent(createDataCacheTableSchema()))
            .then(new DeleteSecretDataUpgrader())
            .buildUpgraders();
    }

    /**
     * 删除数据
     *
     * @param sources 数据来源
     */
    public void delete(String sources) {
        // A blank source is rejected, so nothing is deleted for it.
        if (TextUtils.isEmpty(sources)) {
            Logger.warn(TAG, "source is empty in delete");
            return;
        }
        QueryCondition query = QueryCondition.builder()
            .param(SOURCES)
            .equalTo()
            .arg(sources);
        // Any database error propagates to the caller.
        getDatabase().delete(DATA_CACHE_TABLE_NAME, query.asSql(), query.getArgs());
    }

    @Override
    protected void doInit() {
        Logger.debug(TAG, "init data cache dao.");
        // Runs without a catch, so an upgrade failure makes doInit throw.
        getModuleVersionManager().upgrade(DATA_CACHE_MODULE, CURRENT_VERSION, getUpgraders());
    }

    @Override
    public Object[] keysOfDependentComponentsOnInit() {
        return new Object[0];
    }

    /**
     * 向数据库中插入或者更新数据
     *
     * @param sources 数据来源
     * @param dataKey 数据对应的key
     * @param content 数据内容
     */
    public void insertOrUpdate(String sources, String dataKey, String content) {
        // An empty array is passed, and getColumnValues here still writes it because it only skips
        // null.
        insertOrUpdate(sources, dataKey, content, new byte[0]);
    }

    /**
     * Query all
     *
     * @param sources 数据来源
     * @return 以sources和key为键的数据
     */
    public Map<String, DataCacheBean> queryAll(String sources) {
        // Returns the immutable empty map for a blank source.
        if (TextUtils.isEmpty(sources)) {
            Logger.warn(TAG, "source is empty in queryAll");
            return Collections.emptyMap();
        }
        QueryCondition query = QueryCondition.builder()
            .selectAllFrom()
            .table(DATA_CACHE_TABLE_NAME)
            .where()
            .param(SOURCES)
            .equalTo()
            .arg(sources);
        // Any query error propagates; otherwise each row comes back keyed as "sources_key".
        return getDatabase().rowQuery(query.asSql(), query.getArgs(), new DbRowMapper());
    }

    /**
     * query data
     *
     * @param sources 数据来源
     * @param dataKey 数据对应的key
     * @return 以sources和key为键的数据
     */
    public Map<String, DataCacheBean> queryDataCacheBean(String sources, String dataKey) {
        // Only sources is checked; the dataKey goes into the query as given.
        if (TextUtils.isEmpty(sources)) {
            Logger.warn(TAG, "sourceis empty in queryDataCacheBean");
            return Collections.emptyMap();
        }
        // Matching on both primary key columns gives at most one row.
        QueryCondition query = QueryCondition.builder()
            .selectAllFrom()
            .table(DATA_CACHE_TABLE_NAME)
            .where()
            .param(DATA_KEY)
            .equalTo()
            .arg(dataKey)
            .and()
            .param(SOURCES)
            .equalTo()
            .arg(sources);
        return getDatabase().rowQuery(query.asSql(), query.getArgs(), new DbRowMapper());
    }

    private static ColumnValues getColumnValues(String sources, String dataKey, String content, byte[] param) {
        ColumnValues values = getDatabase().newColumnValues();
        values.putString(DATA_KEY, dataKey);
        values.putString(SOURCES, sources);
        values.putString(CONTENT, content);
        values.putLong(UPDATE_TIME, System.currentTimeMillis());
        // Unlike EncryptDataCacheDao, an empty param array is still written; only null is skipped.
        if (param != null) {
            values.putByteArray(PARAM, param);
        }
        return values;
    }

    /**
     * 插入或者更新数据
     *
     * @param sources 数据来源
     * @param dataKey 数据对应的key
     * @param content 数据内容
     * @param param 数据参数
     */
    public void insertOrUpdate(String sources, String dataKey, String content, byte[] param) {
        // Content is not checked, so a null content is written as given.
        if (TextUtils.isEmpty(sources) || TextUtils.isEmpty(dataKey)) {
            Logger.warn(TAG, "source or dataKey or content is empty");
            return;
        }
        ColumnValues values = getColumnValues(sources, dataKey, content, param);
        // Selects any existing row by the (key, sources) pair, which the database call receives
        // together with the new values.
        QueryCondition query = QueryCondition.builder()
            .param(DATA_KEY)
            .equalTo()
            .arg(dataKey)
            .and()
            .param(SOURCES)
            .equalTo()
            .arg(sources);
        // Any write error propagates to the caller.
        getDatabase().insertOrUpdate(DATA_CACHE_TABLE_NAME, values, query.asSql(), query.getArgs());
    }

    /**
     * 删除数据
     *
     * @param sources 数据来源
     * @param dataKey 数据对应的key
     */
    public void delete(String sources, String dataKey) {
        // Both parts are required; delete(sources) removes every key of a source.
        if (TextUtils.isEmpty(sources) || TextUtils.isEmpty(dataKey)) {
            Logger.warn(TAG, "source or dataKey is empty in delete");
            return;
        }
        QueryCondition query = QueryCondition.builder()
            .param(SOURCES)
            .equalTo()
            .arg(sources)
            .and()
            .param(DATA_KEY)
            .equalTo()
            .arg(dataKey);
        getDatabase().delete(DATA_CACHE_TABLE_NAME, query.asSql(), query.getArgs());
    }

    /**
     * Maps result rows to DataCacheBean. init resolves the column indices once per query, and
     * mapRow reuses them for each row.
     */
    private static class DbRowMapper implements RowMapper<DataCacheBean> {
        private int sourcesIndex;

        private int keyIndex;

        private int paramIndex;

        private int contentIndex;

        private int updateTimeIndex;

        @Override
        public void init(@NonNull RowValues rowValues) {
            // Indices are found by column name, so the order of columns in the result does not
            // matter.
            sourcesIndex = rowValues.getColumnIndex(SOURCES);
            keyIndex = rowValues.getColumnIndex(DATA_KEY);
            paramIndex = rowValues.getColumnIndex(PARAM);
            contentIndex = rowValues.getColumnIndex(CONTENT);
            updateTimeIndex = rowValues.getColumnIndex(UPDATE_TIME);
        }

        @Override
        public void mapRow(@NonNull RowValues rowValues, @NonNull Map<String, DataCacheBean> foundResult)
            throws DecisionflowException {
            DataCacheBean dataCacheBean = new DataCacheBean();
            String sources = rowValues.getString(sourcesIndex);
            String dataKey = rowValues.getString(keyIndex);
            dataCacheBean.setSources(sources);
            dataCacheBean.setKey(dataKey);
            dataCacheBean.setParam(rowValues.getBlob(paramIndex));
            dataCacheBean.setContent(rowValues.getString(contentIndex));
            dataCacheBean.setUpdateTime(rowValues.getLong(updateTimeIndex));
            // A later row with the same built key replaces the earlier one in the map.
            foundResult.put(buildUniqueKey(sources, dataKey), dataCacheBean);
        }
    }

    /**
     * Upgrade step that keeps only the "caFenceInfo" rows; it works on the database that the chain
     * assigns through with(getDatabase()).
     */
    private static class DeleteSecretDataUpgrader extends AbstractUpgrader {
        @Override
        public void doExecute() {
            // Every row is read into memory first, because the table is emptied before anything is
            // written back.
            QueryCondition delete = QueryCondition.builder()
                .selectAllFrom()
                .table(DATA_CACHE_TABLE_NAME);
            Map<String, DataCacheBean> queryResults =
                database.rowQuery(delete.asSql(), delete.getArgs(), new DbRowMapper());

            // 清空表
            database.deleteAllFrom(DATA_CACHE_TABLE_NAME);
            // Re-inserts only the "caFenceInfo" rows. If an insert fails, the exception leaves
            // doExecute after the table has already been cleared.
            queryResults.values()
                .stream()
                .filter(dataCacheBean -> "caFenceInfo".equals(dataCacheBean.getSources()))
                .forEach(dataCacheBean -> insertBean(dataCacheBean));
        }

        private void insertBean(final DataCacheBean dataCacheBean) {
            database.insert(DATA_CACHE_TABLE_NAME, getColumnValues(dataCacheBean));
        }
    }
}
