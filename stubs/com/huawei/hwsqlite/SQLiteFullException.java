/*
 * Stand-in for the device platform's com.huawei.hwsqlite.SQLiteFullException. It extends
 * android.database.SQLException, as callers catch it before that type.
 */
package com.huawei.hwsqlite;

import android.database.SQLException;

/**
 * Thrown in place of android.database.sqlite.SQLiteFullException.
 */
public class SQLiteFullException extends SQLException {
    private static final long serialVersionUID = 1L;

    public SQLiteFullException(String message, Throwable cause) {
        super(message, cause);
    }
}
