/*
 * Stand-in for the device platform's com.huawei.hwsqlite.SQLiteOpenHelper: hands on to
 * android.database.sqlite.SQLiteOpenHelper and gives the subclass's callbacks this package's
 * SQLiteDatabase. Android's SQLite has no encryption, so a key set with setDatabaseEncrypted is
 * not kept and the file is stored unencrypted.
 */
package com.huawei.hwsqlite;

import android.content.Context;

/**
 * Creates, opens and upgrades a database.
 */
public abstract class SQLiteOpenHelper {
    private final Delegate delegate;
    private SQLiteDatabase wrapped;
    private android.database.sqlite.SQLiteDatabase wrappedFor;

    public SQLiteOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        this(context, name, factory, version, null);
    }

    public SQLiteOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version,
        SQLiteErrorHandler errorHandler) {
        delegate = new Delegate(context, name, factory, version, errorHandler);
    }

    public abstract void onCreate(SQLiteDatabase db);

    public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        throw new android.database.sqlite.SQLiteException(
            "Can't downgrade database from version " + oldVersion + " to " + newVersion);
    }

    public void onConfigure(SQLiteDatabase db) {
    }

    public void onOpen(SQLiteDatabase db) {
    }

    public SQLiteDatabase getWritableDatabase() {
        try {
            return wrap(delegate.getWritableDatabase());
        } catch (RuntimeException e) {
            throw SQLiteDatabase.translate(e);
        }
    }

    public SQLiteDatabase getReadableDatabase() {
        try {
            return wrap(delegate.getReadableDatabase());
        } catch (RuntimeException e) {
            throw SQLiteDatabase.translate(e);
        }
    }

    public String getDatabaseName() {
        return delegate.getDatabaseName();
    }

    public void setWriteAheadLoggingEnabled(boolean enabled) {
        delegate.setWriteAheadLoggingEnabled(enabled);
    }

    /**
     * Takes the key; see the note at the top of this file.
     */
    public void setDatabaseEncrypted(byte[] key) {
    }

    public synchronized void close() {
        delegate.close();
        wrapped = null;
        wrappedFor = null;
    }

    private synchronized SQLiteDatabase wrap(android.database.sqlite.SQLiteDatabase db) {
        if (db == null) {
            return null;
        }
        if (wrappedFor != db) {
            wrappedFor = db;
            wrapped = new SQLiteDatabase(db);
        }
        return wrapped;
    }

    private final class Delegate extends android.database.sqlite.SQLiteOpenHelper {
        Delegate(Context context, String name, SQLiteDatabase.CursorFactory factory, int version,
            SQLiteErrorHandler errorHandler) {
            super(context, name, factory, version, errorHandler == null ? null
                : corruptDb -> errorHandler.onCorruption(new SQLiteDatabase(corruptDb)));
        }

        @Override
        public void onConfigure(android.database.sqlite.SQLiteDatabase db) {
            SQLiteOpenHelper.this.onConfigure(wrap(db));
        }

        @Override
        public void onCreate(android.database.sqlite.SQLiteDatabase db) {
            SQLiteOpenHelper.this.onCreate(wrap(db));
        }

        @Override
        public void onUpgrade(android.database.sqlite.SQLiteDatabase db, int oldVersion, int newVersion) {
            SQLiteOpenHelper.this.onUpgrade(wrap(db), oldVersion, newVersion);
        }

        @Override
        public void onDowngrade(android.database.sqlite.SQLiteDatabase db, int oldVersion, int newVersion) {
            SQLiteOpenHelper.this.onDowngrade(wrap(db), oldVersion, newVersion);
        }

        @Override
        public void onOpen(android.database.sqlite.SQLiteDatabase db) {
            SQLiteOpenHelper.this.onOpen(wrap(db));
        }
    }
}
