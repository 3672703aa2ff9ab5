/*
 * Read-only snapshot of frequency-control settings read from a Fact, with accessors and a debug
 * log line. shouldControlInFirstDays combines the first-load date with the days flag.
 */
package com.huawei.decision.integration.operator.frequencycontrol;

import android.text.TextUtils;

import com.huawei.common.util.Logger;
import com.huawei.decision.engine.framework.data.Fact;

import lombok.Builder;

/**
 * Lombok generates FreqCtrlInfoBuilder and an all-arguments constructor; the explicit builder()
 * below takes the place of the generated one.
 */
@Builder
public class FreqCtrlInfo {
    private boolean isFreqCtrl;  // 是/否频次管理
    private boolean isWithInDays;
    private boolean isWithInMins;
    private boolean isWithFullScreenCtrl; // 是/否是全屏管控
    private String dateOfFirstLoad; // 首次加载的时间
    private String businessCategory; // 业务类型

    public static FreqCtrlInfoBuilder builder() {
        return new FreqCtrlInfoBuilder();
    }

    public static FreqCtrlInfo fromFact(Fact fact) {
        // Each flag is read with Boolean.TRUE as its fallback argument, and the category comes
        // from the Fact itself.
        return builder()
                .isFreqCtrl(fact.getBoolean("isFreqCtrl", Boolean.TRUE))
                .isWithInDays(fact.getBoolean("isWithInDays", Boolean.TRUE))
                .isWithInMins(fact.getBoolean("isWithInMins", Boolean.TRUE))
                .isWithFullScreenCtrl(fact.getBoolean("isWithFullScreenCtrl", Boolean.TRUE))
                .dateOfFirstLoad(fact.getString("dateOfFirstLoad"))
                .businessCategory(fact.getCategory())
                .build();
    }

    public String getBusinessCategory() {
        return businessCategory;
    }

    public String getDateOfFirstLoad() {
        return dateOfFirstLoad;
    }

    public boolean isFreqCtrl() {
        return isFreqCtrl;
    }

    public boolean isWithFullScreenCtrl() {
        return isWithFullScreenCtrl;
    }

    public boolean isWithInDays() {
        return isWithInDays;
    }

    public boolean isWithInMins() {
        return isWithInMins;
    }

    public void log(String ruleId) {
        // Uses the rule id as the log tag; the first-load date and full-screen flag are not
        // logged.
        Logger.debug(ruleId, "BusinessCategory: %s, isFreqCtrl: %s, isWithInDays: %s, isWithInMins: %s",
                this.businessCategory, this.isFreqCtrl, this.isWithInDays, this.isWithInMins);
    }

    public boolean shouldControlInFirstDays() {
        // TextUtils.isEmpty treats null as empty, so a missing first-load date gives false
        // whatever isWithInDays holds.
        return !TextUtils.isEmpty(this.dateOfFirstLoad) && this.isWithInDays;
    }
}
