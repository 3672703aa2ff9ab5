/*
 * Stand-in for the device platform's com.huawei.hwsqlite.SQLiteDatabaseLockedException. It extends
 * android.database.SQLException, as callers catch it before that type.
 */
package com.huawei.hwsqlite;

import android.database.SQLException;

/**
 * Thrown in place of android.database.sqlite.SQLiteDatabaseLockedException.
 */
public class SQLiteDatabaseLockedException extends SQLException {
    private static final long serialVersionUID = 1L;

    public SQLiteDatabaseLockedException(String message, Throwable cause) {
        super(message, cause);
    }
}
