/*
 * Keeps ResourceInfo records in a device database table keyed by resource id, storing the name,
 * template and group-info sets as JSON text. doInit must run first: it brings the module to
 * version 1 by dropping the older XML info table and then creating this table. Each finder builds
 * a QueryCondition, maps the rows through ResourceInfoRowMapper and keeps the first mapped value.
 * executeQuietly turns database errors into an empty result. runWithLockingOf serialises
 * read-then-handle work per resource id through lock objects held in a concurrent map.
 * saveResourceInfo upserts one row on its resource id.
 */
package com.huawei.intelligence.hibrain.decisionflow.persistence;

import com.huawei.intelligence.component.AbstractInitializableComponent;
import com.huawei.intelligence.hibrain.decisionflow.util.JsonUtils;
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
import com.huawei.intelligence.utils.log.Logger;

import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;
import java.util.function.Supplier;

import lombok.NonNull;

/** 资源信息管理类. */
public class ResourceInfoManagerDb extends AbstractInitializableComponent implements ResourceInfoManager {

    /**
     * Column names are shared by the schema, the row mapper, the save method and the glob queries,
     * so renaming one changes all four.
     */
    private static final String ALL_AB_TEST_GROUP_NAMES = "allAbTestGroupNames";
    private static final String ALL_TEMPLATES = "allTemplates";
    private static final String AB_TEST_GROUP_INFOS = "abTestGroupInfos";
    private static final String DISCARD_TEMPLATES = "discardTemplates";

    private static final String TAG = "ResourceInfoManagerDb";

    private static final String RESOURCE_INFO_TABLE_NAME = "resourceInfo";

    private static final String MODULE_NAME_RESOURCE_INFO = "resourceInfo";

    private static final String XML_INFO_MANAGER_TABLE_NAME = "xmlInfoManagerTable";

    private static final String RESOURCE_ID = "resourceId";

    private static final String VERSION = "version";

    private static final int MODULE_VERSION_1 = 1;

    /**
     * This is passed to the module upgrade in doInit; raising it without adding a matching step to
     * the upgrade chain leaves no path to the new version.
     */
    private static final int CURRENT_VERSION = MODULE_VERSION_1;

    private static final String SHOULD_UPDATE_FROM_CLOUD = "shouldUpdateFromCloud";

    /**
     * Holds one monitor object per resource id; nothing in this class removes entries, so the map
     * grows with each distinct id that is locked.
     */
    private Map<String, Object> resourceInfoLocks = new ConcurrentHashMap<>();

    /**
     * Holds column indexes as state, which is why each query creates a fresh mapper instead of
     * sharing one. init resolves the indexes by name so that mapRow can read each row by position.
     */
    static class ResourceInfoRowMapper implements RowMapper<ResourceInfo> {
        private int resourceIdColumn;
        private int versionColumn;
        private int allAbTestGroupNamesColumn;
        private int allTemplatesColumn;
        private int abTestGroupInfosColumn;
        private int discardTemplatesColumn;
        private int shouldUpdateFromCloudColumn;

        /**
         * {@inheritDoc}
         */
        @Override
        public void init(@NonNull RowValues rowValues) {
            resourceIdColumn = rowValues.getColumnIndex(RESOURCE_ID);
            versionColumn = rowValues.getColumnIndex(VERSION);
            allAbTestGroupNamesColumn = rowValues.getColumnIndex(ALL_AB_TEST_GROUP_NAMES);
            allTemplatesColumn = rowValues.getColumnIndex(ALL_TEMPLATES);
            abTestGroupInfosColumn = rowValues.getColumnIndex(AB_TEST_GROUP_INFOS);
            discardTemplatesColumn = rowValues.getColumnIndex(DISCARD_TEMPLATES);
            shouldUpdateFromCloudColumn = rowValues.getColumnIndex(SHOULD_UPDATE_FROM_CLOUD);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void mapRow(@NonNull RowValues rowValues, @NonNull Map<String, ResourceInfo> foundResult) {
            // The resource id is read twice, once for the constructor and once for the result key,
            // so both always agree.
            ResourceInfo resourceInfo = new ResourceInfo(rowValues.getString(resourceIdColumn));
            resourceInfo.setVersion(rowValues.getInt(versionColumn));
            // When jsonToBean yields nothing, the setter is skipped and the field keeps whatever
            // ResourceInfo sets by default. The raw Set type means element types are not checked
            // here.
            JsonUtils.<Set>jsonToBean(rowValues.getString(allAbTestGroupNamesColumn), Set.class)
                    .ifPresent(resourceInfo::setAllAbTestGroupNames);
            JsonUtils.<Set>jsonToBean(rowValues.getString(allTemplatesColumn), Set.class)
                    .ifPresent(resourceInfo::setAllTemplates);
            JsonUtils.<ResourceInfo.AbTestGroupInfoHolder>jsonToBean(rowValues.getString(abTestGroupInfosColumn),
                    ResourceInfo.AbTestGroupInfoHolder.class)
                    .ifPresent(resourceInfo::setAbTestGroupInfoHolder);
            JsonUtils.<Set>jsonToBean(rowValues.getString(discardTemplatesColumn), Set.class)
                    .ifPresent(resourceInfo::setDiscardTemplates);
            resourceInfo.setShouldUpdateFromCloud(rowValues.getInt(shouldUpdateFromCloudColumn));
            // The key is the primary-key column, so within one table each id can appear only once
            // in the map.
            foundResult.put(rowValues.getString(resourceIdColumn), resourceInfo);
        }
    }


    /**
     * The pattern wraps the name in double quotes so it matches a whole JSON string element. For
     * example, g1 becomes *"g1"*, which matches ["g1","g2"] but not ["g10"].
     */
    private Optional<ResourceInfo> queryByAbTestGroupName(final String abTestGroupName) {
        QueryCondition queryResourceSql = QueryCondition.builder().selectAllFrom()
                .table(RESOURCE_INFO_TABLE_NAME)
                .where().param(ALL_AB_TEST_GROUP_NAMES).glob().arg("*\"" + abTestGroupName + "\"*");
        // Wrapping the iterator and filtering on hasNext turns an empty result into Optional.empty
        // without throwing. When several rows match, the one returned depends on the iteration
        // order of the map that rowQuery gives back.
        return Optional.of(getDatabase().rowQuery(queryResourceSql.asSql(), queryResourceSql.getArgs(),
                new ResourceInfoRowMapper()).values().iterator())
                .filter(Iterator::hasNext)
                .map(Iterator::next);
    }

    /**
     * This is an exact match on the primary key, so at most one row comes back.
     */
    private Optional<ResourceInfo> queryByResourceId(final String resourceId) {
        QueryCondition queryResourceSql = QueryCondition.builder().selectAllFrom()
                .table(RESOURCE_INFO_TABLE_NAME)
                .where().param(RESOURCE_ID).equalTo().arg(resourceId);
        return Optional.of(getDatabase().rowQuery(queryResourceSql.asSql(), queryResourceSql.getArgs(),
                new ResourceInfoRowMapper()).values().iterator())
                .filter(Iterator::hasNext)
                .map(Iterator::next);
    }

    /**
     * This uses the same quoted glob as the group-name query, applied to the template set. For
     * example, t7 becomes *"t7"*.
     */
    private Optional<ResourceInfo> queryByTemplateId(final String templateId) {
        QueryCondition queryResourceSql = QueryCondition.builder().selectAllFrom()
                .table(RESOURCE_INFO_TABLE_NAME)
                .where().param(ALL_TEMPLATES).glob().arg("*\"" + templateId + "\"*");
        return Optional.of(getDatabase().rowQuery(queryResourceSql.asSql(), queryResourceSql.getArgs(),
                new ResourceInfoRowMapper()).values().iterator())
                .filter(Iterator::hasNext)
                .map(Iterator::next);
    }

    /**
     * saveResourceInfo relies on resourceId being the primary key, since it uses that column as
     * the condition for inserting or updating a row.
     */
    private static Schema createResourceInfoTableSchema() {
        Schema resourceInfoTableSchema = Schema.create(RESOURCE_INFO_TABLE_NAME)
                .addColumn(RESOURCE_ID).text()
                .addColumn(VERSION).integer()
                .addColumn(ALL_AB_TEST_GROUP_NAMES).text()
                .addColumn(ALL_TEMPLATES).text()
                .addColumn(AB_TEST_GROUP_INFOS).text()
                .addColumn(DISCARD_TEMPLATES).text()
                .addColumn(SHOULD_UPDATE_FROM_CLOUD).integer()
                .primaryKey(RESOURCE_ID);
        return resourceInfoTableSchema;
    }

    /**
     * Only IntelligenceRuntimeException is caught, so other exceptions propagate. A failed query
     * looks the same to callers as a missing row.
     */
    private Optional<ResourceInfo> executeQuietly(Supplier<Optional<ResourceInfo>> supplier) {
        try {
            return supplier.get();
        } catch (IntelligenceRuntimeException ex) {
            Logger.error(TAG, "sql error when query resource info", ex);
            return Optional.empty();
        }
    }

    private Database getDatabase() {
        return ComponentAware.getComponent(Database.class);
    }

    /**
     * The plain get is a fast path that avoids allocating once a lock exists. If two threads race
     * on a new id, both re-read after putIfAbsent and so synchronise on the same object.
     */
    private Object getLockOf(String resourceId) {
        Object lock = resourceInfoLocks.get(resourceId);
        if (lock == null) {
            /*
             * it's ok to ignore the result, if added successfully, we get the lock,
             * otherwise, we also can get it either
             */
            resourceInfoLocks.putIfAbsent(resourceId, new Object());
            lock = resourceInfoLocks.get(resourceId);
        }
        return lock;
    }

    private ModuleVersionManager getModuleVersionManager() {
        return ComponentAware.getComponent(ModuleVersionManager.class);
    }

    /**
     * Step order matters: the old XML table is dropped before the resource table is created in the
     * same version-1 chain.
     */
    @Override
    protected void doInit() throws IntelligenceRuntimeException {
        Logger.info(TAG, "init resource info manager module");

        Map<Integer, Upgrader> upgraders = Upgrader.UpgradeChainBuilder.create()
                .with(ComponentAware.getComponent(Database.class)).to(MODULE_VERSION_1)
                .then(Upgraders.dropTableIfPresent(XML_INFO_MANAGER_TABLE_NAME))
                .then(Upgraders.createTableIfAbsent(createResourceInfoTableSchema()))
                .buildUpgraders();

        getModuleVersionManager().upgrade(MODULE_NAME_RESOURCE_INFO, CURRENT_VERSION, upgraders);
    }


    @Override
    public Optional<ResourceInfo> findResourceInfoByAbTestGroupName(@NonNull String abTestGroupName) {
        return executeQuietly(() -> queryByAbTestGroupName(abTestGroupName));
    }

    @Override
    public Optional<ResourceInfo> findResourceInfoByResourceId(@NonNull String resourceId) {
        return executeQuietly(() -> queryByResourceId(resourceId));
    }

    @Override
    public Optional<ResourceInfo> findResourceInfoByTemplateId(@NonNull String templateId) {
        return executeQuietly(() -> queryByTemplateId(templateId));
    }

    /**
     * Unlike the finders, this method is not wrapped in executeQuietly, so database errors reach
     * the caller instead of producing an empty map.
     */
    @Override
    public Map<String, ResourceInfo> queryAllResourceInfo() {
        QueryCondition queryAllResourceSql = QueryCondition.builder().selectAllFrom()
                .table(RESOURCE_INFO_TABLE_NAME);
        return getDatabase().rowQuery(queryAllResourceSql.asSql(), queryAllResourceSql.getArgs(),
                new ResourceInfoRowMapper());
    }

    /**
     * The lock is held across both the read and the handler, so handlers for the same id do not
     * interleave within this instance, while different ids can run in parallel. Java monitors are
     * reentrant, so a handler may call this again with the same id. saveResourceInfo takes no lock
     * itself, so a read-modify-write stays atomic only if the save happens inside the handler.
     */
    @Override
    public void runWithLockingOf(@NonNull String resourceId, @NonNull Consumer<Optional<ResourceInfo>> handler) {
        synchronized (getLockOf(resourceId)) {
            // The handler gets an empty Optional both when no row exists and when the query
            // failed.
            handler.accept(findResourceInfoByResourceId(resourceId));
        }
    }

    /**
     * Builds every column from the record and upserts the row matching its resource id. Errors are
     * logged and swallowed, so callers cannot tell whether the write happened.
     */
    @Override
    public void saveResourceInfo(@NonNull ResourceInfo resourceInfo) {
        try {
            ColumnValues condition = getDatabase().newColumnValues();
            condition.putString(RESOURCE_ID, resourceInfo.getResourceId());
            condition.putInteger(VERSION, resourceInfo.getVersion());
            // The sets are stored as JSON text, which is the form that the glob queries and the
            // row mapper expect to read back.
            condition.putString(ALL_AB_TEST_GROUP_NAMES,
                    JsonUtils.beanToJson(resourceInfo.getAllAbTestGroupNames()));
            condition.putString(ALL_TEMPLATES,
                    JsonUtils.beanToJson(resourceInfo.getAllTemplates()));
            condition.putString(AB_TEST_GROUP_INFOS,
                    JsonUtils.beanToJson(resourceInfo.getAbTestGroupInfoHolder()));
            condition.putString(DISCARD_TEMPLATES,
                    JsonUtils.beanToJson(resourceInfo.getDiscardTemplates()));
            condition.putInteger(SHOULD_UPDATE_FROM_CLOUD,
                    resourceInfo.getShouldUpdateFromCloud());
            // This condition selects the existing row to update; it is built with the same
            // resource id that is written into the column values.
            QueryCondition query = QueryCondition.builder().param(RESOURCE_ID).equalTo()
                    .arg(resourceInfo.getResourceId());

            getDatabase().insertOrUpdate(RESOURCE_INFO_TABLE_NAME, condition,
                    query.asSql(), query.getArgs());
        } catch (IntelligenceRuntimeException ex) {
            Logger.error(TAG, "sql error when save resource info", ex);
        }
    }

    /**
     * Returns an empty array, so this component declares no dependencies through this method.
     */
    @Override
    public Object[] keysOfDependentComponentsOnInit() {
        return new Object[0];
    }
}
