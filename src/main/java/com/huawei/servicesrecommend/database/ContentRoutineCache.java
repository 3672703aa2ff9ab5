/*
 * Stores content routine rows in tbl_content_routine of the encrypted database reached through
 * EncryptDatabaseUtil, and reads them back as ContentRoutineBean objects. doInit runs the module
 * version manager's upgrade, whose single step creates the table when it is absent; inserts,
 * deletes and queries all use that same table. Both query methods start from one WHERE clause that
 * matches domain id, app intent and package name exactly. The frequency variant appends an extra
 * OR group, and both pass the SQL to runQuery, which maps rows with ContentRoutineMapper. An
 * IntelligenceRuntimeException is logged and turned into -1, an empty list or a no-op instead of
 * being thrown.
 */
package com.huawei.servicesrecommend.database;

import com.huawei.atom.decisionflow.encryptdb.EncryptDatabaseUtil;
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
import com.huawei.intelligence.utils.exception.IntelligenceRuntimeException;
import com.huawei.servicesrecommend.data.ContentRoutineBean;
import com.huawei.servicesrecommend.up.UpLabelName;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import lombok.NonNull;

public class ContentRoutineCache extends AbstractInitializableComponent {
    private static final String LOG_TAG = "ContentRoutineCache";

    /**
     * VERSION is what the module version manager records for this table, while SCHEMA_VERSION is
     * the target of the upgrade chain. With both at 1, the chain has a single table-creating step.
     */
    private static final int VERSION = 1;
    private static final int SCHEMA_VERSION = 1;

    private static final String TABLE_NAME = "tbl_content_routine";

    /**
     * init resolves each column's position once from the result, and mapRow reuses those indices
     * for every row.
     */
    private static class ContentRoutineMapper implements RowMapper<ContentRoutineBean> {
        private int timeStartIndex;
        private int timeEndIndex;
        private int appIntentIndex;
        private int packageNameIndex;
        private int domainIdIndex;
        private int labelNameIndex;
        private int learningKeyIndex;
        private int oneDayFreqIndex;
        private int threeDayFreqIndex;
        private int sevenDayFreqIndex;
        private int thirtyDayFreqIndex;

        /**
         * mapRow reads only the indices stored here, so these lookups must happen before any row
         * is mapped. The names must match the columns in createTableSchema.
         */
        @Override
        public void init(@NonNull final RowValues rowValues) {
            this.timeStartIndex = rowValues.getColumnIndex("time_start");
            this.timeEndIndex = rowValues.getColumnIndex("time_end");
            this.appIntentIndex = rowValues.getColumnIndex("app_intent");
            this.packageNameIndex = rowValues.getColumnIndex("package_name");
            this.domainIdIndex = rowValues.getColumnIndex("domain_id");
            this.labelNameIndex = rowValues.getColumnIndex("label_name");
            this.learningKeyIndex = rowValues.getColumnIndex("learning_key");
            this.oneDayFreqIndex = rowValues.getColumnIndex("one_day_frequency");
            this.threeDayFreqIndex = rowValues.getColumnIndex("three_day_frequency");
            this.sevenDayFreqIndex = rowValues.getColumnIndex("seven_day_frequency");
            this.thirtyDayFreqIndex = rowValues.getColumnIndex("thirty_day_frequency");
        }

        @Override
        public void mapRow(@NonNull final RowValues rowValues, @NonNull final Map<String, ContentRoutineBean> foundResult)
                throws IntelligenceRuntimeException {
            // All eleven schema columns are copied into the bean, including the learning key and
            // the four frequency counts. Text columns are read as strings and the rest as ints.
            ContentRoutineBean contentRoutineBean = ContentRoutineBean.builder()
                    .timeStart(rowValues.getInt(this.timeStartIndex))
                    .timeEnd(rowValues.getInt(this.timeEndIndex))
                    .appIntent(rowValues.getString(this.appIntentIndex))
                    .packageName(rowValues.getString(this.packageNameIndex))
                    .domainId(rowValues.getString(this.domainIdIndex))
                    .labelName(rowValues.getString(this.labelNameIndex))
                    .learningKey(rowValues.getString(this.learningKeyIndex))
                    .oneDayFreq(rowValues.getInt(this.oneDayFreqIndex))
                    .threeDayFreq(rowValues.getInt(this.threeDayFreqIndex))
                    .sevenDayFreq(rowValues.getInt(this.sevenDayFreqIndex))
                    .thirtyDayFreq(rowValues.getInt(this.thirtyDayFreqIndex))
                    .build();
            // rows are keyed by their position in the result
            foundResult.put(String.valueOf(foundResult.size()), contentRoutineBean);
        }
    }

    @Override
    protected void doInit() {
        Logger.info(LOG_TAG, "init " + LOG_TAG);
        try {
            // If the upgrade throws, only an error is logged and doInit returns normally. Later
            // calls then fall into their own error handlers.
            getModuleVersionManager().upgrade(TABLE_NAME, VERSION, buildUpgraders());
        } catch (IntelligenceRuntimeException e) {
            Logger.error(LOG_TAG, "init " + LOG_TAG + " error");
        }
    }

    @Override
    public Object[] keysOfDependentComponentsOnInit() {
        return new Object[0];
    }

    /**
     * Builds an upgrade chain up to SCHEMA_VERSION. Its one step creates the table from
     * createTableSchema if the table does not exist yet.
     */
    private Map<Integer, Upgrader> buildUpgraders() {
        return Upgrader.UpgradeChainBuilder.create()
                .to(SCHEMA_VERSION)
                .with(getDatabase())
                .then(Upgraders.createTableIfAbsent(createTableSchema()))
                .buildUpgraders();
    }

    /**
     * Returns the result of Database.insert. It returns -1 when the bean is null or the insert
     * throws, so callers can test for -1.
     */
    long insertRoutine(ContentRoutineBean bean) {
        if (bean == null) {
            Logger.warn(LOG_TAG, "values is null.");
            return -1;
        }
        try {
            return getDatabase().insert(TABLE_NAME, new AndroidColumnValues(bean.toContentValues()));
        } catch (IntelligenceRuntimeException e) {
            Logger.error(LOG_TAG, "insert error.");
            return -1;
        }
    }

    /**
     * Removes every row of the table. A failure is only logged, so the old rows may still be there
     * afterwards.
     */
    void deleteAll() {
        try {
            getDatabase().deleteAllFrom(TABLE_NAME);
        } catch (IntelligenceRuntimeException e) {
            Logger.error(LOG_TAG, "deleteAll error!");
        }
    }

    /**
     * Returns a new list that is empty when no row matches all three values or when the query
     * fails.
     */
    List<ContentRoutineBean> queryRoutines(String domainId, String appIntent, String packageName) {
        QueryCondition queryCondition =
                buildQueryCondition(domainId, appIntent, packageName);
        return runQuery(appIntent, queryCondition);
    }

    /**
     * Example: with a first-level filter of 3 and a second-level filter of 5, a matching row
     * passes when one_day_frequency >= 3 or seven_day_frequency >= 5. Both thresholds are bound as
     * string arguments.
     */
    List<ContentRoutineBean> queryRoutinesByFrequency(String domainId, String appIntent, String packageName,
            UpLabelName.LevelFilter filter) {
        // the two frequency checks are grouped in parentheses and joined by OR
        final QueryCondition queryCondition =
                buildQueryCondition(domainId, appIntent, packageName).and()
                        .param("(")
                        .param("one_day_frequency")
                        .greaterThanOrEqualTo()
                        .arg(String.valueOf(filter.getFirstLevelFilter()))
                        .or()
                        .param("seven_day_frequency")
                        .greaterThanOrEqualTo()
                        .arg(String.valueOf(filter.getSecondLevelFilter()))
                        .param(")");
        return runQuery(appIntent, queryCondition);
    }

    @NonNull
    private QueryCondition buildQueryCondition(String domainId, String appIntent, String packageName) {
        return QueryCondition.builder()
                .selectAllFrom()
                .table(TABLE_NAME)
                .where()
                .param("domain_id")
                .equalTo()
                .arg(domainId)
                .and()
                .param("app_intent")
                .equalTo()
                .arg(appIntent)
                .and()
                .param("package_name")
                .equalTo()
                .arg(packageName);
    }

    @NonNull
    private List<ContentRoutineBean> runQuery(String appIntent, QueryCondition queryCondition) {
        try {
            final Map<String, ContentRoutineBean> foundResult = getDatabase()
                    .rowQuery(queryCondition.asSql(),
                            queryCondition.getArgs(),
                            new ContentRoutineMapper());
            if (foundResult != null && !foundResult.isEmpty()) {
                Logger.info(LOG_TAG, "queryContentByFrequency: %s, query result size: %d", appIntent, foundResult.size());
                return new ArrayList<>(foundResult.values());
            }
            Logger.warn(LOG_TAG, "queryContentByFrequency %s: no result or something wrong", appIntent);
            return new ArrayList<>(0);
        } catch (IntelligenceRuntimeException e) {
            Logger.error(LOG_TAG, "queryBetweenTime error!");
            return new ArrayList<>(0);
        }
    }

    @NonNull
    private static Schema createTableSchema() {
        return Schema.create(TABLE_NAME)
                .addColumn("time_start")
                .integer()
                .addColumn("time_end")
                .integer()
                .addColumn("app_intent")
                .text()
                .addColumn("package_name")
                .text()
                .addColumn("label_name")
                .text()
                .addColumn("domain_id")
                .text()
                .addColumn("learning_key")
                .text()
                .addColumn("one_day_frequency")
                .integer()
                .addColumn("three_day_frequency")
                .integer()
                .addColumn("seven_day_frequency")
                .integer()
                .addColumn("thirty_day_frequency")
                .integer();
    }

    /**
     * Fetches the database from EncryptDatabaseUtil on every call and does not keep it in a field.
     */
    private Database getDatabase() {
        return EncryptDatabaseUtil.getDatabase();
    }

    private ModuleVersionManager getModuleVersionManager() {
        return EncryptDatabaseUtil.getModuleVersionManager();
    }
}
