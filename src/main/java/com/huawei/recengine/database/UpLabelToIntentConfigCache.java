/*
 * Stores label-to-intent mapping rows in one device database table keyed by labelName plus
 * subDomain, and turns rows back into LabelToIntentConfig.Mapping objects. doInit runs the module
 * version manager with an upgrade chain that creates the table if it is absent, so the table
 * exists before the query and write methods use it. Writes go through upsert, which looks the key
 * up with queryMapping and then picks insert or update. Reads run a QueryCondition's SQL and
 * arguments through a RowMapper whose init caches column indexes for mapRow. Query and delete
 * failures are logged and turned into empty results rather than thrown.
 */
package com.huawei.recengine.database;

import android.content.ContentValues;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.huawei.common.util.JsonUtils;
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
import com.huawei.recengine.data.LabelToIntentConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import lombok.NonNull;

/**
 * 用户画像标签映射配置
 */
public class UpLabelToIntentConfigCache extends AbstractInitializableComponent {
    private static final String TAG = "UpLabelToIntentConfigCache";
    /**
     * Target of the upgrade chain built in getUpGraders, whose one step creates the table when it
     * is absent.
     */
    private static final int schemaVersion = 1;
    /**
     * Version passed to the module version manager in doInit under the table name; it is kept
     * apart from schemaVersion.
     */
    private static final int dataVersion = 1;
    private static final String TABLE_NAME = "tbl_up_label_to_intent_config_mapping";

    /**
     * queryMapping
     *
     * @param labelName param
     * @param subDomain param
     * @return Optional<Mapping>
     */
    private Optional<LabelToIntentConfig.Mapping> queryMapping(String labelName,
            String subDomain) {
        try {
            // Builds SELECT * with both key columns bound as arguments, so the lookup matches the
            // composite primary key declared in the schema.
            QueryCondition queryCondition = QueryCondition.builder()
                    .selectAllFrom()
                    .table(TABLE_NAME)
                    .where()
                    .param("labelName")
                    .equalTo()
                    .arg(labelName)
                    .and()
                    .param("subDomain")
                    .equalTo()
                    .arg(subDomain);

            List<LabelToIntentConfig.Mapping> mappings = new ArrayList<>(getDatabase().rowQuery(
                    queryCondition.asSql(), queryCondition.getArgs(), new UpLabelToIntentConfigMapper()).values());
            // Because labelName and subDomain form the primary key, at most one row should match;
            // an empty result gives Optional.empty, otherwise the first mapped value is returned.
            if (mappings.isEmpty()) {
                return Optional.empty();
            }
            return Optional.ofNullable(mappings.get(0));
        } catch (Exception e) {
            Logger.error(TAG, "query error for labelName:%s, subDomain:%s", labelName, subDomain);
            return Optional.empty();
        }
    }

    private Schema createDataCacheTableSchema() {
        // The composite key (labelName, subDomain) declared here is the same pair that
        // queryMapping, update and upsert use to find a row.
        return Schema.create(TABLE_NAME)
                .addColumn("labelName")
                .addColumn("domain").text()
                .addColumn("subDomain").text()
                .addColumn("intent").text()
                .addColumn("keyToIntent").text()
                .addColumn("profileType").text()
                .addColumn("type").text()
                .primaryKey("labelName", "subDomain");
    }

    private static Database getDatabase() {
        return ComponentAware.getComponent(Database.class);
    }

    private ModuleVersionManager getModuleVersionManager() {
        return ComponentAware.getComponent(ModuleVersionManager.class);
    }

    /**
     * The only step creates the table from createDataCacheTableSchema when it does not exist yet;
     * the resulting map is handed to the version manager in doInit.
     */
    private Map<Integer, Upgrader> getUpGraders() {
        return Upgrader.UpgradeChainBuilder
                .create()
                .to(schemaVersion)
                .with(getDatabase())
                .then(Upgraders.createTableIfAbsent(createDataCacheTableSchema()))
                .buildUpgraders();
    }

    private long insert(ContentValues contentValues) {
        return getDatabase().insert(TABLE_NAME, new AndroidColumnValues(contentValues));
    }

    private long update(ContentValues contentValues) {
        String labelName = contentValues.getAsString("labelName");
        String subDomain = contentValues.getAsString("subDomain");
        // Both key parts are needed to target one row; if either is null or empty nothing is
        // written and -1 is returned, the same failure value upsert uses.
        if (TextUtils.isEmpty(labelName) || TextUtils.isEmpty(subDomain)) {
            return -1;
        }
        // As in queryMapping, and() is placed between the two conditions.
        QueryCondition queryCondition = QueryCondition.builder()
                .param("labelName")
                .equalTo()
                .arg(labelName)
                .and()
                .param("subDomain")
                .equalTo()
                .arg(subDomain);
        // The whole ContentValues, key columns included, is written over the matching row, and the
        // database's update result is returned unchanged.
        return getDatabase().update(TABLE_NAME, new AndroidColumnValues(contentValues), queryCondition.asSql(),
                queryCondition.getArgs());
    }

    /**
     * Being synchronized makes the lookup and the following insert or update one step per
     * instance, so two concurrent upserts of the same key on this instance cannot both choose
     * insert.
     */
    synchronized long upsert(LabelToIntentConfig.Mapping param) {
        // Only labelName is checked here; an empty subDomain is rejected later in update, but the
        // insert path does not check it.
        if (param == null || StringUtils.isEmpty((param.getLabelName()))) {
            Logger.warn(TAG, "mapping is null.");
            return -1;
        }
        ContentValues contentValues = param.toContentValues();
        // Example: a mapping with labelName "a" and subDomain "x" and no stored row is inserted; a
        // second upsert with the same pair finds that row and updates it.
        if (!queryMapping(param.getLabelName(), param.getSubDomain()).isPresent()) {
            return insert(contentValues);
        } else {
            return update(contentValues);
        }
    }

    List<String> queryLabelNames() {
        try {
            // DISTINCT on labelName lists each label once even when it is stored for several
            // subDomains.
            QueryCondition queryCondition = QueryCondition.builder()
                    .select()
                    .param(" distinct ")
                    .param("labelName")
                    .from()
                    .table(TABLE_NAME);

            return new ArrayList<>(getDatabase().rowQuery(
                    queryCondition.asSql(), queryCondition.getArgs(), new GetLabelNamesMapper()).values());
        } catch (Exception e) {
            Logger.error(TAG, "query error");
            return new ArrayList<>();
        }
    }

    void deleteAll() {
        Logger.info(TAG, "delete all ");
        // Failures are logged and swallowed, so callers get no signal whether the table was
        // actually cleared.
        try {
            getDatabase().deleteAllFrom(TABLE_NAME);
        } catch (Exception e) {
            Logger.error(TAG, "delete Error!");
        }
    }

    @Override
    protected void doInit() {
        // Runs the upgrade chain under the table name; this is the step that creates the table on
        // first start.
        getModuleVersionManager().upgrade(TABLE_NAME, dataVersion, getUpGraders());
    }

    @Override
    public Object[] keysOfDependentComponentsOnInit() {
        // Declares no other component keys that must be initialized first.
        return new Object[0];
    }

    /**
     * queryAll
     *
     * @return List<Mapping>
     */
    List<LabelToIntentConfig.Mapping> queryAll() {
        try {
            // Unfiltered SELECT * over the whole table; on any failure an empty list is returned
            // instead of an exception.
            QueryCondition queryCondition = QueryCondition.builder().selectAllFrom().table(TABLE_NAME);
            return new ArrayList<>(getDatabase().rowQuery(
                    queryCondition.asSql(), queryCondition.getArgs(), new UpLabelToIntentConfigMapper()).values());
        } catch (Exception e) {
            Logger.error(TAG, "query error");
            return new ArrayList<>(0);
        }
    }

    /**
     * Collects only the labelName column; the index found in init is reused by mapRow for every
     * row.
     */
    private static final class GetLabelNamesMapper implements RowMapper<String> {
        private int labelNameIndex;

        @Override
        public void init(@NonNull RowValues rowValues) {
            labelNameIndex = rowValues.getColumnIndex("labelName");
        }

        @Override
        public void mapRow(@NonNull RowValues rowValues, @NonNull Map<String, String> foundResult) {
            String name = rowValues.getString(labelNameIndex);
            // The key is the current map size, so rows get "0", "1", "2" and so on in mapping
            // order and equal names never overwrite each other.
            foundResult.put(String.valueOf(foundResult.size()), name);
        }
    }

    private static class UpLabelToIntentConfigMapper implements RowMapper<LabelToIntentConfig.Mapping> {
        private int labelNameIndex;

        private int domainIndex;

        private int subDomainIndex;

        private int intentIndex;

        private int keyToIntentIndex;

        private int profileTypeIndex;

        private int typeIndex;

        @Override
        public void init(@NonNull RowValues rowValues) {
            labelNameIndex = rowValues.getColumnIndex("labelName");
            domainIndex = rowValues.getColumnIndex("domain");
            subDomainIndex = rowValues.getColumnIndex("subDomain");
            intentIndex = rowValues.getColumnIndex("intent");
            keyToIntentIndex = rowValues.getColumnIndex("keyToIntent");
            profileTypeIndex = rowValues.getColumnIndex("profileType");
            typeIndex = rowValues.getColumnIndex("type");
        }

        @Override
        public void mapRow(@NonNull RowValues rowValues,
                @NonNull Map<String, LabelToIntentConfig.Mapping> foundResult)
                throws IntelligenceRuntimeException {
            // keyToIntent is stored as JSON text; text that JsonUtils cannot parse yields a null
            // keyToIntent rather than failing the row.
            LabelToIntentConfig.Mapping mapping = LabelToIntentConfig.Mapping.builder()
                    .labelName(rowValues.getString(labelNameIndex))
                    .domain(rowValues.getString(domainIndex))
                    .subDomain(rowValues.getString(subDomainIndex))
                    .intent(rowValues.getString(intentIndex))
                    .keyToIntent(
                            (JsonObject) JsonUtils.getJsonObject(rowValues.getString(keyToIntentIndex)).orElse(null))
                    .profileType(rowValues.getString(profileTypeIndex))
                    .type(rowValues.getString(typeIndex))
                    .build();

            // Same size-based key scheme as GetLabelNamesMapper, so every row yields its own
            // entry.
            foundResult.put(String.valueOf(foundResult.size()), mapping);
        }
    }
}
