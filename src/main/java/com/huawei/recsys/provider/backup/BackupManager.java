package com.huawei.recsys.provider.backup;

import android.os.Bundle;

import com.huawei.atom.decisionflow.kernel.event.DfEventBuilder;
import com.huawei.common.resup.businessfiles.RuleLifeStatusRepair;
import com.huawei.common.util.Logger;
import com.huawei.decision.integration.operator.DecisionflowDistributor;
import com.huawei.decision.integration.operator.Executor;

import java.util.ArrayList;

/**
 * Backup manager
 */
public class BackupManager {

    private static final String TAG = "BackupManager";

    private static final String BUNDLE_KEY_URI_LIST = "uri_list";
    private static final String BUNDLE_KEY_URI_LIST_COUNT = "uri_list_need_count";
    private static final String BUNDLE_KEY_DB_VERSION = "version";
    public static final String BUNDLE_KEY_PERMIT = "permit";
    private static final String BUNDLE_KEY_FILE_LIST = "copyfile_path_list";
    private static final String BUNDLE_EXTRA_DATA = "extra_data";

    private static class InstanceHolder {
        private static final BackupManager INSTANCE = new BackupManager();
    }

    /**
     * Allows equal or older backup versions. Its condition repeats the check in
     * isRecoverSupported.
     */
    private boolean canRecoverDB(int nRecoverVersion, int nCurrentVersion) {
        Logger.debug(TAG, "Try to recover from version: %d, Current version: %d.",
                nRecoverVersion, nCurrentVersion);
        if (nRecoverVersion <= nCurrentVersion) {
            return true;
        } else {
            return false;
        }
    }

    private ArrayList<String> getBackupSupportedUriList() {
        ArrayList<String> uriList = new ArrayList<>();
        uriList.add(DBField.PROVIDER_PATH + DBField.FACT_DATA_BACKUP);
        return uriList;
    }

    /**
     * Obtains the backupManager instance.
     *
     * @return backupManager instance
     */
    public static BackupManager getInstance() {
        return BackupManager.InstanceHolder.INSTANCE;
    }

    /**
     * Rejects backups from a newer database version, because the current schema may not read them.
     */
    private boolean isRecoverSupported(int nRecoverVersion, int nCurrentVersion) {
        if (nRecoverVersion > nCurrentVersion) {
            // not allowed to recover from higher version backup data
            Logger.debug(TAG, "Can't recover from higher version: %d,"
                    + "Current version: %d.",
                    nRecoverVersion, nCurrentVersion);
            return false;
        }
        if (!canRecoverDB(nRecoverVersion, nCurrentVersion)) {
            return false;
        }
        return true;
    }

    /**
     * Query the backup data, return the uri list supported by restore process.
     *
     * @param strCallType inpute call type string
     * @param extras extra bundle extras
     * @param nCurrentVersion current version number
     * @return backup info bundle
     */
    public Bundle backupQuery(String strCallType, Bundle extras, int nCurrentVersion) {
        Bundle backupBundle = new Bundle();
        // db version info
        int nBackupVersion = nCurrentVersion;
        ArrayList<String> uriList = this.getBackupSupportedUriList();
        backupBundle.putStringArrayList(BUNDLE_KEY_URI_LIST, uriList);
        // Stores the list itself under the "count" key, not its size.
        backupBundle.putStringArrayList(BUNDLE_KEY_URI_LIST_COUNT, uriList);
        backupBundle.putInt(BUNDLE_KEY_DB_VERSION,  nBackupVersion);
        Logger.info(TAG, "backup_query: DB version = " + nBackupVersion
                + ", uriList size = " + uriList.size());
        return backupBundle;
    }

    /**
     * After recovery, system will call this function to notify LMT that recover complete
     */
    public void backupRecoverComplete() {
        Logger.info(TAG, "backupRecoverComplete!");
        RuleLifeStatusRepair.cloneRepair();
        RuleLifeStatusRepair.executeRuleCheckEvent();
        Executor.distribute(new DecisionflowDistributor(DfEventBuilder.highPriorityEvent(
                DfEventBuilder.buildIdCategoryEvent("com.huawei.lmt", "SystemReadyEvent"))));
        Executor.distribute(new DecisionflowDistributor(DfEventBuilder.highPriorityEvent(
                DfEventBuilder.buildIdCategoryEvent("com.huawei.lmt", "BackupRecoverCompleteEvent"))));
    }

    /**
     * Restore backup data, return whether the restore process is allowed, and the
     * uri list supported by restore process. return(true.true):support,
     * return(false,false):donot support.
     *
     * @param strCallType Operation message
     * @param extras extra information
     * @param nCurrentVersion input Current version
     * @return if support restore process, return the restore info list
     */
    public Bundle backupRecoverStart(String strCallType, Bundle extras, int nCurrentVersion) {
        Bundle restoreBundle = new Bundle();
        // A null extras returns a bundle with no permit key, unlike the other rejections, which
        // set permit to false.
        if (extras == null) {
            Logger.warn(TAG, "backupRecoverStart extras is null.");
            return restoreBundle;
        }
        if (!extras.containsKey(BUNDLE_KEY_DB_VERSION)) {
            restoreBundle.putBoolean(BUNDLE_KEY_PERMIT, false);
            Logger.warn(TAG, "backup_recover_start: There is no version info");
            return restoreBundle;
        }
        int nRecoverVersion = extras.getInt(BUNDLE_KEY_DB_VERSION);
        // Versions of zero or below count as invalid, which also covers a missing int that reads
        // back as 0.
        if (nRecoverVersion <= 0) {
            restoreBundle.putBoolean(BUNDLE_KEY_PERMIT, false);
            Logger.debug(TAG, "Invalid recover version = %d.", nRecoverVersion);
            return restoreBundle;
        }

        if (!isRecoverSupported(nRecoverVersion, nCurrentVersion)) {
            restoreBundle.putBoolean(BUNDLE_KEY_PERMIT, false);
            Logger.debug(TAG, "nRecoverVersion = %d.", nRecoverVersion);
            return restoreBundle;
        }

        // version info
        restoreBundle.putBoolean(BUNDLE_KEY_PERMIT, true);
        // bundle info
        ArrayList<String> uriList = this.getBackupSupportedUriList();
        restoreBundle.putStringArrayList(BUNDLE_KEY_URI_LIST, uriList);

        Logger.info(TAG, "backup_recover_start");
        return restoreBundle;
    }

    private BackupManager() {
    }
}
