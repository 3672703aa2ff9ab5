package com.huawei.agent;

import android.text.TextUtils;

import com.huawei.atom.loader.AppLabelsUtil;
import com.huawei.common.util.Logger;
import com.huawei.common.util.SystemUtil;
import com.huawei.schedule.data.RequestEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

/**
 * Picks one installed audio app from the candidates in the request and posts it back with a result
 * code.
 */
public class MusicAndVoiceRec {
    private static final String TAG = "MusicAndVoiceRec";

    private MusicAndVoiceRec() {
    }

    /**
     * recommends the last used installed candidate audio app, or the first installed one.
     *
     * @param event request event.
     */
    public static void recommendMusicApp(RequestEvent event) {
        if (event == null) {
            Logger.info(TAG, "event should not be null");
            return;
        }
        if (!SwitchAgent.isSmartAssistantSwitchOn()) {
            Logger.info(TAG, "To use this function, pls turn on personalized recommendation switch.");
            // -8 marks the switch being off, as opposed to -1 for no app and 0 for success.
            reportResult(event, "", -8);
            return;
        }
        LinkedHashSet<String> filterCandidateApps = collectUnfilteredApps(event.getExtras());
        if (filterCandidateApps.size() == 0) {
            Logger.info(TAG, "there is no candidate app installed, return empty string");
            reportResult(event, "", resultCodeFor(""));
        } else {
            Logger.debug(TAG, "Audio app filter list %s", filterCandidateApps.toString());

            // get last used app
            String lastCandidate = AppLabelsUtil.findLastMatchingApp(filterCandidateApps,
                    AppLabelsUtil.getLatestUsedAudioApps());
            if (!TextUtils.isEmpty(lastCandidate)) {
                reportResult(event, lastCandidate, resultCodeFor(lastCandidate));
                Logger.info(TAG, "Last used candidate audio app's pkgName is %s", lastCandidate);
                return;
            }
            Logger.info(TAG, "No audio apps in the candidate list have been used recently.");

            // recommend first installed app if last candidate is empty
            lastCandidate = filterCandidateApps.iterator().next();
            Logger.info(TAG, "recommend the first installed app in list order: %s", lastCandidate);
            reportResult(event, lastCandidate, resultCodeFor(lastCandidate));
        }
    }

    /**
     * get the installed candidate audio apps from the un-filter app list.
     *
     * @param extras this map contain un-filter app list.
     * @return LinkedHashSet<String> installed candidate apps.
     */
    private static LinkedHashSet<String> collectUnfilteredApps(Map<String, Object> extras) {
        LinkedHashSet<String> candidateApps = new LinkedHashSet<>(0);
        if (extras == null) {
            return candidateApps;
        }

        // get app list which is need be filtered
        Object objectApps = extras.get("UnfilteredApp");
        if (!(objectApps instanceof List)) {
            return candidateApps;
        }
        List<?> objList = (List<?>) objectApps;

        // get a string list and avoid too many apps may cause performance problems
        int lengthLimit = Math.min(objList.size(), 50);
        ArrayList<String> appPkgList = new ArrayList<>(objList.size());
        for (int i = 0; i < lengthLimit; i++) {
            Object obj = objList.get(i);
            if (obj instanceof String) {
                appPkgList.add((String) obj);
            }
        }
        Logger.debug(TAG, "Audio app un-filter list %s", appPkgList.toString());

        // return LinkedHashSet of app list which already filtered, retain the original order
        candidateApps.addAll(SystemUtil.filterUninstalledApk(appPkgList));
        return candidateApps;
    }

    private static int resultCodeFor(String pkgName) {
        return TextUtils.isEmpty(pkgName) ? -1 : 0;
    }

    private static void reportResult(RequestEvent event, String pkgName, int resultCode) {
        Map<String, Object> resultExtras = new HashMap<>(2);
        // The chosen package is returned under the same "UnfilteredApp" key the request used for
        // the input list.
        resultExtras.put("UnfilteredApp", pkgName);
        resultExtras.put("resultCode", resultCode);
        Logger.info(TAG, "Return recommend result = %b", event.hasPosted(resultExtras));
    }
}
