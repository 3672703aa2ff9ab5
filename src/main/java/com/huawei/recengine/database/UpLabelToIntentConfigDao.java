/*
 * Static entry point that fetches UpLabelToIntentConfigCache from the component container on each
 * call and forwards reads and writes to it. refreshMappings replaces the stored mappings by
 * clearing the table, only in the main process, then upserting each given mapping.
 */
package com.huawei.recengine.database;

import com.huawei.common.util.Logger;
import com.huawei.intelligence.component.Container;
import com.huawei.recengine.data.LabelToIntentConfig;
import com.huawei.recsys.HwRecSysApp;

import java.util.List;

/**
 * UpLabelToIntentConfigDao
 */
public class UpLabelToIntentConfigDao {
    private static final String TAG = "UpLabelToIntentConfigDao";

    private UpLabelToIntentConfigDao() {
    }

    /**
     * Deletes all mappings, only when running in the main process.
     */
    private static void clearAllInMainProcess() {
        if (HwRecSysApp.getInstance().isMainProcess()) {
            getCache().deleteAll();
        } else {
            Logger.info(TAG, "not MainProcess, no need process");
        }
    }

    private static UpLabelToIntentConfigCache getCache() {
        return Container.getInstance().getComponent(UpLabelToIntentConfigCache.class);
    }

    private static Long upsertMapping(LabelToIntentConfig.Mapping param) {
        return getCache().upsert(param);
    }

    /**
     * queries all label to intent mappings
     *
     * @return List<Mapping>
     */
    public static List<LabelToIntentConfig.Mapping> queryAll3() {
        return getCache().queryAll();
    }

    /**
     * queries the distinct label names
     *
     * @return List<String>
     */
    public static List<String> queryLabelNames() {
        return getCache().queryLabelNames();
    }

    /**
     * refreshMappings
     *
     * @param param this param
     */
    public static void refreshMappings(List<LabelToIntentConfig.Mapping> param) {
        // The clear runs before the null or empty check, so passing no mappings still empties the
        // table in the main process; in other processes old rows stay and new ones are upserted
        // over them.
        clearAllInMainProcess();
        if (param == null || param.size() == 0) {
            Logger.warn(TAG, "refreshMappings mappings are null");
            return;
        }
        long count = 0;
        for (LabelToIntentConfig.Mapping mapping : param) {
            upsertMapping(mapping);
            // count tallies attempts, not successes; the -1 that upsert returns for a rejected
            // mapping is ignored.
            count++;
        }
        Logger.info(TAG, "refreshMappings, refresh num: %d", count);
    }
}
