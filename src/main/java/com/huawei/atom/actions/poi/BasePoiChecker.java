/*
 * Default POI check. It rejects a null rule or value map, hands rules with a positive stay time to
 * the delayed-entry task when delay is requested, and otherwise accepts a POI only while its rule
 * is in the scene period. Cache removal is delegated to PoiDelayEnterUtil.
 */
package com.huawei.atom.actions.poi;

import com.huawei.atom.awareness.ca.trace.TraceReport;
import com.huawei.atom.awareness.ca.trace.TraceReportCode;
import com.huawei.atom.utils.PoiDelayEnterUtil;
import com.huawei.common.util.Logger;
import com.huawei.decision.bean.PoiSubRuleBean;

import java.util.Map;
import java.util.Optional;

public class BasePoiChecker implements IPoiChecker {
    private static final String TAG = "BasePoiChecker";

    private static void reportNotInScene(PoiSubRuleBean subRuleBean, TraceReport traceReport) {
        traceReport.updateResultForScene(subRuleBean.getRuleKeys(), TraceReportCode.NOT_IN_SCENE_PERIOD);
    }

    @Override
    public boolean isPoiValid(PoiSubRuleBean subRuleBean, Map valueMap, boolean needDelay,
                              Optional<TraceReport> tracelog) {
        if (subRuleBean == null || valueMap == null) {
            Logger.warn(TAG, "param valid in check pre condition");
            return false;
        }

        // POI有延迟入库场景，延迟入库
        if (needDelay && subRuleBean.getStayTime() > 0) {
            // 进入延迟入库逻辑
            PoiDelayEnterUtil.executeDelayEnterTask(subRuleBean, valueMap, tracelog);
            // The POI is rejected for this call; any later entry is left to the delayed-entry
            // task.
            return false;
        }

        // 基础参数校验：场景时间
        if (!subRuleBean.isInScenePeriod()) {
            Logger.warn(TAG, "poiType: %s not in scene period", subRuleBean.getPoiType());
            // A trace result is recorded only when a TraceReport was supplied, against all of the
            // rule's keys.
            tracelog.ifPresent(t -> BasePoiChecker.reportNotInScene(subRuleBean, t));
            return false;
        }
        return true;
    }

    @Override
    public boolean removePoiFromCache(String poiType, String poiItem) {
        PoiDelayEnterUtil.removePoiFromCache(poiType, poiItem);
        // Returns true no matter what the utility did.
        return true;
    }
}
