/*
 * Shared keys and outcome values for frequency control: the STR_SKIP_* texts are the result labels
 * reported for each skip reason, and STR_SKIP_FULLSCREEN is the only member with its own
 * importable annotation.
 */
package com.huawei.decision.integration.operator.frequencycontrol;

import com.huawei.intelligence.hibrain.decisionflow.kernel.annotation.DecisionflowImportable;

/**
 * Constants.
 */
@DecisionflowImportable
public interface Constants {
    String STR_TYPE = "type";
    String STR_FEATURE_ID = "feature_id";
    String STR_RESULT = "result";
    String STR_OK = "ok";
    String STR_SKIP_FREQ = "skip_freq";
    @DecisionflowImportable
    String STR_SKIP_FULLSCREEN = "skip_fullscreen";
    String STR_SKIP_2DAYS = "skip_2days";
    String STR_SKIP_30MINS = "skip_30mins";
    String STR_SKIP_SUBUSER = "skip_subuser";
    String STR_SKIP_SWITCHOFF = "skip_switchoff";
    String STR_SKIP_APPUNINSTALLED = "skip_appUnInstalled";
    String STR_HIBOARD = "hiboard";
    String STR_DLG = "dlg";
    String STR_NOTIFY = "notify";
    String STR_TIP = "tip";
    String STR_CATEGORY_ID = "LmtCommonData";

    /**
     * Outcome codes returned by the recommendation checks; the subuser, switch-off and uninstalled
     * skips have no code here because they are reported directly.
     */
    int RESULT_OK = 0;
    int RESULT_SKIP_FREQ = 1;
    int RESULT_SKIP_FULLSCREEN = 2;
    int RESULT_SKIP_2DAYS = 3;
    int RESULT_SKIP_30MINS = 4;
}
