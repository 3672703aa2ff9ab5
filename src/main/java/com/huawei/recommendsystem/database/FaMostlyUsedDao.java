/*
 * Static entry point over the `FaMostlyUsedCache` component, resolved from `Container` when the
 * class is first loaded. `refresh` replaces a label's rows by deleting them and then inserting
 * each new bean one at a time; it runs no transaction, so a failed insert leaves the rest in
 * place.
 */
package com.huawei.recommendsystem.database;

import com.huawei.common.util.Logger;
import com.huawei.intelligence.component.Container;
import com.huawei.recommendsystem.database.bean.FaMostlyUsedBean;

import java.util.List;
import java.util.Optional;

public class FaMostlyUsedDao {
    private static final String TAG = "FaMostlyUsedDao";
    /**
     * Resolved once during class initialisation, so the component must already be registered when
     * this class is first used.
     */
    private static final FaMostlyUsedCache cache = getCache();

    private FaMostlyUsedDao() {

    }

    private static void insertAll(List<FaMostlyUsedBean> faMostlyUsedBeans) {
        faMostlyUsedBeans.forEach(cache::insert);
    }

    public static void clearAll(){
        cache.deleteAll();
    }
    public static void deleteByLabel(String labelName) {
        cache.delete(labelName);
    }

    private static FaMostlyUsedCache getCache() {
        return Container.getInstance().getComponent(FaMostlyUsedCache.class);
    }

    public static Optional<List<FaMostlyUsedBean>> queryFrequentBundles(List<String> labelNames, List<String> bucketNames, int end) {
        return getCache().queryFrequentBundles(labelNames, bucketNames, end);
    }

    /**
     * A null or empty list leaves the stored rows untouched. Otherwise rows are deleted by
     * `labelName`, while each inserted bean keeps whatever label it carries itself.
     */
    public static void refresh(String labelName, List<FaMostlyUsedBean> faMostlyUsedBeans) {
        if(faMostlyUsedBeans==null || faMostlyUsedBeans.isEmpty()){
            Logger.warn(TAG, "Refresh Failed, labelName is %s", labelName);
            return;
        }
        Logger.debug(TAG, "Refresh size: %d, labelName is %s", faMostlyUsedBeans.size(), labelName);
        deleteByLabel(labelName);
        insertAll(faMostlyUsedBeans);
    }
}
