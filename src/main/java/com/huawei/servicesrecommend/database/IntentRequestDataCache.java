/*
 * Records intent requests as rows of tbl_intent_reqs, each holding a timestamp, a reasoning delay
 * and a success flag. Rows are read back together with SQLite's implicit rowid. doInit creates the
 * table when it is absent, insertRequestData appends a row, and queryAll returns every row as
 * RequestSavingInfo. keepRowsAfter deletes rows up to a given rowid, so passing the largest rowid
 * read removes those rows, while rows inserted later get larger rowids and stay. No method here
 * catches database exceptions.
 */
package com.huawei.servicesrecommend.database;

import com.huawei.intelligence.component.AbstractInitializableComponent;
import com.huawei.intelligence.hibrain.devicedb.Database;
import com.huawei.intelligence.hibrain.devicedb.ModuleVersionManager;
import com.huawei.intelligence.hibrain.devicedb.QueryCondition;
import com.huawei.intelligence.hibrain.devicedb.RowMapper;
import com.huawei.intelligence.hibrain.devicedb.RowValues;
import com.huawei.intelligence.hibrain.devicedb.Schema;
import com.huawei.intelligence.hibrain.devicedb.Upgrader;
import com.huawei.intelligence.hibrain.devicedb.Upgraders;
import com.huawei.intelligence.utils.ComponentAware;
import com.huawei.intelligence.utils.log.Logger;
import com.huawei.servicesrecommend.hareporter.RequestSavingInfo;

import java.util.Collection;
import java.util.Map;

import lombok.NonNull;

public class IntentRequestDataCache extends AbstractInitializableComponent {
    private static final int VERSION = 1;
    
    private static final int SCHEMA_VERSION = 1;

    private static final String LOG_TAG = "IntentRequestDataCache";

    private static final String TABLE_NAME = "tbl_intent_reqs";

    private static final String TIMESTAMP_COLUMN = "timestamp";

    private static final String REASONING_DELAY_COLUMN = "reasoningDelay";

    private static final String IS_SUCCESS_COLUMN = "isSuccess";

    /**
     * SQLite's hidden row id. It is not declared in the schema, so it must be selected by name.
     */
    private static final String ROWID_COLUMN = "rowid";

    @Override
    protected void doInit() {
        Logger.info(LOG_TAG, "init intent request data cache");
        getModuleVersionManager().upgrade(TABLE_NAME, VERSION, getUpGraders());
    }

    private Database getDatabase() {
        return ComponentAware.getComponent(Database.class);
    }

    private ModuleVersionManager getModuleVersionManager() {
        return ComponentAware.getComponent(ModuleVersionManager.class);
    }

    private Map<Integer, Upgrader> getUpGraders() {
        return Upgrader.UpgradeChainBuilder.create()
                .to(SCHEMA_VERSION)
                .with(getDatabase())
                .then(Upgraders.createTableIfAbsent(createDataCacheTableSchema()))
                .buildUpgraders();
    }

    /**
     * Stores the timestamp as INTEGER, and the reasoning delay and success flag as TEXT. No
     * primary key is declared.
     */
    private Schema createDataCacheTableSchema() {
        return Schema.create(TABLE_NAME)
                .addColumn(TIMESTAMP_COLUMN)
                .integer()
                .addColumn(REASONING_DELAY_COLUMN)
                .text()
                .addColumn(IS_SUCCESS_COLUMN)
                .text();
    }

    public void insertRequestData(final RequestSavingInfo data) {
        if (data == null) {
            Logger.warn(LOG_TAG, "data is null");
            return;
        }
        // data.toColumnValues supplies the column values. A database exception from the insert
        // reaches the caller.
        getDatabase().insert(TABLE_NAME, data.toColumnValues());
    }

    public Collection<RequestSavingInfo> queryAll() {
        // "rowid,*" is needed because select * leaves out the hidden rowid, which the mapper reads
        // by name. No arguments are passed because the SQL has no placeholders.
        String sql = "select rowid,* from " + TABLE_NAME;
        return getDatabase().rowQuery(sql, null, new QueryAllMapper()).values();
    }

    /**
     * Deletes every row whose rowid is at most firstRowId. Example: with rows 1 to 10 and
     * firstRowId 7, rows 1 to 7 are removed and rows 8, 9 and 10 remain.
     */
    public void keepRowsAfter(final long firstRowId) {
        // Only the WHERE expression is built here, with no select or table part. delete then uses
        // it as its where clause together with its arguments.
        final QueryCondition whereClause = QueryCondition.builder()
                .param(ROWID_COLUMN)
                .lessThanOrEqualTo()
                .arg(String.valueOf(firstRowId));
        getDatabase().delete(TABLE_NAME, whereClause.asSql(), whereClause.getArgs());
    }

    @Override
    public Object[] keysOfDependentComponentsOnInit() {
        return new Object[0];
    }

    private static final class QueryAllMapper implements RowMapper<RequestSavingInfo> {
        private int timestampIndex;

        private int reasoningDelayIndex;

        private int isSuccessIndex;

        private int rowIdIndex;

        @Override
        public void init(@NonNull final RowValues rowValues) {
            rowIdIndex = rowValues.getColumnIndex(ROWID_COLUMN);
            timestampIndex = rowValues.getColumnIndex(TIMESTAMP_COLUMN);
            reasoningDelayIndex = rowValues.getColumnIndex(REASONING_DELAY_COLUMN);
            isSuccessIndex = rowValues.getColumnIndex(IS_SUCCESS_COLUMN);
        }

        @Override
        public void mapRow(@NonNull final RowValues rowValues, @NonNull final Map<String, RequestSavingInfo> foundResult) {
            // Constructor arguments are rowid, timestamp, reasoning delay and success flag, in
            // that order. The last two are read as strings to match their TEXT columns.
            RequestSavingInfo requestData = new RequestSavingInfo(rowValues.getLong(rowIdIndex),
                    rowValues.getLong(timestampIndex),
                    rowValues.getString(reasoningDelayIndex),
                    rowValues.getString(isSuccessIndex));
            foundResult.put(String.valueOf(foundResult.size()), requestData);
        }
    }
}
