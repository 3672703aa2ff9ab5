/*
 * Stores label name and value pairs in a table of the database returned by EncryptDatabaseUtil,
 * not the shared Database component. doInit brings the table to version 1 through the module
 * version manager. saveLabel inserts one bean per call, queryAll reads every row back as
 * UpLabelBean objects, and deleteAll empties the table. Failures are logged and swallowed, so
 * callers see no exception.
 */
package com.huawei.recengine.database;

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
import com.huawei.intelligence.utils.ComponentAware;
import com.huawei.intelligence.utils.exception.IntelligenceRuntimeException;
import com.huawei.recengine.data.UpLabelBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import lombok.NonNull;

public class UpLabelCache extends AbstractInitializableComponent {
    private static final String tag = "UpLabelCache";

    private static final int version = 1;

    private static final int schemaVersion = 1;

    private static final String tableName = "tbl_rec_engine_up_label_data";

    /**
     * Reads, writes and the upgrade chain all go through this accessor, so each of them uses the
     * database this utility returns.
     */
    private Database getDatabase() {
        return EncryptDatabaseUtil.getDatabase();
    }

    /**
     * 创建存储标签数据的表模式
     *
     * @return 数据表字段
     */
    private Schema createDataCacheTableSchema() {
        return Schema.create(tableName).addColumn("labelName").text()
                .addColumn("labelValue").text().primaryKey("labelName");
    }

    private ModuleVersionManager getModuleVersionManager() {
        return ComponentAware.getComponent(ModuleVersionManager.class);
    }

    /**
     * For schema version 1 the chain runs a drop of the table before the create, so any rows held
     * in the table are discarded when this step applies.
     */
    private Map<Integer, Upgrader> getUpGraders() {
        return Upgrader.UpgradeChainBuilder.create()
                .to(schemaVersion).with(getDatabase())
                .then(Upgraders.dropTableIfPresent(tableName))
                .then(Upgraders.createTableIfAbsent(createDataCacheTableSchema())).buildUpgraders();
    }

    /**
     * 存储标签数据
     *
     * @param bean label data
     */
    void saveLabel(UpLabelBean bean) {
        if (bean == null) {
            Logger.warn(tag, "Invalid insert request: UpLabelBean is null!");
            return;
        }
        // There is no update path here, unlike the mapping caches; any exception from the insert
        // is logged with only its class name, and the call returns normally.
        try {
            getDatabase().insert(tableName, new AndroidColumnValues(bean.toContentValues()));
        } catch (Exception e) {
            Logger.error(tag, "Insert mapping failed because %s", e.getClass().getName());
        }
    }

    void deleteAll() {
        Logger.info(tag, "delete all ");
        try {
            getDatabase().deleteAllFrom(tableName);
        } catch (Exception e) {
            Logger.error(tag, "deleteAll error!");
        }
    }

    @Override
    protected void doInit() {
        // 按照版本创建或升级表
        Logger.debug(tag, "init recEngine up label table.");
        getModuleVersionManager().upgrade(tableName, version, getUpGraders());
    }

    @Override
    public Object[] keysOfDependentComponentsOnInit() {
        return new Object[0];
    }

    /**
     * 查询所有的标签数据
     *
     * @return 标签数据列表
     */
    public List<UpLabelBean> queryAll() {
        try {
            QueryCondition queryCondition = QueryCondition.builder().selectAllFrom().table(tableName);
            List<UpLabelBean> queryResult = new ArrayList<>(getDatabase().rowQuery(queryCondition.asSql(),
                    queryCondition.getArgs(), new UpLabelRowMapper()).values());
            // An empty result is logged as a warning and answered with a new empty list; a query
            // exception also yields an empty list, so callers cannot tell the two cases apart.
            if (queryResult.isEmpty()) {
                Logger.warn(tag, "query tbl_rec_engine_up_label_data failed: has not found matched info!");
                return new ArrayList<>();
            }
            return queryResult;

        } catch (Exception e) {
            Logger.error(tag, "query error for tbl_rec_engine_up_label_data");
            return new ArrayList<>();
        }
    }

    /**
     * Reads labelName and labelValue by column indexes resolved once in init and reused for every
     * row.
     */
    private static class UpLabelRowMapper implements RowMapper<UpLabelBean> {
        private int labelNameIndex;

        private int labelValueIndex;

        @Override
        public void init(@NonNull RowValues rowValues) {
            labelNameIndex = rowValues.getColumnIndex("labelName");
            labelValueIndex = rowValues.getColumnIndex("labelValue");
        }

        @Override
        public void mapRow(@NonNull RowValues rowValues, @NonNull Map<String,
                UpLabelBean> foundResult) throws IntelligenceRuntimeException {

            UpLabelBean bean = UpLabelBean.builder()
                    .labelName(rowValues.getString(labelNameIndex))
                    .labelValue(rowValues.getString(labelValueIndex))
                    .build();
            // Keys are the running map size, "0", "1" and so on, so each row is kept as its own
            // entry.
            foundResult.put(String.valueOf(foundResult.size()), bean);
        }
    }
}
