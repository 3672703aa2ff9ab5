/*
 * Keeps one cached row per service call in the database table tbl_sys_service and maps rows back
 * to Service objects. doInit must run first: it asks the ModuleVersionManager to bring the table
 * to CURRENT_VERSION with an upgrade chain that creates the table from the schema when it is
 * absent. Writes are single inserts, updates keyed on service_id, and two insert-or-update paths,
 * one per ContentValues row and one for three columns. Reads build a QueryCondition and pass its
 * SQL and arguments to Database.rowQuery, which fills a map through ServiceRowMapper.
 */
package com.huawei.atom.database;

import android.content.ContentValues;
import android.text.TextUtils;

import com.huawei.atom.data.Service;
import com.huawei.common.util.Logger;
import com.huawei.decision.database.DsCommonDB;
import com.huawei.intelligence.component.AbstractInitializableComponent;
import com.huawei.intelligence.hibrain.devicedb.AndroidColumnValues;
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

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import lombok.NonNull;

/**
 * service cache
 *
 */
public class ServiceCache extends AbstractInitializableComponent implements DsCommonDB {
    private static final String TAG = "ServiceCache";
    /**
     * Equals MODULE_VERSION_1, the only step that getUpGraders registers.
     */
    private static final int CURRENT_VERSION = 1;
    private static final int MODULE_VERSION_1 = 1;

    /**
     * Every column is text, so values such as version_code and release_time are stored and read
     * back as strings. The column names here must match the strings used by ServiceRowMapper.init
     * and the queries, including the mixed-case "multi_Language_Desc".
     */
    private Schema createDataCacheTableSchema() {
        return Schema.create("tbl_sys_service")
                .addColumn("service_id").text()
                .addColumn("service_name").text()
                .addColumn("app_name").text()
                .addColumn("form_name").text()
                .addColumn("service_type").text()
                .addColumn("package_name").text()
                .addColumn("activity_name").text()
                .addColumn("multi_Language_Desc").text()
                .addColumn("version_code").text()
                .addColumn("deep_link").text()
                .addColumn("module_name").text()
                .addColumn("ability_name").text()
                .addColumn("content_id").text()
                .addColumn("dimensions").text()
                .addColumn("release_time").text()
                .addColumn("shortcut_id").text()
                .addColumn("need_to_check_state").text()
                .addColumn("need_download").text();
    }

    /**
     * Fills only the id, name and type columns. The insertOrUpdate overload with three strings
     * passes no values for the other fifteen columns.
     */
    private ColumnValues getColumnValues(String serviceId, String serviceName, String serviceType) {
        ColumnValues columnValues = getDatabase().newColumnValues();
        columnValues.putString("service_id", serviceId);
        columnValues.putString("service_name", serviceName);
        columnValues.putString("service_type", serviceType);
        return columnValues;
    }

    /**
     * Looks up the shared Database component on every call rather than holding it in a field. Each
     * read and write therefore uses whatever instance ComponentAware returns at that moment.
     */
    private static Database getDatabase() {
        return ComponentAware.getComponent(Database.class);
    }

    private ModuleVersionManager getModuleVersionManager() {
        return ComponentAware.getComponent(ModuleVersionManager.class);
    }

    /**
     * Builds a chain whose single step, version 1, creates tbl_sys_service from
     * createDataCacheTableSchema only when the table does not yet exist.
     */
    private Map<Integer, Upgrader> getUpGraders() {
        return Upgrader.UpgradeChainBuilder.create()
                .to(MODULE_VERSION_1).with(getDatabase())
                .then(Upgraders.createTableIfAbsent(createDataCacheTableSchema()))
                .buildUpgraders();
    }

    /**
     * delete assistant service with service id
     *
     * @param serviceId service id
     * @return delete result, >= 0：success，< 0：fail
     */
    public long deleteService(String serviceId) {
        Logger.info(TAG, "delete serviceId(%s) with businessId(%s)", serviceId);
        long deleteResult = -1;

        // An empty or null id returns -1 without touching the database.
        if (TextUtils.isEmpty(serviceId)) {
            Logger.warn(TAG, "deleteService: serviceId should not be empty");
            return deleteResult;
        }

        // The id goes in through arg, so it travels in getArgs() separately from the SQL text that
        // asSql() produces.
        QueryCondition queryCondition = QueryCondition.builder()
                .param("service_id").equalTo().arg(serviceId);
        // The result is whatever Database.delete reports for rows whose service_id equals the
        // given id.
        deleteResult = getDatabase().delete("tbl_sys_service", queryCondition.asSql(), queryCondition.getArgs());

        Logger.debug(TAG, "deleteService deleteResult %s", deleteResult);
        return deleteResult;
    }

    @Override
    protected void doInit() {
        ModuleVersionManager moduleVersionManager = getModuleVersionManager();
        // The table name is the key under which the version manager tracks this module's schema
        // version.
        moduleVersionManager.upgrade("tbl_sys_service", CURRENT_VERSION, getUpGraders());
    }

    /**
     * insert modified content values.
     *
     * @param contentValues modified content values.
     * @return insert result, >= 0：success，< 0：fail
     */
    public long insert(ContentValues contentValues) {
        // A null row returns -1, as update does, so insertOrUpdate(List) adds -1 for it.
        if (contentValues == null) {
            Logger.warn(TAG, "insert ContentValues should not be null");
            return -1;
        }

        Database database = getDatabase();
        // The caller's ContentValues is wrapped as is. This method adds no columns and checks no
        // keys, so unlike update it accepts a row without service_id.
        AndroidColumnValues androidColumnValues = new AndroidColumnValues(contentValues);
        return database.insert("tbl_sys_service", androidColumnValues);
    }

    /**
     * insert or update modified content values.
     *
     * @param contentValuesList modified content values.
     * @return insert or update result, >= 0：success，< 0：fail
     */
    public long insertOrUpdate(List<ContentValues> contentValuesList) {
        // A null list gives -1. An empty list skips the loop and gives 0.
        if (contentValuesList == null) {
            Logger.warn(TAG, "insertOrUpdate ContentValues List should not be null");
            return -1;
        }
        long modifyResult = 0;
        // Each row is first updated, keyed on service_id, as IntentCache does; a row that updates
        // nothing is inserted. Results are summed, so one failed row (-1) can hide a success. For
        // example, results 5 and -1 give 4. The total is therefore not a count of changed rows.
        for (ContentValues contentValues : contentValuesList) {
            long rowResult = update(contentValues);
            // Both 0 (no row matched) and -1 (null values or missing service_id) fall through to
            // insert. So a row without service_id is still inserted, and a new id is added rather
            // than updated.
            if (rowResult <= 0) {
                rowResult = insert(contentValues);
            }
            modifyResult += rowResult;
        }
        return modifyResult;
    }

    @Override
    public long insertNotSupported(String tableName, ContentValues contentValues) {
        Logger.warn(TAG, "unsupported method insertWithConflict");
        return 0;
    }

    @Override
    public Object[] keysOfDependentComponentsOnInit() {
        return new Object[0];
    }

    /**
     * return all cached services
     *
     * @return all services
     */
    public List<Service> queryAll() {
        // Selects every row with no condition. An empty table yields an empty list.
        QueryCondition queryCondition = QueryCondition.builder().selectAllFrom().table("tbl_sys_service");
        // The mapped values are copied into a new ArrayList, so callers get a list they can modify
        // independently of the map.
        return new ArrayList<>(getDatabase().rowQuery(queryCondition.asSql(),
                queryCondition.getArgs(), new ServiceRowMapper()).values());
    }

    /**
     * query services with package name
     *
     * @param packageName package name to match
     * @return services
     */
    public List<Service> queryByPackageName(String packageName) {
        // Delegates to queryBySome, so an empty package name returns an empty list without a
        // query.
        return queryBySome("package_name", packageName);
    }

    /**
     * query services with service id
     *
     * @param serviceId service id to match
     * @return services
     */
    public List<Service> queryByServiceId(String serviceId) {
        return queryBySome("service_id", serviceId);
    }

    /**
     * query services with some column
     *
     * @param column column name to query
     * @param value column value to match
     * @return services
     */
    public List<Service> queryBySome(String column, String value) {
        // Either argument being null or empty returns a new empty list instead of running the
        // query.
        if (TextUtils.isEmpty(column) || TextUtils.isEmpty(value)) {
            Logger.warn(TAG, "querySome: column or value should not be empty");
            return new ArrayList<>(0);
        }
        // The column name goes through param and the value through arg. Only the value is bound as
        // an argument, so callers choose which column is matched.
        QueryCondition queryCondition = QueryCondition.builder()
                .selectAllFrom().table("tbl_sys_service").where().param(column).equalTo().arg(value);
        return new ArrayList<>(getDatabase().rowQuery(queryCondition.asSql(),
                queryCondition.getArgs(), new ServiceRowMapper()).values());
    }

    /**
     * update service
     *
     * @param contentValues service column values, must contain the service id
     * @return update result, >= 0：success，< 0：fail
     */
    public long update(ContentValues contentValues) {
        // A null row returns -1, which insertOrUpdate(List) treats as "nothing updated" and
        // follows with an insert.
        if (contentValues == null) {
            Logger.warn(TAG, "update ContentValues should not be null");
            return -1;
        }

        long updateResult = -1;
        // The key is read from the same values being written, so service_id is also rewritten to
        // its own value. For example, {service_id:"a", service_name:"x"} sets service_name to "x"
        // on every row whose service_id is "a".
        String serviceId = contentValues.getAsString("service_id");
        if (TextUtils.isEmpty(serviceId)) {
            Logger.warn(TAG, "update serviceId should not be empty");
            return updateResult;
        }

        Database database = getDatabase();
        AndroidColumnValues androidColumnValues = new AndroidColumnValues(contentValues);
        // The where clause matches on service_id alone. If several rows share an id, all of them
        // are changed and the returned count reflects that.
        QueryCondition queryCondition = QueryCondition.builder()
                .param("service_id").equalTo().arg(serviceId);
        updateResult = database.update("tbl_sys_service", androidColumnValues,
                queryCondition.asSql(), queryCondition.getArgs());

        Logger.debug(TAG, "update updateResult %s", updateResult);
        return updateResult;
    }

    /**
     * insert service if not exist else update it
     *
     * @param serviceId service id
     * @param serviceName service name
     * @param serviceType service type
     */
    public void insertOrUpdate(String serviceId, String serviceName, String serviceType) {
        // An empty id returns with no write and no result, since this overload returns void.
        if (TextUtils.isEmpty(serviceId)) {
            Logger.warn(TAG, "serviceId should not be empty");
            return;
        }
        ColumnValues columnValues = getColumnValues(serviceId, serviceName, serviceType);
        QueryCondition queryCondition = QueryCondition.builder()
                .param("service_id").equalTo().arg(serviceId);
        // The query condition on service_id is handed to Database.insertOrUpdate together with the
        // three-column values, and no result is returned to the caller.
        getDatabase().insertOrUpdate("tbl_sys_service", columnValues,
                queryCondition.asSql(), queryCondition.getArgs());
    }

    /**
     * Resolves column positions once per query in init, then builds one Service per row in mapRow
     * from those stored positions.
     */
    private static class ServiceRowMapper implements RowMapper<Service> {

        /**
         * Indices of the eighteen schema columns within the current result rows, set by init and
         * read by mapRow.
         */
        private int serviceIdColumn;
        private int serviceNameColumn;
        private int appNameColumn;
        private int formNameColumn;
        private int serviceTypeColumn;
        private int packageNameColumn;
        private int activityNameColumn;
        private int multiLanguageDescColumn;
        private int versionCodeColumn;
        private int deepLinkColumn;
        private int moduleNameColumn;
        private int abilityNameColumn;
        private int contentIdColumn;
        private int dimensionsColumn;
        private int releaseTimeColumn;
        private int shortcutIdColumn;
        private int needToCheckStateColumn;
        private int needDownloadColumn;

        @Override
        public void init(@NonNull RowValues rowValues) {
            // mapRow reads only these stored indices, so it relies on init having run for the same
            // rows. Otherwise every field would read the default index 0.
            serviceIdColumn = rowValues.getColumnIndex("service_id");
            serviceNameColumn = rowValues.getColumnIndex("service_name");
            appNameColumn = rowValues.getColumnIndex("app_name");
            formNameColumn = rowValues.getColumnIndex("form_name");
            serviceTypeColumn = rowValues.getColumnIndex("service_type");
            packageNameColumn = rowValues.getColumnIndex("package_name");
            activityNameColumn = rowValues.getColumnIndex("activity_name");
            multiLanguageDescColumn = rowValues.getColumnIndex("multi_Language_Desc");
            versionCodeColumn = rowValues.getColumnIndex("version_code");
            deepLinkColumn = rowValues.getColumnIndex("deep_link");
            moduleNameColumn = rowValues.getColumnIndex("module_name");
            abilityNameColumn = rowValues.getColumnIndex("ability_name");
            contentIdColumn = rowValues.getColumnIndex("content_id");
            dimensionsColumn = rowValues.getColumnIndex("dimensions");
            releaseTimeColumn = rowValues.getColumnIndex("release_time");
            shortcutIdColumn = rowValues.getColumnIndex("shortcut_id");
            needToCheckStateColumn = rowValues.getColumnIndex("need_to_check_state");
            needDownloadColumn = rowValues.getColumnIndex("need_download");
        }

        @Override
        public void mapRow(@NonNull RowValues rowValues, @NonNull Map<String, Service> foundResult)
                throws IntelligenceRuntimeException {
            // Every schema column is copied as a string. The dimensions column goes to
            // setDimension.
            Service service = new Service();
            service.setServiceId(rowValues.getString(serviceIdColumn));
            service.setServiceName(rowValues.getString(serviceNameColumn));
            service.setAppName(rowValues.getString(appNameColumn));
            service.setFormName(rowValues.getString(formNameColumn));
            service.setServiceType(rowValues.getString(serviceTypeColumn));
            service.setPackageName(rowValues.getString(packageNameColumn));
            service.setActivityName(rowValues.getString(activityNameColumn));
            service.setMultiLanguageDesc(rowValues.getString(multiLanguageDescColumn));
            service.setVersionCode(rowValues.getString(versionCodeColumn));
            service.setDeepLink(rowValues.getString(deepLinkColumn));
            service.setModuleName(rowValues.getString(moduleNameColumn));
            service.setAbilityName(rowValues.getString(abilityNameColumn));
            service.setContentId(rowValues.getString(contentIdColumn));
            service.setDimension(rowValues.getString(dimensionsColumn));
            service.setReleaseTime(rowValues.getString(releaseTimeColumn));
            service.setShortcutId(rowValues.getString(shortcutIdColumn));
            service.setNeedToCheckState(rowValues.getString(needToCheckStateColumn));
            service.setNeedDownload(rowValues.getString(needDownloadColumn));
            // The key is the number of rows already mapped, so the first row gets "0" and the
            // third gets "2". Rows that share a service_id therefore never overwrite one another.
            foundResult.put(String.valueOf(foundResult.size()), service);
        }
    }
}
