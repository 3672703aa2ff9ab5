/*
 * Stores domain-id to domain-name pairs in a device database table and reads them back. doInit has
 * the module version manager create the table when it is absent. saveMapping looks the id up first
 * and then updates the existing row or inserts a new one. queryDomainName selects through
 * DomainMappingRowMapper, which turns each row into an id-to-name entry. Failures come back as -1
 * from writes and an empty string from reads, not as exceptions.
 */
package com.huawei.recengine.database;

import android.content.ContentValues;
import android.text.TextUtils;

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
import com.huawei.intelligence.utils.StringUtils;
import com.huawei.intelligence.utils.exception.IntelligenceRuntimeException;
import com.huawei.recengine.data.DomainMapping;

import java.util.Collection;
import java.util.Map;

import lombok.NonNull;

public class DomainMappingCache extends AbstractInitializableComponent {
    private static final String tag = "DomainMappingCache";

    private static final int version = 1;

    private static final int schemaVersion = 1;

    private static final String tableName = "tbl_domain_id_name_mapping";

    /**
     * domainId is the primary key, so the table holds at most one name per id, which is why
     * saveMapping must choose between update and insert.
     */
    private Schema createDataCacheTableSchema() {
        return Schema.create(tableName).addColumn("domainId").text().addColumn("domainName").text().primaryKey("domainId");
    }

    private static Database getDatabase() {
        return ComponentAware.getComponent(Database.class);
    }

    private ModuleVersionManager getModuleVersionManager() {
        return ComponentAware.getComponent(ModuleVersionManager.class);
    }

    /**
     * The chain has one step: at schema version 1 it runs createTableIfAbsent with the schema
     * above against the shared Database component.
     */
    private Map<Integer, Upgrader> getUpGraders() {
        return Upgrader.UpgradeChainBuilder.create()
                .to(schemaVersion).with(getDatabase())
                .then(Upgraders.createTableIfAbsent(createDataCacheTableSchema())).buildUpgraders();
    }

    private long insert(ContentValues value) {
        /// 插入数据
        return getDatabase().insert(tableName, new AndroidColumnValues(value));
    }

    /**
     * Rewrites the row whose domainId matches the value's domainId; an empty or missing id returns
     * -1 without touching the database.
     */
    private long update(ContentValues value) {
        String domainId = value.getAsString("domainId");
        if (TextUtils.isEmpty(domainId)) {
            return -1;
        }
        QueryCondition condition = QueryCondition.builder().param("domainId").equalTo().arg(domainId);
        return getDatabase().update(tableName, new AndroidColumnValues(value),
                condition.asSql(), condition.getArgs());
    }

    /**
     * Synchronized so that the existence check and the write of one call are not interleaved with
     * another saveMapping call on the same instance; the other methods take no lock.
     */
    synchronized long saveMapping(DomainMapping.Mapping mapping) {
        // 校验
        if (mapping == null || StringUtils.isEmpty(mapping.getDomainId())
                || StringUtils.isEmpty(mapping.getDomainName())) {
            Logger.warn(tag, "mapping is null.");
            return -1;
        }

        ContentValues values = mapping.toContentValues();

        // An id counts as present only when its stored name is non-empty, so an empty or failed
        // lookup leads to an insert.
        if (!StringUtils.isEmpty(queryDomainName(mapping.getDomainId()))) {
            return update(values);
        }

        return insert(values);
    }

    /**
     * Returns the name stored for the id, or an empty string for an empty id, for no row, or for
     * any exception raised by the query.
     */
    String queryDomainName(String domainId) {
        if (TextUtils.isEmpty(domainId)) {
            Logger.warn(tag, "The domainId should not be empty.");
            return "";
        }
        try {
            QueryCondition queryCondition = QueryCondition.builder()
                    .selectAllFrom().table(tableName).where().param("domainId").equalTo().arg(domainId);
            Collection<String> queryResult = getDatabase().rowQuery(queryCondition.asSql(),
                    queryCondition.getArgs(), new DomainMappingRowMapper()).values();
            // The mapper keys results by domainId, so the collection holds at most one name for
            // this id, and the first element is that name.
            if (queryResult.isEmpty()) {
                return "";
            }
            return queryResult.iterator().next();
        } catch (Exception e) {
            Logger.error(tag, "query error for learningKey:%s", domainId);
            return "";
        }
    }

    void deleteAll() {
        Logger.info(tag, "delete all ");
        try {
            getDatabase().deleteAllFrom(tableName);
        } catch (Exception e) {
            Logger.error(tag, "delete Error!");
        }
    }

    @Override
    protected void doInit() {
        getModuleVersionManager().upgrade(tableName, version, getUpGraders());
    }

    /**
     * Returns no keys, so this component declares no other components that must initialise before
     * it.
     */
    @Override
    public Object[] keysOfDependentComponentsOnInit() {
        return new Object[0];
    }

    /**
     * Fills the result map with domainId as key and domainName as value; column indexes are looked
     * up once in init and reused for every row in mapRow.
     */
    private static class DomainMappingRowMapper implements RowMapper<String> {
        private int domainIdIndex;

        private  int domainNameIndex;

        @Override
        public void init(@NonNull RowValues rowValues) {
            domainIdIndex = rowValues.getColumnIndex("domainId");
            domainNameIndex = rowValues.getColumnIndex("domainName");
        }

        @Override
        public void mapRow(@NonNull RowValues rowValues, @NonNull Map<String, String> foundResult)
                throws IntelligenceRuntimeException {
            foundResult.put(rowValues.getString(domainIdIndex), rowValues.getString(domainNameIndex));
        }
    }

}
