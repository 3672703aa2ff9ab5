/*
 * Stores maintenance records in tbl_maintain_info, one row per (key, type) pair, through the
 * shared Database component, which is looked up again on every call. doInit creates the table
 * through the module version manager and has to run first. insertOrUpdate first reads the row with
 * query, then routes to the private update or insert helper. delete, deleteAll, query and queryAll
 * work on the table directly. Each of these catches failures, logs them and returns -1, an empty
 * result or nothing, and the public write methods lock this instance while queries do not.
 */
package com.huawei.atom.database;

import android.content.ContentValues;
import android.text.TextUtils;

import com.huawei.atom.bean.MaintainInfoBean;
import com.huawei.intelligence.component.AbstractInitializableComponent;
import com.huawei.intelligence.hibrain.decisionflow.kernel.DecisionflowException;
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
import com.huawei.common.util.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import lombok.NonNull;

/**
 * 维护信息存储数据库操作类。
 * 存储表：tbl_maintain_info(key,type,timestamp,message)
 */
public class MaintainInfoCache extends AbstractInitializableComponent {
    private static final String TAG = "MaintainInfoCache";

    private static final int MODULE_VERSION_1 = 1;

    /**
     * Version handed to the module version manager in doInit; the chain built there has only a
     * version-1 step, so raising this value needs a matching step in that chain.
     */
    private static final int CURRENT_VERSION = MODULE_VERSION_1;

    private static final String MAINTAIN_INFO_TABLE = "tbl_maintain_info";

    /**
     * The composite primary key lets one key hold several rows as long as their types differ, e.g.
     * (k, a) and (k, b) can coexist while a second (k, a) collides with the first.
     */
    private static Schema createTableSchema() {
        return Schema.create(MAINTAIN_INFO_TABLE)
                .addColumn("key").text()
                .addColumn("type").text()
                .addColumn("timestamp").integer()
                .addColumn("message").text()
                .primaryKey("key", "type");
    }

    private Database getDatabase() {
        return ComponentAware.getComponent(Database.class);
    }

    private ModuleVersionManager getModuleVersionManager() {
        return ComponentAware.getComponent(ModuleVersionManager.class);
    }

    /**
     * Returns the database result for the new row, or -1 when the values are null or the insert
     * throws; the exception is logged and not rethrown.
     */
    private long insert(ContentValues contentValues) {
        if (contentValues == null) {
            Logger.warn(TAG, "insert ContentValues should not be null");
            return -1;
        }
        try {
            return getDatabase().insert(MAINTAIN_INFO_TABLE, new AndroidColumnValues(contentValues));
        } catch (Exception e) {
            Logger.error(TAG, "insert Error!");
            return -1;
        }
    }

    private long update(ContentValues contentValues) {
        if (contentValues == null) {
            Logger.warn(TAG, "update ContentValues should not be null");
            return -1;
        }
        // Both primary-key parts are read from the values because they build the WHERE clause; a
        // missing or empty one returns -1 before the database is touched.
        String key = contentValues.getAsString("key");
        String type = contentValues.getAsString("type");
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(type)) {
            Logger.warn(TAG, "key or type is empty when update ContentValues");
            return -1;
        }
        try {
            // Key and type together are the primary key, so at most one row matches; the whole set
            // of values, with key and type unchanged, is written over it.
            QueryCondition cor = QueryCondition.builder()
                    .param("key").equalTo().arg(key).and()
                    .param("type").equalTo().arg(type);
            return getDatabase().update(MAINTAIN_INFO_TABLE, new AndroidColumnValues(contentValues),
                    cor.asSql(), cor.getArgs());
        } catch (Exception e) {
            Logger.error(TAG, "update Error!");
            return -1;
        }
    }

    /**
     * 根据key和type删除维护相关的信息
     *
     * @param key 维护的key
     * @param type 维护的type
     */
    public synchronized void delete(String key, String type) {
        // Both key and type are required, so a delete only ever targets a single primary-key row;
        // an empty one just logs and returns.
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(type)) {
            Logger.warn(TAG, "The key should not be empty.");
            return;
        }
        try {
            QueryCondition cor = QueryCondition.builder()
                    .param("key").equalTo().arg(key).and()
                    .param("type").equalTo().arg(type);
            getDatabase().delete(MAINTAIN_INFO_TABLE, cor.asSql(), cor.getArgs());
        } catch (Exception e) {
            Logger.error(TAG, "delete Error!");
        }
    }

    /**
     * 删除所有信息
     */
    public synchronized void deleteAll(){
        try {
            // Failures are only logged, so callers get no signal about whether rows were removed.
            getDatabase().deleteAllFrom(MAINTAIN_INFO_TABLE);
        } catch (Exception e) {
            Logger.error(TAG, "delete Error!");
        }
    }

    @Override
    protected void doInit() {
        // The chain's single step to version 1 creates the table if it does not exist yet; the
        // table name is the name under which the version manager tracks it.
        Map<Integer, Upgrader> upgraders = Upgrader.UpgradeChainBuilder.create()
                .to(MODULE_VERSION_1)
                .with(getDatabase())
                .then(Upgraders.createTableIfAbsent(createTableSchema()))
                .buildUpgraders();
        getModuleVersionManager().upgrade(MAINTAIN_INFO_TABLE, CURRENT_VERSION, upgraders);
    }

    /**
     * 将维护信息写入数据库;根据key和type先进行查询，查询到则更新，否则则插入新的记录。
     *
     * @param maintainInfoBean 维护信息的实体
     * @return 更新或插入的结果(失败则返回-1).
     */
    public synchronized long insertOrUpdate(MaintainInfoBean maintainInfoBean) {
        // A null bean or an empty key or type returns -1 at once; otherwise the result is the
        // update result when a row already exists, else the insert result, and either is -1 on a
        // failed write.
        if (maintainInfoBean == null || TextUtils.isEmpty(maintainInfoBean.getKey()) || TextUtils.isEmpty(maintainInfoBean.getType())) {
            Logger.warn(TAG, "insertOrUpdate: bean or key or type is empty");
            return -1;
        }
        ContentValues contentValues = maintainInfoBean.toContentValues();
        // The existence check and the write run under this instance's lock, so no other
        // synchronized call on the same cache can run between them.
        Optional<MaintainInfoBean> entry = query(maintainInfoBean.getKey(), maintainInfoBean.getType());
        if (entry.isPresent()) {
            return update(contentValues);
        }
        return insert(contentValues);
    }

    @Override
    public Object[] keysOfDependentComponentsOnInit() {
        // Declares no components that must be initialized before this one.
        return new Object[]{
        };
    }

    /**
     * 根据主键查询维护信息
     *
     * @param key KEY
     * @param type TYPE
     * @return 查询的维护信息
     */
    public Optional<MaintainInfoBean> query(String key, String type) {
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(type)) {
            Logger.warn(TAG, "key or type should not be empty.");
            return Optional.empty();
        }
        try {
            QueryCondition sql = QueryCondition.builder()
                    .selectAllFrom()
                    .table(MAINTAIN_INFO_TABLE)
                    .where()
                    .param("key").equalTo().arg(key).and()
                    .param("type").equalTo().arg(type);
            Map<String, MaintainInfoBean> result = getDatabase().rowQuery(sql.asSql(), sql.getArgs(), new MaintainInfoRowMapper());
            List<MaintainInfoBean> maintainInfoBeans = new ArrayList<>(result.values());
            // With the primary-key filter at most one row comes back; an empty result makes get(0)
            // throw, and the catch below turns that into Optional.empty().
            return Optional.ofNullable(maintainInfoBeans.get(0));
        } catch (Exception e) {
            Logger.error(TAG, "query Error!");
            return Optional.empty();
        }
    }

    /**
     * 查询所有维护信息
     *
     * @return 查询到的信息列表
     */
    public List<MaintainInfoBean> queryAll() {
        List<MaintainInfoBean> maintainInfoList;
        try {
            QueryCondition sql = QueryCondition.builder()
                    .selectAllFrom()
                    .table(MAINTAIN_INFO_TABLE);
            Map<String, MaintainInfoBean> result = getDatabase().rowQuery(sql.asSql(), sql.getArgs(), new MaintainInfoRowMapper());
            maintainInfoList = new ArrayList<>(result.values());
        } catch (Exception e) {
            Logger.error(TAG, "query all Error!");
            // Any query failure yields an empty list, so an empty table and an error look the same
            // to callers.
            maintainInfoList = new ArrayList<>(0);
        }
        return maintainInfoList;
    }

    /**
     * 将维护信息表的行映射为实体类
     */
    private static class MaintainInfoRowMapper implements RowMapper<MaintainInfoBean> {
        /**
         * Column positions are resolved once in init and reused for every row handed to mapRow.
         */
        private int keyColumn;
        private int timestampColumn;
        private int typeColumn;
        private int messageColumn;

        @Override
        public void init(@NonNull RowValues rowValues) {
            keyColumn = rowValues.getColumnIndex("key");
            timestampColumn = rowValues.getColumnIndex("timestamp");
            typeColumn = rowValues.getColumnIndex("type");
            messageColumn = rowValues.getColumnIndex("message");
        }

        @Override
        public void mapRow(@NonNull RowValues rowValues,
                @NonNull Map<String, MaintainInfoBean> foundResult) throws
                DecisionflowException {
            MaintainInfoBean maintainInfoBean = MaintainInfoBean.builder()
                    .key(rowValues.getString(keyColumn))
                    .timestamp(rowValues.getLong(timestampColumn))
                    .type(rowValues.getString(typeColumn))
                    .message(rowValues.getString(messageColumn))
                    .build();
            // Each bean is keyed by the map's current size, giving "0" for the first row, "1" for
            // the second and so on, so rows never overwrite one another.
            foundResult.put(String.valueOf(foundResult.size()), maintainInfoBean);
        }
    }
}
