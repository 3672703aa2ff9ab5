/*
 * Keeps one JSON string under the poiSubscribeParam key of the DecisionflowKeyValue component:
 * saveSubscribeParam writes the caller's string, and getSubscribeParam parses it into a
 * PoiSubscribeParam.
 */
package com.huawei.decision.database;

import android.text.TextUtils;

import com.huawei.atom.decisionflow.keyvalue.DecisionflowKeyValue;
import com.huawei.common.util.JsonUtils;
import com.huawei.common.util.Logger;
import com.huawei.decision.bean.PoiSubscribeParam;
import com.huawei.intelligence.hibrain.decisionflow.kernel.annotation.DecisionflowImportable;
import com.huawei.intelligence.utils.ComponentAware;

import java.util.Optional;

/**
 * PoiSubscribeParamAs
 */
@DecisionflowImportable
public class PoiSubscribeParamAs {
    private static final String TAG = "PoiSubscribeParamAs";

    /**
     * Key shared by the getter and the saver.
     */
    private static final String POI_SUBSCRIBE_PARAM = "poiSubscribeParam";

    /**
     * Private, so no instance can be made outside the class; both methods are static.
     */
    private PoiSubscribeParamAs() {
    }

    /**
     * getSubscribeParam
     *
     * @return PoiSubscribeParam PoiSubscribeParam
     */
    @DecisionflowImportable
    public static Optional<PoiSubscribeParam> getSubscribeParam() {
        String poiSubscribeParamJson = ComponentAware.getComponent(DecisionflowKeyValue.class)
                .getValue(POI_SUBSCRIBE_PARAM);
        // Null or empty stored text returns an empty Optional after a debug log, with no parse
        // attempted.
        if (TextUtils.isEmpty(poiSubscribeParamJson)) {
            Logger.debug(TAG, "poiSubscribeParam get from db is empty");
            return Optional.empty();
        }
        // A non-empty string is handed to jsonToBean, and its Optional is returned unchanged.
        return JsonUtils.jsonToBean(poiSubscribeParamJson, PoiSubscribeParam.class);
    }

    /**
     * saveSubscribeParam
     *
     * @param poiSubscribeParam 地点订阅参数
     */
    public static synchronized void saveSubscribeParam(String poiSubscribeParam) {
        // Stores the given string without checking that it is JSON, replacing any earlier value;
        // the method is synchronized on the class, so concurrent saves run one at a time while
        // reads are not synchronized.
        ComponentAware.getComponent(DecisionflowKeyValue.class).save(POI_SUBSCRIBE_PARAM, poiSubscribeParam);
    }
}
