/*
 * Asks the profile label loader for the CombinedRoutine label, sending a request stamped with the
 * current time and the APP service type, and parses the reply into its app service info list.
 */
package com.huawei.recommendsystem.recall.collector;

import android.os.Bundle;

import com.huawei.common.util.JsonUtils;
import com.huawei.hiai.awareness.client.ProfileLabel;
import com.huawei.recommendsystem.recall.entity.RoutineBoost;
import com.huawei.recommendsystem.recall.entity.RoutineBoostReq;
import com.huawei.recommendsystem.recall.entity.RoutineBoostRsp;
import com.huawei.recommendsystem.up.LoaderHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * CombinedRoutine召回结果转换类
 *
 */
public class CombinedRoutineCollector {
    private static final String TAG = "RoutineBoostCollector";

    private static final String LABEL_NAME = "CombinedRoutine";

    private CombinedRoutineCollector() {
    }

    /**
     * 获取 CombinedRoutineCollector 单例
     *
     * @return 单例
     */
    public static CombinedRoutineCollector getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * 查询画像标签并封装数据
     *
     * @return RoutineBoost集合
     */
    public List<RoutineBoost> fetchRoutineBoosts() {
        ProfileLabel profileLabel = ProfileLabel.create(300000001).putArg("label", LABEL_NAME);
        Bundle queryArgs = new Bundle();
        RoutineBoostReq routineBoostReq = new RoutineBoostReq();
        // The timestamp is sent as a decimal string of epoch milliseconds inside the timeInfo
        // JSON.
        routineBoostReq.setTimestamp(String.valueOf(System.currentTimeMillis()));
        queryArgs.putString("timeInfo", JsonUtils.beanToJson(routineBoostReq));

        queryArgs.putString("serviceType", "APP");

        // The query bundle is attached only after both of its entries are filled.
        profileLabel.putArg("queryArgs", queryArgs);
        // An empty parse result, or a null list (Optional.map turns that into empty), yields a new
        // empty list rather than null.
        return JsonUtils.jsonToBean(LoaderHelper.getLabelContent(profileLabel), RoutineBoostRsp.class)
                .map(RoutineBoostRsp::getAppServiceInfoList)
                .orElse(new ArrayList<>(0));
    }

    private static class Holder {
        static final CombinedRoutineCollector INSTANCE = new CombinedRoutineCollector();
    }
}
