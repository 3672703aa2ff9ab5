/*
 * Maps event type strings to business category strings through a fixed lookup table built once
 * when the class loads. Callers can test membership with contains before calling
 * findBusinessCategoryOf, which logs a warning and returns an empty string for unknown events.
 */
package com.huawei.decision.integration.operator.frequencycontrol;

import com.huawei.common.util.Logger;

import java.util.HashMap;
import java.util.Map;

public class BusinessCategoryProjector {
    private static final String TAG = "BusinessCategoryProjector";
    /**
     * Filled once by getProjectionMap and never modified afterwards.
     */
    private static final Map<String, String> PROJECTION_MAP = getProjectionMap();

    private BusinessCategoryProjector() {
    }

    public static boolean contains(String eventType) {
        return PROJECTION_MAP.containsKey(eventType);
    }

    /**
     * Null and unrecognized event types both take the warning path, since the HashMap holds no
     * null key.
     */
    public static String findBusinessCategoryOf(String eventType) {
        if (PROJECTION_MAP.containsKey(eventType)) {
            return PROJECTION_MAP.get(eventType);
        }

        Logger.warn(TAG, "Cannot recognize event %s", eventType);
        return "";
    }

    private static Map<String, String> getProjectionMap() {
        // Several events share a category, and some values join two categories with a semicolon;
        // splitting them is left to callers.
        Map<String, String> result = new HashMap<>();
        result.put("elderCareRemindReportEvent", "LmtElderCareRemind");
        result.put("com.huawei.vassistant.intent.action.SmartSuggestion", "LmtHivoiceAiSubtitles");
        result.put("android.huawei.intent.action.HwNoteUsed", "LmtHwNotePadApp");
        result.put("booster.show_pin_tip", "LmtHwSystemServicePIN");
        result.put("KnuckScreenShotUsedEvent", "LmtKnuckScreenShot;LmtSwingScreenShot");
        result.put("com.huawei.screenshot.intent.action.MenuScreenshot", "LmtKnuckScreenShot;LmtSwingScreenShot");
        // These entries map to a single category, unlike the semicolon-joined values above them.
        result.put("KnuckScreenShotRecommendEvent", "LmtKnuckScreenShot");
        result.put("com.huawei.screenshot.intent.action.KnuckScreenshot", "LmtKnuckScreenShot");
        result.put("com.huawei.launcher.intent.action.OhosLauncher", "LmtNewLauncherOhos");
        result.put("com.huawei.android.tips.intent.action.FeatureRec", "LmtTipsRecommend");
        result.put("android.huawei.intent.action.HwNoteScanUsed", "LmtScanDocument");
        result.put("com.huawei.launcher.intent.action.ServiceCardTrigger", "LmtServiceWidgets");
        result.put("com.huawei.launcher.intent.action.ServiceCardOffline", "LmtServiceWidgets");
        result.put("com.huawei.screenshot.intent.action.KeyScreenshot", "LmtSwingScreenShot");
        result.put("com.huawei.screenshot.intent.action.SWINGScreenshot", "LmtSwingScreenShot");
        result.put("android.huawei.intent.action.HwNoteVoiceUsed", "LmtVoiceNote");

        return result;
    }
}
