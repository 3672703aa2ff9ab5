package com.huawei.atom.utils;

import android.text.TextUtils;

import com.huawei.atom.actions.bean.PoiExtraBean;
import com.huawei.atom.actions.bean.PoiTriggerBean;
import com.huawei.common.util.Logger;
import com.huawei.intelligence.hibrain.decisionflow.util.JsonUtils;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

/**
 * Operation util for operation notify extra
 *
 */
public class PoiNotifyExtraUtil {
    private static final String TAG = "PoiNotifyExtraUtil";

    private PoiNotifyExtraUtil() {
    }

    /**
     * Get new extra for inline package.
     *
     * @param oldExtra          old extra of current package
     * @param poiTriggerInfoRes trigger list
     * @param timestamp         trigger timestamp
     *
     * @return the new extra
     */
    static String getNewExtraForIn(String oldExtra, List<PoiTriggerBean> poiTriggerInfoRes, long timestamp) {
        // With no triggers the old extra comes back as is, which may be null.
        if (isCollectionEmpty(poiTriggerInfoRes)) {
            Logger.warn(TAG, "trigger list is empty for business");
            return oldExtra;
        }

        // An unparsable or null old extra starts a fresh bean, so earlier content is dropped.
        PoiExtraBean poiExtraBean = JsonUtils
                .jsonToBean(oldExtra, PoiExtraBean.class)
                .orElse(new PoiExtraBean());

        poiExtraBean.addTriggerPoiList(poiTriggerInfoRes, timestamp);
        return JsonUtils.beanToJson(poiExtraBean);
    }

    /**
     * Get new extra for outline package.
     *
     * @param oldExtra        old extra of current package
     * @param packagePoiTypes map of package name and list of outline poi type
     * @param timestamp       outline timestamp
     *
     * @return the new extra
     */
    public static Optional<String> getNewExtraForOut(String oldExtra, Map<String, Set<String>> packagePoiTypes,
            long timestamp) {
        // A null extra or no outline types gives empty, which the caller treats as delete.
        if (oldExtra == null || isMapEmpty(packagePoiTypes)) {
            return Optional.empty();
        }

        return JsonUtils.jsonToBean(oldExtra, PoiExtraBean.class).map(extra -> {
            extra.removeOutPoiInfo(packagePoiTypes, timestamp);
            // Returning null inside map makes the Optional empty, so the caller deletes the row.
            if (TextUtils.isEmpty(extra.getSceneParams())) {
                return null;
            }
            return JsonUtils.beanToJson(extra);
        });
    }

    static boolean isCollectionEmpty(Collection collection) {
        return collection == null || collection.isEmpty();
    }

    static boolean isMapEmpty(Map map) {
        return map == null || map.isEmpty();
    }
}
