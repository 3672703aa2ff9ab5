/*
 * Keeps estimator reports in one device database table whose rows are keyed by time plus Id and
 * flagged by an integer valid column. Training reports are inserted complete, with valid set to 1.
 * Raw predicting reports are inserted with valid 0; completePredictingInfo later matches them on
 * their time, merges in the new fields and sets valid to 1. queryAll returns only valid rows, and
 * deleteAll prunes the table using the newest time among the rows it is given. doInit must run
 * before the other methods so the table exists, and rows are read back through QueryMapper.
 */
package com.huawei.estimator.datareporter;

import com.huawei.common.util.CommonUtil;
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
import java.util.concurrent.TimeUnit;

import lombok.NonNull;

/**
 * Database cache of estimator reporting info.
 */
public class EstimatorReportingInfoDbCache extends ComponentAware {
    private static final String TAG = "EstimatorReportingInfoDbCache";

    // current db version number
    private static final int CURRENT_VERSION = 1;

    private static final String ESTIMATOR_REPORTING_INFO_TABLE_NAME = "estimatorReportingInfo";

    private static final String TIMESTAMP = "time";

    private static final String VERSION = "version";

    private static final String ID = "Id";

    private static final String SCORES = "scores";

    private static final String ACTIVE = "active";

    private static final String PRED = "pred";

    private static final String TRUTH = "truth";

    private static final String DESK = "desk";

    private static final String VALID = "valid";

    /**
     * Exact number of entries saveTrainingInfo accepts; it matches the five keys time, version,
     * Id, scores and active.
     */
    private static final int TRAINING_INFO_SIZE = 5;

    /**
     * Minimum number of entries a raw predicting report must carry: one fewer than a training
     * report, so 4.
     */
    private static final int PREDICTING_INFO_SIZE = TRAINING_INFO_SIZE - 1;

    private static final int MODULE_VERSION_1 = 1;

    /**
     * cache init method.
     */
    void doInit() {
        Logger.info(TAG, "init estimator reporting cache");

        // Upgrade chain with a single step to module version 1, which creates the table only when
        // it is absent, so repeated init calls keep existing rows.
        final Map<Integer, Upgrader> estimatorReportingInfoUpgraderMap = Upgrader.UpgradeChainBuilder.create().to(
                MODULE_VERSION_1).with(getDatabase()).then(Upgraders.createTableIfAbsent(createTableSchema()))
                .buildUpgraders();
        // The version manager is keyed by the table name, and CURRENT_VERSION is the version the
        // chain is run up to.
        getModuleVersionManager().upgrade(ESTIMATOR_REPORTING_INFO_TABLE_NAME, CURRENT_VERSION,
                estimatorReportingInfoUpgraderMap);
    }

    /**
     * Builds the row for an insert or update. Time, version and Id are copied as given, so they
     * are null when missing. The other text columns fall back to an empty string, active falls
     * back to "false", and valid comes from the caller, not the map.
     */
    private ColumnValues generatPredictingColumnValues(Map<String, String> predictingInfo, int valid) {
        ColumnValues predictingColumnValues = getDatabase().newColumnValues();
        predictingColumnValues.putString(TIMESTAMP, predictingInfo.get(TIMESTAMP));
        predictingColumnValues.putString(VERSION, predictingInfo.get(VERSION));
        predictingColumnValues.putString(ID, predictingInfo.get(ID));
        predictingColumnValues.putString(SCORES, predictingInfo.getOrDefault(SCORES, ""));
        predictingColumnValues.putString(ACTIVE, predictingInfo.getOrDefault(ACTIVE, String.valueOf(false)));
        predictingColumnValues.putString(PRED, predictingInfo.getOrDefault(PRED, ""));
        predictingColumnValues.putString(TRUTH, predictingInfo.getOrDefault(TRUTH, ""));
        predictingColumnValues.putString(DESK, predictingInfo.getOrDefault(DESK, ""));
        predictingColumnValues.putInteger(VALID, valid);
        return predictingColumnValues;
    }

    /**
     * Plain concatenation: both callers pass constant conditions and bind any values as selection
     * arguments.
     */
    @NonNull private String generateSql(String tableName, String firstCondition) {
        return "select * from " + tableName + " where " + firstCondition;
    }

    private Database getDatabase() {
        return getComponent(Database.class);
    }

    private ModuleVersionManager getModuleVersionManager() {
        return getComponent(ModuleVersionManager.class);
    }

    /**
     * Save training info.
     *
     * @param trainingInfo training info
     */
    void saveTrainingInfo(@NonNull Map<String, String> trainingInfo) {
        // Exactly five entries are required, so a map with an extra or a missing key is dropped
        // with only a warning.
        if (trainingInfo.size() != TRAINING_INFO_SIZE) {
            Logger.warn(TAG, "Invalid estimator training report info");
            return;
        }
        // Stored with valid 1 so that queryAll returns it at once.
        ColumnValues estimatorTrainingColumnValues = generatPredictingColumnValues(trainingInfo, 1);
        getDatabase().insert(ESTIMATOR_REPORTING_INFO_TABLE_NAME, estimatorTrainingColumnValues);
    }

    /**
     * Save raw predicting info.
     *
     * @param predictingInfo predicting info
     */
    void saveRawPredictingInfo(@NonNull Map<String, String> predictingInfo) {
        // At least four entries are required. Larger maps pass, and keys that are not column names
        // are ignored by the row builder.
        if (predictingInfo.size() < PREDICTING_INFO_SIZE) {
            Logger.warn(TAG, "Invalid estimator training report info");
            return;
        }
        // Stored with valid 0, so queryAll skips it until completePredictingInfo fills it in.
        ColumnValues estimatorPredictionColumnValues = generatPredictingColumnValues(predictingInfo, 0);
        getDatabase().insert(ESTIMATOR_REPORTING_INFO_TABLE_NAME, estimatorPredictionColumnValues);
    }

    /**
     * Update
     *
     * @param predictingInfo predicting info
     */
    void completePredictingInfo(@NonNull Map<String, String> predictingInfo) {
        // Rows are matched on time alone, and the same selection and arguments are reused below,
        // so the update targets exactly the rows that were read.
        String selection = TIMESTAMP + " == ?";
        String[] selectionArgs = {predictingInfo.get(TIMESTAMP)};
        String sql = generateSql(ESTIMATOR_REPORTING_INFO_TABLE_NAME, selection);
        Map<String, Map<String, String>> result = getDatabase().rowQuery(sql, selectionArgs, new QueryMapper());

        // QueryMapper adds one entry per row, so this requires exactly one row with that time;
        // zero or several rows leave the table unchanged.
        if (result.values().size() != 1) {
            Logger.warn(TAG, "Invalid reporting info");
            return;
        }
        Collection<Map<String, String>> estimatorReportingResult = result.values();
        for (Map<String, String> estimatorReportingInfo : estimatorReportingResult) {
            // Fields from the new map overwrite the stored ones. For example, a stored row with an
            // empty pred takes the caller's pred but keeps its stored scores.
            estimatorReportingInfo.putAll(predictingInfo);
            // QueryMapper does not read valid back, so it is set to 1 here, which makes the
            // completed row visible to queryAll.
            ColumnValues estimatorPredictionColumnValues = generatPredictingColumnValues(estimatorReportingInfo, 1);
            getDatabase().update(ESTIMATOR_REPORTING_INFO_TABLE_NAME, estimatorPredictionColumnValues, selection,
                    selectionArgs);
        }
    }

    /**
     * Query all of the cache.
     *
     * @return map of cache
     */
    public Collection<Map<String, String>> queryAll() {
        // Raw predicting rows still at valid 0 are left out.
        String selection = VALID + " == 1";
        String sql = generateSql(ESTIMATOR_REPORTING_INFO_TABLE_NAME, selection);
        Map<String, Map<String, String>> collection = getDatabase().rowQuery(sql, null, new QueryMapper());
        // Each value is one row's map from column name to string, without the valid column.
        return collection.values();
    }

    /**
     * Delete all of the cache.
     *
     * @param estimatorReportingInfos cached info collection
     */
    public void deleteAll(Collection<Map<String, String>> estimatorReportingInfos) {
        // 获取上报缓存中信息的最新时间戳
        long timestamp =
                estimatorReportingInfos.stream().map(info -> info.getOrDefault(TIMESTAMP, "")).map(info -> CommonUtil.getLong(info, 0L)).max(
                        Long::compareTo).orElse(0L);
        // An empty collection, or one whose times all come out as 0 or less, deletes nothing.
        // Example: rows with times 100 and 250 give 250, so rows at or before 250 are removed.
        if (timestamp <= 0L) {
            return;
        }
        // 清空timestamp之前的所有信息
        deleteInfoEarlierThan(timestamp);
    }

    /**
     * Delete retained info earlier than timestamp.
     *
     * @param timestamp timestamp
     */
    public void deleteInfoEarlierThan(long timestamp) {
        // Deletes rows whose time is below timestamp + 1, that is at or before it, and also rows
        // more than three days after it. Example: 1000 removes times up to 1000 and times above
        // 1000 + 259200000 = 259201000.
        final QueryCondition condition = QueryCondition.builder()
                .param(TIMESTAMP)
                .lessThan()
                .arg(Long.toString(timestamp + 1L))
                .or()
                .param(TIMESTAMP)
                .greaterThan()
                .arg(Long.toString(timestamp + TimeUnit.DAYS.toMillis(3L)));
        getDatabase().delete(ESTIMATOR_REPORTING_INFO_TABLE_NAME, condition.asSql(), condition.getArgs());
    }

    /**
     * Every column is text except valid, and time plus Id form the composite primary key.
     */
    private static Schema createTableSchema() {
        return Schema.create(ESTIMATOR_REPORTING_INFO_TABLE_NAME)
                .addColumn(TIMESTAMP)
                .text()
                .addColumn(VERSION)
                .text()
                .addColumn(ID)
                .text()
                .addColumn(SCORES)
                .text()
                .addColumn(ACTIVE)
                .text()
                .addColumn(PRED)
                .text()
                .addColumn(TRUTH)
                .text()
                .addColumn(DESK)
                .text()
                .addColumn(VALID)
                .integer()
                .primaryKey(TIMESTAMP, ID);
    }

    /**
     * Puts the single value of a count query into the result map under "num", the key getInfoNum
     * looks up.
     */
    private static final class GetCountMapper implements RowMapper<Integer> {
        private static final String COUNT_KEY = "num";

        @Override
        public void init(@NonNull RowValues rowValues) {
        }

        @Override
        public void mapRow(@NonNull RowValues rowValues, @NonNull Map<String, Integer> foundResult) {
            // Column 0 is the only column that count(*) returns.
            foundResult.put(COUNT_KEY, rowValues.getInt(0));
        }
    }

    /**
     * Counts every row, including raw predicting rows still at valid 0, and returns 0 if the query
     * produced no entry.
     */
    int getInfoNum() {
        String sql = "select count(*) from " + EstimatorReportingInfoDbCache.ESTIMATOR_REPORTING_INFO_TABLE_NAME;
        Map<String, Integer> numMap =
                ComponentAware.getComponent(Database.class).rowQuery(sql, null, new GetCountMapper());
        Integer count = numMap.get("num");
        return count == null ? 0 : count;
    }

    /**
     * Turns each result row into a map from column name to string. Column positions are resolved
     * once in init and reused for every row in mapRow.
     */
    private static final class QueryMapper implements RowMapper<Map<String, String>> {
        private int timestampIndex;

        private int versionIndex;

        private int idIndex;

        private int scoresIndex;

        private int activeIndex;

        private int predIndex;

        private int truthIndex;

        private int deskIndex;

        @Override
        public void init(@NonNull RowValues rowValues) {
            timestampIndex = rowValues.getColumnIndex(TIMESTAMP);
            versionIndex = rowValues.getColumnIndex(VERSION);
            idIndex = rowValues.getColumnIndex(ID);
            scoresIndex = rowValues.getColumnIndex(SCORES);
            activeIndex = rowValues.getColumnIndex(ACTIVE);
            predIndex = rowValues.getColumnIndex(PRED);
            truthIndex = rowValues.getColumnIndex(TRUTH);
            deskIndex = rowValues.getColumnIndex(DESK);
        }

        @Override
        public void mapRow(@NonNull RowValues rowValues, @NonNull Map<String, Map<String, String>> foundResult) {
            // valid is not copied, so each map from this mapper has eight keys.
            Map<String, String> estimatorReportingInfo = new HashMap<>(6);
            // time is read as a long and turned back into a decimal string, which deleteAll later
            // parses as a number.
            estimatorReportingInfo.put(TIMESTAMP, String.valueOf(rowValues.getLong(timestampIndex)));
            estimatorReportingInfo.put(VERSION, rowValues.getString(versionIndex));
            estimatorReportingInfo.put(ID, rowValues.getString(idIndex));
            estimatorReportingInfo.put(PRED, rowValues.getString(predIndex));
            estimatorReportingInfo.put(TRUTH, rowValues.getString(truthIndex));
            estimatorReportingInfo.put(DESK, rowValues.getString(deskIndex));
            estimatorReportingInfo.put(SCORES, rowValues.getString(scoresIndex));
            estimatorReportingInfo.put(ACTIVE, rowValues.getString(activeIndex));
            // Keys are "0", "1" and so on, taken from the current map size, so every row gets its
            // own key even when rows share a time.
            foundResult.put(String.valueOf(foundResult.size()), estimatorReportingInfo);
        }
    }
}
