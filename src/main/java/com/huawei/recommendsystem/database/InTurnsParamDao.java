/*
 * Static facade over `InTurnsParamCache`, resolved from `Container` at class load. `refresh`
 * replaces a strategy's rows by deleting them and then inserting each bean in turn.
 */
package com.huawei.recommendsystem.database;

import com.huawei.common.util.Logger;
import com.huawei.intelligence.component.Container;
import com.huawei.recommendsystem.database.bean.InTurnsParamBean;

import java.util.List;
import java.util.Optional;

public class InTurnsParamDao {
    private static final String TAG = "InTurnsParamDao";

    /**
     * Resolved during class initialisation, so the component must be registered before this class
     * is first used.
     */
    private static final InTurnsParamCache cache = getCache();

    private InTurnsParamDao() {
    }

    public static void delete(String strategy) {
        cache.delete(strategy);
    }

    private static InTurnsParamCache getCache() {
        return Container.getInstance().getComponent(InTurnsParamCache.class);
    }

    private static void insertAll(List<InTurnsParamBean> inTurnsParamBeans) {
        inTurnsParamBeans.forEach(cache::insert);
    }

    public static Optional<List<InTurnsParamBean>> queryByStrategy(String strategy) {
        return cache.queryByStrategy(strategy);
    }

    /**
     * The list must be non-null, since its size is read before anything is deleted. An empty list
     * deletes the strategy's rows and inserts nothing. The beans keep their own strategy values;
     * they are not checked against `strategy`.
     */
    public static void refresh(List<InTurnsParamBean> inTurnsParamBeans, String strategy) {
        Logger.debug(TAG, "Refresh inTurnsParamBeans size: %d", inTurnsParamBeans.size());
        delete(strategy);
        insertAll(inTurnsParamBeans);
    }

}
