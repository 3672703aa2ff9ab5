/*
 * Static helpers that pass template-id and spliced-data-id pairs to the GeneralDataCacheDao
 * component, which is fetched from the Container on each call. Only query checks its arguments: if
 * either id is empty it returns an empty Optional, and otherwise it picks one bean out of the
 * DAO's result map using the DAO's unique key for that pair.
 */
package com.huawei.atom.database;

import android.text.TextUtils;

import com.huawei.atom.loader.DataCacheBean;
import com.huawei.atom.loader.GeneralDataCacheDao;
import com.huawei.intelligence.component.Container;

import java.util.Map;
import java.util.Optional;

public class DataCacheHelper {

    public static void delete(String templateId, String splicedDataId) {
        getDataCache().delete(templateId, splicedDataId);
    }

    private static GeneralDataCacheDao getDataCache() {
        return Container.getInstance().getComponentByClass(GeneralDataCacheDao.class);
    }

    public static void insertOrUpdate(String templateId, String splicedDataId, String dataJson) {
        getDataCache().insertOrUpdate(templateId, splicedDataId, dataJson);
    }

    public static Optional<DataCacheBean> query(String templateId, String splicedDataId) {
        if (TextUtils.isEmpty(templateId) || TextUtils.isEmpty(splicedDataId)) {
            return Optional.empty();
        }
        // Optional.of needs a non-null map from the DAO. A key missing from that map turns into
        // Optional.empty() through map.
        return Optional.of(getDataCache().queryDataCacheBean(templateId, splicedDataId))
                .map(map -> map.get(GeneralDataCacheDao.buildUniqueKey(templateId, splicedDataId)));
    }

    public static Map<String, DataCacheBean> queryAll(String templateId) {
        return getDataCache().queryAll(templateId);
    }

    /**
     * This overload passes only the template id, so the DAO decides which entries under that
     * template go.
     */
    public static void delete(String templateId) {
        getDataCache().delete(templateId);
    }
}
