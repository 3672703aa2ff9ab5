/*
 * Keeps cached text entries in a "data_cache" table of the encrypted database. Each row holds one
 * (sources, key) pair, an optional byte parameter and a write time in milliseconds. Public methods
 * check their arguments, build a QueryCondition and call the database from getDatabase(). A
 * library runtime error becomes a log line plus either no action or an empty map. doInit runs the
 * "dataCache" module upgrade; its version-1 chain creates the table in both the component Database
 * and the encrypted one, then copies rows across. Query results go through DbRowMapper into a map
 * keyed by buildUniqueKey.
 */
package com.huawei.atom.loader;

import android.text.TextUtils;

import com.huawei.atom.decisionflow.encryptdb.EncryptDatabaseUtil;
import com.huawei.common.util.Logger;
import com.huawei.intelligence.component.AbstractInitializableComponent;
import com.huawei.intelligence.hibrain.decisionflow.kernel.DecisionflowException;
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
import com.huawei.intelligence.utils.exception.IntelligenceRuntimeException;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import lombok.NonNull;

/**
 * 加密数据库中的数据缓存Dao
 */
public class EncryptDataCacheDao extends AbstractInitializableComponent {
    /**
     * 当前Dao的version
     */
    private static final int CURRENT_VERSION = 1;
    private static final String TAG = "EncryptDataCacheDao";
    /**
     * 表名
     */
    private static final String DATA_CACHE_TABLE_NAME = "data_cache";
    /**
     * Column names; SOURCES and DATA_KEY together form the primary key, and DbRowMapper reads each
     * column back by these same names.
     */
    private static final String PARAM = "param";
    private static final String CONTENT = "Content";
    private static final String UPDATE_TIME = "updateTime";
    private static final String SOURCES = "sources";
    private static final String DATA_KEY = "key";
    /**
     * Module name under which the version manager tracks this table's schema; doInit passes it
     * with CURRENT_VERSION as the target.
     */
    private static final String DATA_CACHE = "dataCache";

    /**
     * Key of the only step in the upgrade chain; it equals CURRENT_VERSION, so this step is the
     * one that reaches the target version.
     */
    private static final int MODULE_VERSION_1 = 1;

    /**
     * Joins the two parts with an underscore, e.g. sources "weather" and key "today" give
     * "weather_today". DbRowMapper stores results under this key and queryContent looks them up
     * with it, so both must build it the same way.
     */
    public static String buildUniqueKey(String sources, String dataKey) {
        return sources + "_" + dataKey;
    }

    /**
     * The composite primary key (sources, key) is the pair that insertOrUpdate and the
     * two-argument delete select on.
     */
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
     * Turns a mapped row back into values the copy upgrader can insert. updateTime is restamped
     * with the current time rather than taken from the bean, and an empty param is dropped.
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
        // All public reads and writes, and the copy upgrader's target, use this encrypted database
        // handle.
        return EncryptDatabaseUtil.getDatabase();
    }

    private ModuleVersionManager getModuleVersionManager() {
        // Version tracking comes from the same utility as the encrypted database, not from the
        // component registry that GeneralDataCacheDao uses.
        return EncryptDatabaseUtil.getModuleVersionManager();
    }

    private static Map<Integer, Upgrader> getUpgraders() {
        // The source is the plain component Database and the target is the encrypted one. The step
        // reads the whole source table, so that table must exist first, which the chain below
        // arranges.
        Upgrader copyData = new CopyNonFenceDataToEncryptDatabase(ComponentAware.getComponent(Database.class),
            getDatabase(), DATA_CACHE_TABLE_NAME);
        // For version 1, the chain creates the table in the plain database, then in the encrypted
        // database, then copies. The copy can only find the rows whose sources is not
        // "caFenceInfo" if it runs before GeneralDataCacheDao's upgrader. That upgrader leaves
        // only "caFenceInfo" rows in the plain table.
        return Upgrader.UpgradeChainBuilder.create()
            .to(MODULE_VERSION_1)
            .with(ComponentAware.getComponent(Database.class))
            .then(Upgraders.createTableIfAbsent(createDataCacheTableSchema()))
            .with(getDatabase())
            .then(Upgraders.createTableIfAbsent(createDataCacheTableSchema()))
            .then(copyData)
            .buildUpgraders();
    }

    /**
     * 删除数据
     *
     * @param sources 数据来源
     */
    public void delete(String sources) {
        // An empty or null sources is rejected, so nothing is deleted for a blank source.
        if (TextUtils.isEmpty(sources)) {
            Logger.warn(TAG, "source is empty in delete");
            return;
        }
        // The condition has no table clause, because delete takes the table name as a separate
        // argument.
        QueryCondition query = QueryCondition.builder()
            .param(SOURCES)
            .equalTo()
            .arg(sources);
        try {
            getDatabase().delete(DATA_CACHE_TABLE_NAME, query.asSql(), query.getArgs());
        } catch (IntelligenceRuntimeException e) {
            Logger.error(TAG, "delete data from table error!");
        }
    }

    /**
     * 删除表
     */
    public void deleteTable() {
        try {
            // Clears every row with deleteAllFrom rather than touching the schema; errors are only
            // logged.
            getDatabase().deleteAllFrom(DATA_CACHE_TABLE_NAME);
        } catch (IntelligenceRuntimeException e) {
            Logger.error(TAG, "deleteTable table error!");
        }
    }

    @Override
    protected void doInit() {
        Logger.debug(TAG, "init data cache dao.");
        try {
            // Brings the "dataCache" module to CURRENT_VERSION using the chain from getUpgraders.
            // A failure is logged and init still returns normally.
            getModuleVersionManager().upgrade(DATA_CACHE, CURRENT_VERSION, getUpgraders());
        } catch (IntelligenceRuntimeException e) {
            Logger.error(TAG, "init data cache dao Error.");
        }
    }

    @Override
    public Object[] keysOfDependentComponentsOnInit() {
        // Declares no init dependencies.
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
        // An empty param array means getColumnValues leaves the PARAM column out of the written
        // values.
        insertOrUpdate(sources, dataKey, content, new byte[0]);
    }

    /**
     * Query all
     *
     * @param sources 数据来源
     * @return 以sources和key为键的数据
     */
    public Map<String, DataCacheBean> queryAll(String sources) {
        if (TextUtils.isEmpty(sources)) {
            Logger.warn(TAG, "source is empty in queryAll");
            // A blank source returns the immutable empty map, while a database error below returns
            // a new mutable HashMap.
            return Collections.emptyMap();
        }
        QueryCondition query = QueryCondition.builder()
            .selectAllFrom()
            .table(DATA_CACHE_TABLE_NAME)
            .where()
            .param(SOURCES)
            .equalTo()
            .arg(sources);
        try {
            // DbRowMapper fills a map keyed "sources_key", so each row of this source appears
            // under its built key.
            return getDatabase().rowQuery(query.asSql(), query.getArgs(), new DbRowMapper());
        } catch (IntelligenceRuntimeException e) {
            Logger.error(TAG, "query table error!");
            return new HashMap<>(0);
        }
    }

    /**
     * query data
     *
     * @param sources 数据来源
     * @param dataKey 数据对应的key
     * @return 以sources和key为键的数据
     */
    public Map<String, DataCacheBean> queryDataCacheBean(String sources, String dataKey) {
        // Only sources is checked; a null or empty dataKey still goes into the query.
        if (TextUtils.isEmpty(sources)) {
            Logger.warn(TAG, "source is empty in queryAll");
            return new HashMap<>(0);
        }
        // Matching on both key and sources selects by the primary key pair, so the map holds at
        // most the one row.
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
        try {
            return getDatabase().rowQuery(query.asSql(), query.getArgs(), new DbRowMapper());
        } catch (IntelligenceRuntimeException e) {
            // On error the map is empty, and queryContent then yields an empty Optional.
            Logger.error(TAG, "query data error!");
            return new HashMap<>(0);
        }
    }

    /**
     * query content
     *
     * @param sources 数据来源
     * @param dataKey 数据对应的key
     * @return 该数据的content，无记录时为空
     */
    public Optional<String> queryContent(String sources, String dataKey) {
        // With no row, get returns null and the Optional is empty. A row whose content is null
        // also gives an empty result, because map turns null into empty.
        return Optional.ofNullable(queryDataCacheBean(sources, dataKey).get(buildUniqueKey(sources, dataKey)))
            .map(DataCacheBean::getContent);
    }

    /**
     * Builds the values for a write, and stamps updateTime with the current clock on every call.
     */
    private static ColumnValues getColumnValues(String sources, String dataKey, String content, byte[] param) {
        ColumnValues values = getDatabase().newColumnValues();
        values.putString(DATA_KEY, dataKey);
        values.putString(SOURCES, sources);
        values.putString(CONTENT, content);
        values.putLong(UPDATE_TIME, System.currentTimeMillis());
        // Param is written only when it is non-null and non-empty; GeneralDataCacheDao writes
        // empty arrays too.
        if (param != null && param.length != 0) {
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
        // Content is not checked, so a null content is passed through to the write.
        if (TextUtils.isEmpty(sources) || TextUtils.isEmpty(dataKey)) {
            Logger.warn(TAG, "source or dataKey or content is empty");
            return;
        }
        ColumnValues values = getColumnValues(sources, dataKey, content, param);
        // Selects any existing row by the (key, sources) pair; the database call gets this
        // condition together with the new values.
        QueryCondition query = QueryCondition.builder()
            .param(DATA_KEY)
            .equalTo()
            .arg(dataKey)
            .and()
            .param(SOURCES)
            .equalTo()
            .arg(sources);
        try {
            getDatabase().insertOrUpdate(DATA_CACHE_TABLE_NAME, values, query.asSql(), query.getArgs());
        } catch (IntelligenceRuntimeException e) {
            // Errors are only logged, so the caller cannot tell whether the write happened.
            Logger.error(TAG, "insert or update table error!");
        }
    }

    /**
     * 删除数据
     *
     * @param sources 数据来源
     * @param dataKey 数据对应的key
     */
    public void delete(String sources, String dataKey) {
        // Both parts are required here; use delete(sources) to remove every key of a source.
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
        try {
            getDatabase().delete(DATA_CACHE_TABLE_NAME, query.asSql(), query.getArgs());
        } catch (IntelligenceRuntimeException e) {
            Logger.error(TAG, "delete some data from table error!");
        }
    }

    /**
     * Upgrade step that copies rows from one database's table into another's, skipping the rows
     * whose sources is "caFenceInfo".
     */
    private static class CopyNonFenceDataToEncryptDatabase implements Upgrader {
        private Database sourceDatabase;

        private Database targetDatabase;

        private String tableName;

        public CopyNonFenceDataToEncryptDatabase(Database sourceDatabase, Database targetDatabase, String tableName) {
            this.sourceDatabase = sourceDatabase;
            this.targetDatabase = targetDatabase;
            this.tableName = tableName;
        }

        /**
         * The databases are fixed by the constructor, so the database handed in by the chain is
         * ignored.
         */
        @Override
        public void setDatabase(Database sourceDatabase) {}

        /**
         * Insert errors are caught for each row, so one failing row is logged and the rest are
         * still copied.
         */
        private void insertBean(final DataCacheBean dataCacheBean) {
            try {
                targetDatabase.insert(tableName, getColumnValues(dataCacheBean));
            } catch (IntelligenceRuntimeException e) {
                Logger.error(TAG, "Ipgrader insert table error !");
            }
        }

        @Override
        public void execute() {
            // Reads the whole source table; a failure of rowQuery is not caught here and leaves
            // execute.
            QueryCondition query = QueryCondition.builder()
                .selectAllFrom()
                .table(tableName);
            Map<String, DataCacheBean> queryResults =
                sourceDatabase.rowQuery(query.asSql(), query.getArgs(), new DbRowMapper());
            queryResults.values()
                .stream()
                .filter(dataCacheBean -> !"caFenceInfo".equals(dataCacheBean.getSources()))
                .forEach(dataCacheBean -> insertBean(dataCacheBean));
        }

        @Override
        public boolean check() {
            return true;
        }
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
            // Looks up the indices by column name, so they stay valid whatever order the columns
            // come back in.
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
            // A later row whose built key matches an earlier one replaces it in the map.
            foundResult.put(buildUniqueKey(sources, dataKey), dataCacheBean);
        }
    }
}
