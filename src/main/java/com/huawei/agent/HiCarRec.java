/*
 * Picks one package for a car-screen recommend request and posts it with a result code, using
 * MapRec's helpers for the candidate set, the default app and the reply. The flow is the same as
 * MapRec's except for one step: it checks recently used audio apps instead of map apps. Every path
 * that has an event posts exactly one result.
 */
package com.huawei.agent;

import android.text.TextUtils;

import com.huawei.agent.common.RecommendConstant;
import com.huawei.atom.loader.AppLabelsUtil;
import com.huawei.common.util.Logger;
import com.huawei.schedule.data.RequestEvent;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

/**
 * Recommends an app for the car screen: the last used installed audio candidate, else the
 * installed default app, else the first installed candidate.
 */
public class HiCarRec {
    private static final String TAG = "HiCarRec";

    private HiCarRec() {
    }

    /**
     * handles a car recommend event and posts the chosen package with a result code.
     *
     * @param event request event
     */
    public static void handleRequestEvent(RequestEvent event) {
        // A null event cannot be answered, because reportResult posts through the event, so it is
        // only logged.
        if (event == null) {
            Logger.warn(TAG, "event should not be null");
            return;
        }
        // When the switch is off the request is still answered, with an empty package and
        // CODE_NEG_8, so the caller gets a reply either way.
        if (!SwitchAgent.isSmartAssistantSwitchOn()) {
            MapRec.reportResult(event, "", RecommendConstant.CODE_NEG_8);
            return;
        }
        Map<String, Object> extras = event.getExtras();
        // A missing key gives null, which is not a List, so both a null value and a non-List value
        // end here with CODE_NEG_9.
        if (extras == null || !(extras.get(RecommendConstant.UNFILTERED_APP) instanceof List)) {
            Logger.warn(TAG, "no candidate app list in request");
            MapRec.reportResult(event, "", RecommendConstant.CODE_NEG_9);
            return;
        }
        LinkedHashSet<String> candidates = MapRec.installedApps(extras.get(RecommendConstant.UNFILTERED_APP));
        String app = AppLabelsUtil.findLastMatchingApp(candidates, AppLabelsUtil.getLatestUsedAudioApps());
        if (TextUtils.isEmpty(app)) {
            app = MapRec.installedDefaultApp(extras);
        }
        // Last fallback is the first entry in the set's insertion order. This is the order the
        // installed filter returned, with duplicates already removed.
        if (TextUtils.isEmpty(app) && !candidates.isEmpty()) {
            app = candidates.iterator().next();
        }
        // CODE_0 is sent only when one of the three steps produced a non-empty package; otherwise
        // an empty package goes with CODE_NEG_1.
        MapRec.reportResult(event, app, TextUtils.isEmpty(app) ? RecommendConstant.CODE_NEG_1 : RecommendConstant.CODE_0);
    }
}
