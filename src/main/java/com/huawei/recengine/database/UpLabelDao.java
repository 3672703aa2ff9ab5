package com.huawei.recengine.database;

import com.huawei.common.util.Logger;
import com.huawei.intelligence.component.Container;
import com.huawei.recengine.data.UpLabelBean;
import com.huawei.recsys.HwRecSysApp;

import java.util.List;

/**
 * UpLabelDao
 */
public class UpLabelDao {
    private static final String TAG = "UpLabelDao";

    private UpLabelDao() {
    }

    /**
     * Saves each bean one at a time through the cached component; a null list throws, so callers
     * pass a checked, non-empty list.
     */
    private static void insertAll(List<UpLabelBean> beans) {
        beans.forEach(getCache()::saveLabel);
    }

    /**
     * Deletes all labels, only when running in the main process.
     */
    public static void clearAllInMainProcess() {
        // Only the main process wipes the table; other processes skip it so they cannot clear data
        // the main process owns.
        if (HwRecSysApp.getInstance().isMainProcess()) {
            getCache().deleteAll();
        } else {
            Logger.info(TAG, "not MainProcess, no need process");
        }
    }

    private static UpLabelCache getCache() {
        return Container.getInstance().getComponent(UpLabelCache.class);
    }

    /**
     * query all users labels from db
     *
     * @return List<UpLabelBean>
     */
    public static List<UpLabelBean> queryAll2() {
        return getCache().queryAll();
    }

    /**
     * refresh all labels
     *
     * @param beans data to save
     */
    public static void refreshUpLabelBeans(List<UpLabelBean> beans) {
        Logger.info(TAG, "start to refreshUpLabelBeans");
        // Returns before clearing, so a null or empty refresh keeps the existing labels instead of
        // leaving the table empty.
        if (beans == null || beans.isEmpty()) {
            Logger.warn(TAG, "Refresh DB Failed");
            return;
        }
        //1. clear old
        clearAllInMainProcess();

        //2. insert all labels
        insertAll(beans);
        Logger.info(TAG, "refreshUpLabelBeans successful");
    }
}
