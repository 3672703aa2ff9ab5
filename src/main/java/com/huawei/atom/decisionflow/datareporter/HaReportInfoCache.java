/*
 * Stores report records (timestamp, event id and extras) in one table of the shared Database
 * component and reads them back as maps of strings. doInit creates the table through the module
 * upgrade chain when it is absent, so it has to run before any insert, query or delete. Records go
 * in through saveReportInfo and come out through queryAll with their rowid attached. They are
 * pruned by one of three rules: outside a one-day window, before a strict timestamp, or up to a
 * rowid.
 */
package com.huawei.atom.decisionflow.datareporter;

import com.huawei.common.util.CommonUtil;
import com.huawei.common.util.Logger;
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

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import lombok.NonNull;

public class HaReportInfoCache extends ComponentAware {
    private static final int CURRENT_VERSION = 1;

    private static final int MODULE_VERSION_1 = 1;

    private static final String REPORT_EVENT_ID = "eventId";

    private static final String REPORT_INFO_EXTRAS = "extras";

    /**
     * 表格名称
     */
    private static final String REPORT_INFO_TABLE_NAME = "tbl_ha_reportInfo";

    private static final String REPORT_INFO_TIME_STAMP = "timestamp";

    /**
     * Not one of the schema's columns; queryAll selects it by name and keepRowsAfter filters on
     * it.
     */
    private static final String ROW_ID = "rowid";

    private static final String TAG = "HaReportInfoCache";

    private static Schema createTableSchema() {
        return Schema.create(REPORT_INFO_TABLE_NAME).addColumn(REPORT_INFO_TIME_STAMP).integer()
                .addColumn(REPORT_EVENT_ID).text().addColumn(REPORT_INFO_EXTRAS).text();
    }

    private static Database getDatabase() {
        return ComponentAware.getComponent(Database.class);
    }

    static HaReportInfoCache getInstance() {
        return getComponent(HaReportInfoCache.class);
    }

    private ModuleVersionManager getModuleVersionManager() {
        return ComponentAware.getComponent(ModuleVersionManager.class);
    }

    /**
     * Reduces the batch to its largest timestamp and prunes around that value. Each timestamp
     * string is parsed with 0L passed as the default, so an item without one counts as 0; if every
     * item lacks it, the window below starts at 0. A null or empty batch deletes nothing.
     */
    void deleteAll(Collection<Map<String, String>> deleteItems) {
        if (deleteItems == null || deleteItems.size() == 0) {
            return;
        }
        long maxTimeStamp = deleteItems.stream()
                .map(item -> item.getOrDefault(REPORT_INFO_TIME_STAMP, ""))
                .map(item -> CommonUtil.getLong(item, 0L))
                .max(Long::compareTo)
                .orElse(0L);
        deleteInfoEarlierThan(maxTimeStamp);
    }

    /**
     * Deletes rows outside the window (timeStamp, timeStamp + one day], and the +1 makes timeStamp
     * itself fall on the deleted side. For timeStamp 1000 the condition is timestamp < 1001 or
     * timestamp > 86401000, so only rows stamped 1001 through 86401000 survive.
     */
    void deleteInfoEarlierThan(long timeStamp) {
        QueryCondition queryCondition = QueryCondition.builder()
                .param(REPORT_INFO_TIME_STAMP).lessThan().arg(String.valueOf(timeStamp + 1))
                .or()
                .param(REPORT_INFO_TIME_STAMP).greaterThan()
                .arg(String.valueOf(timeStamp + TimeUnit.DAYS.toMillis(1L)));
        getDatabase().delete(REPORT_INFO_TABLE_NAME, queryCondition.asSql(),
                queryCondition.getArgs());
    }

    /**
     * Strict cutoff: a row stamped exactly timeStamp is kept, unlike in deleteInfoEarlierThan.
     */
    void deleteInfoLessThan(long timeStamp) {
        QueryCondition queryCondition = QueryCondition.builder()
                .param(REPORT_INFO_TIME_STAMP).lessThan().arg(String.valueOf(timeStamp));
        getDatabase().delete(REPORT_INFO_TABLE_NAME, queryCondition.asSql(),
                queryCondition.getArgs());
    }

    /**
     * The chain's single step creates the table only when absent, so running this on an existing
     * table leaves its rows in place.
     */
    void doInit() {
        Logger.debug(TAG, "init ha report info cache");
        Map<Integer, Upgrader> upgraders =
                Upgrader.UpgradeChainBuilder.create().to(CURRENT_VERSION)
                        .with(getDatabase())
                        .then(Upgraders.createTableIfAbsent(createTableSchema()))
                        .buildUpgraders();

        getModuleVersionManager().upgrade(REPORT_INFO_TABLE_NAME, MODULE_VERSION_1, upgraders);
    }

    /**
     * Deletes every row whose rowid is at most rowId; for example, rowId 5 removes rowid 5 and
     * below and keeps 6 and above.
     */
    void keepRowsAfter(long rowId) {
        QueryCondition queryCondition = QueryCondition.builder()
                .param(ROW_ID).lessThanOrEqualTo().arg(String.valueOf(rowId));
        getDatabase().delete(REPORT_INFO_TABLE_NAME, queryCondition.asSql(),
                queryCondition.getArgs());
    }

    /**
     * Reads every row, rowid included, with no filter and no arguments; the result is the
     * collection of maps built by QueryAllMapper.
     */
    Collection<Map<String, String>> queryAll() {
        return getComponent(Database.class)
                .rowQuery("select rowid,* from " + REPORT_INFO_TABLE_NAME, null,
                        new QueryAllMapper())
                .values();
    }

    void saveReportInfo(ReportInfoBean reportInfo) {
        ColumnValues cv = getDatabase().newColumnValues();
        cv.putLong(REPORT_INFO_TIME_STAMP, reportInfo.getTimeStamp());
        cv.putString(REPORT_EVENT_ID, reportInfo.getEventId());
        cv.putString(REPORT_INFO_EXTRAS, reportInfo.getExtras());
        getDatabase().insert(REPORT_INFO_TABLE_NAME, cv);
    }

    private static final class QueryAllMapper implements
            RowMapper<Map<String, String>> {
        private int rowIdIndex;

        private int timestampIndex;

        private int eventIdIndex;

        private int extrasIndex;

        /**
         * Looks the column indexes up once by name so that mapRow can read by position; mapRow
         * depends on these fields being set here, since they are 0 otherwise.
         */
        @Override
        public void init(@NonNull RowValues rowValues) {
            timestampIndex = rowValues.getColumnIndex(REPORT_INFO_TIME_STAMP);
            eventIdIndex = rowValues.getColumnIndex(REPORT_EVENT_ID);
            extrasIndex = rowValues.getColumnIndex(REPORT_INFO_EXTRAS);
            rowIdIndex = rowValues.getColumnIndex(ROW_ID);
        }

        @Override
        public void mapRow(@NonNull RowValues rowValues,
                @NonNull Map<String, Map<String, String>> foundResult) {
            Map<String, String> reportInfo = new HashMap<>();
            reportInfo.put(ROW_ID, String.valueOf(rowValues.getLong(rowIdIndex)));
            reportInfo.put(REPORT_INFO_TIME_STAMP, String.valueOf(rowValues.getLong(timestampIndex)));
            // String.valueOf turns a null eventId or extras into the text "null".
            reportInfo.put(REPORT_EVENT_ID, String.valueOf(rowValues.getString(eventIdIndex)));
            reportInfo.put(REPORT_INFO_EXTRAS, String.valueOf(rowValues.getString(extrasIndex)));
            // Keying by the current size gives each row a new key "0", "1" and so on, so no row
            // overwrites another.
            foundResult.put(String.valueOf(foundResult.size()), reportInfo);
        }
    }
}
