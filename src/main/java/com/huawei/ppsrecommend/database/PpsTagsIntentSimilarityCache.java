/*
 * Keeps, for each creative category, a list of intent strings in a local device database table
 * keyed by category. doInit must run first, because it creates the table through a
 * ModuleVersionManager upgrade chain. saveBean looks the category up with findByCategory and then
 * updates or inserts. Because saveBean is synchronized, concurrent saveBean calls on one instance
 * cannot interleave between that lookup and the write. Rows come back through
 * PpsTagsIntentSimilarityRowMapper, which parses the intents column as a JSON list of strings.
 * Only findByCategory catches database exceptions; queryIntents, deleteAll, insert and update let
 * them reach the caller.
 */
package com.huawei.ppsrecommend.database;

import android.content.ContentValues;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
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
import com.huawei.intelligence.utils.exception.IntelligenceRuntimeException;
import com.huawei.ppsrecommend.data.TagIntentSimilarityBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import lombok.NonNull;

/**
 * Pps tagsIntent similarity table.
 *
 */
public class PpsTagsIntentSimilarityCache extends AbstractInitializableComponent {
    private static final String TAG = "PpsTagsIntentSimilarityCache";

    /**
     * Target version of the upgrade chain built in getUpGraders.
     */
    private static final int DATABASE_VERSION = 1;

    /**
     * Version under which doInit registers this table with ModuleVersionManager.
     */
    private static final int TABLE_VERSION = 1;

    private static final String TABLE_NAME = "tbl_pps_tags_intent_similarity";

    /**
     * Looked up from the component registry on every call.
     */
    private static Database getDatabase() {
        return ComponentAware.getComponent(Database.class);
    }

    private ModuleVersionManager getModuleVersionManager() {
        return ComponentAware.getComponent(ModuleVersionManager.class);
    }

    /**
     * A one-step chain to DATABASE_VERSION that creates the table if it is absent.
     */
    private Map<Integer, Upgrader> getUpGraders() {
        return Upgrader.UpgradeChainBuilder.create()
                .to(DATABASE_VERSION).with(getDatabase())
                .then(Upgraders.createTableIfAbsent(createDataCacheTableSchema())).buildUpgraders();
    }

    /**
     * The category is the primary key, so each category holds one row, and saveBean must update an
     * existing row rather than insert a second one.
     */
    private Schema createDataCacheTableSchema() {
        return Schema.create(TABLE_NAME)
                .addColumn("creativeCategory").text()
                .addColumn("intents").text()
                .primaryKey("creativeCategory");
    }

    /**
     * save tagIntentSimilarityBean.
     *
     * @param tagIntentSimilarityBean tagIntentSimilarityBean
     * @return id
     */
    public synchronized long saveBean(TagIntentSimilarityBean tagIntentSimilarityBean) {
        // A null bean returns -1 before any lookup or write.
        if (tagIntentSimilarityBean == null) {
            Logger.warn(TAG, "values is null.");
            return -1;
        } else {
            final ContentValues contentValues = tagIntentSimilarityBean.toContentValues();
            // An empty category or a failed lookup both read as "not found", so the insert path is
            // taken; insert then returns -1 for an empty category.
            if (findByCategory(tagIntentSimilarityBean.getCreativeCategory()).isPresent()) {
                return update(contentValues);
            } else {
                return insert(contentValues);
            }
        }
    }

    /**
     * Find with creative category.
     *
     * @param creativeCategory with type string
     * @return an optional.
     */
    public Optional<TagIntentSimilarityBean> findByCategory(String creativeCategory) {
        // Returns the first mapped row for the category, or empty for an empty category, no match,
        // or any exception during the query.
        if (TextUtils.isEmpty(creativeCategory)) {
            Logger.warn(TAG, "creativeCategory should not be empty.");
            return Optional.empty();
        } else {
            try {
                final QueryCondition queryCondition = QueryCondition.builder()
                        .selectAllFrom().table(TABLE_NAME).where()
                        .param("creativeCategory").equalTo().arg(creativeCategory);
                List<TagIntentSimilarityBean> modelBeans =
                        new ArrayList<>(getDatabase().rowQuery(queryCondition.asSql(),
                                queryCondition.getArgs(), new PpsTagsIntentSimilarityRowMapper())
                                .values());
                if (modelBeans.isEmpty()) {
                    return Optional.empty();
                } else {
                    return Optional.ofNullable(modelBeans.get(0));
                }
            } catch (Exception e) {
                Logger.error(TAG, "query Error!");
                return Optional.empty();
            }
        }
    }

    /**
     * Query data by category.
     *
     * @param creativeCategory category
     * @return list of data under this category
     */
    public List<String> queryIntents(String creativeCategory) {
        // An empty category returns an empty list without running a query.
        if (TextUtils.isEmpty(creativeCategory)) {
            Logger.warn(TAG, "queryIntentByCategory: creativeCategory should not be empty");
            return new ArrayList<>(0);
        }
        final QueryCondition queryCondition = QueryCondition.builder()
                .selectAllFrom().table(TABLE_NAME).where()
                .param("creativeCategory").equalTo().arg(creativeCategory);
        List<TagIntentSimilarityBean> query = new ArrayList<>(getDatabase().rowQuery(
                queryCondition.asSql(),
                queryCondition.getArgs(), new PpsTagsIntentSimilarityRowMapper()).values());
        // Returns the first row's intents, or a new empty list when no row matches or that row's
        // intents are null.
        return query.stream()
                .findFirst()
                .map(TagIntentSimilarityBean::getIntents)
                .orElse(new ArrayList<>(0));
    }

    /**
     * Delete all data from the table.
     */
    public void deleteAll() {
        Logger.info(TAG, "Delete all in pps tags intent similarity table.");
        // Exceptions from the database are not caught here and reach the caller.
        getDatabase().deleteAllFrom(TABLE_NAME);
    }

    @Override
    protected void doInit() {
        Logger.debug(TAG, "init pps tags intent similarity cache.");
        // Must run before any read or write so that the table exists.
        getModuleVersionManager().upgrade(TABLE_NAME, TABLE_VERSION, getUpGraders());
    }

    /**
     * Insert data to a local table.
     *
     * @param contentValues contentValues
     * @return result of the insert, -1 if the values or the category are empty
     */
    public long insert(ContentValues contentValues) {
        // Returns -1 without touching the database when the values are null or carry no category;
        // otherwise it returns whatever Database.insert reports.
        if (contentValues == null) {
            Logger.warn(TAG, "insert ContentValues should not be null");
            return -1;
        }
        final String result = contentValues.getAsString("creativeCategory");
        if (TextUtils.isEmpty(result)) {
            return -1;
        }
        return getDatabase().insert(TABLE_NAME, new AndroidColumnValues(contentValues));
    }

    @Override
    public Object[] keysOfDependentComponentsOnInit() {
        return new Object[0];
    }

    /**
     * Update data to the local table.
     *
     * @param contentValues contentValues
     * @return the number of successful updates
     */
    public long update(ContentValues contentValues) {
        // Same guards as insert; the update is limited to the row whose category equals the one in
        // the values.
        if (contentValues == null) {
            Logger.warn(TAG, "update ContentValues should not be null");
            return -1;
        }

        final String result = contentValues.getAsString("creativeCategory");
        if (TextUtils.isEmpty(result)) {
            return -1;
        }
        final QueryCondition queryCondition = QueryCondition.builder()
                .param("creativeCategory").equalTo().arg(result);
        return getDatabase().update(TABLE_NAME, new AndroidColumnValues(contentValues),
                queryCondition.asSql(), queryCondition.getArgs());
    }

    /**
     * Maps each row to a TagIntentSimilarityBean. init caches the column indexes that mapRow then
     * reads, so init must have run on the same result first.
     */
    private static class PpsTagsIntentSimilarityRowMapper implements
            RowMapper<TagIntentSimilarityBean> {

        private int keyIndex;

        private int intentsIndex;

        @Override
        public void init(@NonNull RowValues rowValues) {
            keyIndex = rowValues.getColumnIndex("creativeCategory");
            intentsIndex = rowValues.getColumnIndex("intents");
        }

        @Override
        public void mapRow(@NonNull RowValues rowValues,
                           @NonNull Map<String, TagIntentSimilarityBean> foundResult)
                throws IntelligenceRuntimeException {
            // The stored text is parsed as a JSON list of strings; when jsonToBean yields an empty
            // Optional, the bean gets an empty list instead.
            Optional<List<String>> json = JsonUtils.jsonToBean(
                    rowValues.getString(intentsIndex),
                    new TypeToken<List<String>>() {}.getType());
            TagIntentSimilarityBean tagIntentSimilarityBean = TagIntentSimilarityBean.builder()
                    .creativeCategory(rowValues.getString(keyIndex))
                    .intents(json.orElse(new ArrayList<>(0)))
                    .build();
            // The map size serves as a running key "0", "1" and so on, so every row gets its own
            // entry.
            foundResult.put(String.valueOf(foundResult.size()), tagIntentSimilarityBean);
        }
    }
}
