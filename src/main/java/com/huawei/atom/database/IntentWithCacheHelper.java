/*
 * Keeps one lazily built IntentWithCacheDao for all callers and schedules it to be dropped 120000
 * ms after each build, so the next request after that rebuilds the indexes from the current
 * caches. getCurrentIntentWithCacheDao and deleteCache are both static synchronized, so they share
 * the class lock and a build never interleaves with a drop.
 */
package com.huawei.atom.database;

import com.huawei.atom.decisionflow.Decisionflow;
import com.huawei.common.util.Logger;
import com.huawei.intelligence.hibrain.decisionflow.kernel.annotation.DecisionflowImportable;
import com.huawei.schedule.data.DelayedExTask;

@DecisionflowImportable
public class IntentWithCacheHelper {
    private static final String TAG = "IntentWithCacheHelper";
    private static final int DEFAULT_TEN_MINUTES_IN_MILLIS = 2 * 60 * 1000;
    private static volatile DelayedExTask exTask;
    private static IntentWithCacheDao intentWithCacheDao;

    private IntentWithCacheHelper() {
    }

    private synchronized static void deleteCache() {
        intentWithCacheDao = null;
    }

    /**
     * Cancels a pending task and schedules it again for the full delay; once a task has run, a new
     * one is made.
     */
    private static void deleteIntentWithCacheDaoDelayTenMinutes() {
        Logger.debug(TAG, "Post remove map delayed %d", DEFAULT_TEN_MINUTES_IN_MILLIS);
        if (exTask == null || exTask.hasExecuted()) {
            exTask = new DelayedExTask(IntentWithCacheHelper::deleteCache);
        } else {
            exTask.cancelTask();
        }
        exTask.delayedExTask(Decisionflow.getInstance(), DEFAULT_TEN_MINUTES_IN_MILLIS);
    }

    /**
     * Returns the cached IntentWithCacheDao, creating it if needed.
     * The cached maps (packageToIntentMap and activityToIntentMap) are dropped after 2 minutes.
     *
     * @return the current IntentWithCacheDao object of instance.
     */
    @DecisionflowImportable
    public synchronized static IntentWithCacheDao getCurrentIntentWithCacheDao() {
        if (intentWithCacheDao == null) {
            intentWithCacheDao = new IntentWithCacheDao();
            deleteIntentWithCacheDaoDelayTenMinutes();
        }
        return intentWithCacheDao;
    }
}
