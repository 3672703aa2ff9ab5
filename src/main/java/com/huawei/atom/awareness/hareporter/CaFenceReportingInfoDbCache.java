/*
 * Stores fence event records in a single table of the device database and lets the reporting code
 * read, count and prune them. doInit registers an upgrade chain with the module version manager,
 * which creates the table if it is absent. It has to run before the other methods can find the
 * table. saveInfo adds one row per event, and getInfoNum counts the rows. queryAll returns each
 * row as a string map whose timestamp deleteAll can later parse back to decide how much to delete.
 * The database and version manager are looked up through ComponentAware on every call rather than
 * being held in fields.
 */
package com.huawei.atom.awareness.hareporter;

import com.huawei.common.util.CommonUtil;
import com.huawei.intelligence.component.AbstractInitializableComponent;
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
import com.huawei.intelligence.utils.log.Logger;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import lombok.NonNull;

/**
 * Ca fence reporting info cache used in database.
 *
 */
public class CaFenceReportingInfoDbCache extends AbstractInitializableComponent {
    private static final String TAG = "CaFenceReportingInfoDbCache";

    private static final String AWARENESS_FENCE_REPORTING = "awarenessFenceReporting";

    private static final int MODULE_VERSION_1 = 1;

    private static final int CURRENT_VERSION = MODULE_VERSION_1;
    private static final String AWARENESS_FENCE_REPORTING_INFO_TABLE_NAME = "awarenessFenceReportingInfo";
    private static final String TIMESTAMP = "timestamp";
    private static final String FENCE_TYPE = "fenceType";
    private static final String IDENTIFIER = "identifier";
    private static final String EVENT_CATEGORY = "eventCategory";

    /**
     * The primary key is (timestamp, identifier), so two events for the same identifier in the
     * same millisecond share a key; the database's insert decides what happens then.
     */
    private Schema createDataCacheTableSchema() {
        return Schema.create(AWARENESS_FENCE_REPORTING_INFO_TABLE_NAME)
                .addColumn(TIMESTAMP).integer()
                .addColumn(FENCE_TYPE).text()
                .addColumn(IDENTIFIER).text()
                .addColumn(EVENT_CATEGORY).text()
                .primaryKey(TIMESTAMP, IDENTIFIER);
    }

    private Database getDatabase() {
        return ComponentAware.getComponent(Database.class);
    }

    private ModuleVersionManager getModuleVersionManager() {
        return ComponentAware.getComponent(ModuleVersionManager.class);
    }

    /**
     * The only step leads to version 1 and creates the table from the schema above if it does not
     * exist.
     */
    private Map<Integer, Upgrader> getUpGraders() {
        return Upgrader.UpgradeChainBuilder.create()
                .to(MODULE_VERSION_1).with(getDatabase()).then(Upgraders.createTableIfAbsent(createDataCacheTableSchema()))
                .buildUpgraders();
    }

    /**
     * Clear db cache.
     */
    public void clearDatabase() {
        getDatabase().deleteAllFrom(AWARENESS_FENCE_REPORTING_INFO_TABLE_NAME);
    }

    /**
     * Delete fence reporting info up to the latest timestamp(ms) of the given infos.
     *
     * @param fenceReportingResult fence reporting infos to delete.
     */
    public void deleteAll(Collection<Map<String, String>> fenceReportingResult) {
        // Entries with a missing or unparsable timestamp count as 0. An empty collection yields 0,
        // and when the maximum is 0 or below nothing is removed.
        long timeStamp = fenceReportingResult.stream().map(e -> e.getOrDefault(TIMESTAMP, ""))
                .map(e -> CommonUtil.getLong(e, 0L)).max(Long::compareTo).orElse(0L);
        // Example: entries with timestamps "1000", "abc" and none become 1000, 0 and 0; the
        // maximum, 1000, is then passed to deleteInfoEarlierThan.
        if (timeStamp <= 0L) {
            return;
        }
        deleteInfoEarlierThan(timeStamp);
    }

    /**
     * delete fence reporting info by timestamp(ms).
     *
     * @param timestamp fence reporting info not later than the timestamp, or more than one day after it, is deleted.
     */
    public void deleteInfoEarlierThan(long timestamp) {
        // 只保留该时间戳之后一天内的数据
        QueryCondition queryCondition = QueryCondition.builder()
                .param(TIMESTAMP).lessThan().arg(String.valueOf(timestamp + 1))
                .or()
                .param(TIMESTAMP).greaterThan().arg(String.valueOf(timestamp + TimeUnit.DAYS.toMillis(1)));
        getDatabase().delete(AWARENESS_FENCE_REPORTING_INFO_TABLE_NAME, queryCondition.asSql(),
                queryCondition.getArgs());
    }

    /**
     * delete fence reporting info by timestamp(ms).
     *
     * @param timestamp fence reporting info less than the timestamp.
     */
    public void deleteInfoLessThan(long timestamp) {
        // 严格按照小于给定时间戳删除数据
        QueryCondition queryCondition = QueryCondition.builder()
                .param(TIMESTAMP).lessThan().arg(String.valueOf(timestamp));
        // Unlike deleteInfoEarlierThan, a row exactly at the timestamp is kept, and nothing later
        // than it is removed.
        getDatabase().delete(AWARENESS_FENCE_REPORTING_INFO_TABLE_NAME, queryCondition.asSql(),
                queryCondition.getArgs());
    }

    @Override
    protected void doInit() {
        Logger.info(TAG, "init awarenessFence reporting cache");
        // Uses the module name and version 1 to bring the table up to date through the upgraders
        // map.
        getModuleVersionManager().upgrade(AWARENESS_FENCE_REPORTING, CURRENT_VERSION, getUpGraders());
    }

    @Override
    public Object[] keysOfDependentComponentsOnInit() {
        // Declares no components that must be initialised before this one.
        return new Object[0];
    }

    /**
     * The QueryCondition built here feeds only the trace log; the count itself comes from the
     * formatted SQL. If the mapper stored no "num" entry, the result is 0.
     */
    int getInfoNum() {
        QueryCondition queryCondition = QueryCondition.builder().select().param("count(*)").from().table(AWARENESS_FENCE_REPORTING_INFO_TABLE_NAME);
        Logger.trace(TAG, "QueryCondition" + queryCondition.asSql());
        String getCountSql = String.format("select count(*) from %s", AWARENESS_FENCE_REPORTING_INFO_TABLE_NAME);
        Logger.trace(TAG, "getCountSql" + getCountSql);
        Map<String, Integer> query = getDatabase().rowQuery(getCountSql, null, new CaFenceReportingInfoDbCache.GetCountMapper());
        Integer count = query.get("num");
        return count != null ? count : 0;
    }

    /**
     * Each row comes back as a map with the timestamp rendered as a decimal string, the form
     * deleteAll parses.
     */
    public Collection<Map<String, String>> queryAll() {
        QueryCondition queryCondition = QueryCondition.builder()
                .selectAllFrom()
                .table(AWARENESS_FENCE_REPORTING_INFO_TABLE_NAME);
        return getDatabase().rowQuery(queryCondition.asSql(), queryCondition.getArgs(), new QueryAllMapper()).values();
    }

    void saveInfo(CaFenceReportingInfo caFenceReportingInfo) {
        ColumnValues columnValues = getDatabase().newColumnValues();
        // Stored as a long, which is what makes the numeric comparisons in the delete methods work
        // on this column.
        columnValues.putLong(TIMESTAMP, caFenceReportingInfo.getTimestamp());
        columnValues.putString(FENCE_TYPE, caFenceReportingInfo.getFenceType());
        columnValues.putString(IDENTIFIER, caFenceReportingInfo.getIdentifier());
        // String.valueOf turns a null category into the text "null", while the type and identifier
        // are passed on unchanged and may be null.
        columnValues.putString(EVENT_CATEGORY, String.valueOf(caFenceReportingInfo.getEventCategory()));
        getDatabase().insert(AWARENESS_FENCE_REPORTING_INFO_TABLE_NAME, columnValues);
    }

    /**
     * Maps the single count(*) row by reading its first column into the result under "num".
     */
    private static final class GetCountMapper implements RowMapper<Integer> {
        private static final String COUNT_KEY = "num";

        @Override
        public void init(@NonNull RowValues rowValues) {
        }

        @Override
        public void mapRow(@NonNull RowValues rowValues, @NonNull Map<String, Integer> foundResult) {
            foundResult.put(COUNT_KEY, rowValues.getInt(0));
        }
    }

    /**
     * init looks up the column positions by name once, and mapRow then reads each row by those
     * positions.
     */
    private final static class QueryAllMapper implements RowMapper<Map<String, String>> {
        private int timestampIndex;
        private int fenceTypeIndex;
        private int identifierIndex;
        private int eventCategoryIndex;

        @Override
        public void init(@NonNull RowValues rowValues) {
            this.timestampIndex = rowValues.getColumnIndex(TIMESTAMP);
            this.fenceTypeIndex = rowValues.getColumnIndex(FENCE_TYPE);
            this.identifierIndex = rowValues.getColumnIndex(IDENTIFIER);
            this.eventCategoryIndex = rowValues.getColumnIndex(EVENT_CATEGORY);
        }

        @Override
        public void mapRow(@NonNull RowValues rowValues, @NonNull Map<String, Map<String, String>> foundResult) {
            Map<String, String> map = new HashMap<>();
            map.put(TIMESTAMP, String.valueOf(rowValues.getLong(timestampIndex)));
            map.put(FENCE_TYPE, rowValues.getString(fenceTypeIndex));
            map.put(IDENTIFIER, rowValues.getString(identifierIndex));
            map.put(EVENT_CATEGORY, rowValues.getString(eventCategoryIndex));
            // Keys count up from the map's current size ("0", "1", "2" and so on), so each row
            // gets its own key and none overwrites another.
            String key = String.valueOf(foundResult.size());
            foundResult.put(key, map);
        }
    }
}
