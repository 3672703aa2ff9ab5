/*
 * Keeps one version number per module in the moduleVersion table and brings each module's tables
 * up to the version its code expects. doInit creates that table, so it must run before upgrade.
 * upgrade reads the stored version. It then either runs the Downgrader and restarts from 0, or
 * rechecks the upgraders already applied. Next it runs each missing upgrader in order, with each
 * upgrade and the save of its version number in one transaction.
 */
package com.huawei.intelligence.hibrain.devicedb;

import com.huawei.intelligence.component.AbstractInitializableComponent;
import com.huawei.intelligence.component.Container;
import com.huawei.intelligence.utils.exception.Assert;
import com.huawei.intelligence.utils.exception.IntelligenceRuntimeException;
import com.huawei.intelligence.utils.log.Logger;

import java.util.Iterator;
import java.util.Map;
import java.util.Optional;

import lombok.NonNull;

/**
 * 模块版本号管理类，支持模块对数据库表的升级
 */
public class ModuleVersionManager extends AbstractInitializableComponent {
    private static final String TAG = "ModuleVersionManager";
    private static final int INITIAL_VERSION = 0;
    private static final String MODULE_INFO_TABLE_NAME = "moduleVersion";
    private static final String MODULE_NAME = "moduleName";
    private static final String VERSION = "version";

    private Database database;

    public ModuleVersionManager(final Database database) {
        this.database = database;
    }

    /**
     * upgrade calls this inside the transaction it opens for each version, so the step and the
     * save of its version number happen together.
     */
    private void runUpgradeAndSaveVersion(final Upgrader upgrader, final String moduleName, final int versionToBeSave) {
        upgrader.execute();
        saveModuleVersion(moduleName, versionToBeSave);
    }

    /**
     * Walks upgraders 1..dbVersion and returns the version just before the first one whose check
     * fails, or dbVersion if every check passes. Example: with stored version 3 and a failing
     * check on upgrader 2, it returns 1, so versions 2 and 3 run again. A missing key in that
     * range throws.
     */
    private int checkAndGetValidVersion(String moduleName, int dbVersion, Map<Integer, Upgrader> upgraders) {
        for (int i = 1; i <= dbVersion; i++) {
            Upgrader lastUpgrader = upgraders.get(i);
            if (lastUpgrader == null) {
                throw new IntelligenceRuntimeException("can't find %d-th upgrader", i);
            }

            if (!lastUpgrader.check()) {
                dbVersion = i - 1;
                Logger.debug(TAG, "check failed in module %s, version degrade to %d", moduleName, dbVersion);
                break;
            }
        }

        return dbVersion;
    }

    private static Schema createModuleInfoTableSchema() {
        return Schema.create(MODULE_INFO_TABLE_NAME)
                .addColumn(MODULE_NAME).text()
                .addColumn(VERSION).integer()
                .primaryKey(MODULE_NAME);
    }

    /**
     * Binds the module name to the placeholder; the mapper keys rows by name, so at most one value
     * comes back, and an absent row yields 0.
     */
    private int queryVersionOf(@NonNull String moduleName) {
        QueryCondition cond = QueryCondition.builder()
                .selectAllFrom().table(MODULE_INFO_TABLE_NAME).where()
                .param(MODULE_NAME).equalTo().arg(moduleName);
        return Optional.of(database.rowQuery(cond.asSql(), cond.getArgs(), new ModuleVersionRowMapper())
                .values().iterator())
                .filter(Iterator::hasNext).map(Iterator::next).orElse(INITIAL_VERSION);
    }

    /**
     * The condition is a bare "moduleName = ?" with no WHERE keyword, which is the form
     * insertOrUpdate takes.
     */
    private void saveModuleVersion(@NonNull  String moduleName, int version) {
        ColumnValues values = database.newColumnValues();
        values.putString(MODULE_NAME, moduleName);
        values.putInteger(VERSION, version);

        QueryCondition cond = QueryCondition.builder().param(MODULE_NAME).equalTo().arg(moduleName);
        database.insertOrUpdate(MODULE_INFO_TABLE_NAME, values, cond.asSql(), cond.getArgs());
    }

    @Override
    protected void doInit() throws IntelligenceRuntimeException {
        database.createTableIfAbsent(createModuleInfoTableSchema());
    }

    @Override
    public Object[] keysOfDependentComponentsOnInit() {
        return new Object[0];
    }

    public void upgrade(@NonNull String moduleName,
                        int currentModuleVersion,
                        @NonNull Map<Integer, Upgrader> upgraders) throws IntelligenceRuntimeException {
        upgrade(moduleName, currentModuleVersion, upgraders, null);
    }

    /**
     * Every key from 1 to currentModuleVersion must be present in upgraders, or
     * IntelligenceRuntimeException is thrown.
     */
    public void upgrade(@NonNull String moduleName,
                        int currentModuleVersion,
                        @NonNull Map<Integer, Upgrader> upgraders,
                        Downgrader downgrader) throws IntelligenceRuntimeException {
        int dbVersion = queryVersionOf(moduleName);
        Assert.assertTrue(dbVersion >= 0, "db version should be non negative");

        // Example: stored version 4 and code version 2: the downgrader runs, then upgraders 1 and
        // 2 are applied from 0.
        if (dbVersion > currentModuleVersion) { // 数据库版本比模块版本高，需要降版
            if (downgrader == null) {
                throw new IntelligenceRuntimeException("module %s can't degrade from %d to %d",
                        moduleName, dbVersion, currentModuleVersion);
            }
            downgrader.onDowngrade(database);
            dbVersion = INITIAL_VERSION;
        } else { // 升版
            dbVersion = checkAndGetValidVersion(moduleName, dbVersion, upgraders);
        }

        // Example: stored version 1 and code version 3 runs upgraders 2 then 3; equal versions
        // whose checks all pass run nothing.
        for (int i = dbVersion + 1; i <= currentModuleVersion; i++) {
            Upgrader upgrader = upgraders.get(i);
            if (upgrader == null) {
                throw new IntelligenceRuntimeException("can't find %d-th upgrader", i);
            }

            int versionToBeSave = i;
            // The Database registered in the Container is looked up again for each version and
            // opens that version's transaction.
            Database db = Container.getInstance().getComponentByClass(Database.class);
            db.runWithinTransaction(() -> this.runUpgradeAndSaveVersion(upgrader, moduleName, versionToBeSave));
        }
    }

    /**
     * Maps each row to module name and version, resolving the column indexes once in init.
     */
    static class ModuleVersionRowMapper implements RowMapper<Integer> {
        private int nameColumn;
        private int versionColumn;

        @Override
        public void init(@NonNull RowValues row) {
            nameColumn = row.getColumnIndex(MODULE_NAME);
            versionColumn = row.getColumnIndex(VERSION);
        }

        @Override
        public void mapRow(@NonNull RowValues row, @NonNull Map<String, Integer> cache) {
            cache.put(row.getString(nameColumn), row.getInt(versionColumn));
        }
    }
}
