/*
 * Static entry points over the DomainMappingCache component taken from the container.
 * getDomainName forwards non-empty ids to the cache. refreshMappings replaces the stored mappings
 * by clearing the table in the main process and then saving each mapping one by one.
 */
package com.huawei.recengine.database;

import android.text.TextUtils;

import com.huawei.common.util.Logger;
import com.huawei.intelligence.component.Container;
import com.huawei.recengine.data.DomainMapping;
import com.huawei.recsys.HwRecSysApp;

import java.util.List;

public class DomainMappingDao {

    private static final String tag = "DomainMappingDao";

    private DomainMappingDao() {
    }

    /**
     * Only the main process clears the table; in other processes refreshMappings still saves every
     * mapping, so the cache's update-or-insert logic overwrites matching ids and leaves the others
     * in place.
     */
    private static void clearCacheIfMainProcess() {
        if (HwRecSysApp.getInstance().isMainProcess()) {
            getCache().deleteAll();
        } else {
            Logger.info(tag, "not MainProcess, no need process");
        }
    }

    private static DomainMappingCache getCache() {
        return Container.getInstance().getComponent(DomainMappingCache.class);
    }

    private static Long saveMapping(DomainMapping.Mapping mapping) {
        return getCache().saveMapping(mapping);
    }

    /**
     * 获取domainId对应的domainName
     */
    public static String getDomainName(String domainId) {
        // 校验
        if (TextUtils.isEmpty(domainId)) {
            Logger.warn(tag, "The domainId should not be empty.");
            return "";
        }
        return getCache().queryDomainName(domainId);
    }

    /**
     * Returns -1 for a null or empty list; the clear runs before any save, so in the main process
     * the new set is written into an empty table.
     */
    public static long refreshMappings(List<DomainMapping.Mapping> mappings) {
        // 校验
        if (mappings == null || mappings.size() == 0) {
            Logger.warn(tag, "refreshMappings mappings are null");
            return -1;
        }
        clearCacheIfMainProcess();

        // The count is the number of mappings handed in, not the number saved; a -1 from saveMapping
        // still counts.
        mappings.forEach(DomainMappingDao::saveMapping);
        long refreshNum = mappings.size();
        Logger.info(tag, "refreshMappings, refresh num: %d", refreshNum);

        return refreshNum;
    }


}
