/*
 * Base class for actions that send HA rule-state reports. reportHaRuleState combines the caller's
 * scene id, state and business id with context fields and with app versions cached in a DataStore
 * fact. The version cache is refreshed on the first report whose time falls on a different day
 * from the stored update time, so it is refreshed at most once per day.
 */
package com.huawei.atom.actions;

import com.huawei.atom.data.ruledata.RuleReportInfo;
import com.huawei.atom.decisionflow.datareporter.HaEvent;
import com.huawei.atom.decisionflow.datareporter.HaReportHelper;
import com.huawei.common.awareness.SystemSettings;
import com.huawei.common.util.JsonUtils;
import com.huawei.common.util.Logger;
import com.huawei.common.util.TimeUtil;
import com.huawei.decision.engine.framework.data.Fact;
import com.huawei.decision.integration.operator.datacenter.DataStore;
import com.huawei.intelligence.hibrain.decisionflow.kernel.Context;
import com.huawei.intelligence.hibrain.decisionflow.kernel.actions.AbstractAction;

public abstract class NotifyServiceAction extends AbstractAction {
    private static final String TAG = "NotifyServiceAction";

    private static final String HA_REPORT_INFO_UPDATE_TIME = "updateTime";
    private static final String SUGGESTION_VERSION = "suggestionVersion";
    private static final String CA_VERSION = "caVersion";

    /**
     * Returns the shared haReportInfo fact. A missing updateTime reads as 0, which is not the same
     * day as now, so a fresh fact is filled on first use. A refresh rewrites both versions and the
     * time, then stores the fact.
     */
    private Fact getHaReportCache() {
        Fact ha = DataStore.queryOrCreate("haReportInfo", null);
        if (!TimeUtil.isSameDay(ha.getLong(HA_REPORT_INFO_UPDATE_TIME, 0L),
            System.currentTimeMillis())) {
            Logger.info(TAG, "refresh ha report info");
            ha.set(SUGGESTION_VERSION, String.valueOf(
                SystemSettings.getApkVersion("com.huawei.ohos.suggestion")));
            ha.set(CA_VERSION, String.valueOf(
                SystemSettings.getApkVersion("com.huawei.hiai")));
            ha.set(HA_REPORT_INFO_UPDATE_TIME, System.currentTimeMillis());
            DataStore.store(ha);
        }
        return ha;
    }

    /**
     * Package-private so that subclasses in this package can report. Category defaults to empty
     * and version to "0" when absent from the context; the timestamp is the current time in
     * milliseconds, as a string.
     */
    void reportHaRuleState(Context context, String sceneId, String state, String businessId) {
        Fact ha = getHaReportCache();
        RuleReportInfo ruleReportInfo = RuleReportInfo.builder()
            .sceneId(sceneId)
            .state(state)
            .eventCategory(context.getString("category", ""))
            .version(String.valueOf(context.getInt("__version", 0)))
            .businessId(businessId)
            .timestamp(String.valueOf(System.currentTimeMillis()))
            .businessVersion(ha.getString(SUGGESTION_VERSION))
            .caVersion(ha.getString(CA_VERSION))
            .build();

        HaReportHelper.getInstance().reportHaInfo(
            HaEvent.RULE_EVENT.getCode(), JsonUtils.beanToJson(ruleReportInfo)
        );
    }
}
