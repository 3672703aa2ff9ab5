/*
 * Owns the device-database table of event registrations and keeps its schema current. doInit asks
 * ModuleVersionManager to upgrade to version 2 with an upgrade chain: step 1 creates the table,
 * and step 2 adds the session and contentVersion text columns. The write methods wrap
 * ContentValues in AndroidColumnValues. The read methods build a QueryCondition and turn the rows
 * into EventRegister objects through SceneRegisterRowMapper. Null values and missing key columns
 * give -1 or an empty list before the database is touched.
 */
package com.huawei.atom.database;

import android.content.ContentValues;
import android.text.TextUtils;

import com.huawei.atom.data.EventRegister;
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

import lombok.NonNull;

/**
 * EventRegisterCache
 *
 */
public class EventRegisterCache extends AbstractInitializableComponent {
    private static final String TAG = "EventRegisterCache";

    private static final String TABLE_DATAPOINT_EVENT_REGISTER = "tbl_data_event_register";

    private static final String BUSINESS_ID = "business_id";

    private static final String EVENT_NAME = "event_name";

    private static final String NOTIFY_PARAMS = "notify_params";

    private static final String EVENT_EXTRAS = "event_extras";

    private static final String SESSION = "session";

    /**
     * The column names are shared by the create schema, the upgrade steps, the query conditions
     * and SceneRegisterRowMapper, so renaming one here affects all of them.
     */
    private static final String CONTENT_VERSION = "contentVersion";

    private static final int MODULE_VERSION_1 = 1;

    private static final int MODULE_VERSION_2 = 2;

    /**
     * doInit passes this as the target version, so a step added to getUpGraders needs this raised
     * to the step's number.
     */
    private static final int CURRENT_VERSION = MODULE_VERSION_2;

    @Override
    protected void doInit() {
        // The table name serves as the key under which the module version is tracked.
        getModuleVersionManager().upgrade(TABLE_DATAPOINT_EVENT_REGISTER, CURRENT_VERSION, getUpGraders());
    }

    @Override
    public Object[] keysOfDependentComponentsOnInit() {
        // Declares no components that must be initialised first.
        return new Object[0];
    }

    /**
     * getUpGraders
     *
     * @return Map
     */
    private Map<Integer, Upgrader> getUpGraders() {
        // Steps are keyed by version number. Step 2 holds both ALTER statements, so session and
        // contentVersion never appear in the create schema and exist only after step 2 has run.
        return Upgrader.UpgradeChainBuilder.create().to(MODULE_VERSION_1).with(getDatabase())
                .then(Upgraders.createTableIfAbsent(createDataCacheTableSchema())).to(MODULE_VERSION_2)
                .then(Upgraders.executeSchema(Schema.alter(TABLE_DATAPOINT_EVENT_REGISTER).addColumn(SESSION).text()))
                .then(Upgraders
                        .executeSchema(Schema.alter(TABLE_DATAPOINT_EVENT_REGISTER).addColumn(CONTENT_VERSION).text()))
                .buildUpgraders();

    }

    /**
     * createDataCacheTableSchema
     *
     * @return Schema
     */
    private Schema createDataCacheTableSchema() {
        // Describes the version 1 layout only, and later columns are added through upgrade steps.
        // The id column is not read by the row mapper.
        return Schema.create(TABLE_DATAPOINT_EVENT_REGISTER).addColumn("id").integer().addColumn(EVENT_NAME).text()
                .addColumn(BUSINESS_ID).text().addColumn(NOTIFY_PARAMS).text().addColumn(EVENT_EXTRAS).text();
    }

    /**
     * Looked up on each call, not cached.
     */
    private static Database getDatabase() {
        return ComponentAware.getComponent(Database.class);
    }

    private ModuleVersionManager getModuleVersionManager() {
        return ComponentAware.getComponent(ModuleVersionManager.class);
    }

    /**
     * insert
     *
     * @param contentValues
     * @return data
     */
    public long insert(ContentValues contentValues) {
        // Returns -1 for null, the same value the other write methods use for rejected input.
        if (contentValues == null) {
            Logger.warn(TAG, "insert " + "ContentValues should not be null");
            return -1L;
        }
        // Returns the result of Database.insert unchanged.
        return getDatabase().insert(TABLE_DATAPOINT_EVENT_REGISTER, new AndroidColumnValues(contentValues));
    }

    /**
     * update
     *
     * @param contentValues
     * @return data
     */
    public long update(ContentValues contentValues) {
        if (contentValues == null) {
            Logger.warn(TAG, "update " + "ContentValues should not be null");
            return -1L;
        }
        // business_id and event_name must be inside the values because they also form the WHERE
        // clause. For example, values with business_id "b1" and event_name "e1" rewrite every row
        // that matches both.
        String businessId = contentValues.getAsString(BUSINESS_ID);
        String eventName = contentValues.getAsString(EVENT_NAME);
        if (TextUtils.isEmpty(businessId) || TextUtils.isEmpty(eventName)) {
            Logger.warn(TAG, "update " + "bussinessId or eventName should not be null");
            return -1L;
        }
        // Built without a select prefix, so asSql gives only the WHERE fragment that update
        // expects.
        QueryCondition queryCondition = QueryCondition.builder().param(BUSINESS_ID).equalTo().arg(businessId).and()
                .param(EVENT_NAME).equalTo().arg(eventName);
        return getDatabase()
                .update(TABLE_DATAPOINT_EVENT_REGISTER, new AndroidColumnValues(contentValues),
                        queryCondition.asSql(), queryCondition.getArgs());
    }

    /**
     * insertOrUpdate
     *
     * @param contentValues
     * @param selections
     * @param selectionArgs
     */
    public void insertOrUpdate(ContentValues contentValues, String selections, String[] selectionArgs) {
        if (contentValues == null) {
            Logger.warn(TAG, "insertOrUpdate " + "ContentValues should not be null");
            return;
        }
        // selections and selectionArgs are passed on without any check; how a null selection is
        // handled is up to the database.
        getDatabase().insertOrUpdate(TABLE_DATAPOINT_EVENT_REGISTER, new AndroidColumnValues(contentValues), selections,
                selectionArgs);
    }

    /**
     * queryRegisterEvent
     *
     * @param businessId
     * @param eventName
     * @return data
     */
    public List<EventRegister> queryRegisterEvent(String businessId, String eventName) {
        // The query is refused only when both are empty; if one is empty, the rows are filtered on
        // the other alone.
        if (TextUtils.isEmpty(businessId) && TextUtils.isEmpty(eventName)) {
            Logger.warn(TAG, "businessId and eventName is null");
            return new ArrayList<>();
        }
        QueryCondition queryCondition = QueryCondition.builder().selectAllFrom().table(TABLE_DATAPOINT_EVENT_REGISTER)
                .where();
        // For example, ("", "login") filters on event_name only, ("b1", "") filters on business_id
        // only, and ("b1", "login") needs both to match.
        if (TextUtils.isEmpty(businessId)) {
            queryCondition = queryCondition.param(EVENT_NAME).equalTo().arg(eventName);
        } else if (TextUtils.isEmpty(eventName)) {
            queryCondition = queryCondition.param(BUSINESS_ID).equalTo().arg(businessId);
        } else {
            queryCondition = queryCondition.param(BUSINESS_ID).equalTo().arg(businessId).and().param(EVENT_NAME)
                    .equalTo().arg(eventName);
        }
        // The map keys are the mapper's running counters, so only the values are returned.
        Map<String, EventRegister> eventRegisterMap = getDatabase().rowQuery(queryCondition.asSql(),
                queryCondition.getArgs(), new SceneRegisterRowMapper());
        return new ArrayList<>(eventRegisterMap.values());
    }

    /**
     * queryAll
     *
     * @return list
     */
    public List<EventRegister> queryAll() {
        // There is no WHERE clause, so every row of the table is read.
        QueryCondition queryCondition = QueryCondition.builder().selectAllFrom().table(TABLE_DATAPOINT_EVENT_REGISTER);
        Map<String, EventRegister> resultMap = getDatabase().rowQuery(queryCondition.asSql(), queryCondition.getArgs(),
                new SceneRegisterRowMapper());
        return new ArrayList<>(resultMap.values());
    }

    /**
     * deleteRegisterEvent
     *
     * @param businessId
     * @param eventName
     * @return long
     */
    public long deleteRegisterEvent(String businessId, String eventName) {
        // A business id is required, so a delete is never run without a filter. With an empty
        // event name, every row for that business id is removed.
        if (TextUtils.isEmpty(businessId)) {
            Logger.warn(TAG, "deleteRegisterEvent: " + "businessId should not be empty");
            return -1L;
        }
        // Like update, this builds only a WHERE fragment, because delete takes the selection and
        // its arguments separately.
        QueryCondition queryCondition = QueryCondition.builder();
        if (TextUtils.isEmpty(eventName)) {
            queryCondition = queryCondition.param(BUSINESS_ID).equalTo().arg(businessId);
        } else {
            queryCondition = queryCondition.param(BUSINESS_ID).equalTo().arg(businessId).and().param(EVENT_NAME)
                    .equalTo().arg(eventName);
        }
        return getDatabase().delete(TABLE_DATAPOINT_EVENT_REGISTER, queryCondition.asSql(), queryCondition.getArgs());
    }

    /**
     * define SceneRegisterRowMapper
     *
     */
    private static class SceneRegisterRowMapper implements RowMapper<EventRegister> {
        /**
         * init fills these column positions and mapRow reads them, so init has to run before any
         * row is mapped.
         */
        private int eventNameColumn;

        private int businessIdColumn;

        private int notifyParamsColumn;

        private int eventExtrasColumn;

        private int sessionColumn;

        private int contentVersionColumn;

        @Override
        public void init(@NonNull RowValues rowValues) {
            eventNameColumn = rowValues.getColumnIndex(EVENT_NAME);
            businessIdColumn = rowValues.getColumnIndex(BUSINESS_ID);
            notifyParamsColumn = rowValues.getColumnIndex(NOTIFY_PARAMS);
            eventExtrasColumn = rowValues.getColumnIndex(EVENT_EXTRAS);
            sessionColumn = rowValues.getColumnIndex(SESSION);
            contentVersionColumn = rowValues.getColumnIndex(CONTENT_VERSION);
        }

        @Override
        public void mapRow(@NonNull RowValues rowValues, @NonNull Map<String, EventRegister> map)
                throws IntelligenceRuntimeException {
            EventRegister scene = EventRegister.builder().eventName(rowValues.getString(eventNameColumn))
                    .businessId(rowValues.getString(businessIdColumn)).notifyParams(rowValues.getString(
                            notifyParamsColumn))
                    .eventExtras(rowValues.getString(eventExtrasColumn))
                    .session(rowValues.getString(sessionColumn))
                    .contentVersion(rowValues.getString(contentVersionColumn)).build();
            // The key is the map's current size, so the first row gets "0" and the next "1". Rows
            // that share a business id and event name therefore never overwrite each other.
            map.put(String.valueOf(map.size()), scene);
        }
    }

}
