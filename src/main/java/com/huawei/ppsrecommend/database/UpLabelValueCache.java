/*
 * Keeps one row per learning key holding a schema, a level and level columns for 1, 3, 7 and 30
 * days, all as text. The database and version manager come from EncryptDatabaseUtil, and doInit
 * replaces the legacy table with the current one before use. Writes go through the synchronized
 * insertOrUpdate, which looks the key up and then updates or inserts. Reads go through
 * findByLearningKey; insert, update and the query itself are private.
 */
package com.huawei.ppsrecommend.database;

import android.content.ContentValues;
import android.text.TextUtils;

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
import com.huawei.intelligence.utils.StringUtils;
import com.huawei.intelligence.utils.exception.IntelligenceRuntimeException;
import com.huawei.ppsrecommend.data.UpLabelValue;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import lombok.NonNull;

/**
 * 意图标签值缓存
 */
public class UpLabelValueCache extends AbstractInitializableComponent {
    private static final int DB_VERSION = 1;

    private static final int CACHE_VERSION = 1;

    private static final String TABLE_NAME = "tbl_up_label_value";

    private static final String LEGACY_TABLE_NAME = "tbl_pps_user_profile";

    /**
     * Log output of this class appears under this tag, not under the class name.
     */
    private static final String TAG = "PpsUpLabelCache";

    /**
     * 插入或更新意图标签值数据
     *
     * @param upLabel 值
     * @return 插入的行id或更新结果，失败返回-1
     */
    public synchronized long insertOrUpdate(UpLabelValue upLabel) {
        // The learning key is the primary key, so a null value or an empty key is rejected with -1
        // before any database access.
        if (upLabel == null || StringUtils.isEmpty(upLabel.getLearningKey())) {
            Logger.warn(TAG, "values is null.");
            return -1L;
        }
        ContentValues values = upLabel.toContentValues();
        // The lookup and the write sit in one synchronized method, so concurrent callers on this
        // instance cannot both insert the same key.
        if (queryByLearningKey(upLabel.getLearningKey()).isPresent()) {
            return update(values);
        } else {
            return insert(values);
        }
    }

    /**
     * 根据learningKey，查询learningKey对应的推特数据，包含意图的经衰减后的权重
     *
     * @param learningKey 获取的learningKey
     * @return learningKey对应的推特数据
     */
    public Optional<UpLabelValue> findByLearningKey(String learningKey) {
        // Public entry point for the private query, which reports both no match and query failures
        // as empty.
        return queryByLearningKey(learningKey);
    }

    /**
     * 删除推特数据表中所有数据
     */
    public void deleteAll() {
        Logger.info(TAG, "delete all ");
        // Exceptions are logged and swallowed here, so callers cannot tell whether the table was
        // actually cleared.
        try {
            getDatabase().deleteAllFrom(TABLE_NAME);
        } catch (Exception e) {
            Logger.error(TAG, "delete Error!");
        }
    }

    @Override
    public Object[] keysOfDependentComponentsOnInit() {
        return new Object[0];
    }

    @Override
    protected void doInit() {
        Logger.debug(TAG, "init pps up label table.");
        // Creates the table through the upgrade chain, so every other method depends on this
        // having run.
        getModuleVersionManager().upgrade(TABLE_NAME, DB_VERSION, getUpGraders());
    }

    /**
     * 创建意图标签值表的结构
     */
    private Schema createDataCacheTableSchema() {
        // Each level column is text, so level values are stored and returned as strings.
        return Schema.create(TABLE_NAME).addColumn("learning_key").text()
                .addColumn("schema").text().addColumn("level").text()
                .addColumn("level_1days").text()
                .addColumn("level_3days").text()
                .addColumn("level_7days").text()
                .addColumn("level_30days").text()
                .primaryKey("learning_key");
    }

    private static Database getDatabase() {
        // Both the database and the version manager come from EncryptDatabaseUtil, not from the
        // component lookup that PpsTagsSimilarityCache uses.
        return EncryptDatabaseUtil.getDatabase();
    }

    private ModuleVersionManager getModuleVersionManager() {
        return EncryptDatabaseUtil.getModuleVersionManager();
    }

    /**
     * The steps run in order: the legacy table is dropped, then the new table is created only if
     * absent, and no rows are migrated.
     */
    private Map<Integer, Upgrader> getUpGraders() {
        // 更新推特表，意味着旧表需要删除，并创建新的表。同时不需要执行具体的升级，使用新的格式去写就好
        return Upgrader.UpgradeChainBuilder.create()
                .to(CACHE_VERSION)
                .with(getDatabase())
                .then(Upgraders.dropTableIfPresent(LEGACY_TABLE_NAME))
                .then(Upgraders.createTableIfAbsent(createDataCacheTableSchema()))
                .buildUpgraders();
    }

    private long insert(ContentValues values) {
        if (values == null) {
            Logger.warn(TAG, "insert ContentValues should not be null");
            return -1;
        }
        // Returns whatever Database.insert returns; the -1 above is the only failure value this
        // method produces itself.
        return getDatabase().insert(TABLE_NAME, new AndroidColumnValues(values));
    }

    /**
     * 查询PPS推特数据
     *
     * @param learningKey 学习key
     * @return 推特数据
     */
    private Optional<UpLabelValue> queryByLearningKey(String learningKey) {
        // A null or empty key returns empty without querying.
        if (TextUtils.isEmpty(learningKey)) {
            Logger.warn(TAG, "The learningKey should not be empty.");
            return Optional.empty();
        }
        try {
            QueryCondition queryCondition = QueryCondition
                    .builder()
                    .selectAllFrom()
                    .table(TABLE_NAME)
                    .where()
                    .param("learning_key")
                    .equalTo()
                    .arg(learningKey);
            List<UpLabelValue> upLabel =
                    new ArrayList<>(getDatabase().rowQuery(queryCondition.asSql(), queryCondition.getArgs(),
                            new PpsUpLabelRowMapper()).values());
            // learning_key is the primary key, so at most one row matches and the first value is
            // taken.
            if (upLabel.isEmpty()) {
                return Optional.empty();
            } else {
                UpLabelValue result = upLabel.get(0);
                return Optional.ofNullable(result);
            }
        } catch (Exception e) {
            // Any failure is logged with the key and reported as empty, which makes insertOrUpdate
            // fall through to insert.
            Logger.error(TAG, "query error for learningKey:%s", learningKey);
            return Optional.empty();
        }
    }

    private long update(ContentValues values) {
        if (values == null) {
            Logger.warn(TAG, "update ContentValues should not be null");
            return -1;
        }
        // The key is read back from the values under "learning_key", so toContentValues must use
        // that column name; if it is absent, the method returns -1.
        String learningKey = values.getAsString("learning_key");
        if (TextUtils.isEmpty(learningKey)) {
            return -1;
        }
        // Only the predicate on the key is built; it becomes the update's filter.
        QueryCondition queryCondition = QueryCondition
                .builder()
                .param("learning_key")
                .equalTo()
                .arg(learningKey);
        return getDatabase().update(TABLE_NAME, new AndroidColumnValues(values), queryCondition.asSql(),
                queryCondition.getArgs());
    }

    /**
     * Column indexes are resolved once in init and reused for every row passed to mapRow.
     */
    private static class PpsUpLabelRowMapper implements RowMapper<UpLabelValue> {
        private int learningKeyIndex;

        private int schemaIndex;

        private int levelIndex;

        private int level1DaysIndex;

        private int level3DaysIndex;

        private int level7DaysIndex;

        private int level30DaysIndex;

        @Override
        public void init(@NonNull RowValues rowValues) {
            learningKeyIndex = rowValues.getColumnIndex("learning_key");
            schemaIndex = rowValues.getColumnIndex("schema");
            levelIndex = rowValues.getColumnIndex("level");
            level1DaysIndex = rowValues.getColumnIndex("level_1days");
            level3DaysIndex = rowValues.getColumnIndex("level_3days");
            level7DaysIndex = rowValues.getColumnIndex("level_7days");
            level30DaysIndex = rowValues.getColumnIndex("level_30days");
        }

        @Override
        public void mapRow(@NonNull RowValues rowValues, @NonNull Map<String, UpLabelValue> foundResult)
                throws IntelligenceRuntimeException {
            UpLabelValue upLabelValue = UpLabelValue.builder()
                    .learningKey(rowValues.getString(learningKeyIndex))
                    .schema(rowValues.getString(schemaIndex))
                    .level(rowValues.getString(levelIndex))
                    .level1days(rowValues.getString(level1DaysIndex))
                    .level3days(rowValues.getString(level3DaysIndex))
                    .level7days(rowValues.getString(level7DaysIndex))
                    .level30days(rowValues.getString(level30DaysIndex))
                    .build();
            // Keys rows by the map's current size ("0", "1", ...), so no row overwrites another.
            foundResult.put(String.valueOf(foundResult.size()), upLabelValue);
        }
    }
}
