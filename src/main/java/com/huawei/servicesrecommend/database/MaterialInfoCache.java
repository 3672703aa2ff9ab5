/*
 * Caches material info rows in the table material_info, keyed by intent, package name, label name
 * and learning key, and reads, inserts and deletes them. doInit must run first: it upgrades the
 * table through three versions, where version 1 creates it, version 2 drops and recreates it
 * through the encrypted database, and version 3 adds five text columns. Reads, inserts and deletes
 * all go to the encrypted database, and MaterialRowMapper maps each result row to a
 * MaterialInfoBean. An empty learning key widens a lookup or delete to every learning key.
 */
package com.huawei.servicesrecommend.database;

import android.text.TextUtils;

import com.huawei.atom.decisionflow.encryptdb.EncryptDatabaseUtil;
import com.huawei.common.util.Logger;
import com.huawei.intelligence.component.AbstractInitializableComponent;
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
import com.huawei.servicesrecommend.data.MaterialInfoBean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import lombok.NonNull;

/**
 * 素材信息缓存管理类
 *
 */
public class MaterialInfoCache extends AbstractInitializableComponent {
    private static final String TAG = "MaterialInfoCache";

    private static final String TABLE_NAME = "material_info";

    private static final int VERSION_1 = 1;

    private static final int VERSION_2 = 2;

    private static final int VERSION_3 = 3;

    /**
     * Raising this value requires a matching .to(...) step in buildUpgraders5.
     */
    private static final int CURRENT_VERSION = VERSION_3;

    /**
     * 素材信息缓存表列名称
     *
     */
    public enum Column {
        APP_INTENT("appIntent"),
        PACKAGE_NAME("packageName"),
        LABEL_NAME("labelName"),
        LEARNING_KEY("learningKey"), // 学习标识
        CONTENT("content"),
        MODULE_NAME("moduleName"),
        ABILITY_NAME("abilityName"),
        FORM_NAME("formName"),
        BUNDLE_NAME("bundleName"),
        APP_TYPE("appType");

        private final String name;

        Column(String name) {
            this.name = name;
        }

        public String strValue() {
            return this.name;
        }
    }

    /**
     * 创建表数据
     *
     * @return schema schema对象
     */
    private Schema buildSchema() {
        return Schema.create(TABLE_NAME)
                .addColumn(Column.APP_INTENT.strValue()).text()
                .addColumn(Column.PACKAGE_NAME.strValue()).text()
                .addColumn(Column.LABEL_NAME.strValue()).text()
                .addColumn(Column.LEARNING_KEY.strValue()).text()
                .addColumn(Column.CONTENT.strValue()).text()
                .primaryKey(Column.APP_INTENT.strValue(), Column.PACKAGE_NAME.strValue(),
                        Column.LABEL_NAME.strValue(), Column.LEARNING_KEY.strValue());
    }

    /**
     * 获取加密数据库
     *
     * @return database数据库对象
     */
    private Database getEncryptedDatabase() {
        return EncryptDatabaseUtil.getDatabase();
    }

    /**
     * 在加密数据库表中查询素材信息缓存
     *
     * @param queryCondition 查询条件
     * @return 素材信息
     */
    private MaterialInfoBean queryMaterialInfo(QueryCondition queryCondition) {
        // The result of rowQuery is not checked for null here. An exception in this method,
        // including a NullPointerException, reaches the catch in findMaterialInfo.
        Map<String, MaterialInfoBean> rowValues =
                getEncryptedDatabase().rowQuery(queryCondition.asSql(), queryCondition.getArgs(), new MaterialRowMapper());
        Collection<MaterialInfoBean> values = rowValues.values();
        if (values.isEmpty()) {
            Logger.warn(TAG, "Query material info failed: has not found matched info!");
            return null;
        }
        // When several rows match, which can happen when no learning key was given, the first
        // value in the map's iteration order is returned and the others are ignored.
        List<MaterialInfoBean> materialInfos = new ArrayList<>(values);
        return materialInfos.get(0);
    }

    /**
     * 构建查询条件
     *
     * @param appIntent 意图名称
     * @param packageName 包名
     * @param labelName 标签名称
     * @param learningKey 学习标识
     * @return 查询条件
     */
    private QueryCondition buildQueryCondition(
            String appIntent, String packageName,
            String labelName, String learningKey) {
        Logger.debug(TAG, "Querying: appIntent: %s, packageName: %s, labelName: %s, learningKey: %s",
                appIntent, packageName, labelName, learningKey);
        QueryCondition preConditionsBuilder = QueryCondition.builder()
                .selectAllFrom().table(TABLE_NAME)
                .where()
                .param(Column.APP_INTENT.strValue()).equalTo().arg(appIntent)
                .and().param(Column.PACKAGE_NAME.strValue()).equalTo().arg(packageName).and()
                .param(Column.LABEL_NAME.strValue()).equalTo().arg(labelName);
        // With an empty or null learning key, no filter is added. For example, ("i", "p", "l",
        // null) matches rows with any learning key for that intent, package and label.
        if (!TextUtils.isEmpty(learningKey)) {
            preConditionsBuilder.and().param(Column.LEARNING_KEY.strValue()).equalTo().arg(learningKey);
        }
        return preConditionsBuilder;
    }

    /**
     * 构建表升级器
     *
     * @return 用于表升级操作的升级器map
     */
    private Map<Integer, Upgrader> buildUpgraders5() {
        return Upgrader.UpgradeChainBuilder.create()
                .to(VERSION_1).with(getDatabase())
                .then(Upgraders.createTableIfAbsent(buildSchema()))
                .to(VERSION_2).then(Upgraders.dropTableIfPresent(TABLE_NAME))
                .with(getEncryptedDatabase()).then(Upgraders.createTableIfAbsent(buildSchema()))
                .to(VERSION_3).with(getEncryptedDatabase())
                .then(Upgraders.addTextColumn(TABLE_NAME, Column.MODULE_NAME.strValue()))
                .then(Upgraders.addTextColumn(TABLE_NAME, Column.ABILITY_NAME.strValue()))
                .then(Upgraders.addTextColumn(TABLE_NAME, Column.FORM_NAME.strValue()))
                .then(Upgraders.addTextColumn(TABLE_NAME, Column.BUNDLE_NAME.strValue()))
                .then(Upgraders.addTextColumn(TABLE_NAME, Column.APP_TYPE.strValue()))
                .buildUpgraders();
    }

    /**
     * Returns true only when no argument is null or empty. With no arguments at all, it also
     * returns true.
     */
    private boolean allNotEmpty(String... strings) {
        return Arrays.stream(strings).noneMatch(TextUtils::isEmpty);
    }

    /**
     * This is the container's Database component, which only the version 1 upgrade step uses. All
     * data access goes through getEncryptedDatabase.
     */
    private Database getDatabase() {
        return ComponentAware.getComponent(Database.class);
    }

    private ModuleVersionManager getModuleVersionManager() {
        return ComponentAware.getComponent(ModuleVersionManager.class);
    }

    /**
     * 删除素材信息
     *
     * @param appIntent 意图名称
     * @param packageName 包名
     * @param labelName 标签名称
     * @param learningKey 学习标识
     */
    void deleteMaterialInfo(String appIntent, String packageName, String labelName, String learningKey) {
        Logger.info(TAG, "Delete data in material info cache.");
        // This condition has no select or table part, so asSql yields only the WHERE clause that
        // Database.delete expects. The arguments are not checked for emptiness.
        QueryCondition deleteCondition = QueryCondition.builder()
                .param(Column.APP_INTENT.strValue()).equalTo()
                .arg(appIntent).and()
                .param(Column.PACKAGE_NAME.strValue()).equalTo().arg(packageName).and()
                .param(Column.LABEL_NAME.strValue()).equalTo().arg(labelName);
        // If the learning key is empty, every row matching intent, package and label is deleted,
        // whatever its learning key.
        if (!TextUtils.isEmpty(learningKey)) {
            deleteCondition.and().param(Column.LEARNING_KEY.strValue()).equalTo().arg(learningKey);
        }
        try {
            getEncryptedDatabase().delete(TABLE_NAME, deleteCondition.asSql(), deleteCondition.getArgs());
        } catch (IntelligenceRuntimeException e) {
            Logger.error(TAG, "delete data IntelligenceRuntimeException!");
        }
    }

    /**
     * 执行插入素材信息操作
     *
     * @param materialInfo 素材信息
     */
    public void insertMaterialInfo(MaterialInfoBean materialInfo) {
        // A null bean is logged and ignored. Any exception from the insert is caught and logged by
        // class name only, so the caller gets no indication of failure.
        if (materialInfo == null) {
            Logger.warn(TAG, "Invalid insert request: material info is null!");
            return;
        }
        try {
            getEncryptedDatabase().insert(TABLE_NAME, materialInfo.toColumnValue()); // 加密数据库插入数据
        } catch (Exception exception) {
            Logger.error(TAG, "Insert mapping failed because %s", exception.getClass().getName());
        }
    }

    /**
     * 在加密IntelligenceDatabase表中查询素材信息缓存
     *
     * @param appIntent 意图名称
     * @param packageName 包名
     * @param labelName 标签名称
     * @param learningKey 学习标识
     * @return 素材信息
     */
    public Optional<MaterialInfoBean> findMaterialInfo(
            String appIntent, String packageName, String labelName, String learningKey) {
        Logger.info(TAG, "Start to query material info cache.");
        // The learning key is not required here, but intent, package name and label name must all
        // be non-empty. Otherwise the result is empty and no query runs.
        if (!allNotEmpty(appIntent, packageName, labelName)) {
            Logger.warn(TAG, "Query material cache failed: invalid input!");
            return Optional.empty();
        }
        try {
            // If queryMaterialInfo returns null because no row matched, this becomes
            // Optional.empty, which is the same result as a failed query.
            return Optional.ofNullable(queryMaterialInfo(buildQueryCondition(appIntent, packageName, labelName,
                    learningKey)));
        } catch (Exception exception) {
            Logger.error(TAG, "Query material info failed because of %s", exception.getClass().getName());
            return Optional.empty();
        }
    }

    void deleteAll() {
        Logger.info(TAG, "Delete all info in material info cache.");
        // Unlike deleteMaterialInfo, this does not catch exceptions, so a database failure reaches
        // the caller.
        getEncryptedDatabase().deleteAllFrom(TABLE_NAME);
    }

    @Override
    protected void doInit() {
        Logger.debug(TAG, "Initialized.");
        // Not wrapped in a try block, so an upgrade failure propagates out of doInit.
        getModuleVersionManager().upgrade(TABLE_NAME, CURRENT_VERSION, buildUpgraders5());
    }

    @Override
    public Object[] keysOfDependentComponentsOnInit() {
        return new Object[0];
    }

    /**
     * Index fields are filled once in init and read in mapRow. All ten columns must exist in the
     * result, so the rows must come from a table that has reached version 3.
     */
    private static class MaterialRowMapper implements RowMapper<MaterialInfoBean> {
        private int appIntentIndex;

        private int packageNameIndex;

        private int labelNameIndex;

        private int learningKeyIndex;

        private int contentIndex;

        private int moduleNameIndex;

        private int abilityNameIndex;

        private int formNameIndex;

        private int bundleNameIndex;

        private int appTypeIndex;

        @Override
        public void init(@NonNull RowValues rowValues) {
            this.appIntentIndex = rowValues.getColumnIndex(Column.APP_INTENT.strValue());
            this.packageNameIndex = rowValues.getColumnIndex(Column.PACKAGE_NAME.strValue());
            this.labelNameIndex = rowValues.getColumnIndex(Column.LABEL_NAME.strValue());
            this.learningKeyIndex = rowValues.getColumnIndex(Column.LEARNING_KEY.strValue());
            this.contentIndex = rowValues.getColumnIndex(Column.CONTENT.strValue());
            this.moduleNameIndex = rowValues.getColumnIndex(Column.MODULE_NAME.strValue());
            this.abilityNameIndex = rowValues.getColumnIndex(Column.ABILITY_NAME.strValue());
            this.formNameIndex = rowValues.getColumnIndex(Column.FORM_NAME.strValue());
            this.bundleNameIndex = rowValues.getColumnIndex(Column.BUNDLE_NAME.strValue());
            this.appTypeIndex = rowValues.getColumnIndex(Column.APP_TYPE.strValue());
        }

        @Override
        public void mapRow(@NonNull RowValues rowValues, @NonNull Map<String, MaterialInfoBean> foundResult) throws IntelligenceRuntimeException {
            MaterialInfoBean materialInfo = MaterialInfoBean.builder()
                    .appIntent(rowValues.getString(appIntentIndex))
                    .appIntent(rowValues.getString(appIntentIndex))
                    .packageName(rowValues.getString(packageNameIndex))
                    .labelName(rowValues.getString(labelNameIndex))
                    .learningKey(rowValues.getString(learningKeyIndex))
                    .content(rowValues.getString(contentIndex))
                    .moduleName(rowValues.getString(moduleNameIndex))
                    .abilityName(rowValues.getString(abilityNameIndex))
                    .formName(rowValues.getString(formNameIndex))
                    .bundleName(rowValues.getString(bundleNameIndex))
                    .appType(rowValues.getString(appTypeIndex))
                    .build();
            // The sequential size-based keys ("0", "1", ...) keep every matched row, which
            // queryMaterialInfo then reduces to the first one.
            foundResult.put(String.valueOf(foundResult.size()), materialInfo);
        }
    }
}
