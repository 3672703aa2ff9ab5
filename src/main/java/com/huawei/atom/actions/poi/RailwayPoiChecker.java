/*
 * Railway-station checker. It runs the base checks first; then, if interceptors are configured for
 * the POI type, it requires the home and/or workplace labels they name to be non-empty in
 * DataLoader. A label failure is traced with the missing-label code, and cache removal keeps the
 * base behaviour.
 */
package com.huawei.atom.actions.poi;

import android.text.TextUtils;

import com.huawei.atom.awareness.ca.trace.TraceReport;
import com.huawei.atom.awareness.ca.trace.TraceReportCode;
import com.huawei.atom.loader.DataLoader;
import com.huawei.atom.utils.PoiDatabaseUtil;
import com.huawei.common.util.Logger;
import com.huawei.decision.bean.PoiSubRuleBean;

import java.util.List;
import java.util.Map;
import java.util.Optional;

public class RailwayPoiChecker extends BasePoiChecker {
    private static final String TAG6 = "RailwayPoiChecker";

    private static void reportNotInScene(PoiSubRuleBean subRuleBean, TraceReport traceReport) {
        traceReport.updateResultForScene(subRuleBean.getRuleKeys(),
                TraceReportCode.HOME_OR_WORKSPACE_LABEL_EMPTY);
    }

    /**
     * Labels not named in the list count as present. Example: ["home", "company"] with an empty
     * "Up.Workplace" gives false, while ["home"] checks only "Up.Home".
     */
    private boolean hasRequiredLabels(List<String> interceptors) {
        boolean hasHomeLabel = true;
        boolean hasCompanyLabel = true;

        if (interceptors.contains("home")) {
            hasHomeLabel = !TextUtils.isEmpty(DataLoader.getData("Up.Home"));
            Logger.info(TAG6, "hasHomeLabel: " + hasHomeLabel);
        }

        if (interceptors.contains("company")) {
            hasCompanyLabel = !TextUtils.isEmpty(DataLoader.getData("Up.Workplace"));
            Logger.info(TAG6, "hasCompanyLabel: " + hasCompanyLabel);
        }

        return hasHomeLabel && hasCompanyLabel;
    }

    @Override
    public boolean isPoiValid(PoiSubRuleBean subRuleBean, Map valueMap, boolean needDelay, Optional<TraceReport> tracelog) {
        // Any base rejection, including the delay hand-off, returns before labels are checked; the
        // base class has already done its own tracing.
        if (!super.isPoiValid(subRuleBean, valueMap, needDelay, tracelog)) {
            return false;
        }

        // 铁路规则，判定家和公司标签是否存在
        List<String> interceptors = PoiDatabaseUtil.getInterceptors(subRuleBean.getPoiType());
        // With no interceptors configured, the POI is accepted without any label checks.
        if (interceptors.isEmpty()) {
            return true;
        }
        boolean checkResult = this.hasRequiredLabels(interceptors);
        if (!checkResult) {
            // Only a label failure is traced here, with a different code from the base
            // scene-period failure.
            tracelog.ifPresent(t -> reportNotInScene(subRuleBean, t));
        }
        return checkResult;
    }

    @Override
    public boolean removePoiFromCache(String poiType, String key) {
        return super.removePoiFromCache(poiType, key);
    }
}
