/*
 * Opens the database through AndroidDatabaseHelper. build creates the helper from the collected
 * context, path and error handler, turns on encryption if a key was given, opens the database
 * writable and wraps the handle in HwSqliteOperation. Instances are made only through factory().
 */
package com.huawei.intelligence.hibrain.devicedb;

import android.content.Context;

import com.huawei.hwsqlite.SQLiteDatabase;
import com.huawei.hwsqlite.SQLiteErrorHandler;
import com.huawei.hwsqlite.SQLiteOpenHelper;

import java.util.Arrays;

public class HwSqliteOperationBuilder implements DatabaseOperationBuilder {
    private byte[] encryptedKey;
    private String path;
    private Context context;
    private SQLiteErrorHandler errorHandler;

    private HwSqliteOperationBuilder() { }

    public static DatabaseOperationBuilderFactory factory() {
        return () -> new HwSqliteOperationBuilder();
    }

    @Override
    public DatabaseOperation build() {
        SQLiteOpenHelper helper = new AndroidDatabaseHelper(context, path, errorHandler);
        if (encryptedKey != null) {
            // The key is set before getWritableDatabase because the helper opens the file in that
            // call.
            helper.setDatabaseEncrypted(encryptedKey);
        }
        SQLiteDatabase db = helper.getWritableDatabase();
        return new HwSqliteOperation(db);
    }

    @Override
    public DatabaseOperationBuilder context(Context context) {
        this.context = context;
        return this;
    }

    @Override
    public DatabaseOperationBuilder encryptKey(byte[] encryptKey) {
        if (encryptKey != null) {
            // Copies the key, so later changes to the caller's array do not reach the builder; a
            // null key leaves any earlier key in place.
            this.encryptedKey = Arrays.copyOf(encryptKey, encryptKey.length);
        }
        return this;
    }

    @Override
    public DatabaseOperationBuilder errorHandler(SQLiteErrorHandler errorHandler) {
        this.errorHandler = errorHandler;
        return this;
    }

    @Override
    public DatabaseOperationBuilder path(String path) {
        this.path = path;
        return this;
    }

    @Override
    public DatabaseOperationBuilder version(int version) {
        // The argument is not stored; the schema version comes from the constant in
        // AndroidDatabaseHelper.
        return this;
    }
}
