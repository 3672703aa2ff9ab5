/*
 * A fluent builder that gathers the context, file path, optional encryption key, error handler and
 * version, then opens a DatabaseOperation in build.
 */
package com.huawei.intelligence.hibrain.devicedb;

import android.content.Context;

import com.huawei.hwsqlite.SQLiteErrorHandler;

public interface DatabaseOperationBuilder {
    DatabaseOperation build();

    DatabaseOperationBuilder context(Context context);

    DatabaseOperationBuilder encryptKey(byte[] encryptKey);

    DatabaseOperationBuilder errorHandler(SQLiteErrorHandler errorHandler);

    DatabaseOperationBuilder path(String path);

    DatabaseOperationBuilder version(int version);
}
