/*
 * Turns an event id and a string map into a JSON object and submits it through HiViewEx, but only
 * on China builds with the experience setting enabled and a non-null map.
 */
package com.huawei.atom.bdreporter;

import com.huawei.android.app.HiViewEx;
import com.huawei.common.util.Logger;
import com.huawei.common.util.SystemUtil;
import com.huawei.decision.integration.operator.system.SystemService;
import com.huawei.intelligence.hibrain.decisionflow.kernel.annotation.DecisionflowImportable;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * send reporter.
 */

@DecisionflowImportable
public class SendReporter {

    private static final String TAG = "SendReporter";

    private SendReporter() {
    }


    @DecisionflowImportable
    public static void repoterJson(int eventId, final Map<String, String> map) {
        // The region check comes first, so non-China builds return before the experience setting
        // is read.
        if (!SystemUtil.CHINA_VERSION) {
            Logger.debug(TAG, "only support cn");
            return;
        }
        if (!SystemService.isExperienceEnable()) {
            String message = "onEvent with normal value isExperienceEnable is false";
            Logger.info(TAG, message);
            return;
        }
        if (map == null) {
            return;
        }
        JSONObject jsonObject = new JSONObject();
        // Each entry is put separately, so a failing put is logged and skipped while the remaining
        // entries still go into the event.
        for (Map.Entry<String, String> entry : map.entrySet()) {
            String key = entry.getKey();
            String info = entry.getValue();
            try {
                jsonObject.put(key, info);
            } catch (JSONException exception) {
                Logger.error(TAG, "JSONException in reporterJson");
            }
        }

        HiViewEx.report(HiViewEx.byJson(eventId, jsonObject));
    }
}
