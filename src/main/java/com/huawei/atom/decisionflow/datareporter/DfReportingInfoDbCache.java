/*
 * Keeps decision flow reporting rows in the decisionflowReportingInfo table, keyed by timestamp,
 * instance id and version, and offers reads, a row count and timestamp-based deletes. doInit must
 * run before the other methods. It registers a two-step upgrade under the module key
 * decisionflowReporting. Queries return rows as string maps with the timestamp turned into decimal
 * text, and deleteAll parses those timestamps back to pick its cutoff. Unlike BusCallInfoCache,
 * none of these methods catch database exceptions, so failures reach the caller.
 */
package com.huawei.atom.decisionflow.datareporter;

import com.huawei.common.util.CommonUtil;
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
import java.util.concurrent.TimeUnit;

import lombok.NonNull;

/**
 * dfReportingInfo数据库表的缓存
 */
public class DfReportingInfoDbCache extends ComponentAware {
    private static final String TAG = "DfReportingInfoDbCache";
    /**
     * decisionFlow上报信息表中的几个字段
     */
    private static final String DECISIONFLOW_REPORTING_INFO_TABLE_NAME = "decisionflowReportingInfo";
    private static final String DECISIONFLOW_REPORTING = "decisionflowReporting";
    private static final String TIMESTAMP = "timestamp";
    private static final String TEMPLATE_ID = "templateId";
    private static final String INSTANCE_ID = "instanceId";
    private static final String VERSION = "version";
    private static final String NODE_TRACE = "nodeTrace";
    private static final String INFO_IN_JSON = "infoInJson";

    private static final int CURRENT_VERSION = 2;
    /**
     * 模块版本号1
     */
    private static final int MODULE_VERSION_1 = 1;

    /**
     * 模块版本号2
     */
    private static final int MODULE_VERSION_2 = 2;

    /**
     * timestamp is the only integer column and the one every delete method filters on.
     */
    private static Schema createTableSchema() {
        return Schema.create(DECISIONFLOW_REPORTING_INFO_TABLE_NAME).addColumn(TIMESTAMP).integer()
                .addColumn(TEMPLATE_ID).text().addColumn(INSTANCE_ID).text().addColumn(VERSION).text()
                .addColumn(NODE_TRACE).text().addColumn(INFO_IN_JSON).text()
                .primaryKey(TIMESTAMP, INSTANCE_ID, VERSION);
    }

    private Database getDatabase() {
        return getComponent(Database.class);
    }

    private ModuleVersionManager getModuleVersionManager() {
        return getComponent(ModuleVersionManager.class);
    }

    /**
     * 清除数据库中所有的数据
     */
    public void clearDatabase() {
        // Checks that the table exists first, so a missing table produces a warning instead of
        // reaching deleteAllFrom.
        if (getDatabase().isTableExisted(DECISIONFLOW_REPORTING_INFO_TABLE_NAME)) {
            getDatabase().deleteAllFrom(DECISIONFLOW_REPORTING_INFO_TABLE_NAME);
        } else {
            Logger.warn(TAG, "table: %s not exist", DECISIONFLOW_REPORTING_INFO_TABLE_NAME);
        }
    }

    /**
     * 删除数据库中传入集合的所有数据
     *
     * @param rowValues 待删除数据的集合
     */
    public void deleteAll(Collection<Map<String, String>> rowValues) {
        // Rows with a missing or unparsable timestamp count as 0. An empty collection gives 0, and
        // when the maximum is 0 or below nothing is removed.
        long maxValue = rowValues.stream().map(item -> item.getOrDefault(TIMESTAMP, ""))
                .map(rawStamp -> CommonUtil.getLong(rawStamp, 0L)).max(Long::compareTo).orElse(0L);
        if (maxValue <= 0L) {
            return;
        }
        // Example: rows stamped 1000 and 5000 give a maximum of 5000. deleteInfoEarlierThan then
        // removes everything stamped up to and including 5000, plus anything stamped more than one
        // day after it.
        deleteInfoEarlierThan(maxValue);
    }

    /**
     * 删除时间戳不晚于传入时间戳、或晚于传入时间戳一天以上的数据
     *
     * @param timestamp 传入的时间戳
     */
    public void deleteInfoEarlierThan(long timestamp) {
        // Two ranges are removed. The first is below timestamp + 1, which for whole numbers means
        // at or before the given stamp. The second is above the stamp plus one day (86,400,000
        // ms). Example: given 1,000, rows at 1,000 and below go, rows from 1,001 to 86,401,000
        // stay, and rows from 86,401,001 up go.
        QueryCondition condition = QueryCondition.builder()
                .param(TIMESTAMP).lessThan().arg(String.valueOf(timestamp + 1))
                .or()
                .param(TIMESTAMP).greaterThan().arg(String.valueOf(timestamp + TimeUnit.DAYS.toMillis(1)));
        getDatabase().delete(DECISIONFLOW_REPORTING_INFO_TABLE_NAME, condition.asSql(), condition.getArgs());
    }

    /**
     * 将数据库中的生效时间在传入的时间戳之前的数据删除
     *
     * @param timestamp 传入的时间戳
     */
    public void deleteInfoLessThan(long timestamp) {
        // The comparison is strict, so a row stamped exactly at timestamp is kept, unlike in
        // deleteInfoEarlierThan.
        QueryCondition condition = QueryCondition.builder()
                .param(TIMESTAMP).lessThan().arg(String.valueOf(timestamp));
        getDatabase().delete(DECISIONFLOW_REPORTING_INFO_TABLE_NAME, condition.asSql(), condition.getArgs());
    }

    /**
     * 上报数据库初始化，创建表等操作
     */
    void doInit() {
        Logger.info(TAG, "init decisionflow reporting cache");
        // Version 1 creates the table. The version 2 step drops the table before recreating it
        // from the same schema, so any rows stored under version 1 are discarded.
        Map<Integer, Upgrader> upgraders = Upgrader.UpgradeChainBuilder.create()
                .to(MODULE_VERSION_1).with(getDatabase())
                .then(Upgraders.createTableIfAbsent(createTableSchema()))
                .to(MODULE_VERSION_2).with(getDatabase())
                .then(Upgraders.dropTableIfPresent(DECISIONFLOW_REPORTING_INFO_TABLE_NAME))
                .then(Upgraders.createTableIfAbsent(createTableSchema()))
                .buildUpgraders();
        getModuleVersionManager().upgrade(DECISIONFLOW_REPORTING, CURRENT_VERSION, upgraders);
    }

    /**
     * 获取数据库中条数
     *
     * @return int
     */
    int getInfoNum() {
        // count(*) yields a single row, which GetCountMapper stores under NUM_COLUMN. A null from
        // the map, as when no row was mapped, becomes 0.
        Integer count = getComponent(Database.class)
                .rowQuery("select count(*) from " + DECISIONFLOW_REPORTING_INFO_TABLE_NAME, null,
                        new GetCountMapper()).get(GetCountMapper.NUM_COLUMN);
        return count == null ? 0 : count;
    }

    /**
     * 查询所有的数据
     *
     * @return 返回所有的数据
     */
    public Collection<Map<String, String>> queryAll() {
        // A null argument array is passed because the SQL contains no placeholders.
        return getComponent(Database.class)
                .rowQuery("select * from " + DECISIONFLOW_REPORTING_INFO_TABLE_NAME, null, new QueryAllMapper())
                .values();
    }

    /**
     * Reads only column 0, so init needs no index lookup. Every mapped row is written under the
     * same key, so the last one wins.
     */
    private static final class GetCountMapper implements RowMapper<Integer> {
        private static final String NUM_COLUMN = "num";
        GetCountMapper() {}

        @Override
        public void init(@NonNull RowValues rowValues) {
        }

        @Override
        public void mapRow(@NonNull RowValues rowValues, @NonNull Map<String, Integer> foundResult) {
            foundResult.put(NUM_COLUMN, rowValues.getInt(0));
        }
    }

    /**
     * init resolves the indexes once per query, and mapRow reuses them for every row, so mapRow
     * depends on init having run for the same result.
     */
    private static final class QueryAllMapper implements RowMapper<Map<String, String>> {
        private int timestampIndex;
        private int templateIdIndex;
        private int instanceIdIndex;
        private int versionIndex;
        private int nodeTraceIndex;
        private int infoInJsonIndex;

        @Override
        public void init(@NonNull RowValues rowValues) {
            timestampIndex = rowValues.getColumnIndex(TIMESTAMP);
            templateIdIndex = rowValues.getColumnIndex(TEMPLATE_ID);
            instanceIdIndex = rowValues.getColumnIndex(INSTANCE_ID);
            versionIndex = rowValues.getColumnIndex(VERSION);
            nodeTraceIndex = rowValues.getColumnIndex(NODE_TRACE);
            infoInJsonIndex = rowValues.getColumnIndex(INFO_IN_JSON);
        }

        @Override
        public void mapRow(@NonNull RowValues rowValues, @NonNull Map<String, Map<String, String>> foundResult) {
            Map<String, String> info = new HashMap<>();
            // The timestamp is read as a long and stored as decimal text, the form deleteAll
            // parses back with CommonUtil.getLong.
            info.put(TIMESTAMP, String.valueOf(rowValues.getLong(timestampIndex)));
            info.put(TEMPLATE_ID, rowValues.getString(templateIdIndex));
            info.put(INSTANCE_ID, rowValues.getString(instanceIdIndex));
            info.put(VERSION, rowValues.getString(versionIndex));
            info.put(NODE_TRACE, rowValues.getString(nodeTraceIndex));
            info.put(INFO_IN_JSON, rowValues.getString(infoInJsonIndex));
            // Keys 0, 1, 2 and so on, taken from the growing map size, keep every row distinct.
            foundResult.put(String.valueOf(foundResult.size()), info);
        }
    }
}
