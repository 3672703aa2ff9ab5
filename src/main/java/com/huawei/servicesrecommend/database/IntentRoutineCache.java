/*
 * Stores one user's app-intent routine records in the table tbl_intent_routine of the encrypted
 * database and reads them back by frequency. As a container component, doInit must run first: it
 * uses the module version manager to bring the table to version 1, which removes two older routine
 * tables and creates this one. After that, insertRoutine adds rows one by one, deleteAll empties
 * the table, and queryIntentByFrequency returns the rows that match a domain and intent and pass a
 * frequency threshold. IntentRoutineRowMapper turns each result row into an IntentRoutineBean.
 * Every database failure is logged and turned into -1, an empty list or no effect.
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
import com.huawei.servicesrecommend.data.IntentRoutineBean;
import com.huawei.servicesrecommend.up.UpLabelName;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import lombok.NonNull;

/**
 * 应用意图习惯数据表访问类
 *
 */
public class IntentRoutineCache extends AbstractInitializableComponent {
    private static final String TAG = "IntentRoutineCache";

    /**
     * No method reads or writes this table or DOMAIN_ROUTINE_TABLE; the version 1 upgrade step
     * only drops them if they exist.
     */
    private static final String USER_ROUTINE_TABLE = "tbl_user_routine";

    private static final String DOMAIN_ROUTINE_TABLE = "tbl_domain_routine";

    private static final String INTENT_ROUTINE_TABLE = "tbl_intent_routine";

    /**
     * This number is recorded for INTENT_ROUTINE_TABLE by the module version manager. Raising
     * CURRENT_VERSION requires a matching .to(...) step in buildUpgraders.
     */
    private static final int SCHEMA_VERSION = 1;

    private static final int CURRENT_VERSION = SCHEMA_VERSION;

    /**
     * The column names here must match the strings that IntentRoutineRowMapper.init looks up, or
     * the mapper's indexes will not point at these columns. No primary key is declared.
     */
    private static Schema createTableSchema() {
        Schema schema = Schema.create(INTENT_ROUTINE_TABLE)
                .addColumn("time_start").integer()
                .addColumn("time_end").integer()
                .addColumn("app_intent").text()
                .addColumn("package_name").text()
                .addColumn("domain_id").text()
                .addColumn("label_name").text()
                .addColumn("weekday").text()
                .addColumn("one_day_frequency").integer()
                .addColumn("seven_day_frequency").integer();

        return schema;
    }

    private Database getDatabase() {
        return EncryptDatabaseUtil.getDatabase();
    }

    private ModuleVersionManager getModuleVersionManager() {
        return EncryptDatabaseUtil.getModuleVersionManager();
    }

    /**
     * The single version 1 step runs on the encrypted database and does three things in order: it
     * drops the two older tables and then creates the intent table only if it is absent.
     */
    private Map<Integer, Upgrader> buildUpgraders() {
        Upgrader.UpgradeChainBuilder upgradeChainBuilder = Upgrader.UpgradeChainBuilder.create();

        return upgradeChainBuilder.to(SCHEMA_VERSION).with(getDatabase())
                .then(Upgraders.dropTableIfPresent(USER_ROUTINE_TABLE))
                .then(Upgraders.dropTableIfPresent(DOMAIN_ROUTINE_TABLE))
                .then(Upgraders.createTableIfAbsent(createTableSchema()))
                .buildUpgraders();
    }

    /**
     * Returns the value of Database.insert, or -1 when values is null or the insert throws
     * IntelligenceRuntimeException, so callers can only detect failure by checking for -1.
     */
    long insertRoutine(IntentRoutineBean values) {
        if (values == null) {
            Logger.warn(TAG, "values is null.");
            return -1;
        }
        try {
            return getDatabase().insert(INTENT_ROUTINE_TABLE, new AndroidColumnValues(values.toContentValues()));
        } catch (IntelligenceRuntimeException e) {
            Logger.error(TAG, "insert error.");
            return -1;
        }
    }

    /**
     * Builds a query that selects every column from the intent table where domain_id and
     * app_intent match and at least one of the two frequency thresholds is met. For example, a
     * filter of (3, 10) keeps a row with one_day_frequency 4 and seven_day_frequency 2, but drops
     * a row with 2 and 9.
     */
    List<IntentRoutineBean> queryIntentByFrequency(String domainId, String appIntent, UpLabelName.LevelFilter levelFilter) {
        QueryCondition condition = QueryCondition.builder()
                .selectAllFrom().table(INTENT_ROUTINE_TABLE).where()
                .param("domain_id").equalTo().arg(domainId).and()
                .param("app_intent").equalTo().arg(appIntent).and()
                .param("(").param("one_day_frequency").greaterThanOrEqualTo().arg(
                        String.valueOf(levelFilter.getFirstLevelFilter()))
                .or().param("seven_day_frequency").greaterThanOrEqualTo().arg(
                        String.valueOf(levelFilter.getSecondLevelFilter()))
                .param(")");
        try {
            Map<String, IntentRoutineBean> intentRoutineResult = getDatabase().rowQuery(condition.asSql(),
                    condition.getArgs(),
                    new IntentRoutineRowMapper());
            // A null map, an empty map and a thrown IntelligenceRuntimeException all produce a new
            // empty mutable list, so callers never get null.
            if (intentRoutineResult == null || intentRoutineResult.isEmpty()) {
                Logger.warn(TAG, "queryIntentByFrequency %s: no result or something wrong", appIntent);
                return new ArrayList<>();
            }
            Logger.info(TAG, "queryIntentByFrequency: %s, query result size: %d",
                    appIntent, intentRoutineResult.size());
            // Copies the map's values into a new list. Because the row mapper gives each row its
            // own key, no row is lost here.
            return new ArrayList<>(intentRoutineResult.values());
        } catch (IntelligenceRuntimeException e) {
            Logger.error(TAG, "queryBetweenTime error!");
            return new ArrayList<>();
        }
    }

    /**
     * An IntelligenceRuntimeException is logged and swallowed, so the caller cannot tell whether
     * the table was cleared.
     */
    void deleteAll() {
        try {
            getDatabase().deleteAllFrom(INTENT_ROUTINE_TABLE);
        } catch (IntelligenceRuntimeException e) {
            Logger.error(TAG, "deleteAll error!");
        }
    }

    @Override
    protected void doInit() {
        Logger.info(TAG, "init IntentRoutineCache");
        try {
            // The version is tracked under the table's name. If the upgrade fails, it is only
            // logged, and later inserts and queries then catch their own errors.
            getModuleVersionManager().upgrade(INTENT_ROUTINE_TABLE, CURRENT_VERSION,
                    buildUpgraders());
        } catch (IntelligenceRuntimeException e) {
            Logger.error(TAG, "init IntentRoutineCache error");
        }
    }

    @Override
    public Object[] keysOfDependentComponentsOnInit() {
        return new Object[0];
    }

    /**
     * Column indexes are resolved once in init and reused by mapRow for every row, so init must
     * run before any call to mapRow.
     */
    private static class IntentRoutineRowMapper implements RowMapper<IntentRoutineBean> {
        private int timeStartIndex;

        private int timeEndIndex;

        private int appIntentIndex;

        private int packageNameIndex;

        private int domainIdIndex;

        private int labelNameIndex;

        private int weekdayIndex;

        private int oneDayFrequencyIndex;

        private int sevenDayFrequencyIndex;

        @Override
        public void init(@NonNull RowValues rowValues) {
            this.timeStartIndex = rowValues.getColumnIndex("time_start");
            this.timeEndIndex = rowValues.getColumnIndex("time_end");
            this.appIntentIndex = rowValues.getColumnIndex("app_intent");
            this.packageNameIndex = rowValues.getColumnIndex("package_name");
            this.domainIdIndex = rowValues.getColumnIndex("domain_id");
            this.labelNameIndex = rowValues.getColumnIndex("label_name");
            this.weekdayIndex = rowValues.getColumnIndex("weekday");
            this.oneDayFrequencyIndex = rowValues.getColumnIndex("one_day_frequency");
            this.sevenDayFrequencyIndex = rowValues.getColumnIndex("seven_day_frequency");
        }

        @Override
        public void mapRow(@NonNull RowValues rowValues, @NonNull Map<String, IntentRoutineBean> foundResult)
                throws IntelligenceRuntimeException {
            IntentRoutineBean popularApp = IntentRoutineBean.builder()
                    .timeStart(rowValues.getInt(timeStartIndex))
                    .timeEnd(rowValues.getInt(timeEndIndex))
                    .appIntent(rowValues.getString(appIntentIndex))
                    .packageName(rowValues.getString(packageNameIndex))
                    .domainId(rowValues.getString(domainIdIndex))
                    .labelName(rowValues.getString(labelNameIndex))
                    .weekday(rowValues.getString(weekdayIndex))
                    .oneDayFreq(rowValues.getInt(oneDayFrequencyIndex))
                    .sevenDayFreq(rowValues.getInt(sevenDayFrequencyIndex))
                    .build();
            // Uses the map's current size as the key ("0", "1", "2", ...), so each row gets a new
            // key and duplicate rows do not overwrite each other.
            foundResult.put(String.valueOf(foundResult.size()), popularApp);
        }
    }
}
