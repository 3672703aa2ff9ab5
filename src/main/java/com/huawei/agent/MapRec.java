/*
 * Answers map-app recommend requests and holds the package-private helpers that HiCarRec reuses.
 * handleRequestEvent checks the assistant switch and the candidate list, then tries these in
 * order: a recently used map app that is also a candidate, the installed default app from the
 * extras, and the first candidate. It posts the result with CODE_0, or an empty package with
 * CODE_NEG_1. The helpers keep no state, so both recommenders can call them freely.
 */
package com.huawei.agent;

import android.text.TextUtils;

import com.huawei.agent.common.RecommendConstant;
import com.huawei.atom.loader.AppLabelsUtil;
import com.huawei.common.util.Logger;
import com.huawei.common.util.SystemUtil;
import com.huawei.schedule.data.RequestEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

/**
 * Recommends a map app: the last used installed candidate, else the installed default app, else
 * the first installed candidate.
 */
public class MapRec {
    private static final String TAG = "MapRec";

    private MapRec() {
    }

    /**
     * handles a map recommend event and posts the chosen package with a result code.
     *
     * @param event request event
     */
    public static void handleRequestEvent(RequestEvent event) {
        if (event == null) {
            Logger.warn(TAG, "event should not be null");
            return;
        }
        // The switch is checked before the extras are read, so with the switch off even a
        // malformed request gets CODE_NEG_8 instead of CODE_NEG_9.
        if (!SwitchAgent.isSmartAssistantSwitchOn()) {
            reportResult(event, "", RecommendConstant.CODE_NEG_8);
            return;
        }
        Map<String, Object> extras = event.getExtras();
        // The instanceof test also rejects an absent key, since null is not a List.
        if (extras == null || !(extras.get(RecommendConstant.UNFILTERED_APP) instanceof List)) {
            Logger.warn(TAG, "no candidate app list in request");
            reportResult(event, "", RecommendConstant.CODE_NEG_9);
            return;
        }
        LinkedHashSet<String> candidates = installedApps(extras.get(RecommendConstant.UNFILTERED_APP));
        String app = AppLabelsUtil.findLastMatchingApp(candidates, AppLabelsUtil.getLatestUsedMapApps());
        if (TextUtils.isEmpty(app)) {
            app = installedDefaultApp(extras);
        }
        if (TextUtils.isEmpty(app) && !candidates.isEmpty()) {
            app = candidates.iterator().next();
        }
        reportResult(event, app, TextUtils.isEmpty(app) ? RecommendConstant.CODE_NEG_1 : RecommendConstant.CODE_0);
    }

    /**
     * Keeps only String elements, so nulls and other types are dropped silently; a non-List
     * argument gives an empty list, which still goes through the installed filter. The
     * LinkedHashSet removes duplicates and keeps first-seen order, so ["a", "a", "b"] with both
     * installed becomes {a, b}.
     */
    static LinkedHashSet<String> installedApps(Object apps) {
        List<String> names = new ArrayList<>();
        if (apps instanceof List) {
            for (Object app : (List<?>) apps) {
                if (app instanceof String) {
                    names.add((String) app);
                }
            }
        }
        return new LinkedHashSet<>(SystemUtil.filterUninstalledApk(names));
    }

    /**
     * Returns DEFAULT_APP only when it is a String that survives the installed filter. Otherwise
     * it returns an empty string rather than null, which callers test with TextUtils.isEmpty.
     */
    static String installedDefaultApp(Map<String, Object> extras) {
        Object defaultApp = extras.get(RecommendConstant.DEFAULT_APP);
        if (defaultApp instanceof String
                && !SystemUtil.filterUninstalledApk(Collections.singletonList((String) defaultApp)).isEmpty()) {
            return (String) defaultApp;
        }
        return "";
    }

    /**
     * Replies with a two-entry map. The package goes under UNFILTERED_APP, the same key the
     * request used for its candidate list, and a null package is stored as "". The boolean from
     * hasPosted is only logged, so nothing here reacts to a failed post.
     */
    static void reportResult(RequestEvent event, String pkgName, int resultCode) {
        Map<String, Object> result = new HashMap<>(2);
        result.put(RecommendConstant.UNFILTERED_APP, pkgName == null ? "" : pkgName);
        result.put(RecommendConstant.RESULT_CODE, resultCode);
        Logger.info(TAG, "Return recommend result = %b", event.hasPosted(result));
    }
}
