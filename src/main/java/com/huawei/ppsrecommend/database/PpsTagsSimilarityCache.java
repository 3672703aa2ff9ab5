/*
 * Stores pairs of creative tag and up label, each with its schema, in a device database table
 * keyed by the pair. doInit runs the module version upgrade, which drops the legacy table and
 * creates the current one, so it must run before any read or write. Callers then read by creative
 * tag, by schema or by the exact pair, and write through insertOrUpdate, which looks the pair up
 * before choosing update or insert. Every query turns rows into beans with the nested row mapper.
 */
package com.huawei.ppsrecommend.database;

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
import com.huawei.intelligence.utils.exception.IntelligenceRuntimeException;
import com.huawei.ppsrecommend.data.TagSimilarityBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import lombok.NonNull;

/**
 * 创意标签相似度缓存
 */
public class PpsTagsSimilarityCache extends AbstractInitializableComponent {
    /**
     * Passed to the module version manager in doInit as the version of TABLE_NAME; CACHE_VERSION
     * is the target of the upgrade chain built for it.
     */
    private static final int DB_VERSION = 1;

    private static final int CACHE_VERSION = 1;

    private static final String TABLE_NAME = "tbl_pps_tags_similarity";

    /**
     * Dropped by the upgrade to version 1; its rows are not copied into TABLE_NAME.
     */
    private static final String LEGACY_TABLE_NAME = "tbl_pps_ads_semantic_score";

    private static final String TAG = "PpsTagsSimilarityCache";

    /**
     * The composite primary key allows one row per (creativeTag, upLabel), so the same upLabel may
     * appear under many creative tags.
     */
    private Schema createDataCacheTableSchema() {
        return Schema.create(TABLE_NAME).addColumn("creativeTag").text()
                .addColumn("upLabel").text().addColumn("schema").text()
                .primaryKey("creativeTag", "upLabel");
    }

    private static Database getDatabase() {
        return ComponentAware.getComponent(Database.class);
    }

    private ModuleVersionManager getModuleVersionManager() {
        return ComponentAware.getComponent(ModuleVersionManager.class);
    }

    /**
     * The chain steps run in order: the legacy table is dropped first, then the new table is
     * created only if missing, so existing rows in TABLE_NAME survive a repeat run.
     */
    private Map<Integer, Upgrader> getUpGraders() {
        // 更新创意和意图的相似度表，意味着旧表需要删除，并创建新的表，且不需要执行具体的升级
        return Upgrader.UpgradeChainBuilder.create().to(CACHE_VERSION).with(getDatabase())
                .then(Upgraders.dropTableIfPresent(LEGACY_TABLE_NAME))
                .then(Upgraders.createTableIfAbsent(createDataCacheTableSchema())).buildUpgraders();
    }

    /**
     * 插入或更新创意标签相似度数据
     *
     * @param tagSimilarityBean 值
     * @return 插入的行id或更新结果，失败返回-1
     */
    public synchronized long insertOrUpdate(TagSimilarityBean tagSimilarityBean) {
        // A null bean returns -1 without touching the database, the same failure value that insert
        // and update use.
        if (tagSimilarityBean == null) {
            Logger.warn(TAG, "values is null.");
            return -1L;
        }
        ContentValues values = tagSimilarityBean.toContentValues();
        // The lookup and the write share one synchronized method, so two callers on this instance
        // cannot both find the pair missing and both insert it; an empty tag or label makes query
        // return empty, which routes the bean to insert.
        if (query(tagSimilarityBean.getCreativeTag(), tagSimilarityBean.getUpLabel()).isPresent()) {
            return update(values);
        } else {
            return insert(values);
        }
    }

    /**
     * 根据creativeTag，查询creativeTag对应的所有意图权重数据
     *
     * @param creativeTag 创意标签
     * @return 该creativeTag对应的所有意图权重数据
     */
    public List<TagSimilarityBean> queryByCreativeTag(String creativeTag) {
        // A null or empty tag returns an empty list without querying.
        if (TextUtils.isEmpty(creativeTag)) {
            Logger.warn(TAG, "querySimilarityByTag: creativeTag should not be empty");
            return new ArrayList<>(0);
        }
        QueryCondition queryCondition = QueryCondition
                .builder()
                .selectAllFrom()
                .table(TABLE_NAME)
                .where()
                .param("creativeTag")
                .equalTo()
                .arg(creativeTag);
        // The row mapper gives every matching row its own key, so values() holds all rows; they
        // are copied into a new list.
        return new ArrayList<>(getDatabase()
                .rowQuery(queryCondition.asSql(), queryCondition.getArgs(), new PpsTagsSimilarityRowMapper()).values());
    }

    /**
     * 根据schema，查询对应schema的所有意图数据
     *
     * @param schema 获取的schema
     * @return 获取的schema下的所有意图数据
     */
    public List<String> queryUpLabelsBySchema(String schema) {
        if (TextUtils.isEmpty(schema)) {
            Logger.warn(TAG, "queryUpLabelsBySchema: schema should not be empty");
            return new ArrayList<>(0);
        }
        QueryCondition queryCondition = QueryCondition
                .builder()
                .selectAllFrom()
                .table(TABLE_NAME)
                .where()
                .param("schema")
                .equalTo()
                .arg(schema);
        // Keeps only the upLabel of each row, so duplicates remain: label A stored under tag1 and
        // tag2 yields [A, A]; PpsTagsSimilarityDao removes them with distinct.
        return new ArrayList<>(getDatabase().rowQuery(queryCondition.asSql(), queryCondition.getArgs(),
            new PpsTagsSimilarityRowMapper()).values()).stream()
            .map(TagSimilarityBean::getUpLabel)
            .collect(Collectors.toList());
    }

    /**
     * 删除表中所有数据
     */
    public void deleteAll() {
        Logger.info(TAG, "Delete all in pps tags similarity table.");
        // No process check happens here; the check lives in callers such as
        // PpsTagsSimilarityDao.deleteAllIfMainProcess.
        getDatabase().deleteAllFrom(TABLE_NAME);
    }

    @Override
    public Object[] keysOfDependentComponentsOnInit() {
        // No other component has to be initialised before doInit.
        return new Object[0];
    }

    @Override
    protected void doInit() {
        Logger.debug(TAG, "init pps tags similarity cache.");
        // Creates the table through the upgrade chain, so reads and writes depend on this having
        // run.
        getModuleVersionManager().upgrade(TABLE_NAME, DB_VERSION, getUpGraders());
    }

    /**
     * 插入表
     *
     * @param values ContentValues
     * @return long  id
     */
    public long insert(ContentValues values) {
        // A null argument returns -1, the failure value insertOrUpdate passes on.
        if (values == null) {
            Logger.warn(TAG, "insert ContentValues should not be null");
            return -1;
        }
        return getDatabase().insert(TABLE_NAME, new AndroidColumnValues(values));
    }

    /**
     * Column indexes are resolved once in init and reused by mapRow for every row of the result.
     */
    private static class PpsTagsSimilarityRowMapper implements RowMapper<TagSimilarityBean> {
        private int creativeTagIndex;

        private int upLabelIndex;

        private int schemaIndex;

        @Override
        public void init(@NonNull RowValues rowValues) {
            creativeTagIndex = rowValues.getColumnIndex("creativeTag");
            upLabelIndex = rowValues.getColumnIndex("upLabel");
            schemaIndex = rowValues.getColumnIndex("schema");
        }

        @Override
        public void mapRow(@NonNull RowValues rowValues, @NonNull Map<String, TagSimilarityBean> foundResult)
                throws IntelligenceRuntimeException {
            TagSimilarityBean tagSimilarityBean = TagSimilarityBean.builder()
                    .creativeTag(rowValues.getString(creativeTagIndex))
                    .upLabel(rowValues.getString(upLabelIndex))
                    .schema(rowValues.getString(schemaIndex))
                    .build();
            // The key is the map's current size, so rows get "0", "1", "2" and none overwrites
            // another; keying by a column such as upLabel would drop rows that share it.
            foundResult.put(String.valueOf(foundResult.size()), tagSimilarityBean);
        }
    }

    /**
     * 根据创意标签和意图标签查询相似度数据
     *
     * @param creativeTag 内驱创意标签
     * @param upLabel     标签
     * @return 查询到的相似度数据
     */
    public Optional<TagSimilarityBean> query(String creativeTag, String upLabel) {
        // Both parts of the primary key are required; if either is missing, the method returns
        // empty with no query.
        if (TextUtils.isEmpty(creativeTag) || TextUtils.isEmpty(upLabel)) {
            Logger.warn(TAG, "The creativeTag or upLabel should not be empty.");
            return Optional.empty();
        }
        try {
            QueryCondition queryCondition = QueryCondition
                    .builder()
                    .selectAllFrom()
                    .table(TABLE_NAME)
                    .where()
                    .param("creativeTag")
                    .equalTo()
                    .arg(creativeTag)
                    .and()
                    .param("upLabel")
                    .equalTo()
                    .arg(upLabel);
            List<TagSimilarityBean> tagSimilarityBeans =
                    new ArrayList<>(getDatabase()
                            .rowQuery(
                                    queryCondition.asSql(),
                                    queryCondition.getArgs(),
                                    new PpsTagsSimilarityRowMapper())
                            .values());
            // Because the pair is the primary key, at most one row matches, and the first value is
            // taken.
            if (tagSimilarityBeans.isEmpty()) {
                return Optional.empty();
            } else {
                TagSimilarityBean tagSimilarityBean = tagSimilarityBeans.get(0);
                return Optional.ofNullable(tagSimilarityBean);
            }
        } catch (Exception e) {
            // Any failure during the query is logged and reported as empty, which makes
            // insertOrUpdate fall through to insert.
            Logger.error(TAG, "query Error!");
            return Optional.empty();
        }
    }

    /**
     * 更新表
     *
     * @param values ContentValues
     * @return long  count数
     */
    public long update(ContentValues values) {
        if (values == null) {
            Logger.warn(TAG, "update ContentValues should not be null");
            return -1;
        }
        // The key columns are read back from the values, so they must carry both creativeTag and
        // upLabel; if either is missing or empty, the method returns -1.
        String creativeTag = values.getAsString("creativeTag");
        String upLabel = values.getAsString("upLabel");
        if (TextUtils.isEmpty(creativeTag) || TextUtils.isEmpty(upLabel)) {
            return -1;
        }
        // Only the predicate is built here, without a select or a table; it becomes the update's
        // filter, matching the single row of this pair.
        QueryCondition queryCondition = QueryCondition
                .builder()
                .param("creativeTag")
                .equalTo()
                .arg(creativeTag)
                .and()
                .param("upLabel")
                .equalTo()
                .arg(upLabel);
        return getDatabase().update(TABLE_NAME, new AndroidColumnValues(values), queryCondition.asSql(),
                queryCondition.getArgs());
    }
}
