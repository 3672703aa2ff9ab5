/*
 * Holds the suggestion database's upgrade steps and triggers the asset preset import in
 * SqlExecuteHelper. Creating a helper runs that import at once and then attaches a security label
 * to the suggestion.db file. onUpgrade replays each version step between the old and new versions,
 * and refreshAssetsSqlStatements reruns the import on request.
 */
package com.huawei.atom.database;

import android.content.Context;
import android.database.SQLException;

import com.huawei.common.util.Logger;
import com.huawei.intelligence.hibrain.devicedb.Database;
import com.huawei.sfppolicy.DataSfpPolicyManager;

import java.io.File;
import java.util.Locale;

/**
 * Helper of the suggestion database, handles upgrades and refreshes preset asset resources
 */
public class SuggestionDbHelper {
    private static final int DB_VERSION_TWO = 2;
    /**
     * db Version
     */
    private static final int DB_VERSION_THREE = 3;
    private static final int DB_VERSION = DB_VERSION_THREE;

    private static final String TAG = "SuggestionDbHelper";
    /**
     * Version 2 step; it adds the extras column that the scene-time migration in
     * SuggestionDbManager reads.
     */
    private static final String SCENE_INSERT_TIME_ADD_EXTRA = "ALTER TABLE sceneTimeTable ADD extras TEXT;";
    private Context context;

    /**
     * build
     *
     * @param context context
     */
    public SuggestionDbHelper(Context context) {
        this.context = context;
        // The import checks versions itself, so running it on every construction only writes data
        // when an asset resource is newer than what is stored.
        SqlExecuteHelper.updateAssetPresentResourcesToDb();
        addPolicySecurityLabel(context);
    }

    /**
     * 统一密级
     *
     * @param context context
     */
    private void addPolicySecurityLabel(Context context) {
        if (context == null) {
            Logger.warn(TAG, "PolicySecurityLabel: context is null");
            return;
        }

        // Labelling is skipped while the database file does not exist yet; onUpgrade tries again
        // whenever the version rises.
        File file = context.getDatabasePath("suggestion.db");
        if (!file.exists()) {
            Logger.warn(TAG, String.format(Locale.ENGLISH, "PolicySecurityLabel: the file: %s is not exist",
                    "ds_db"));
            return;
        }

        new DataSfpPolicyManager().addSecurityLabel(context, file.getPath());
    }

    /**
     * onUpgrade
     *
     * @param db         database
     * @param oldVersion oldVersion
     * @param newVersion newVersion
     */
    public void onUpgrade(Database db, int oldVersion, int newVersion) {
        if (newVersion > oldVersion) {
            addPolicySecurityLabel(context);
        }
        Logger.debug(TAG, "upgrade new version = %d.", newVersion);
        // Steps run for every version from oldVersion + 1 up to newVersion. Going from 1 to 3 runs
        // the ALTER and then the import; going from 2 to 3 runs only the import. An SQLException
        // ends the remaining steps and is only logged.
        int version = oldVersion + 1;
        try {
            while (version <= newVersion) {
                switch (version) {
                    // 版本升级号变成2
                    case DB_VERSION_TWO:
                        db.execSql(SCENE_INSERT_TIME_ADD_EXTRA);
                        break;
                    case DB_VERSION_THREE:
                        SqlExecuteHelper.updateAssetPresentResourcesToDb();
                        break;
                    default:
                        Logger.info(TAG, "upgrade no suport version = %d.", newVersion);
                }
                version++;
            }
        } catch (SQLException e) {
            Logger.error(TAG, "upgradeCommonDb error.");
        }
        Logger.info(TAG, "onUpgrade end");
    }

    /**
     * 刷新执行sql文件中的语句
     */
    public void refreshAssetsSqlStatements() {
        SqlExecuteHelper.updateAssetPresentResourcesToDb();
    }
}
