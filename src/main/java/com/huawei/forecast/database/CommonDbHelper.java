package com.huawei.forecast.database;

import android.content.Context;

import com.huawei.common.util.Logger;
import com.huawei.hwsqlite.SQLiteDatabase;
import com.huawei.hwsqlite.SQLiteOpenHelper;
import com.huawei.sfppolicy.DataSfpPolicyManager;

import java.io.File;
import java.util.Locale;

/**
 * The helper class is designed for database
 */

public class CommonDbHelper extends SQLiteOpenHelper {
    private static final String logTag = "CommonDbHelper";

    /**
     * The database name is forecast
     */
    private static final String DATABASE_NAME = "forecast.db";

    /**
     * Any change here runs onUpgrade or onDowngrade, and both drop and recreate every table, so
     * stored data is lost.
     */
    private static final int DATABASE_VERSION = 2;

    private static final String CREATE_TRAIN_DATA_TABLE =
            "CREATE TABLE [train_data] ([id] INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "[timestamp] INTEGER NOT NULL, [sceneName] TEXT NOT NULL DEFAULT '', "
                    + "[feature] TEXT NOT NULL, [label] INTEGER);";

    /**
     * Unlike train_data, sceneName here has no default, so every insert must supply it.
     */
    private static final String CREATE_GPS_DATA_TABLE =
            "CREATE TABLE [gps_data] ([id] INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "[timestamp] INTEGER NOT NULL, [sceneName] TEXT NOT NULL, "
                    + "[location] TEXT NOT NULL);";

    private Context context;

    /**
     * New a Database Helper
     *
     * @param context context
     */
    public CommonDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }


    /**
     * set the policy security label on the database file
     *
     * @param context application Context
     */
    private void insertPolicySecurityLabel(Context context) {
        Logger.info(logTag, "insert PolicySecurityLabel");
        if (context == null) {
            Logger.warn(logTag, "PolicySecurityLabel: context is null");
            return;
        }
        File dataBase = context.getDatabasePath(DATABASE_NAME);
        // The label is skipped silently if the file is absent, so calling this before the database
        // is first opened has no effect.
        if (!dataBase.exists()) {
            Logger.warn(logTag, String.format(Locale.ENGLISH, "PolicySecurityLabel: the file: %s is not exist", DATABASE_NAME));
            return;
        }
        new DataSfpPolicyManager().setPolicySecurityLabel(context, dataBase.getPath());

    }

    /**
     * Function for setting onCreate functionality when database is created
     *
     * @param db is the SQLite database for forecast.db
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        Logger.info(logTag, "onCreate");
        db.beginTransaction();
        db.execSQL(CREATE_TRAIN_DATA_TABLE);
        db.execSQL(CREATE_GPS_DATA_TABLE);
        db.setTransactionSuccessful();
        db.endTransaction();
        // The label is set only after the transaction ends, because the file must already exist on
        // disk for it to be applied.
        insertPolicySecurityLabel(context);
    }

    /**
     * Function for setting onDowngrade functionality when database is older version and we try to open it
     *
     * @param db         is the SQLite database for forecast.db
     * @param oldVersion is the older SQLite database version which is lower than new version
     * @param newVersion is the SQLite database version
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Logger.info(logTag, "onDowngrade new version = " + newVersion);
        // Both tables are dropped and recreated, so all stored rows are lost on a version change;
        // the label is not set again on this path.
        if (newVersion < oldVersion) {
            db.execSQL("DROP TABLE [train_data];");
            db.execSQL(CREATE_TRAIN_DATA_TABLE);
            db.execSQL("DROP TABLE [gps_data];");
            db.execSQL(CREATE_GPS_DATA_TABLE);
        }
    }

    /**
     * Function for setting onUpgrade functionality when database is updated to newer version
     *
     * @param db         is the SQLite database for forecast.db
     * @param oldVersion is the older SQLite database version
     * @param newVersion is the SQLite database version which is higher than older version
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Logger.info(logTag, "upgrade new version = " + newVersion);
        // All train and gps rows are discarded rather than migrated, then the label is set again
        // on the file.
        if (newVersion > oldVersion) {
            db.execSQL("DROP TABLE [train_data];");
            db.execSQL(CREATE_TRAIN_DATA_TABLE);
            db.execSQL("DROP TABLE [gps_data];");
            db.execSQL(CREATE_GPS_DATA_TABLE);
            insertPolicySecurityLabel(context);
        }
    }
}
