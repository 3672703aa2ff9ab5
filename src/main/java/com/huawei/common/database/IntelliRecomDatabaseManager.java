/*
 * Implements IDatabaseManager over the shared AndroidDatabase component. Every operation first
 * calls getDatabase, which runs initIfRequired. This guarantees that doInit's schema upgrades for
 * the estimator and model repositories come before the first read or write. The class declares no
 * init dependencies and keeps no fields of its own.
 */
package com.huawei.common.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.huawei.estimator.kernel.table.EstimatorTable;
import com.huawei.estimator.kernel.table.StandardModelTable;
import com.huawei.intelligence.component.AbstractInitializableComponent;
import com.huawei.intelligence.hibrain.devicedb.AndroidColumnValues;
import com.huawei.intelligence.hibrain.devicedb.AndroidDatabase;
import com.huawei.intelligence.hibrain.devicedb.ModuleVersionManager;
import com.huawei.intelligence.hibrain.devicedb.QueryCondition;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;

/**
 * The estimator's tables in the app's device database. Their schemas are EstimatorTable's and
 * StandardModelTable's, brought to the current version on first use.
 */
public class IntelliRecomDatabaseManager extends AbstractInitializableComponent implements IDatabaseManager {
    /**
     * Initialisation is requested on every access rather than in a constructor, so callers need no
     * setup call.
     */
    private AndroidDatabase getDatabase() {
        initIfRequired();
        return getComponent(AndroidDatabase.class);
    }

    @Override
    protected void doInit() {
        // The two modules are upgraded separately, each to its own CURRENT_VERSION, with upgraders
        // built for this database.
        AndroidDatabase database = getComponent(AndroidDatabase.class);
        ModuleVersionManager versionManager = getComponent(ModuleVersionManager.class);
        versionManager.upgrade(EstimatorTable.MODULE_ESTIMATOR_REPOSITORY, EstimatorTable.CURRENT_VERSION,
            EstimatorTable.getUpgraders(database));
        versionManager.upgrade(StandardModelTable.MODULE_NAME_MODEL_REPOSITORY, StandardModelTable.CURRENT_VERSION,
            StandardModelTable.getUpgraders(database));
    }

    @Override
    public Object[] keysOfDependentComponentsOnInit() {
        return new Object[0];
    }

    @Override
    public int delete(String table, String whereClause, String[] whereArgs) {
        // Narrows the database's long row count to int.
        return (int) getDatabase().delete(table, whereClause, whereArgs);
    }

    @Override
    public void insertOrUpdate(String table, ContentValues values, String whereClause, String[] whereArgs) {
        getDatabase().insertOrUpdate(table, new AndroidColumnValues(values), whereClause, whereArgs);
    }

    /**
     * Reads whole rows of the table; the callers give no columns, grouping, order or limit.
     */
    @Override
    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs, String groupBy,
        String having, String orderBy, String limit) {
        // The columns, groupBy, having, orderBy and limit arguments are ignored; every query
        // selects all columns. A non-null selection is appended, after a space, to the SQL the
        // builder produces with where(). Its ? placeholders bind to selectionArgs in order, for
        // example selection "id = ?" with args {"x"}.
        String sql = selection == null ? QueryCondition.builder().selectAllFrom().table(table).asSql()
            : QueryCondition.builder().selectAllFrom().table(table).where().asSql() + " " + selection;
        return getDatabase().tryQuery(sql, selectionArgs);
    }

    @Override
    public <T> T transactionBatch(Supplier<T> batch) {
        // The transaction body is a Runnable that cannot return a value, so the batch's result is
        // carried out through the AtomicReference. It is read after runWithinTransaction returns.
        AtomicReference<T> result = new AtomicReference<>();
        getDatabase().runWithinTransaction(() -> result.set(batch.get()));
        return result.get();
    }
}
